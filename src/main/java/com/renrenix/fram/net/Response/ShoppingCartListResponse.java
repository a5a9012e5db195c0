/*
 * Gson model of the shopping cart: result holds paging counters and one data object with an item
 * count, a total price and the list of cart lines. CartsEntity alone is static and Serializable,
 * so lines can be put into an Intent or Bundle. It can also flatten a list of lines into an
 * id,quantity string.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartListResponse extends BaseResponse {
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
        public DataEntity data;

    }

    public class DataEntity {
        @Expose
        public int count;
        @Expose
        public double total_price;
        @Expose
        public List<CartsEntity> carts;

    }

    public static class CartsEntity implements Serializable {
        @Expose
        public int goods_id;
        @Expose
        public String goods_name;
        @Expose
        public String pic;
        @Expose
        public int stock;
        @Expose
        public double price;
        @Expose
        public double original_price;
        @Expose
        public int quantity;
        @Expose
        public int nature;
        @Expose
        public int unit;
        @Expose
        public double sum_price;
        @Expose
        public String unit_name;
        @Expose
        public String original_unit;
        @Expose
        public String original_unit_name;

        /**
         * Writes goods_id,quantity for each line, joins them with semicolons, then drops the
         * trailing one. Example: lines (5, 2) and (9, 1) give 5,2;9,1. An empty list gives an
         * empty string, and a null list throws NullPointerException at list.size().
         */
        public static String listToString(List<CartsEntity> list) {

            StringBuffer listString = new StringBuffer("");
            for (int i = 0; i < list.size(); i++) {
                CartsEntity item = list.get(i);
                listString.append(item.goods_id + "," + item.quantity + ";");
            }
            //去掉最后一个“;”
            if (listString.length() > 0) {
                listString.deleteCharAt(listString.length() - 1);
            }
            return listString.toString();
        }
    }
}
