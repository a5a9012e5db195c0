package com.renrenix.fram.events;

/**
 * 当购物车的状态发生了改变的时候会接受此event
 * 开启或者结束编辑
 */
public class CartStateChangeEvent implements Event {
}
