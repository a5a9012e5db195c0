/*
 * Gson model of a two-level category tree: result lists the top entries, each with an id, name,
 * icon and a list of ChildsEntity. At the second level, childs is read as a plain string, not a
 * list.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ProductsClassResponse extends BaseResponse {

    @Expose
    public List<ResultEntity> result;

    public static class ResultEntity {
        @Expose
        public int id;
        @Expose
        public String name;
        @Expose
        public String icon;
        @Expose
        public List<ChildsEntity> childs;

    }

    public static class ChildsEntity {
        @Expose
        public int id;
        @Expose
        public String name;
        @Expose
        public String icon;
        @Expose
        public String childs;
    }
}
