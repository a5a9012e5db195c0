package com.renrenix.fram.events;

/*
* 更新accountFragment页面的订单数据
* */
public class RefreshAccountEvent implements Event {
}
