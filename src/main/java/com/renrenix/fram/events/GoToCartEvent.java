package com.renrenix.fram.events;

/*
* 前往购物车界面
* */
public class GoToCartEvent implements Event {
}
