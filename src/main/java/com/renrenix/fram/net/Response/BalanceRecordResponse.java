/*
 * Models a paged balance history reply: result carries the paging counters and a data list, and
 * each data entry holds balance totals plus a nested list of individual records.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BalanceRecordResponse extends BaseResponse {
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

        /**
         * Each entry pairs the balance and frozen_funds totals with the records in list; an absent
         * list key leaves list null rather than empty.
         */
        public class DataEntity {
            @Expose
            public double balance;
            @Expose
            public double frozen_funds;
            @Expose
            public List<ListEntity> list;

            public class ListEntity {
                @Expose
                public String create_time;
                @Expose
                public String description;
                @Expose
                public double history_balance;
                @Expose
                public int id;
                /**
                 * The amount comes as text here while history_balance is a double, so callers must
                 * parse it before any arithmetic.
                 */
                @Expose
                public String money;
                @Expose
                public String order_sn;
                @Expose
                public String remark;
                @Expose
                public int source;
            }
        }
    }

    @Expose
    public ResultEntity result;
}
