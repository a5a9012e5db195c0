/*
 * Reply whose result is a single string rather than an object.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class GetVerificationResponse extends BaseResponse{
    @Expose public String result;
}
