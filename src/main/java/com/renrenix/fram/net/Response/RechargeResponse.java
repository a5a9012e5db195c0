/*
 * Gson model of the recharge options: result.list holds entries, each with an id, a money amount,
 * a give_money amount, an int type code and a desc string.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RechargeResponse extends BaseResponse {

    @Expose
    public Result result;

    public static class Result {
        @Expose
        public List<RechargeItem> list;
    }

    public static class RechargeItem {
        @Expose
        public int id;
        @Expose
        public double money;
        @Expose
        public double give_money;
        @Expose
        public int type;
        @Expose
        public String desc;
    }
}
