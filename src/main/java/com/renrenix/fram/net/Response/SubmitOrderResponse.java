/*
 * Gson model of the reply to an order submission: a numeric order_id and an order_sn string, plus
 * total_price, pay_price and frozen_funds as doubles.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class SubmitOrderResponse extends BaseResponse {
    @Expose
    public SubmitOrderResult result;

    public static class SubmitOrderResult {
        @Expose
        public int order_id;
        @Expose
        public String order_sn;
        @Expose
        public double total_price;
        @Expose
        public double pay_price;
        @Expose
        public double frozen_funds;
    }
}
