package com.renrenix.fram.events;

/*
* 用户再次登陆成功
* */
public class LoginSuccessEvent implements Event{
}
