package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import shopserver.ShopData.Category;
import shopserver.ShopData.CouponTemplate;
import shopserver.ShopData.FlashSale;
import shopserver.ShopData.Good;
import shopserver.ShopData.MemberSeed;
import shopserver.ShopData.OrderSeed;
import shopserver.ShopData.Station;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in shop: all state in memory, seeded from ShopData, and one handler per call of the
 * app's RequestClient. Replies are plain maps and lists that ShopServer turns into JSON; their keys
 * and number kinds follow the app's reply classes (net/Response). Not thread-safe: ShopServer
 * calls it under a lock.
 */
final class Shop {
    static final String BASE = "http://test.api.greengrocer.example/farm-api";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd"), CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss"),
            DAY_NAME = DateTimeFormatter.ofPattern("MM月dd日"), SN_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Indexed by order_status + 1, as config/Constant.orderStatusDesc. */
    static final String[] STATUS_NAMES = {"已删除", "已取消", "待支付", "待配送", "待取货", "已完成", "已评价"};
    static final String BAD = "10001", CAPTCHA = "10002", TOKEN = "20002", STOCK = "30001", BALANCE = "30002",
            COUPON = "30003", NOT_FOUND = "40004";
    private static final Logger LOG = Logger.getLogger("shopserver");
    /** Calls that need a member: an empty or unknown access_token gets err_code 20002. */
    private static final Set<String> MEMBER_CALLS = Set.of("GET /member", "POST /feedback",
            "POST /shopping_cart/increase", "POST /shopping_cart/decrease", "POST /shopping_cart/delete", "GET /shopping_carts",
            "GET /member/coupons", "GET /order/list", "POST /order/delete/{id}", "POST /order/cancel/{id}",
            "GET /order/detail/{id}", "GET /recharge/get_recharge", "GET /recharge/prepaid", "GET /favorite/list",
            "POST /favorite/delete", "POST /favorite/add", "GET /order/check_coupon", "GET /order/get_pay_money",
            "POST /order/save", "GET /member/bill", "GET /member/station");
    private static final Pattern WITH_ID = Pattern.compile("(/goods/detail|/order/delete|/order/cancel|/order/detail)/(\\d+)");

    /** A refusal, answered with HTTP 200 and this err_code / err_msg. */
    static final class ApiError extends RuntimeException {
        final String code;
        private static final long serialVersionUID = 1L;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    /** No such call: answered with HTTP 404. */
    static final class NoRoute extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /** One call: method, path after /farm-api, raw query values (split on & only), JSON body. */
    record Req(String method, String path, Map<String, String> query, JsonObject body) {
        String q(String key) { return query.getOrDefault(key, ""); }
        /** A query value with %xx and + decoded (name, address). */
        String text(String key) { return decode(q(key)).trim(); }
        int num(String key, int def) {
            try { return Integer.parseInt(q(key).trim()); } catch (NumberFormatException e) { return def; }
        }
        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
        int bodyInt(String key) {
            try { return body.get(key).getAsInt(); } catch (RuntimeException e) { throw new ApiError(BAD, "参数有误"); }
        }
    }

    static final class Member {
        final String mobile, registered;
        String nick = "";
        double balance, frozen;
        final Map<Integer, Integer> cart = new LinkedHashMap<>();
        final Set<Integer> favs = new LinkedHashSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
        final List<Recharge> recharges = new ArrayList<>();
        final LinkedList<Integer> stations = new LinkedList<>();
        Member(String mobile, LocalDateTime at) { this.mobile = mobile; this.registered = at.format(TIME); }
    }

    static final class Coupon {
        int id;
        CouponTemplate t;
        LocalDate expire;
        Integer usedBy;            // order id
    }

    record Line(Good g, int qty, double sum) {}

    static final class Quote {
        List<Line> lines;
        double goods, discount, total;
        int freight;
        Coupon coupon;
    }

    static final class Order {
        int id, status;
        Member m;
        String sn, created, deliveryDate, section, remark, code = "";
        Station station;
        Quote q;
        final List<Track> tracks = new ArrayList<>();
    }

    record Track(LocalDateTime at, int status, String desc) {}
    record Bill(int id, LocalDateTime at, String desc, double money, String orderSn, double after, int source) {}
    record Recharge(int id, String sn, double price, String created) {}   // unpaid: nothing credits it

    private final ShopData d;
    private final Map<Integer, Good> goods = new LinkedHashMap<>();
    private final Map<Integer, Integer> parentOf = new HashMap<>();
    private final Map<Integer, Station> stations = new LinkedHashMap<>();
    private final Map<Integer, CouponTemplate> templates = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOrder = 1001, nextCoupon = 1, nextBill = 1, nextRecharge = 1;
    private double[] lastLocation;   // the last "lat,lng" asked for; distances of other station lists

    Shop(ShopData data) {
        d = data;
        LocalDateTime now = LocalDateTime.now();
        data.goods.forEach(g -> goods.put(g.id, g));
        for (Category c : data.categories) for (Category ch : c.childs) parentOf.put(ch.id, c.id);
        data.stations.forEach(s -> stations.put(s.id, s));
        data.coupon_templates.forEach(t -> templates.put(t.id, t));
        for (FlashSale f : data.flash_sales) {
            f.start = now.plusMinutes(f.start_min).withNano(0);
            f.end = now.plusMinutes(f.end_min).withNano(0);
        }
        for (MemberSeed s : data.members) seed(s, now);
    }

    private void seed(MemberSeed s, LocalDateTime now) {
        Member m = new Member(s.mobile, now.minusDays(30));
        members.put(m.mobile, m);
        m.nick = s.nick_name;
        m.frozen = s.frozen_funds;
        if (s.balance > 0) credit(m, s.balance, "账户充值", "", now.minusDays(10), 1);
        s.coupons.forEach(t -> issue(m, t, now.minusDays(2)));
        m.stations.addAll(s.stations);
        m.favs.addAll(s.favorites);
        if (s.cart != null) for (Line l : lines(s.cart)) m.cart.put(l.g().id, l.qty());
        List<OrderSeed> seeds = new ArrayList<>(s.orders);
        seeds.sort(Comparator.comparingInt((OrderSeed o) -> o.days_ago).reversed());
        for (OrderSeed os : seeds) {
            LocalDateTime at = now.minusDays(os.days_ago).minusHours(3);
            Map<Integer, Integer> keep = new LinkedHashMap<>(m.cart);   // seeded orders leave the seeded cart alone
            Order o = place(m, quote(m, os.list, ""), station(os.station_id), at.toLocalDate().plusDays(1).format(DATE),
                    d.delivery.sections.get(0).sectionTime, os.remark, at);
            m.cart.clear();
            m.cart.putAll(keep);
            if (os.status >= 3) deliver(o, min(at.plusHours(20), now));
            if (os.status >= 4) complete(o, min(at.plusHours(26), now));
            if (os.status == 0) cancel(o, min(at.plusHours(1), now));
        }
    }

    /** Routes one call; member calls check the token first. */
    Object call(Req r) {
        String path = r.path();
        int id = 0;
        Matcher idm = WITH_ID.matcher(path);
        if (idm.matches()) {
            path = idm.group(1) + "/{id}";
            id = Integer.parseInt(idm.group(2));
        }
        String key = r.method() + " " + path;
        switch (key) {   // calls open to everyone (product detail: an empty or unknown token is a guest)
            case "GET /goods/recommend": return rows(d.recommend, this::recRow);
            case "GET /goods/category": return categories();
            case "POST /member/captcha": return captcha(r);
            case "POST /member/login": return login(r);
            case "GET /goods/detail/{id}": return detail(id, tokens.get(r.q("access_token")));
            case "GET /goods/flash_sale": return flashSales();
            case "GET /home/main": return home();
            case "GET /goods": return productList(r);
            case "GET /goods/specials": return page(goodsOf(d.specials), r.num("page", 1), r.num("page_size", 15), this::specialRow, "data");
            case "GET /goods/hot": return page(goodsOf(d.hot), r.num("page", 1), r.num("page_size", 15), this::hotRow, "data");
            case "GET /goods/hot_key": return d.hot_keys.stream().map(k -> obj("name", k)).toList();
            case "GET /goods/search": return search(r.text("name"));
            case "GET /order/search_cabinet": return searchStations(r.text("address"));
            case "GET /order/cabinet_list": return nearStations(r.text("location"));
            case "GET /order/get_time_list": return obj("desc", d.delivery.desc, "date", deliveryDays(LocalDate.now()));
            case "GET /faq/list": return faq();
            default: break;
        }
        if (!MEMBER_CALLS.contains(key)) throw new NoRoute();
        Member m = member(r.q("access_token"));
        LocalDateTime now = LocalDateTime.now();
        switch (key) {
            case "GET /member": return account(m);
            case "POST /feedback": return feedback(m, r.str("content"));
            case "POST /shopping_cart/increase": return increase(m, r.bodyInt("goods_id"), r.bodyInt("quantity"));
            case "POST /shopping_cart/decrease": return decrease(m, r.bodyInt("goods_id"), r.bodyInt("quantity"));
            case "POST /shopping_cart/delete": return deleteCartLines(m, r.body().get("goods_ids"));
            case "GET /shopping_carts": return cart(m);
            case "GET /member/coupons": {
                int size = r.num("pageSize", r.num("page_size", 15));
                return page(usableCoupons(m), r.num("page", 1), size, this::couponRow, "data");
            }
            case "GET /order/list": return orderList(m, r.num("order_status", 100), r.num("page_no", 1), r.num("page_size", 15));
            case "GET /order/detail/{id}": return orderDetail(order(m, id));
            case "POST /order/cancel/{id}": {
                Order o = order(m, id);
                if (o.status != 1 && o.status != 2) throw new ApiError(BAD, "该订单当前不能取消");
                cancel(o, now);
                return null;
            }
            case "POST /order/delete/{id}": {
                Order o = order(m, id);
                if (o.status == 2 || o.status == 3) throw new ApiError(BAD, "订单进行中，不能删除");
                setStatus(o, -1, now, "订单已删除");
                return null;
            }
            case "GET /recharge/get_recharge": return recharge(m, r.q("money"), now);
            case "GET /recharge/prepaid": return obj("list", d.recharge_options.stream().map(o -> obj("id", o.id,
                    "money", o.money, "give_money", o.give_money, "type", o.type, "desc", o.desc)).toList());
            case "GET /favorite/list": return page(goodsOf(new ArrayList<>(m.favs)), 1, 1000, this::favRow, "data");
            case "POST /favorite/add": m.favs.add(good(r.bodyInt("goods_id")).id); return null;
            case "POST /favorite/delete": m.favs.remove(r.bodyInt("goods_id")); return null;
            case "GET /order/check_coupon": discount(coupon(m, r.q("coupon_id")), lines(r.q("list"))); return null;
            case "GET /order/get_pay_money": {
                Quote q = quote(m, r.q("list"), r.q("coupon_id"));
                return obj("freight", q.freight, "goods_money", q.goods, "total_money", q.total,
                        "balance", round2(m.balance), "discount_money", q.discount);
            }
            case "POST /order/save": return save(m, r, now);
            case "GET /member/bill": return bill(m, r.num("page", 1), r.num("page_size", 15));
            case "GET /member/station": return obj("page", 1, "total", m.stations.size(), "total_pages", 1,
                    "data", m.stations.stream().map(s -> stationRow(station(s))).toList());
            default: throw new NoRoute();
        }
    }

    // ---- members ----

    private String captcha(Req r) {
        String phone = r.str("account");
        if (!phone.matches("1\\d{10}")) throw new ApiError(BAD, "请输入正确手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(phone, code);
        LOG.info("SMS to " + phone + ": " + code);
        return "验证码已发送";
    }

    private Map<String, Object> login(Req r) {
        String phone = r.str("account"), code = captchas.get(phone);
        if (code == null || !code.equals(r.str("verification"))) throw new ApiError(CAPTCHA, "验证码错误");
        captchas.remove(phone);
        LocalDateTime now = LocalDateTime.now();
        Member m = members.computeIfAbsent(phone, p -> {
            Member n = new Member(p, now);
            d.new_member_coupons.forEach(t -> issue(n, t, now));
            LOG.info("new member " + p);
            return n;
        });
        String token = token();
        tokens.put(token, m);
        return obj("access_token", token, "refresh_token", token(), "expire_time", d.token_expire_seconds);
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Member member(String token) {
        Member m = tokens.get(token);
        if (m == null) throw new ApiError(TOKEN, "登录已失效，请重新登录");
        return m;
    }

    private Map<String, Object> account(Member m) {
        return obj("avatar_url", BASE + "/images/avatar.png", "nick_name", m.nick, "mobile", m.mobile,
                "balance", round2(m.balance), "frozen_funds", round2(m.frozen), "gender", 0, "member_type", 1,
                "real_name", "", "register_time", m.registered);
    }

    private Object feedback(Member m, String content) {
        if (content.isEmpty()) throw new ApiError(BAD, "请输入反馈内容");
        feedback.add(m.mobile + ": " + content);
        LOG.info("feedback from " + m.mobile + ": " + content);
        return null;
    }

    private void issue(Member m, int templateId, LocalDateTime at) {
        Coupon c = new Coupon();
        c.id = nextCoupon++;
        c.t = templates.get(templateId);
        if (c.t == null) throw new IllegalArgumentException("no coupon template " + templateId);
        c.expire = at.toLocalDate().plusDays(c.t.valid_days);
        m.coupons.add(c);
    }

    private List<Coupon> usableCoupons(Member m) {
        LocalDate today = LocalDate.now();
        return m.coupons.stream().filter(c -> c.usedBy == null && !c.expire.isBefore(today)).toList();
    }

    private Object recharge(Member m, String money, LocalDateTime now) {
        double price;
        try { price = Double.parseDouble(money.trim()); } catch (NumberFormatException e) { price = 0; }
        if (!(price > 0 && price <= 100000) || round2(price) != price) throw new ApiError(BAD, "请输入正确的充值金额");
        int id = nextRecharge++;
        Recharge rc = new Recharge(id, "R" + now.format(SN_DAY) + String.format("%05d", id), price, now.format(TIME));
        m.recharges.add(rc);
        LOG.info("recharge " + rc.sn() + " for " + m.mobile + ": " + price + " (unpaid)");
        return obj("recharge", obj("id", rc.id(), "recharge_sn", rc.sn(), "price", rc.price()));
    }

    private void credit(Member m, double money, String desc, String orderSn, LocalDateTime at, int source) {
        m.balance = round2(m.balance + money);
        m.bills.add(new Bill(nextBill++, at, desc, round2(money), orderSn, m.balance, source));
    }

    private Map<String, Object> bill(Member m, int page, int size) {
        List<Bill> newest = new ArrayList<>(m.bills);
        newest.sort(Comparator.comparing(Bill::at).thenComparing(Bill::id).reversed());
        Map<String, Object> p = page(newest, page, size, b -> obj("id", b.id(), "description", b.desc(),
                "create_time", b.at().format(TIME), "money", String.format("%+.2f", b.money()), "order_sn", b.orderSn(),
                "history_balance", b.after(), "source", b.source(), "remark", ""), "list");
        Object rows = p.remove("list");
        p.put("data", List.of(obj("balance", round2(m.balance), "frozen_funds", round2(m.frozen), "list", rows)));
        return p;
    }

    // ---- goods ----

    private Good good(int id) {
        Good g = goods.get(id);
        if (g == null) throw new ApiError(NOT_FOUND, "商品不存在");
        return g;
    }

    private List<Good> goodsOf(List<Integer> ids) { return ids.stream().map(goods::get).filter(g -> g != null).toList(); }

    private List<Object> rows(List<Integer> ids, Function<Good, Object> row) { return goodsOf(ids).stream().map(row).toList(); }

    private List<Object> categories() {
        return d.categories.stream().map(c -> (Object) obj("id", c.id, "name", c.name, "icon", pic(c.icon),
                "childs", c.childs.stream().map(ch -> obj("id", ch.id, "name", ch.name)).toList())).toList();
    }

    private boolean inCategory(Good g, int category) {
        return category == 0 || g.category == category || parentOf.getOrDefault(g.category, -1) == category;
    }

    private Map<String, Object> productList(Req r) {
        int category = r.num("category_id", 0);
        Comparator<Good> order = null;
        if (!r.q("new_sort").isEmpty()) order = direction(Comparator.comparing((Good g) -> g.added == null ? "" : g.added), r.q("new_sort"));
        else if (!r.q("sale_sort").isEmpty()) order = direction(Comparator.comparingInt((Good g) -> g.saled_count), r.q("sale_sort"));
        else if (!r.q("price_sort").isEmpty()) order = direction(Comparator.comparingDouble((Good g) -> g.price), r.q("price_sort"));
        List<Good> list = new ArrayList<>(goods.values().stream().filter(g -> inCategory(g, category)).toList());
        if (order != null) list.sort(order.thenComparingInt(g -> g.id));
        return page(list, r.num("page", 1), r.num("page_size", 15), this::listRow, "data");
    }

    private static Comparator<Good> direction(Comparator<Good> c, String dir) {
        return "DESC".equalsIgnoreCase(dir) ? c.reversed() : c;
    }

    private Map<String, Object> search(String name) {
        String kw = name.toLowerCase();
        List<Object> hits = kw.isEmpty() ? List.of()
                : goods.values().stream().filter(g -> g.name.toLowerCase().contains(kw)).map(this::searchRow).toList();
        return obj("total", hits.size(), "total_pages", 1, "page", 1, "page_size", hits.size(), "data", hits);
    }

    /** The running flash sale a good is in, if any. */
    private FlashSale runningSale(Good g, LocalDateTime now) {
        return d.flash_sales.stream().filter(f -> f.goods.contains(g.id) && !now.isBefore(f.start) && now.isBefore(f.end))
                .findFirst().orElse(null);
    }

    /** Flash sales not yet over, the earliest first. */
    private List<FlashSale> openSales() {
        LocalDateTime now = LocalDateTime.now();
        return d.flash_sales.stream().filter(f -> now.isBefore(f.end)).sorted(Comparator.comparing((FlashSale f) -> f.start)).toList();
    }

    /** A flash sale with its goods, each made into a row by the given function. */
    private Object flashGroup(FlashSale f, Function<Good, Object> row) {
        return obj("start_time", f.start.format(TIME), "end_time", f.end.format(TIME), "flash_goods", rows(f.goods, row));
    }

    /** The mall's flash list counts down to each sale's end, so it holds only sales that have started. */
    private Map<String, Object> flashSales() {
        LocalDateTime now = LocalDateTime.now();
        List<Object> groups = openSales().stream().filter(f -> !now.isBefore(f.start)).map(f -> flashGroup(f, g -> flashRow(g, f))).toList();
        return obj("page", 1, "page_size", groups.size(), "total", groups.size(), "total_pages", 1, "data", groups);
    }

    private Map<String, Object> home() {
        List<Object> carousels = new ArrayList<>();
        for (int i = 0; i < d.carousels.size(); i++) {
            ShopData.Carousel c = d.carousels.get(i);
            carousels.add(obj("carousel_id", i + 1, "name", c.name, "pic", pic(c.image), "url", c.url));
        }
        // Here unit, market_unit (and the hot list's sku_price) are Strings in the app's class.
        List<Object> flash = openSales().stream().map(f -> flashGroup(f, g -> strings(flashRow(g, f), "unit", "market_unit"))).toList();
        return obj("carousels", carousels, "flashSaleList", flash,
                "goodsSpecialsList", rows(d.specials, g -> strings(specialRow(g), "market_unit")),
                "goodsHotList", rows(d.hot, g -> strings(hotRow(g), "unit", "market_unit", "sku_price")));
    }

    private Map<String, Object> detail(int id, Member viewer) {   // an empty or unknown token: a guest
        Good g = good(id);
        FlashSale f = runningSale(g, LocalDateTime.now());
        Map<String, Object> o = obj("id", g.id, "name", g.name, "short_intro", g.short_intro, "description", g.short_intro,
                "thumb", pic(g.image), "detail_pic", pic(g.image), "goods_sn", g.goods_sn, "origin", g.origin,
                "keep_mode_name", g.keep_mode_name, "is_fav", viewer != null && viewer.favs.contains(g.id) ? 1 : 0,
                "nature", g.nature, "price", g.price, "farm_price", g.price, "farm_unit", g.unit, "farm_unit_name", g.unit_name,
                "original_price", g.originalPrice(), "original_unit", g.unit, "original_unit_name", g.unit_name,
                "unit", g.unit, "unit_name", g.unit_name, "sku_price", g.originalPrice(), "market_price", g.market_price,
                "market_unit", g.unit, "market_unit_name", g.unit_name, "quantity", g.stock, "saled_count", g.saled_count,
                "activity_label", labels(g.labels), "supported_services", labels(g.services),
                "detail_url", BASE + "/goods/page/" + g.id);
        if (f != null) {
            o.put("start_time", f.start.format(TIME));
            o.put("end_time", f.end.format(TIME));
        }
        return o;
    }

    /** A small page about one good (detail_url, and a carousel's http:// link). */
    String goodsPage(int id) {
        Good g = goods.get(id);
        if (g == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.name + "</title></head><body>"
                + "<h1>" + g.name + "</h1><img src=\"" + pic(g.image) + "\" width=\"200\"><p>" + g.short_intro + "</p>"
                + "<p>产地：" + g.origin + "　储存：" + g.keep_mode_name + "</p><p>￥" + money(g.price) + "/" + g.unit + g.unit_name
                + "</p></body></html>";
    }

    /** The shop's web site's front page, whose #aboutus the app opens as 联系我们. */
    String aboutPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>联系我们</title>"
                + "</head><body id=\"aboutus\"><h1>联系我们</h1><h2>" + d.shop_name + "</h2>");
        d.contact.forEach(line -> html.append("<p>").append(line).append("</p>"));
        return html.append("</body></html>").toString();
    }

    private static List<Object> labels(List<String> names) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) out.add(obj("id", i + 1, "name", names.get(i)));
        return out;
    }

    private Object recRow(Good g) {
        return obj("id", g.id, "name", g.name, "short_intro", g.short_intro, "thumb", pic(g.image), "price", g.price,
                "unit", g.unit, "unit_name", g.unit_name, "quantity", g.stock);
    }

    private Object listRow(Good g) {
        return obj("id", g.id, "name", g.name, "short_intro", g.short_intro, "thumb", pic(g.image), "nature", "" + g.nature,
                "price", g.price, "farm_price", g.price, "farm_unit", g.unit, "farm_unit_name", g.unit_name,
                "unit", g.unit, "unit_name", g.unit_name, "quantity", g.stock, "sku_price", g.originalPrice(),
                "original_price", money(g.originalPrice()), "original_unit", "" + g.unit, "original_unit_name", g.unit_name,
                "market_price", money(g.market_price), "market_unit", g.unit, "market_unit_name", g.unit_name,
                "activity_label", labels(g.labels));
    }

    private Object searchRow(Good g) {
        return obj("id", g.id, "name", g.name, "short_intro", g.short_intro, "thumb", pic(g.image), "price", g.price,
                "unit", g.unit, "unit_name", g.unit_name, "quantity", g.stock, "sku_price", g.originalPrice(),
                "market_price", money(g.market_price), "market_unit", g.unit, "market_unit_name", g.unit_name,
                "activity_label", g.labels.isEmpty() ? "" : g.labels.get(0));
    }

    private Map<String, Object> flashRow(Good g, FlashSale f) {
        return obj("goods_id", g.id, "name", g.name, "short_intro", g.short_intro, "pic", pic(g.image), "list_pic", pic(g.image),
                "sale_price", g.price, "original_price", g.originalPrice(), "sku_price", g.originalPrice(),
                "unit", g.unit, "unit_name", g.unit_name, "market_unit", g.unit, "market_unit_name", g.unit_name,
                "quantity", g.stock, "start_time", f.start.format(TIME), "end_time", f.end.format(TIME));
    }

    private Map<String, Object> specialRow(Good g) {
        return obj("goods_id", g.id, "name", g.name, "short_intro", g.short_intro, "pic", pic(g.image), "list_pic", pic(g.image),
                "special_price", g.price, "original_price", g.originalPrice(), "sku_price", g.originalPrice(),
                "unit", g.unit, "unit_name", g.unit_name, "market_unit", g.unit, "market_unit_name", g.unit_name, "quantity", g.stock);
    }

    private Map<String, Object> hotRow(Good g) {
        return obj("goods_id", g.id, "name", g.name, "short_intro", g.short_intro, "pic", pic(g.image), "price", g.price,
                "sku_price", g.originalPrice(), "unit", g.unit, "unit_name", g.unit_name, "market_unit", g.unit,
                "market_unit_name", g.unit_name, "quantity", g.stock);
    }

    private Object favRow(Good g) {   // unitName and shortIntro: camelCase in the app's FavListResponse
        return obj("id", g.id, "goods_id", g.id, "goods_name", g.name, "pic", pic(g.image), "price", g.price,
                "unit", g.unit, "unitName", g.unit_name, "shortIntro", g.short_intro);
    }

    private Object faq() {
        List<Object> groups = new ArrayList<>();
        int id = 1;
        for (ShopData.FaqGroup fg : d.faq) {
            List<Object> qs = new ArrayList<>();
            for (ShopData.Qa qa : fg.childrens) qs.add(obj("id", id++, "title", qa.title, "content", qa.content));
            groups.add(obj("id", id++, "title", fg.title, "childrens", qs));
        }
        return obj("list", groups);
    }

    // ---- cart ----

    private Object increase(Member m, int goodsId, int qty) {
        Good g = good(goodsId);
        if (qty < 1) throw new ApiError(BAD, "数量有误");
        if (g.stock <= 0) throw new ApiError(STOCK, "对不起，已售罄");
        int want = m.cart.getOrDefault(goodsId, 0) + qty;
        if (want > g.stock) throw new ApiError(STOCK, g.name + "库存不足，仅剩" + g.stock + "份");
        m.cart.put(goodsId, want);
        return null;
    }

    private Object decrease(Member m, int goodsId, int qty) {
        Integer have = m.cart.get(goodsId);
        if (have == null) throw new ApiError(NOT_FOUND, "生鲜篮中没有该商品");
        if (qty < 1) throw new ApiError(BAD, "数量有误");
        if (have - qty <= 0) m.cart.remove(goodsId);
        else m.cart.put(goodsId, have - qty);
        return null;
    }

    private Object deleteCartLines(Member m, JsonElement ids) {
        if (ids == null || !ids.isJsonArray()) throw new ApiError(BAD, "参数有误");
        for (JsonElement e : ids.getAsJsonArray()) m.cart.remove(e.getAsInt());
        return null;
    }

    private Object cart(Member m) {
        List<Object> rows = new ArrayList<>();
        int count = 0;
        double total = 0;
        for (Map.Entry<Integer, Integer> e : m.cart.entrySet()) {
            Good g = goods.get(e.getKey());
            double sum = lineSum(g, e.getValue());
            count += e.getValue();
            total += sum;
            rows.add(obj("goods_id", g.id, "goods_name", g.name, "pic", pic(g.image), "stock", g.stock, "price", g.price,
                    "original_price", g.originalPrice(), "quantity", e.getValue(), "nature", g.nature, "unit", g.unit,
                    "unit_name", g.unit_name, "sum_price", sum, "original_unit", "" + g.unit, "original_unit_name", g.unit_name));
        }
        return obj("data", obj("count", count, "total_price", round2(total), "carts", rows));
    }

    /** nature 2: the first unit at price, each further unit at original_price. */
    private static double lineSum(Good g, int qty) {
        return round2(g.nature == 2 ? g.price + (qty - 1) * g.originalPrice() : g.price * qty);
    }

    /** Parses L = "goods_id,qty;goods_id,qty", adding up repeated goods. */
    private List<Line> lines(String list) {
        Map<Integer, Integer> qty = new LinkedHashMap<>();
        for (String part : decode(list).split(";")) {
            if (part.isBlank()) continue;
            String[] f = part.split(",");
            try {
                int id = Integer.parseInt(f[0].trim()), n = Integer.parseInt(f[1].trim());
                if (f.length != 2 || n < 1) throw new NumberFormatException();
                qty.merge(good(id).id, n, Integer::sum);
            } catch (RuntimeException e) {
                if (e instanceof ApiError a) throw a;
                throw new ApiError(BAD, "商品信息有误");
            }
        }
        List<Line> out = new ArrayList<>();
        qty.forEach((id, n) -> out.add(new Line(goods.get(id), n, lineSum(goods.get(id), n))));
        return out;
    }

    // ---- coupons, quotes and orders ----

    private Coupon coupon(Member m, String id) {
        Coupon c = m.coupons.stream().filter(x -> ("" + x.id).equals(id.trim())).findFirst()
                .orElseThrow(() -> new ApiError(COUPON, "优惠券不存在"));
        if (c.usedBy != null) throw new ApiError(COUPON, "优惠券已使用");
        if (c.expire.isBefore(LocalDate.now())) throw new ApiError(COUPON, "优惠券已过期");
        return c;
    }

    /** The coupon's discount on these lines, or a refusal saying why it does not apply. */
    private double discount(Coupon c, List<Line> lines) {
        if (lines.isEmpty()) throw new ApiError(BAD, "商品不能为空");
        double base = 0;
        boolean any = false;
        for (Line l : lines) {
            if (c.t.categories.isEmpty() || c.t.categories.stream().anyMatch(cat -> cat != 0 && inCategory(l.g(), cat))) {
                base += l.sum();
                any = true;
            }
        }
        if (!any) throw new ApiError(COUPON, "所选商品不能使用该优惠券（" + c.t.desc + "）");
        if (base + 1e-9 < c.t.min_amount)
            throw new ApiError(COUPON, "适用商品满" + plain(c.t.min_amount) + "元才能使用该优惠券");
        return Math.min(c.t.denomination, round2(base));
    }

    private Quote quote(Member m, String list, String couponId) {
        Quote q = new Quote();
        q.lines = lines(list);
        if (q.lines.isEmpty()) throw new ApiError(BAD, "商品不能为空");
        q.goods = round2(q.lines.stream().mapToDouble(Line::sum).sum());
        if (!couponId.isBlank()) {
            q.coupon = coupon(m, couponId);
            q.discount = discount(q.coupon, q.lines);
        }
        q.freight = q.goods + 1e-9 >= d.free_freight_over ? 0 : d.freight;
        q.total = round2(Math.max(0, q.goods - q.discount) + q.freight);
        return q;
    }

    private Station station(int id) {
        Station s = stations.get(id);
        if (s == null) throw new ApiError(NOT_FOUND, "站点不存在");
        return s;
    }

    private Object save(Member m, Req r, LocalDateTime now) {
        int stationId;
        try { stationId = Integer.parseInt(r.str("station_id")); } catch (NumberFormatException e) { throw new ApiError(BAD, "请选择站点"); }
        Station st = station(stationId);
        if (st.has_cabinet == 2) throw new ApiError(BAD, st.name + "取菜柜已满，请选择其他站点");
        String date = r.str("delivery_date"), section = r.str("delivery_section");
        boolean offered = deliveryDays(now.toLocalDate()).stream().anyMatch(day -> day.get("date").equals(date))
                && d.delivery.sections.stream().anyMatch(s -> s.sectionTime.equals(section));
        if (!offered) throw new ApiError(BAD, "请选择配送时间");
        Order o = place(m, quote(m, r.str("list"), r.str("coupon_id")), st, date, section, r.str("remark"), now);
        return obj("order_id", o.id, "order_sn", o.sn, "total_price", o.q.goods, "pay_price", o.q.total, "frozen_funds", o.q.total);
    }

    /** Checks stock and balance, then freezes the amount, takes the stock and the cart lines. */
    private Order place(Member m, Quote q, Station st, String date, String section, String remark, LocalDateTime at) {
        for (Line l : q.lines) {
            if (l.g().stock < l.qty()) throw new ApiError(STOCK, l.g().name + (l.g().stock <= 0 ? "已售罄" : "库存不足，仅剩" + l.g().stock + "份"));
        }
        if (q.total > m.balance + 1e-9) throw new ApiError(BALANCE, "余额不足，请先充值！");
        Order o = new Order();
        o.id = nextOrder++;
        o.m = m;
        o.sn = at.format(SN_DAY) + o.id;
        o.created = at.format(TIME);
        o.q = q;
        o.station = st;
        o.deliveryDate = date;
        o.section = section;
        o.remark = remark;
        for (Line l : q.lines) {
            l.g().stock -= l.qty();
            l.g().saled_count += l.qty();
            m.cart.remove(l.g().id);
        }
        if (q.coupon != null) q.coupon.usedBy = o.id;
        credit(m, -q.total, "订单支付（冻结）", o.sn, at, 2);
        m.frozen = round2(m.frozen + q.total);
        m.stations.remove((Integer) st.id);
        m.stations.addFirst(st.id);
        m.orders.add(o);
        setStatus(o, 2, at, "订单已提交，货款" + money(q.total) + "元已冻结，等待配送");
        return o;
    }

    private void deliver(Order o, LocalDateTime at) {
        o.code = String.format("%06d", random.nextInt(1_000_000));
        setStatus(o, 3, at, "商品已送达" + o.station.name + "，请凭开箱密码取菜");
    }

    private void complete(Order o, LocalDateTime at) {
        o.m.frozen = round2(o.m.frozen - o.q.total);
        setStatus(o, 4, at, "已取菜，冻结金额" + money(o.q.total) + "元已结算");
    }

    private void cancel(Order o, LocalDateTime at) {
        o.m.frozen = round2(o.m.frozen - o.q.total);
        credit(o.m, o.q.total, "取消订单退款", o.sn, at, 3);
        for (Line l : o.q.lines) {
            l.g().stock += l.qty();
            l.g().saled_count -= l.qty();
        }
        if (o.q.coupon != null) o.q.coupon.usedBy = null;
        setStatus(o, 0, at, "订单已取消，" + money(o.q.total) + "元已退回余额");
    }

    private void setStatus(Order o, int status, LocalDateTime at, String desc) {
        o.status = status;
        o.tracks.add(new Track(at, status, desc));
    }

    private Order order(Member m, int id) {
        return m.orders.stream().filter(o -> o.id == id && o.status != -1).findFirst()
                .orElseThrow(() -> new ApiError(NOT_FOUND, "订单不存在"));
    }

    private Map<String, Object> orderList(Member m, int status, int page, int size) {
        List<Order> list = new ArrayList<>();
        for (int i = m.orders.size() - 1; i >= 0; i--) {
            Order o = m.orders.get(i);
            if (o.status != -1 && (status == 100 || o.status == status)) list.add(o);
        }
        return page(list, page, size, this::orderRow, "list");
    }

    private Map<String, Object> orderRow(Order o) {
        boolean delivered = o.status >= 3;
        List<Object> lines = o.q.lines.stream().map(l -> (Object) obj("id", l.g().id, "name", l.g().name,
                "short_intro", l.g().short_intro, "thumb", pic(l.g().image), "price", l.sum(), "unit", l.g().unit,
                "unit_name", l.g().unit_name, "quantity", l.qty(), "actual_price", delivered ? l.sum() : 0.0,
                "actual_weight", delivered ? (double) l.g().unit * l.qty() : 0.0,
                "activity_label", l.g().labels.isEmpty() ? "" : l.g().labels.get(0), "sku_price", l.g().originalPrice(),
                "market_unit", "" + l.g().unit, "market_unit_name", l.g().unit_name, "market_price", l.g().market_price)).toList();
        return obj("id", o.id, "order_sn", o.sn, "create_time", o.created, "order_status", o.status,
                "order_status_name", STATUS_NAMES[o.status + 1], "delivery_time", o.deliveryDate + " " + o.section,
                "paid_money", o.q.total, "validate_code", o.code, "qr_url", delivered ? BASE + "/qr/" + o.code + ".png" : "", "goods", lines);
    }

    private Map<String, Object> orderDetail(Order o) {
        Map<String, Object> order = orderRow(o);
        order.putAll(obj("station_name", o.station.name, "consignee", o.m.nick.isEmpty() ? o.m.mobile : o.m.nick,
                "mobile", o.m.mobile, "address", o.station.address, "total_price", o.q.goods, "freight", (double) o.q.freight,
                "coupon_price", o.q.discount, "remark", o.remark, "pay_name", "余额支付", "box_passwd", o.code));
        List<Track> newest = new ArrayList<>(o.tracks);
        java.util.Collections.reverse(newest);
        return obj("order", order, "list", newest.stream().map(t -> obj("create_date", t.at().format(DATE),
                "create_time", t.at().format(CLOCK), "status_name", STATUS_NAMES[t.status() + 1], "desc", t.desc())).toList());
    }

    // ---- stations and delivery ----

    private List<Map<String, Object>> deliveryDays(LocalDate today) {
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < d.delivery.day_names.size(); i++) {
            LocalDate day = today.plusDays(i + 1);
            days.add(obj("date", day.format(DATE), "date_name", d.delivery.day_names.get(i) + " " + day.format(DAY_NAME),
                    "sections", d.delivery.sections.stream().map(s -> obj("sectionName", s.sectionName, "sectionTime", s.sectionTime)).toList()));
        }
        return days;
    }

    private Object nearStations(String location) {
        String[] f = location.split(",");
        try {
            double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
            if (f.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException();
            lastLocation = new double[]{lat, lng};
        } catch (RuntimeException e) {
            throw new ApiError(BAD, "位置信息有误");
        }
        return obj("list", stations.values().stream().sorted(Comparator.comparingDouble(this::distance)).map(this::stationRow).toList());
    }

    private Object searchStations(String text) {
        if (text.isEmpty()) throw new ApiError(BAD, "请输入站点名称");
        return obj("list", stations.values().stream().filter(s -> s.name.contains(text) || s.address.contains(text))
                .sorted(Comparator.comparingDouble(this::distance)).map(this::stationRow).toList());
    }

    /** Kilometres from the last location asked for (0 before any). */
    private double distance(Station s) {
        if (lastLocation == null) return 0;
        double la1 = Math.toRadians(lastLocation[0]), la2 = Math.toRadians(s.lat), dLa = la2 - la1;
        double dLo = Math.toRadians(s.lng - lastLocation[1]);
        double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> stationRow(Station s) {
        return obj("station_id", s.id, "station_no", s.no, "station_name", s.name, "address", s.address,
                "latitude", "" + s.lat, "longitude", "" + s.lng, "distance", round2(distance(s)),
                "box_rest", s.box_rest, "has_cabinet", s.has_cabinet);
    }

    // ---- helpers ----

    private Object couponRow(Coupon c) {
        return obj("id", c.id, "title", c.t.title, "denomination", c.t.denomination, "expire_time", c.expire.format(DATE), "desc", c.t.desc);
    }

    private static <T> Map<String, Object> page(List<T> all, int page, int size, Function<T, Object> row, String key) {
        int p = Math.max(1, page), s = Math.max(1, Math.min(size, 1000));
        List<Object> rows = all.stream().skip((long) (p - 1) * s).limit(s).map(row).toList();
        return obj("page", p, "page_size", s, "total", all.size(), "total_pages", Math.max(1, (all.size() + s - 1) / s), key, rows);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A row for the home page: no list_pic there, and the given keys as Strings. */
    private static Map<String, Object> strings(Map<String, Object> m, String... keys) {
        m.remove("list_pic");
        for (String k : keys) m.put(k, String.valueOf(m.get(k)));
        return m;
    }

    static String pic(String file) { return BASE + "/images/" + file; }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    private static String money(double v) { return String.format("%.2f", v); }

    private static String plain(double v) { return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) { return a.isBefore(b) ? a : b; }
}
