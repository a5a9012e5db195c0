package com.renrenix.fram.events;

/*
* 购物车商品数量显示状态
* */
public class CartNumStateNull implements Event{

}
