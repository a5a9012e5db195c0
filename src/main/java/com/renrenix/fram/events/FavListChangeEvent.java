package com.renrenix.fram.events;

/*
* 商品页面收藏列表更新
* */
public class FavListChangeEvent implements Event{
}
