/*
 * Models a paged hot goods reply: result holds page, page_size, total and total_pages, and data
 * lists goods with name, picture, price, sku_price, quantity and unit fields.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HotGoodsResponse extends BaseResponse {

    public class ResultEntity {
        @Expose
        public int page;
        @Expose
        public int page_size;
        @Expose
        public int total;
        @Expose
        public int total_pages;
        @Expose
        public List<DataEntity> data;

        public class DataEntity {
            @Expose
            public String name;
            @Expose
            public int goods_id;
            @Expose
            public String unit_name;
            @Expose
            public String pic;
            @Expose
            public double price;
            @Expose
            public String short_intro;
            @Expose
            public int unit;
            /**
             * market_unit is an int here but a String in HomePageResponse's goods lists, so the
             * two entity types are not interchangeable.
             */
            @Expose
            public int market_unit;
            @Expose
            public String market_unit_name;
            @Expose
            public double sku_price;
            @Expose
            public int quantity;
        }
    }

    @Expose
    public ResultEntity result;
}
