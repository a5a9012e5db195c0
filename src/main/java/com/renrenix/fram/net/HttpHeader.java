package com.renrenix.fram.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers added to every request; the server needs none, and Content-Type comes from the request.
 */
public class HttpHeader {

    private static HttpHeader instance;
    private Map<String, String> headerMap = new HashMap<>();

    public static synchronized HttpHeader getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHeader();
        }
        return instance;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }
}
