package com.renrenix.fram.events;

/*
* 切换登陆账号
* */
public class ExitLoginEvent implements Event{
}
