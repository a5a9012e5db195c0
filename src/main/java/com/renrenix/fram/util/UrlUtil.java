/*
 * UTF-8 URL encoding of a query value, returning an empty string if the encoding call throws.
 */
package com.renrenix.fram.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
    public static String enCode(String params) {
        String result = "";
        try {
          result =  URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
