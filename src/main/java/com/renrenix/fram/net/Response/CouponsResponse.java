/*
 * Models a paged coupon reply: result gives the paging counters, and data lists the coupons, each
 * with an integer denomination, a text description and an expire_time string.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CouponsResponse extends BaseResponse {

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
            public int denomination;
            @Expose
            public String desc;
            @Expose
            public String expire_time;
            /**
             * Integer id as sent by the server; Gson fails the whole parse if the JSON value is
             * not a whole number.
             */
            @Expose
            public int id;
            @Expose
            public String title;
        }
    }

    @Expose
    public ResultEntity result;
}
