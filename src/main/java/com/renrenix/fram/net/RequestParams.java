package com.renrenix.fram.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of a POST; VolleyRequest sends them as one JSON object, values keeping their types.
 */
public class RequestParams {

    private Map<String, Object> urlParams = new HashMap<>();

    public void put(String key, Object value) {
        urlParams.put(key, value);
    }

    public Map<String, Object> getUrlParams() {
        return urlParams;
    }
}
