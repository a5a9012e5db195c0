package shopserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The shapes of the stand-in shop's seed file (stubs/shop-data.json), read with Gson.
 * Goods and stations are also the live state: stock and sales change as orders are placed.
 */
final class ShopData {
    String shop_name;
    List<String> contact = List.of();   // the 联系我们 page's lines
    int freight;                    // 运费 below free_freight_over (int: the app reads it as int)
    double free_freight_over;
    int token_expire_seconds;
    List<Category> categories = List.of();
    List<Good> goods = List.of();
    List<Carousel> carousels = List.of();
    List<FlashSale> flash_sales = List.of();
    List<Integer> specials = List.of(), hot = List.of(), recommend = List.of();
    List<String> hot_keys = List.of();
    List<Station> stations = List.of();
    Delivery delivery;
    List<FaqGroup> faq = List.of();
    List<RechargeOption> recharge_options = List.of();
    List<CouponTemplate> coupon_templates = List.of();
    List<Integer> new_member_coupons = List.of();
    List<MemberSeed> members = List.of();

    static final class Category {
        int id;
        String name, icon;
        List<Category> childs = List.of();
    }

    static final class Good {
        int id, category, unit, stock, saled_count, nature = 1;
        String name, short_intro, image, unit_name, origin, keep_mode_name, goods_sn, added;
        double price, market_price;
        Double original_price;      // absent: the same as price
        List<String> labels = List.of(), services = List.of();

        double originalPrice() { return original_price == null ? price : original_price; }
    }

    static final class Carousel { String name, image, url; }

    /** Start and end are minutes from the server's start; turned into times when it starts. */
    static final class FlashSale {
        int start_min, end_min;
        List<Integer> goods = List.of();
        transient LocalDateTime start, end;
    }

    static final class Station {
        int id, has_cabinet, box_rest;   // has_cabinet: 1 空闲, 2 满
        String no, name, address;
        double lat, lng;
    }

    static final class Delivery {
        String desc;
        List<String> day_names = List.of();
        List<Section> sections = List.of();
    }

    static final class Section { String sectionName, sectionTime; }

    static final class FaqGroup {
        String title;
        List<Qa> childrens = List.of();
    }

    static final class Qa { String title, content; }

    static final class RechargeOption {
        int id, type;
        double money, give_money;
        String desc;
    }

    /** categories: parent or child category ids the coupon applies to; empty means all goods. */
    static final class CouponTemplate {
        int id, denomination, valid_days;
        double min_amount;
        String title, desc;
        List<Integer> categories = List.of();
    }

    static final class MemberSeed {
        String mobile, nick_name = "";
        double balance, frozen_funds;
        String cart;               // "goods_id,qty;goods_id,qty"
        List<Integer> coupons = List.of(), stations = List.of(), favorites = List.of();
        List<OrderSeed> orders = List.of();
    }

    /** An order placed before the server started, then moved on to the given status. */
    static final class OrderSeed {
        String list, remark = "";
        int station_id, status, days_ago;
    }

    static ShopData load(Path file) throws IOException {
        return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), ShopData.class);
    }
}
