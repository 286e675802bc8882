// Replaces the outside library gclibrary: Result, the server's reply {code, msg, data}.
package com.gclibrary.http.model;

import java.io.Serializable;

public class Result<T> implements Serializable {
    // 200 成功，401 未登录或登录失效
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
