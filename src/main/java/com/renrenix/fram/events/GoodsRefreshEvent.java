/*
 * Event holding a list of cart entries with price and count strings; the constructor stores the
 * given references as-is in public fields.
 */
package com.renrenix.fram.events;

import com.renrenix.fram.net.Response.ShoppingCartListResponse;

import java.util.List;

/**
 * 当购物车数据变化的时候做出响应
 */
public class GoodsRefreshEvent implements Event {
    public List<ShoppingCartListResponse.CartsEntity> list;
    public String price;
    public String count;

    public GoodsRefreshEvent(List<ShoppingCartListResponse.CartsEntity> list, String price, String count) {
        this.list = list;
        this.price = price;
        this.count = count;
    }
}
