/*
 * Models a paged order list reply: result carries paging counters and a list of Order entries,
 * each holding its Goods. Both nested types add getters that turn raw fields into labelled display
 * strings, and Order maps its numeric status to text through Constant.orderStatusDesc.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;
import com.renrenix.fram.config.Constant;

import java.util.List;

public class OrderListResponse extends BaseResponse {
	public static class Goods {
		@Expose public int id;
		@Expose public String name;
		@Expose public String short_intro;
		@Expose public String thumb;
		@Expose public double price; //商品金额
		@Expose public int unit; //预估重量
		@Expose public String unit_name;
		@Expose public double actual_price; //实际金额
		@Expose public double actual_weight; //实际重量
		@Expose public int quantity;
		@Expose public String activity_label;
		@Expose public double sku_price;
		@Expose public String market_unit;
		@Expose public String market_unit_name;
		@Expose public double market_price;

		/**
		 * Appends a g suffix to the integer unit, so 500 gives a label ending in "500g".
		 */
		public String getUnit() {
			return "预估重量: " + unit+"g";
		}


		public String getPrice() {
			return "商品金额: ￥"+price;
		}

		public String getActualPrice() {
			return "实际金额: ￥"+actual_price;
		}

		public String getActualWeight() {
			return "实际重量: " + actual_weight +"g";
		}

		public String getQuantity() {
			return "X" + quantity;
		}
	}

	public static class Order {
		@Expose public int id;
		@Expose public String order_sn;
		@Expose public String create_time;
		@Expose public int order_status;
		@Expose public String order_status_name;
		@Expose public String delivery_time;
		@Expose public double paid_money; // 实付金额
		@Expose public String validate_code;
		@Expose public String qr_url;
		@Expose public List<Goods> goods;

		public String getOrderSn() {
			return "订单编号: " + order_sn;
		}

		/**
		 * Only statuses -1 to 4 read the table, at index order_status+1, so -1 reads index 0 and 4
		 * reads index 5; any other status returns an empty string.
		 */
		public String getOrderStatus(){
			String desc = "";
			switch (order_status){
				case -1:
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					desc = Constant.orderStatusDesc[order_status+1];
					break;
			}

			return desc;
		}

		public String getCreateTime() {
			return "下单时间: " + create_time;
		}

		public String getDeliveryTime() {
			return "取菜时间: " + delivery_time;
		}

		/**
		 * Counts list entries, not the sum of quantity; a null goods list counts as 0.
		 */
		public String getCount() {
			int count = 0;
			if(goods!=null){
				count = goods.size();
			}
			return "共" + count +"件物品,实付金额:";
		}

		public String getPaidMoney() {
			return "￥"+paid_money;
		}
	}

	public static class OrderListResult {
		@Expose public int page;
		@Expose public int page_size;
		@Expose public int total;
		@Expose public int total_pages;
		@Expose public List<Order> list;
	}

	@Expose public OrderListResult result;
}
