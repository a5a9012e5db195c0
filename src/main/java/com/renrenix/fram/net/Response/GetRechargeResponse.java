/*
 * Maps the recharge reply, where the recharge record sits one level down under result.recharge
 * with its id, recharge_sn and price.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class GetRechargeResponse extends BaseResponse {
    public static class Recharge {
        @Expose public int id;
        @Expose public String recharge_sn;
        @Expose public double price;
    }

    public static class Result {
        @Expose public Recharge recharge;
    }

    @Expose public Result result;
}
