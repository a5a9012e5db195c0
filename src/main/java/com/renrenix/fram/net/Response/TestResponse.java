/*
 * Follows the same page shape as the special-goods response, but every field is private with no
 * accessor in this class. No field carries @Expose, so a Gson set to read only exposed fields
 * skips them all. Here special_price is an int.
 */
package com.renrenix.fram.net.Response;

import java.util.List;

public class TestResponse extends BaseResponse {
    private ResultEntity result;

    public class ResultEntity {
        private int total;
        private int total_pages;
        private int page;
        private int page_size;
        private List<DataEntity> data;

        public class DataEntity {
            private int goods_id;
            private String name;
            private String pic;
            private String list_pic;
            private int market_unit;
            private String market_unit_name;
            private int special_price;
            private double original_price;
            private double sku_price;
            private String short_intro;
            private int quantity;
            private int unit;
            private String unit_name;
        }
    }
}
