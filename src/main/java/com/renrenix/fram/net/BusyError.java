package com.renrenix.fram.net;

import com.android.volley.VolleyError;

/*
* 当服务器忙的时候返回错误
* */
public class BusyError extends VolleyError {
}
