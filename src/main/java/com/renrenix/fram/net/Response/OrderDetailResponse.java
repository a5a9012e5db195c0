/*
 * Models the order detail reply: result.order holds one order with its money fields and goods,
 * reusing OrderListResponse.Goods, and result.list holds the Track entries for that order. The
 * getters build display strings by plain concatenation.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OrderDetailResponse extends BaseResponse {
	public static class Order {
		@Expose public int id;
		@Expose public String order_sn;
		@Expose public String station_name;
		@Expose public String create_time;
		@Expose public String qr_url;
		@Expose public String box_passwd;
		@Expose public String pay_name;
		@Expose public String delivery_time;
		@Expose public String validate_code;
		@Expose public String order_status_name;
		@Expose public int order_status;
		@Expose public String mobile;
		@Expose public String province_name;
		@Expose public String city_name;
		@Expose public String district_name;
		@Expose public String consignee;
		@Expose public String address;
		@Expose public double freight; // 运费
		@Expose public double total_price; // 订单金额
		@Expose public double coupon_price; // 优惠金额
		@Expose public double paid_money; // 实付金额
		@Expose public String remark; // 留言
		@Expose public List<OrderListResponse.Goods> goods; //商品列表

		public String getOrderSn() {
			return "订单编号: " + order_sn;
		}

		/**
		 * Concatenating a double uses Double.toString, so 12.5 gives "￥12.5" and 3 gives "￥3.0",
		 * with no two-decimal rounding; the sibling money getters behave the same way.
		 */
		public String getTotalPrice() {
			return "￥"+total_price;
		}

		public String getPaidMoney() {
			return "￥"+paid_money;
		}

		public String getFreight() {
			return "￥"+freight;
		}

		public String getCouponPrice() {
			return "￥"+coupon_price;
		}

	}


	public static class Track {
		@Expose public String create_date; // 日期
		@Expose public String create_time; // 时间
		@Expose public String status_name;
		@Expose public String desc;


		/**
		 * Joins date and time on two lines; a missing key shows the text null in its place.
		 */
		public String getDate() {
			return create_date + "\n" + create_time;
		}
	}


	public static class OrderDetailResult {
		@Expose public Order order;
		@Expose public List<Track> list;
	}


	@Expose public OrderDetailResult result;
}
