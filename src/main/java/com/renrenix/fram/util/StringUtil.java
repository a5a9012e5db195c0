/*
 * String helpers for UTF-8 URL encoding, rounding to two decimals and prefixing a yuan sign to
 * amounts.
 */
package com.renrenix.fram.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;

public class StringUtil {
    public static String enCode(String params) {
        String result = "";
        try {
          // Form encoding turns spaces into '+'; the empty result is returned only if the charset
          // is rejected.
          result =  URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static double twoDotNumber(double params) {
        BigDecimal bigDecimal = BigDecimal.valueOf(params);
        // Half-up on the value as written, so 1.005 gives 1.01.
        return bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
    public static String getMoneyDesc(double money) {
        // Uses the plain double text, so 12.5 gives ￥12.5 with no padding to two decimals.
        return "￥"+money;
    }

}
