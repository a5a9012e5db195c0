/*
 * Models the product detail reply as a single result object with pricing, unit, origin, service
 * and label fields, plus two nested lists for activity labels and supported services. Its one
 * method builds a notice text about the activity offer from the original price and unit.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.text.DecimalFormat;
import java.util.List;

public class ProductDetailResponse extends BaseResponse {


    public class ResultEntity {
        @Expose
        public String description;
        @Expose
        public String thumb;
        @Expose
        public List<Activity_labelEntity> activity_label;
        @Expose
        public int id;
        @Expose
        public String name;
        @Expose
        public String detail_pic;
        @Expose
        public String short_intro;
        @Expose
        public double price;
        @Expose
        public int unit;
        @Expose
        public int market_unit;
        @Expose
        public String market_unit_name;
        @Expose
        public int quantity;
        @Expose
        public String unit_name;
        @Expose
        public String start_time;
        @Expose
        public String end_time;
        @Expose
        public double market_price;
        /**
         * actual_price and actual_weight are strings in this reply but doubles in
         * OrderListResponse.Goods, so values cannot be copied across without parsing.
         */
        @Expose
        public String actual_price;
        @Expose
        public double farm_price;
        @Expose
        public int is_fav;
        @Expose
        public String goods_sn;
        @Expose
        public String origin;
        @Expose
        public int nature;
        @Expose
        public int farm_unit;
        @Expose
        public String farm_unit_name;
        @Expose
        public int original_unit;
        @Expose
        public String original_unit_name;
        @Expose
        public String keep_mode_name;
        @Expose
        public String actual_weight;
        @Expose
        public String detail_url;
        @Expose
        public int saled_count;
        @Expose
        public double sku_price;
        @Expose
        public List<Supported_servicesEntity> supported_services;
        @Expose
        public double original_price;

        public class Activity_labelEntity {
            @Expose
            public int id;
            @Expose
            public String name;
        }

        public class Supported_servicesEntity {
            @Expose
            public int id;
            @Expose
            public String name;
        }

        /**
         * Formats original_price with pattern 0.00, so 12.5 becomes 12.50, then appends a slash,
         * original_unit and its name; with unit 500 and name g the tail reads "12.50/500g".
         * DecimalFormat rounds half-even by default.
         */
        public String dialogNotify() {
            DecimalFormat df = new DecimalFormat("0.00");
            String text = "亲，您购买的商品为活动商品，只可享受一次优惠，第二件恢复原价" + df.format(original_price) + "/"+original_unit + original_unit_name;
            return text;
        }
    }

    @Expose
    public ResultEntity result;
}
