// Replaces the outside library gclibrary: IOnNextListener, the result callback of a request.
package com.gclibrary.http.subscriber;

public interface IOnNextListener<T> {
    // 服务器返回成功（code 200）
    void onNext(T t);

    // 失败：服务器返回的错误或网络异常
    void onError(Throwable e);
}
