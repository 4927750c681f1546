/*
 * Stand-in for the app's server (/api/app/...), which can't be had here. JDK only, state in memory,
 * every answer computed from that state and the request. Written from the app's callers (see
 * JsonUtils for the keys). Start it alone with: java stubs/server/ApiServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ApiServer {

	public static final String SEED_USER = "demo@example.com";
	public static final String SEED_PASSWORD = "demo123";
	static final int LATEST_VERSION = 2;

	/** A failure that answers {"error":{"code","message"}}. */
	static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Binding {
		String account = "", token = "", sync = "";
	}

	static class User {
		String name, password;
		Business business;
		Map<String, Binding> bindings = new HashMap<>();
		boolean followsAppSina;
	}

	static class Business {
		int id;
		String name = "", logo = "", intro = "", addr = "", phone = "", contact = "", qq = "";
		Set<String> cats = new LinkedHashSet<>();
		Set<Business> following = new LinkedHashSet<>();
		List<Action> actions = new ArrayList<>();
	}

	static class Action {
		int seq;
		String type, date, text;
		Map<String, Object> content;
	}

	static class Item {
		int id;
		String title, text, price, cat, date;
		List<String> pics = new ArrayList<>();
		Business business;
	}

	final HttpServer http;
	final String base;
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> sessions = new HashMap<>();
	final List<Business> businesses = new ArrayList<>();
	final List<Item> products = new ArrayList<>();
	final List<Item> infos = new ArrayList<>();
	final Map<String, String> topCats = new LinkedHashMap<>();
	final Map<String, String[]> childCats = new LinkedHashMap<>(); // id -> {name, parent id}
	final Map<String, String> infoCats = new LinkedHashMap<>();
	final List<String[]> posters = new ArrayList<>(); // {pic, type, id}
	int seq = 0;
	long clock = new Date(126, 11, 1, 10, 0).getTime();

	public ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		seed();
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("api server at " + server.base + " (seed user " + SEED_USER + " / " + SEED_PASSWORD + ")");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String baseUrl() {
		return base;
	}

	// ---- seed data ----

	synchronized void seed() {
		topCats.put("1", "五金工具");
		topCats.put("2", "建材家居");
		String[][] children = {{"11", "手动工具", "1"}, {"12", "电动工具", "1"}, {"13", "紧固件", "1"},
				{"21", "卫浴洁具", "2"}, {"22", "装饰材料", "2"}};
		for (String[] c : children)
			childCats.put(c[0], new String[] {c[1], c[2]});
		infoCats.put("1", "行业动态");
		infoCats.put("2", "政策法规");
		infoCats.put("3", "展会信息");
		String[][] shops = {{"永固五金有限公司", "王经理", "0571-88001001"}, {"恒通电动工具厂", "李先生", "0571-88002002"},
				{"华美卫浴", "张女士", "0571-88003003"}, {"金盾紧固件", "赵经理", "0571-88004004"},
				{"雅居装饰材料", "陈先生", "0571-88005005"}};
		Color[] colors = {new Color(0x1565C0), new Color(0xE65100), new Color(0x2E7D32), new Color(0x6A1B9A), new Color(0xC62828)};
		for (int i = 0; i < shops.length; i++) {
			Business b = newBusiness();
			b.name = shops[i][0];
			b.contact = shops[i][1];
			b.phone = shops[i][2];
			b.addr = "浙江省杭州市" + (i + 1) + "号路";
			b.qq = String.valueOf(10001 + i);
			b.intro = b.name + "专业经营" + (i < 2 ? "五金工具" : "建材家居") + "，诚信经营，欢迎洽谈。";
			b.logo = image("logo" + b.id + ".png", colors[i]);
			b.cats.addAll(i < 2 ? Arrays.asList("11", "12") : Arrays.asList("21", "22"));
		}
		newUser(SEED_USER, SEED_PASSWORD, businesses.get(0));
		String[] productNames = {"不锈钢扳手", "电钻套装", "角磨机", "六角螺栓", "羊角锤", "水平仪", "恒温花洒", "陶瓷面盆",
				"实木地板", "墙纸", "膨胀螺丝", "电锤", "卫浴五件套", "石膏线"};
		String[] productCats = {"11", "12", "12", "13", "11", "11", "21", "21", "22", "22", "13", "12", "21", "22"};
		for (int i = 0; i < productNames.length; i++) {
			Business b = businesses.get(i % businesses.size());
			List<String> pics = new ArrayList<>();
			if (i % 7 != 6)
				pics.add(image("p" + (i + 1) + ".png", colors[i % colors.length].brighter()));
			if (i % 3 == 0)
				pics.add(image("p" + (i + 1) + "b.png", colors[(i + 1) % colors.length]));
			addProduct(b, productNames[i], String.valueOf(20 + i * 15), productCats[i], productNames[i] + "，质量可靠，批量优惠。", pics);
		}
		String[] titles = {"五金行业年度报告发布", "电动工具出口增长", "卫浴标准修订", "建材展会下月开幕", "紧固件价格走势",
				"装饰材料环保新规", "五金工具电商渠道", "行业协会年会召开", "家居建材消费回暖", "手动工具质量抽检",
				"秋季五金博览会", "卫浴企业转型升级", "地板行业新趋势"};
		for (int i = 0; i < titles.length; i++) {
			Business b = businesses.get((i + 1) % businesses.size());
			List<String> pics = new ArrayList<>();
			if (i % 5 != 4)
				pics.add(image("n" + (i + 1) + ".png", colors[(i + 2) % colors.length]));
			addInfo(b, titles[i], String.valueOf(i % 3 + 1), titles[i] + "。详细内容请关注本门户后续报道。", pics);
		}
		posters.add(new String[] {image("poster1.png", colors[0].darker()), "business", "2"});
		posters.add(new String[] {image("poster2.png", colors[1].darker()), "product", "1"});
		posters.add(new String[] {image("poster3.png", colors[2].darker()), "business", "3"});
		follow(businesses.get(1), businesses.get(0));
		follow(businesses.get(0), businesses.get(1));
		follow(businesses.get(0), businesses.get(2));
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31);
		files.put("snys-" + LATEST_VERSION + ".apk", apk);
	}

	String image(String name, Color color) {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(name, out.toByteArray());
		return name;
	}

	String now() {
		clock += 60 * 60 * 1000L;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(clock));
	}

	Business newBusiness() {
		Business b = new Business();
		b.id = businesses.size() + 1;
		businesses.add(b);
		return b;
	}

	User newUser(String name, String password, Business business) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.business = business != null ? business : newBusiness();
		users.put(name, u);
		return u;
	}

	String session(User u) {
		String code = UUID.randomUUID().toString().replace("-", "");
		sessions.put(code, u);
		return code;
	}

	void act(Business b, String type, String text, Map<String, Object> content, String date) {
		Action a = new Action();
		a.seq = ++seq;
		a.type = type;
		a.text = text;
		a.content = content;
		a.date = date;
		b.actions.add(0, a);
	}

	Item addItem(List<Item> list, Business b, String title, String cat, String text, List<String> pics) {
		Item i = new Item();
		i.id = list.size() + 1;
		i.title = title;
		i.cat = cat;
		i.text = text;
		i.pics = pics;
		i.business = b;
		i.date = now();
		list.add(0, i);
		return i;
	}

	Item addProduct(Business b, String name, String price, String cat, String intro, List<String> pics) {
		Item p = addItem(products, b, name, cat, intro, pics);
		p.price = price;
		act(b, "2", "发布了产品：" + name, obj("product_id", "" + p.id, "product_name", name, "product_intro", intro,
				"product_price", price, "product_pics", pics.isEmpty() ? "" : url(pics.get(0))), p.date);
		return p;
	}

	Item addInfo(Business b, String title, String cat, String content, List<String> pics) {
		Item n = addItem(infos, b, title, cat, content, pics);
		act(b, "4", "发布了资讯：" + title, obj("information_id", "" + n.id, "information_title", title,
				"information_content", content), n.date);
		return n;
	}

	void follow(Business follower, Business followed) {
		if (follower.following.add(followed))
			act(follower, "1", "关注了" + followed.name, obj("business_id", "" + followed.id), now());
	}

	// ---- http ----

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> uploads = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] in = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data"))
				parseMultipart(in, ct.substring(ct.indexOf("boundary=") + 9), p, uploads);
			else if (in.length > 0)
				parseForm(new String(in, StandardCharsets.UTF_8), p);
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				if (name.contains("!"))
					name = name.substring(0, name.indexOf('!'));
				body = files.get(name);
				type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else if (path.startsWith("/api/app/")) {
				Object answer;
				synchronized (this) {
					answer = call(path.substring(9), p, uploads);
				}
				if (answer instanceof Boolean)
					type = "text/plain; charset=utf-8";
				body = json(answer).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (ApiError e) {
			if (e.code.equals("404"))
				status = 404;
			body = json(obj("error", obj("code", e.code, "message", e.getMessage()))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void parseMultipart(byte[] in, String boundary, Map<String, String> fields, Map<String, byte[]> uploads) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(in, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 2 > in.length || (in[start] == '-' && in[start + 1] == '-'))
				break;
			int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(in, sep, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(in, headEnd + 4, next - 2);
			String name = attr(head, "name");
			if (head.contains("filename="))
				uploads.put(name, data);
			else
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- the calls ----

	Object call(String call, Map<String, String> p, Map<String, byte[]> uploads) {
		switch (call) {
		case "product/category_relation": {
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> top : topCats.entrySet()) {
				List<Object> kids = new ArrayList<>();
				for (Map.Entry<String, String[]> c : childCats.entrySet())
					if (c.getValue()[1].equals(top.getKey()))
						kids.add(obj("product_cat_id", c.getKey(), "product_cat_name", c.getValue()[0],
								"product_cat_parent_id", top.getKey(), "industry_id", "1"));
				out.add(obj("product_cat_id", top.getKey(), "product_cat_name", top.getValue(), "product_child", kids));
			}
			return out;
		}
		case "product/category":
		case "business/category":
			return productCats(childCats.keySet(), x -> true);
		case "product/private_category": {
			Business b = user(p).business;
			return productCats(catsOf(products, b), i -> i.business == b);
		}
		case "business/private_category": {
			Business b = user(p).business;
			return productCats(b.cats, i -> i.business == b);
		}
		case "information/category":
			return infoCats(infoCats.keySet());
		case "information/private_category":
			return infoCats(catsOf(infos, user(p).business));
		case "poster/index": {
			List<Object> out = new ArrayList<>();
			for (String[] poster : posters)
				out.add(obj("pic", url(poster[0]), "type", poster[1], "id", poster[2]));
			return obj("datas", out);
		}
		case "information/public_list":
			return page(p, filter(infos, p, null), this::info);
		case "information/private_list":
			return page(p, filter(infos, p, user(p).business), this::info);
		case "information/detail":
			return info(find(infos, p.get("information_id")));
		case "product/public_list":
			return page(p, filter(products, p, null), this::product);
		case "product/private_list":
			return page(p, filter(products, p, user(p).business), this::product);
		case "product/detail":
			return product(find(products, p.get("product_id")));
		case "product/search_list": {
			String q = p.getOrDefault("q", "");
			List<Item> found = new ArrayList<>();
			for (Item i : products)
				if (i.title.contains(q))
					found.add(i);
			return searchPage(p, found, this::product);
		}
		case "business/search_list": {
			String q = p.getOrDefault("q", "");
			List<Business> found = new ArrayList<>();
			for (Business b : businesses)
				if (!b.name.isEmpty() && b.name.contains(q))
					found.add(b);
			return searchPage(p, found, this::business);
		}
		case "business/public_list": {
			String cat = p.get("category_id");
			List<Business> found = new ArrayList<>();
			for (Business b : businesses)
				if (!b.name.isEmpty() && (cat == null || cat.isEmpty() || b.cats.contains(cat)))
					found.add(b);
			return page(p, found, this::business);
		}
		case "business/detail": {
			Business b = business(p.get("business_id"));
			Map<String, Object> out = business(b);
			User u = sessions.get(p.getOrDefault("code", ""));
			out.put("follow", String.valueOf(u != null && u.business.following.contains(b)));
			return out;
		}
		case "business/private_detail":
			return business(user(p).business);
		case "business/friend": {
			User u = user(p);
			Business b = business(p.get("business_id"));
			if (b == u.business)
				throw new ApiError("1", "can't follow your own business");
			follow(u.business, b);
			return true;
		}
		case "business/cancel_friend": {
			User u = user(p);
			u.business.following.remove(business(p.get("business_id")));
			return true;
		}
		case "business/followers": {
			Business mine = user(p).business;
			List<Object> out = new ArrayList<>();
			for (Business b : businesses)
				if (b.following.contains(mine))
					out.add(obj("business_id", "" + b.id, "business_name", b.name));
			return obj("datas", out);
		}
		case "business/friend_action": {
			User u = user(p);
			List<Object[]> all = new ArrayList<>();
			for (Business b : u.business.following)
				for (Action a : b.actions)
					all.add(new Object[] {b, a});
			all.sort((x, y) -> ((Action) y[1]).seq - ((Action) x[1]).seq);
			return page(p, all, x -> {
				Business b = (Business) x[0];
				Action a = (Action) x[1];
				return obj("business", obj("business_name", b.name, "business_logo", url(b.logo), "business_intro", b.intro),
						"action", a.type, "action_date", a.date, "content", a.content);
			});
		}
		case "product/share":
		case "information/share":
		case "business/share": {
			User u = user(p);
			String t = p.getOrDefault("type", "");
			Binding bind = u.bindings.get("qzone".equals(t) ? "qq" : t);
			if (bind == null || bind.token.isEmpty())
				throw new ApiError("11", "no binding for " + t);
			if (call.startsWith("product"))
				find(products, p.get("product_id"));
			else if (call.startsWith("information"))
				find(infos, p.get("information_id"));
			else
				business(p.get("business_id"));
			return true;
		}
		case "user/verify_name":
			return !users.containsKey(p.getOrDefault("user_name", ""));
		case "user/register": {
			String name = p.getOrDefault("user_name", "");
			String pwd = p.getOrDefault("user_password", "");
			if (name.isEmpty() || pwd.isEmpty())
				throw new ApiError("1", "user name and password are required");
			if (users.containsKey(name))
				throw new ApiError("20", "user name taken");
			return obj("code", session(newUser(name, pwd, null)));
		}
		case "user/login": {
			User u = users.get(p.getOrDefault("user_name", ""));
			if (u == null || !u.password.equals(p.get("user_password")))
				throw new ApiError("21", "wrong user name or password");
			return obj("code", session(u));
		}
		case "user/create_binding": {
			String t = p.getOrDefault("type", "");
			String account = p.getOrDefault("account", "");
			if (!"qq".equals(t) && !"sina".equals(t))
				throw new ApiError("1", "unknown binding type");
			User u = bindingUser(p.get("code"), t, account);
			Binding b = u.bindings.computeIfAbsent(t, k -> new Binding());
			b.account = account;
			b.token = p.getOrDefault("token", "");
			b.sync = p.getOrDefault("sync", "");
			return obj("code", session(u));
		}
		case "user/get_binding": {
			User u = user(p);
			return obj("user_qq", binding(u, "qq"), "user_sina", binding(u, "sina"));
		}
		case "app/is_follow":
			return user(p).followsAppSina;
		case "app/follow": {
			User u = user(p);
			Binding b = u.bindings.get("sina");
			if (b == null || b.token.isEmpty())
				throw new ApiError("11", "bind sina weibo first");
			u.followsAppSina = true;
			return true;
		}
		case "sina/callback": {
			String auth = p.getOrDefault("code", "");
			if (auth.isEmpty())
				throw new ApiError("1", "no authorisation code");
			String account = "weibo_" + auth.substring(0, Math.min(6, auth.length()));
			User u = bindingUser(p.get("state"), "sina", account);
			Binding b = u.bindings.computeIfAbsent("sina", k -> new Binding());
			b.account = account;
			b.token = auth;
			if (b.sync.isEmpty())
				b.sync = "product#information";
			return obj("code", session(u));
		}
		case "product/create": {
			User u = user(p);
			String name = p.getOrDefault("product_name", "").trim();
			if (name.isEmpty())
				throw new ApiError("1", "product_name is required");
			Item i = addProduct(u.business, name, p.getOrDefault("product_price", ""), p.getOrDefault("product_cat_id", ""),
					p.getOrDefault("product_intro", ""), upload(uploads.get("product_pics"), "up"));
			return obj("product_id", "" + i.id);
		}
		case "information/create": {
			User u = user(p);
			String title = p.getOrDefault("information_title", "").trim();
			if (title.isEmpty())
				throw new ApiError("1", "information_title is required");
			Item i = addInfo(u.business, title, p.getOrDefault("information_cat_id", ""),
					p.getOrDefault("information_content", ""), upload(uploads.get("information_pics"), "up"));
			return obj("information_id", "" + i.id);
		}
		case "business/update": {
			Business b = user(p).business;
			if (p.containsKey("business_name")) b.name = p.get("business_name");
			if (p.containsKey("business_intro")) b.intro = p.get("business_intro");
			if (p.containsKey("business_contact")) b.contact = p.get("business_contact");
			if (p.containsKey("business_phone")) b.phone = p.get("business_phone");
			if (p.containsKey("business_addr")) b.addr = p.get("business_addr");
			if (p.containsKey("business_qq")) b.qq = p.get("business_qq");
			if (p.containsKey("business_cats")) {
				b.cats.clear();
				for (String c : p.get("business_cats").split(","))
					if (!c.trim().isEmpty())
						b.cats.add(c.trim());
			}
			List<String> logo = upload(uploads.get("business_logo"), "logo");
			if (!logo.isEmpty())
				b.logo = logo.get(0);
			return obj("result", "true");
		}
		case "app/upgrade": {
			int version;
			try {
				version = Integer.parseInt(p.getOrDefault("version", "0"));
			} catch (NumberFormatException e) {
				throw new ApiError("1", "version must be a number");
			}
			if (version >= LATEST_VERSION)
				return obj("result", "0");
			return obj("result", "1", "url", url("snys-" + LATEST_VERSION + ".apk"),
					"tips", "发现新版本 " + LATEST_VERSION + ".0（当前版本 " + version + "），是否更新？", "force", "0");
		}
		default:
			throw new ApiError("404", "no such call: " + call);
		}
	}

	User user(Map<String, String> p) {
		User u = sessions.get(p.getOrDefault("code", ""));
		if (u == null)
			throw new ApiError("11", "sign in again");
		return u;
	}

	/** The user that a binding goes to: the signed-in one, the one already bound to that account, or a new one. */
	User bindingUser(String code, String type, String account) {
		User u = sessions.get(code == null ? "" : code);
		if (u != null)
			return u;
		for (User other : users.values()) {
			Binding b = other.bindings.get(type);
			if (b != null && !b.token.isEmpty() && b.account.equals(account))
				return other;
		}
		return newUser(type + ":" + account + ":" + users.size(), UUID.randomUUID().toString(), null);
	}

	Business business(String id) {
		for (Business b : businesses)
			if (String.valueOf(b.id).equals(id))
				return b;
		throw new ApiError("1", "no business " + id);
	}

	static Item find(List<Item> items, String id) {
		for (Item i : items)
			if (String.valueOf(i.id).equals(id))
				return i;
		throw new ApiError("1", "no item " + id);
	}

	static List<Item> filter(List<Item> items, Map<String, String> p, Business owner) {
		String cat = p.get("category_id");
		String bid = p.get("business_id");
		List<Item> out = new ArrayList<>();
		for (Item i : items)
			if ((owner == null || i.business == owner) && (cat == null || cat.isEmpty() || cat.equals(i.cat))
					&& (bid == null || bid.isEmpty() || bid.equals("" + i.business.id)))
				out.add(i);
		return out;
	}

	static <T> Map<String, Object> page(Map<String, String> p, List<T> all, java.util.function.Function<T, Object> f) {
		int from, to;
		if (p.containsKey("count")) {
			from = 0;
			to = Integer.parseInt(p.get("count"));
		} else {
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
			from = (page - 1) * 10;
			to = from + 10;
		}
		List<Object> out = new ArrayList<>();
		for (int i = from; i < Math.min(to, all.size()); i++)
			out.add(f.apply(all.get(i)));
		return obj("datas", out);
	}

	/** A search page after the first with nothing left is an HTTP error: the app reads that as the end. */
	static <T> Map<String, Object> searchPage(Map<String, String> p, List<T> found, java.util.function.Function<T, Object> f) {
		Map<String, Object> out = page(p, found, f);
		if (((List<?>) out.get("datas")).isEmpty() && !"1".equals(p.getOrDefault("page", "1")))
			throw new ApiError("404", "no more results");
		return out;
	}

	static Set<String> catsOf(List<Item> items, Business owner) {
		Set<String> cats = new LinkedHashSet<>();
		for (Item i : items)
			if (i.business == owner)
				cats.add(i.cat);
		return cats;
	}

	List<Object> productCats(Collection<String> ids, Predicate<Item> counted) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			if (!childCats.containsKey(id))
				continue;
			int n = 0;
			for (Item i : products)
				if (id.equals(i.cat) && counted.test(i))
					n++;
			out.add(obj("product_cat_id", id, "product_cat_name", childCats.get(id)[0], "product_count", "" + n));
		}
		return out;
	}

	List<Object> infoCats(Collection<String> ids) {
		List<Object> out = new ArrayList<>();
		for (String id : ids)
			if (infoCats.containsKey(id))
				out.add(obj("information_cat_id", id, "information_cat_name", infoCats.get(id)));
		return out;
	}

	List<String> upload(byte[] data, String prefix) {
		List<String> pics = new ArrayList<>();
		if (data != null && data.length > 0) {
			String name = prefix + (files.size() + 1) + ".jpg";
			files.put(name, data);
			pics.add(name);
		}
		return pics;
	}

	Map<String, Object> binding(User u, String type) {
		Binding b = u.bindings.getOrDefault(type, new Binding());
		return obj("account", b.account, "token", b.token, "sync", b.sync);
	}

	String url(String name) {
		return name == null || name.isEmpty() ? "" : base + "/img/" + name;
	}

	Map<String, Object> business(Business b) {
		List<Object> actions = new ArrayList<>();
		for (Action a : b.actions)
			if (!"1".equals(a.type) && actions.size() < 3)
				actions.add(obj("action_date", a.date, "content", a.text));
		return obj("business_id", "" + b.id, "business_name", b.name, "business_logo", url(b.logo), "business_intro", b.intro,
				"business_addr", b.addr, "business_phone", b.phone, "business_contact", b.contact, "business_qq", b.qq,
				"actions", actions);
	}

	Map<String, Object> product(Item i) {
		return obj("product_id", "" + i.id, "product_name", i.title, "product_price", i.price, "product_intro", i.text,
				"product_pics", urls(i.pics), "product_pics_info", sizes(i.pics),
				"product_cat", obj("product_cat_id", i.cat, "product_cat_name", childCats.containsKey(i.cat) ? childCats.get(i.cat)[0] : ""),
				"product_pubdate", i.date, "product_publisher", i.business.name, "business", business(i.business));
	}

	Map<String, Object> info(Item i) {
		return obj("information_id", "" + i.id, "information_title", i.title, "information_content", i.text,
				"information_pics", urls(i.pics), "information_pics_info", sizes(i.pics),
				"information_cat", obj("information_cat_id", i.cat, "information_cat_name", infoCats.getOrDefault(i.cat, "")),
				"information_pubdate", i.date, "information_publisher", i.business.name, "business", business(i.business));
	}

	List<Object> urls(List<String> pics) {
		List<Object> out = new ArrayList<>();
		for (String pic : pics)
			out.add(url(pic));
		return out;
	}

	List<Object> sizes(List<String> pics) {
		List<Object> out = new ArrayList<>();
		for (String pic : pics) {
			int w = 0, h = 0;
			try {
				BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(files.get(pic)));
				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			} catch (IOException e) {
				// an unreadable upload has no known size
			}
			out.add(obj("width", "" + w, "height", "" + h));
		}
		return out;
	}

	// ---- json ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			List<?> l = (List<?>) o;
			for (int i = 0; i < l.size(); i++) {
				if (i > 0)
					sb.append(',');
				write(sb, l.get(i));
			}
			sb.append(']');
		} else if (o instanceof Boolean || o instanceof Number) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : String.valueOf(o).toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}
}
