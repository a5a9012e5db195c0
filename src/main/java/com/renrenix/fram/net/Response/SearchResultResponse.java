/*
 * Gson model of one page of search results: result carries paging counters and a list of
 * DataEntity products. DataEntity sits beside ResultEntity rather than inside it, and its
 * activity_label is a single string, unlike the label list in the product list response.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SearchResultResponse extends BaseResponse {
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
    }

    public class DataEntity {
        @Expose
        public int id;
        @Expose
        public String name;
        @Expose
        public String thumb;
        @Expose
        public double sku_price;
        @Expose
        public String activity_label;
        @Expose
        public int quantity;
        @Expose
        public int unit;
        @Expose
        public String unit_name;
        @Expose
        public String actual_weight;
        /**
         * Here actual_price and market_price are strings while sku_price and price are doubles.
         */
        @Expose
        public String actual_price;
        @Expose
        public int market_unit;
        @Expose
        public String market_price;
        @Expose
        public String market_unit_name;
        @Expose
        public double price;
        @Expose
        public String short_intro;
    }
}
