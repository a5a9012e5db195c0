/*
 * Models the home page reply as one result object holding four independent lists: carousel
 * banners, flash-sale slots with their goods, special-price goods and hot goods. Each list entry
 * type is a separate nested class mapped field by field to its JSON section. A list key missing
 * from the reply leaves that list null while the others still parse.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HomePageResponse extends BaseResponse {

    public class ResultEntity {
        @Expose
        public List<CarouselsEntity> carousels;
        @Expose
        public List<FlashSaleListEntity> flashSaleList;
        @Expose
        public List<GoodsSpecialsListEntity> goodsSpecialsList;
        @Expose
        public List<GoodsHotListEntity> goodsHotList;

        /**
         * Banner entries carry a picture and a url string; nothing here checks or opens the url.
         */
        public class CarouselsEntity {
            @Expose
            public int carousel_id;
            @Expose
            public String name;
            @Expose
            public String pic;
            @Expose
            public String url;
        }

        public class FlashSaleListEntity {
            @Expose
            public String end_time;
            @Expose
            public String start_time;
            @Expose
            public List<Flash_goodsEntity> flash_goods;

            /**
             * Here unit and market_unit are Strings, while GoodsSpecialsListEntity uses an int
             * unit and a String market_unit; Gson turns a JSON number into a String field, but a
             * non-numeric string sent to an int field fails the whole parse.
             */
            public class Flash_goodsEntity {
                @Expose
                public int goods_id;
                @Expose
                public String name;
                @Expose
                public String pic;
                @Expose
                public String unit_name;
                @Expose
                public String short_intro;
                @Expose
                public double original_price;
                @Expose
                public double sale_price;
                @Expose
                public String market_unit;
                @Expose
                public String market_unit_name;
                @Expose
                public String end_time;
                @Expose
                public double sku_price;
                @Expose
                public int quantity;
                @Expose
                public String unit;
                @Expose
                public String start_time;
            }
        }

        public class GoodsSpecialsListEntity {
            @Expose
            public int goods_id;
            @Expose
            public String name;
            @Expose
            public String pic;
            @Expose
            public String unit_name;
            @Expose
            public String short_intro;
            @Expose
            public double original_price;
            @Expose
            public int unit;
            @Expose
            public double special_price;
            @Expose
            public String market_unit_name;
            @Expose
            public String market_unit;
            @Expose
            public int quantity;
            @Expose
            public double sku_price;
        }

        /**
         * Unlike the other lists, sku_price is a String here and price is a double, so code that
         * shares one price formatter across the three goods types needs a conversion for this one.
         */
        public class GoodsHotListEntity {
            @Expose
            public int goods_id;
            @Expose
            public String name;
            @Expose
            public String unit_name;
            @Expose
            public String pic;
            @Expose
            public String short_intro;
            @Expose
            public String unit;
            @Expose
            public double price;
            @Expose
            public String sku_price;
            @Expose
            public String market_unit_name;
            @Expose
            public String market_unit;
            @Expose
            public int quantity;
        }
    }

    @Expose
    public ResultEntity result;
}
