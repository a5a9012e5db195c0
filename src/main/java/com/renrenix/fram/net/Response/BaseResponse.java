/*
 * Common reply fields; VolleyRequest parses every reply into this class first and treats err_code
 * "0" as success.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class BaseResponse {
    @Expose
    public String err_code;

    @Expose
    public String err_msg;

    @Expose
    public String systemTime;
}
