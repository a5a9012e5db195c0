/*
 * Models a paged favourites reply: result carries page, page_size, total and total_pages, and data
 * lists the saved goods with name, picture, price and unit details.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FavListResponse extends BaseResponse {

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
             * goods_id and id are separate keys, so a favourite's own id need not equal the goods
             * it points to.
             */
            @Expose
            public int goods_id;
            @Expose
            public String goods_name;
            @Expose
            public int id;
            @Expose
            public String pic;
            @Expose
            public double price;
            @Expose
            public String shortIntro;
            @Expose
            public int unit;
            @Expose
            public String unitName;
        }
    }

    @Expose
    public ResultEntity result;
}
