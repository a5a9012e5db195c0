/*
 * Gson model of one page of a product list: result holds paging counters and a list of products,
 * and each product carries its prices, units and a list of activity labels. Every field is marked
 * @Expose, so Gson still reads it when it is set to skip unmarked fields.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductListResponse extends BaseResponse {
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

        public class DataEntity {
            @Expose
            public int id;
            @Expose
            public String name;
            @Expose
            public String thumb;
            @Expose
            public String nature;
            @Expose
            public double sku_price;
            @Expose
            public int quantity;
            /**
             * The fields original_price, actual_weight, actual_price and market_price arrive as
             * strings, while sku_price, farm_price and price are doubles. The string ones need
             * parsing before any arithmetic.
             */
            @Expose
            public String original_price;
            @Expose
            public String original_unit;
            @Expose
            public String original_unit_name;
            @Expose
            public int unit;
            @Expose
            public String unit_name;
            @Expose
            public String actual_weight;
            @Expose
            public String actual_price;
            @Expose
            public int market_unit;
            @Expose
            public String market_price;
            @Expose
            public String market_unit_name;
            @Expose
            public double farm_price;
            @Expose
            public int farm_unit;
            @Expose
            public String farm_unit_name;
            @Expose
            public double price;
            @Expose
            public String short_intro;
            @Expose
            public List<Activity_labelEntity> activity_label;

            /**
             * Each label is only an id and a name, and a product may carry several in
             * activity_label.
             */
            public class Activity_labelEntity {

                @Expose
                public int id;
                @Expose
                public String name;
            }
        }
    }
}
