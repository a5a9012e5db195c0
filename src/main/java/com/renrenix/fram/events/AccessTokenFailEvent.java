package com.renrenix.fram.events;

/*
* 用户登陆信息错误
* */
public class AccessTokenFailEvent implements Event{
}
