package com.renrenix.fram.events;

/*
* 商品页面抢购列表更新
* */
public class FlashListChangeEvent implements Event{
}
