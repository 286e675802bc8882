// Replaces the outside library gclibrary: RequestMap, the parameters of a request.
package com.gclibrary.http.model;

import java.util.HashMap;
import java.util.Map;

public class RequestMap {

    private final Map<String, Object> map = new HashMap<>();

    // null 表示不传这个参数
    public void put(String key, Object value) {
        if (value != null) map.put(key, value);
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
