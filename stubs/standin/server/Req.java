// Stand-in for the app's backend: one HTTP request to the stand-in server (query, JSON body, multipart files, token).
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {

    final String method;
    final String path;
    final String token;
    final String contentType;
    final byte[] body;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    // 当前用户（需要登录的接口由服务端填入）
    JSONObject user;
    private Object json;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        token = ex.getRequestHeaders().getFirst("token");
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        body = readAll(ex.getRequestBody());
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i));
                String v = i < 0 ? "" : dec(kv.substring(i + 1));
                if (!query.containsKey(k)) query.put(k, new ArrayList<String>());
                query.get(k).add(v);
            }
        }
    }

    int uid() {
        return user.getIntValue("id");
    }

    /** 请求体 JSON（对象或数组），没有时为 null */
    Object json() {
        if (json == null && body.length > 0 && (contentType == null || !contentType.startsWith("multipart"))) {
            json = JSON.parse(new String(body, StandardCharsets.UTF_8));
        }
        return json;
    }

    JSONObject obj() {
        Object j = json();
        return j instanceof JSONObject ? (JSONObject) j : new JSONObject();
    }

    JSONArray arr() {
        Object j = json();
        return j instanceof JSONArray ? (JSONArray) j : new JSONArray();
    }

    /** 参数：先查 query，再查 JSON 体；没有时为 null */
    String str(String name) {
        List<String> v = query.get(name);
        if (v != null) return v.get(0);
        Object j = json();
        return j instanceof JSONObject ? ((JSONObject) j).getString(name) : null;
    }

    List<String> all(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** 缺少或为空的参数表示不筛选 */
    boolean has(String name) {
        String s = str(name);
        return s != null && !s.isEmpty();
    }

    double dbl(String name, double def) {
        if (!has(name)) return def;
        try {
            return Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            throw new StandInServer.Fail(500, "参数错误：" + name);
        }
    }

    int intv(String name, int def) {
        return (int) dbl(name, def);
    }

    /** multipart 里带文件名的部分：{filename, type, bytes} */
    List<Object[]> files() {
        List<Object[]> out = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return out;
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) break;
            int he = indexOf(body, crlf2, start);
            if (he > 0 && he < next) {
                String head = new String(body, start, he - start, StandardCharsets.UTF_8);
                int end = next - 2; // 去掉分隔符前的 \r\n
                byte[] data = new byte[Math.max(0, end - (he + 4))];
                System.arraycopy(body, he + 4, data, 0, data.length);
                String fn = headerValue(head, "filename=\"");
                if (fn != null) out.add(new Object[]{fn, headerLine(head, "content-type:"), data});
            }
            pos = next;
        }
        return out;
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf(key);
        if (i < 0) return null;
        int s = i + key.length();
        return head.substring(s, head.indexOf('"', s));
    }

    private static String headerLine(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith(key)) return line.substring(key.length()).trim();
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
