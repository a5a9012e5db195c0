/*
 * Maps the payment-amount reply; freight is an int while the money fields are doubles, so a
 * fractional freight in the JSON fails the parse.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class GetPayMoneyResponse extends BaseResponse {
    public static class Result {
        @Expose public int freight;
        @Expose public double goods_money;
        @Expose public double total_money;
        @Expose public double balance;
        @Expose public double discount_money;
    }

    @Expose public Result result;
}
