/*
 * Maps a goods list reply where result is a JSON array directly, not a paged object.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class GoodsRecResponse extends BaseResponse {
    public static class ResultEntity {
        @Expose public int id;
        @Expose public String name;
        @Expose public String short_intro;
        @Expose public String thumb;
        /**
         * Prices and weights here are floats, unlike the doubles used in the other goods replies.
         */
        @Expose public float price;
        @Expose public int unit;
        @Expose public String unit_name;
        @Expose public float actual_price;
        @Expose public float actual_weight;
        @Expose public int quantity;
    }

	@Expose
	public List<ResultEntity> result;
}
