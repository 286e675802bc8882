// Replaces the outside library gclibrary: RequestJsonConverter, a JSON request body (fastjson).
package com.gclibrary.http.converter;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestJsonConverter {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

    // map、实体或列表转成 JSON 请求体
    public RequestBody convert(Object value) {
        return RequestBody.create(JSON_TYPE, JSON.toJSONString(value));
    }
}
