/*
 * Gson model of one page of special goods: result carries paging counters and a list of goods.
 * Each item has a goods_id, name, two picture fields, a market unit, special, original and SKU
 * prices, a short intro, a quantity and a unit.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SpecialGoodsResponse extends BaseResponse {
    @Expose
    public ResultEntity result;

    public class ResultEntity {
        @Expose
        public int total;
        @Expose
        public int total_pages;
        @Expose
        public int page;
        @Expose
        public int page_size;
        @Expose
        public List<DataEntity> data;

        /**
         * Unlike the product list entries, these goods are keyed by goods_id and every price is a
         * double, so no string parsing is needed before arithmetic.
         */
        public class DataEntity {
            @Expose
            public int goods_id;
            @Expose
            public String name;
            @Expose
            public String pic;
            @Expose
            public String list_pic;
            @Expose
            public int market_unit;
            @Expose
            public String market_unit_name;
            @Expose
            public double special_price;
            @Expose
            public double original_price;
            @Expose
            public double sku_price;
            @Expose
            public String short_intro;
            @Expose
            public int quantity;
            @Expose
            public int unit;
            @Expose
            public String unit_name;
        }
    }
}
