/*
 * Models a paged flash-sale reply: result holds paging counters and a data list of sale slots, and
 * each slot gives its start_time, its end_time and a flash_goods list of the goods in it.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FlashGoodsResponse extends BaseResponse {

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
            /**
             * Slot times stay as raw strings; nothing here parses or compares them.
             */
            @Expose
            public String end_time;
            @Expose
            public String start_time;
            @Expose
            public List<Flash_goodsEntity> flash_goods;

            /**
             * Each good repeats its own start_time and end_time beside the slot's, and carries
             * three prices (original, sale and sku) as doubles plus unit and market_unit as ints
             * with their name strings.
             */
            public class Flash_goodsEntity {
                @Expose
                public String end_time;
                @Expose
                public int goods_id;
                @Expose
                public String list_pic;
                @Expose
                public int market_unit;
                @Expose
                public String market_unit_name;
                @Expose
                public String name;
                @Expose
                public double original_price;
                @Expose
                public String pic;
                @Expose
                public int quantity;
                @Expose
                public double sale_price;
                @Expose
                public String short_intro;
                @Expose
                public double sku_price;
                @Expose
                public String start_time;
                @Expose
                public int unit;
                @Expose
                public String unit_name;
            }
        }
    }

    @Expose
    public ResultEntity result;
}
