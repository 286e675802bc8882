// Replaces the outside library gclibrary: NetWorkCenter, builds the Retrofit API (fastjson, RxJava 1, token header).
package com.gclibrary.http;

import android.text.TextUtils;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.gclibrary.SpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class NetWorkCenter {

    /**
     * 系统属性 service.url 设置时，每个请求改发到它（协议、主机、端口）；
     * SpUtils 里保存的 token 放在请求头 token 里
     */
    public static <T> T getApi(Class<T> service, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                String serviceUrl = System.getProperty("service.url");
                HttpUrl base = TextUtils.isEmpty(serviceUrl) ? null : HttpUrl.parse(serviceUrl);
                if (base != null) {
                    builder.url(request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build());
                }
                String token = SpUtils.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) builder.header("token", token);
                return chain.proceed(builder.build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
