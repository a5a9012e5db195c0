package com.renrenix.fram.events;

/*
* 选择某个订单
* */
public class OptionOrderEvent implements Event{
}
