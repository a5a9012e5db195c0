/*
 * Maps the login reply, with refresh_token, access_token and an integer expire_time under result.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class LoginAccountResponse extends BaseResponse {
    public static class ResultEntity {
        @Expose public String refresh_token;
        @Expose public String access_token;
        @Expose public int expire_time;
    }

    @Expose public ResultEntity result;
}
