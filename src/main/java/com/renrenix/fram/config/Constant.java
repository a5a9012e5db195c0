/*
 * Defines the order status codes with their display labels, plus a longitude and latitude held in
 * shared statics.
 */
package com.renrenix.fram.config;

public class Constant{


	public static final int ORDER_STATUS_DELETED=-1;
	public static final int ORDER_STATUS_Canceled=0;
	public static final int ORDER_STATUS_Pending_Pay=1;
	public static final int ORDER_STATUS_Pending_Delivery=2;
	public static final int ORDER_STATUS_Pending_Take=3;
	public static final int ORDER_STATUS_Completed=4;
	public static final int ORDER_STATUS_Evaluated=5;

	/**
	 * The labels line up with the status codes offset by one: DELETED (-1) sits at index 0, and
	 * status 2 sits at index 3, "待配送".
	 */
	public static final String[] orderStatusDesc = {"已删除","已取消","待支付","待配送","待取货","已完成","已评价"};


	/**
	 * Mutable statics shared across the whole app; both read 0.0 until something assigns them.
	 */
	public static double lng;

	public static double lat;

}
