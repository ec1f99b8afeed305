/*
 * Requests go to routes that the static block registers by path with on(); paths in needUser also
 * need a user. handle() serves one exchange at a time under the class lock: it merges query and
 * body into one map whose missing keys read as "", finds the user whose key equals authkey, runs
 * the route and turns each "/img/" or "/web/" string in the answer into a URL on the request's
 * Host. Users, codes, orders and alerts live only in this JVM's memory. start() rebuilds them from
 * the data file, so a restart forgets every registration and order and gives each user a new
 * random key.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (Constance.url), which can't be had here. A small HTTP
 * JSON server on 127.0.0.1 (port: argument, else system property stub.port, default 18080) that
 * answers the routes the Page classes call, with the envelope {retcode, error_msg, message}.
 * Answers are computed from the request, from its own data file (system property stub.data,
 * default stubs/backend-data.json) and from per-user state kept while it runs. Routes that need a
 * user answer retcode 20005 when the authkey is missing or wrong. It is a billing stand-in: an
 * order stays unpaid until a test calls markPaid. It also serves the image and page paths that its
 * answers name (file()).
 */
public class BackendStub {
	interface Route {
		Object run(Map<String, String> p, User u) throws Exception;
	}

	/** An answer with a non-zero retcode. */
	static class Err extends RuntimeException {
		final int code;

		Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		String uid, name, phone, pass, image = "", location = "";
		final String key = UUID.randomUUID().toString().replace("-", "");
		int share;
		JSONObject contact = new JSONObject();
		final Map<String, JSONObject> travelers = new LinkedHashMap<>(), alerts = new LinkedHashMap<>();
		final Set<String> favs = new LinkedHashSet<>(), follows = new LinkedHashSet<>(), viewed = new HashSet<>(), coupons = new HashSet<>();
	}

	static final int PAGE = 20, ROUTING_PAGE = 5, NOT_AUTH = 20005;
	static final String[] TRAVELER = {"lastname", "firstname", "id_type", "id_typename", "id_number", "countryname", "countrycode", "gender", "birth"};
	static final DateTimeFormatter SDF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Map<String, Route> routes = new HashMap<>();
	static final Set<String> needUser = new HashSet<>();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, JSONObject> orders = new LinkedHashMap<>(), preorders = new HashMap<>();
	static final List<JSONObject> feedback = new ArrayList<>();
	static final Random rnd = new Random();
	static HttpServer server;
	static JSONObject data;
	static int seq = 1000;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080));
	}

	/** Loads the data, forgets all state and listens on 127.0.0.1:port (0 = any free port). Returns the port. */
	public static synchronized int start(int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/backend-data.json"))), StandardCharsets.UTF_8));
		users.clear();
		codes.clear();
		orders.clear();
		preorders.clear();
		feedback.clear();
		for (JSONObject s : list("users")) {
			User u = user(s.optString("phone"), s.optString("username"));
			u.phone = s.optString("phone");
			u.location = s.optString("location");
			u.pass = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.optString("password").getBytes(StandardCharsets.UTF_8))));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
		System.out.println("[stub] backend listening on http://127.0.0.1:" + server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	// not synchronized: stop() waits for the exchange in hand, whose handle() needs the lock
	public static void stop() {
		HttpServer s = server;
		server = null;
		if (s != null)
			s.stop(0);
	}

	/** The code sendvcode last issued for this phone and not yet used, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** For tests only: marks an unpaid order paid. No HTTP route can do this. */
	public static synchronized void markPaid(String orderId) {
		JSONObject o = orders.get(orderId);
		if (o != null && status(o) == 0)
			put(o, "status", 1);
	}

	/** For tests only: changes a deal's price, as its seller would. No HTTP route can do this. */
	public static synchronized void setPrice(String wleid, int price) {
		put(deal(wleid), "price", price);
	}

	/** The feedback received so far, one object of request fields each. */
	public static synchronized List<JSONObject> feedback() {
		return new ArrayList<>(feedback);
	}

	static synchronized void handle(HttpExchange x) throws Exception {
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object k) {
				return getOrDefault(k, "");
			}
		};
		String path = x.getRequestURI().getPath();
		if (path.startsWith("/img/") || path.startsWith("/web/")) {
			file(x, path);
			return;
		}
		form(x.getRequestURI().getRawQuery(), p);
		form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		JSONObject env = o("retcode", 0, "error_msg", "");
		try {
			Route r = routes.get(path);
			if (r == null)
				throw new Err(404, "no such route: " + path);
			User u = null;
			for (User v : users.values())
				if (v.key.equals(p.get("authkey")))
					u = v;
			if (u == null && needUser.contains(path))
				auth(u);
			env.put("message", img(r.run(p, u), "http://" + x.getRequestHeaders().getFirst("Host")));
		} catch (Err e) {
			put(env, "retcode", e.code, "error_msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			put(env, "retcode", 500, "error_msg", e.toString());
		}
		byte[] b = env.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/**
	 * "/img/…" and "/web/…": the file of that name under stubs/ if there is one (the update file), else for /img/ a
	 * placeholder picture (stubs/img/icon.png for .png names, stubs/img/photo.png for photos), for /web/ a plain page.
	 * Files go as application/octet-stream: the JVM's URLConnection.getContent() answers image types with an
	 * image producer, where the app's loader expects the stream that Android gives.
	 */
	static void file(HttpExchange x, String path) throws IOException {
		Path f = Paths.get("stubs", path);
		if (!Files.isRegularFile(f) && path.startsWith("/img/"))
			f = Paths.get("stubs/img", path.endsWith(".png") ? "icon.png" : "photo.png");
		byte[] b = Files.isRegularFile(f) ? Files.readAllBytes(f)
				: ("<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", Files.isRegularFile(f) ? "application/octet-stream" : "text/html; charset=utf-8");
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8).trim();
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), "null".equals(v) ? "" : v);
			}
	}

	/** Data image and page paths ("/img/…", "/web/…") are answered as URLs on this server. */
	static Object img(Object v, String base) throws JSONException {
		if (v instanceof JSONObject)
			for (String k : keys((JSONObject) v))
				((JSONObject) v).put(k, img(((JSONObject) v).get(k), base));
		else if (v instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				((JSONArray) v).put(i, img(((JSONArray) v).get(i), base));
		else if (v instanceof String && (((String) v).startsWith("/img/") || ((String) v).startsWith("/web/")))
			return base + v;
		return v;
	}

	static List<String> keys(JSONObject j) {
		List<String> l = new ArrayList<>();
		j.keys().forEachRemaining(k -> l.add((String) k));
		return l;
	}

	// ---- helpers ----

	static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject copy(JSONObject j) {
		try {
			return new JSONObject(j.toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static List<JSONObject> list(String k) {
		return list(data.optJSONArray(k));
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	static List<String> strs(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optString(i));
		return l;
	}

	static JSONArray arr(Collection<?> c) {
		return new JSONArray(c);
	}

	static JSONObject find(String k, String f, String v) {
		for (JSONObject j : list(k))
			if (j.optString(f).equals(v))
				return j;
		return null;
	}

	static <T> T need(T t, int code, String msg) {
		if (t == null)
			throw new Err(code, msg);
		return t;
	}

	static void auth(User u) {
		need(u, NOT_AUTH, "用户身份验证失败，请重新登录");
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9-]", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	static int ver(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static String now() {
		return LocalDateTime.now().format(SDF);
	}

	static String phone(Map<String, String> p) {
		String ph = p.get("mphonenumber");
		if (!ph.matches("1\\d{10}"))
			throw new Err(10010, "手机号码格式不正确");
		return ph;
	}

	/** Checks and uses up the code sendvcode issued for the phone; returns the phone. */
	static String vcode(Map<String, String> p) {
		String ph = phone(p);
		if (p.get("vcode").isEmpty() || !p.get("vcode").equals(codes.get(ph)))
			throw new Err(10013, "验证码错误");
		if (p.get("password").isEmpty())
			throw new Err(10016, "请输入密码");
		codes.remove(ph);
		return ph;
	}

	static User user(String login, String name) {
		User u = users.get(login);
		if (u == null) {
			users.put(login, u = new User());
			u.uid = "" + (++seq);
			u.name = name;
		}
		return u;
	}

	static JSONObject ui(User u) {
		return o("uid", u.uid, "username", u.name, "loginusername", u.phone, "authkey", u.key, "userimage_s", u.image, "userimage_l", u.image, "followscount", "0",
				"followingcityzonecount", "0", "favouriteweilvercount", "" + u.favs.size(), "location", u.location, "sharecount", u.share,
				"followingcitycount", u.follows.size(), "routingalertcount", u.alerts.size());
	}

	static JSONObject city(String c) {
		return find("cities", "citycode", c);
	}

	static JSONObject country(String c) {
		return find("countries", "countrycode", c);
	}

	static String name(String c) {
		JSONObject j = city(c);
		return j == null ? c : j.optString("name");
	}

	static JSONObject deal(String id) {
		return need(find("deals", "wleid", id), 10001, "该产品已下架");
	}

	static List<String> stops(JSONObject d) {
		List<String> l = strs(d.optJSONArray("route"));
		l.add(0, d.optString("dcity"));
		l.add(d.optString("dcity"));
		return l;
	}

	/** An order's status: 0 unpaid, 1 paid, 2 cancelled; unpaid orders cancel themselves at autocanceltime. */
	static int status(JSONObject o) {
		if (o.optInt("status") == 0 && LocalDateTime.parse(o.optString("autocanceltime"), SDF).isBefore(LocalDateTime.now()))
			put(o, "status", 2);
		return o.optInt("status");
	}

	static int stock(JSONObject d) {
		int n = d.optInt("stock");
		for (JSONObject o : orders.values())
			if (o.optString("wleid").equals(d.optString("wleid")) && status(o) != 2)
				n -= o.optJSONArray("travelerlist").length();
		return Math.max(n, 0);
	}

	static JSONArray sights(JSONObject c) {
		JSONArray a = new JSONArray();
		List<String> l = strs(c.optJSONArray("sights"));
		for (int i = 0; i < l.size(); i++)
			a.put(o("name", l.get(i), "citycode", c.optString("citycode"), "image_s", "/img/" + c.optString("citycode") + "_" + i + "_s.jpg", "image_l", "/img/" + c.optString("citycode") + "_" + i + ".jpg"));
		return a;
	}

	/** City{name, image_url, citycode, lowestprice}: the lowest price of the deals that visit it. */
	static JSONObject cityItem(String code) {
		int low = 0;
		for (JSONObject d : list("deals"))
			if (strs(d.optJSONArray("route")).contains(code) && (low == 0 || d.optInt("price") < low))
				low = d.optInt("price");
		return o("citycode", code, "name", name(code), "image_url", "/img/" + code + ".jpg", "lowestprice", low == 0 ? "" : "" + low);
	}

	/** A deal as the app's Weilver object, with flights, stays, prices and stock worked out. */
	static JSONObject w(JSONObject d, User u) {
		String id = d.optString("wleid"), dc = d.optString("dcity");
		List<String> st = stops(d), names = new ArrayList<>();
		for (String c : st)
			names.add(name(c));
		JSONArray fl = d.optJSONArray("flights"), nights = d.optJSONArray("nights"), ts = new JSONArray(), main = new JSONArray(), route = new JSONArray(), dest = new JSONArray(),
				sights = new JSONArray(), hotels = new JSONArray(), tags = new JSONArray(), rel = new JSONArray();
		LocalDate day = LocalDate.parse(d.optString("date"));
		for (int i = 0; i < fl.length(); i++) {
			JSONArray f = fl.optJSONArray(i);
			String from = st.get(i), to = st.get(i + 1), dep = f.optString(1), arr = f.optString(2), no = f.optString(0), al = no.substring(0, 2),
					aln = data.optJSONObject("airlines").optString(al);
			int diff = arr.compareTo(dep) < 0 ? 1 : 0;
			String dt = day + " " + dep + ":00", at = day.plusDays(diff) + " " + arr + ":00";
			JSONObject fc = city(from), tc = city(to), fn = country(fc.optString("countrycode")), tn = country(tc.optString("countrycode"));
			ts.put(o("segmentno", "" + (i + 1), "airline", al, "airlinename", aln, "flightno", no, "airlinelogo", "/img/" + al + ".png", "transtype", "F", "segmenttype", "S",
					"arrivetype", "S", "departcity", from, "departcityname", name(from), "departcountry", fn.optString("cnname"), "departcitytimezone", fn.optString("timezone"),
					"departpoint", from, "departpointname", name(from) + "机场", "arrivecity", to, "arrivecityname", name(to), "arrivecountry", tn.optString("cnname"),
					"arrivecitytimezone", tn.optString("timezone"), "arrivepoint", to, "arrivepointname", name(to) + "机场", "dtime", dt, "atime", at, "departtime", dt,
					"arrivetime", at, "takeoff_time", dep, "landing_time", arr, "diffday", diff > 0 ? "+" + diff : "", "flight_mins", f.optInt(3), "puid", 1, "transportation", "F",
					"transname", aln, "stoplist", new JSONArray()));
			if (i == 0 || i == fl.length() - 1)
				main.put(o("sementno", "" + (i + 1), "airlinename", aln, "airlingname", aln, "departcity", from, "departcityname", name(from), "arrivecity", to,
						"arrivecityname", name(to), "segmenttype", "S", "arrivetype", "S", "transtype", "F", "dtime", dt, "transferlist", new JSONArray()));
			day = day.plusDays(diff + nights.optInt(i));
			if (i < nights.length()) {
				route.put(o("citycode", to, "city", name(to), "country", tc.optString("countrycode"), "lat", tc.optString("lat"), "lot", tc.optString("lot"), "briefintro",
						tc.optString("intro"), "routeno", i + 1, "newtag", tc.optBoolean("new") ? 1 : 0, "transportation", "F", "departtype", "S", "arrivetype", "S", "img", "/img/" + to + ".jpg"));
				dest.put(o("cityname", name(to), "order", "" + (i + 1)));
				hotels.put(o("citycode", to, "url", "/web/hotel/" + id + "/" + to, "name", d.optJSONArray("stays").optString(i), "nights", nights.optInt(i)));
				for (JSONObject s : list(sights(tc)))
					sights.put(s);
			}
		}
		for (String t : strs(d.optJSONArray("tags")))
			tags.put(find("tags", "code", t));
		int price = d.optInt("price"), stock = stock(d), rstock = 0, favs = 0;
		for (JSONObject r : list("deals"))
			if (stops(r).equals(st)) {
				rstock += stock(r);
				rel.put(o("wleid", r.optString("wleid"), "latestprice", "" + r.optInt("price"), "dtime", r.optString("date") + " " + r.optJSONArray("flights").optJSONArray(0).optString(1) + ":00", "stock", stock(r)));
			}
		for (User v : users.values())
			if (v.favs.contains(id))
				favs++;
		String mr = String.join("-", st), mrcn = String.join("-", names), dtime = ts.optJSONObject(0).optString("dtime");
		JSONObject ch = copy(data.optJSONObject("channel"));
		JSONArray pu = new JSONArray().put(o("channelid", ch.optString("channelid"), "channel", ch, "currencycode", "CNY", "currencyname", "人民币", "bcurrencycode", "CNY",
				"bcurrencyname", "人民币", "price", price, "bprice", price, "latestprice", price, "latestcnyprice", price, "puid", "1", "wleid", id, "type", "1",
				"hastax", d.optString("hastax"), "priceuniturl", "/web/product/" + id, "travelsegment_list", ts));
		JSONObject o = copy(d);
		for (String k : new String[]{"route", "nights", "flights", "stays", "tags", "date"})
			o.remove(k);
		return put(o, "dcityname", name(dc), "mrouting", mr, "mroutingid", mr, "routingid", mr, "mroutingcn", mrcn, "mr_name", mrcn, "content", d.optString("title"),
				"dtime", dtime, "traveldays", (int) (day.toEpochDay() - LocalDate.parse(d.optString("date")).toEpochDay()) + 1, "booking_begintime", d.optString("createtime"),
				"booking_endingtime", dtime, "price", "" + price, "latestprice", "" + price, "avgprice", "" + price, "latestpricetime", now(), "stock", stock,
				"routing_stock", rstock, "mainimage", "/img/" + st.get(1) + ".jpg", "status", "1", "isfavourited", u != null && u.favs.contains(id), "favouritecount", favs,
				"isalerting", alert(u, dc, mr) != null, "share_weibo", d.optString("title") + " ￥" + price + "起", "share_weixin", d.optString("title") + " ￥" + price + "起",
				"routelist", route, "destinationlist", dest, "hotelbooking_list", hotels, "sightlist", sights, "tag_list", tags, "travelsegment_list", ts,
				"mainsegment_list", main, "priceunit_list", pu, "related", rel);
	}

	/** The deals of these wleids that are still held, each also as a favourite row: its price as totalprice, its wleid as bookingcode. */
	static JSONArray favs(Collection<String> ids, User u) {
		JSONArray a = new JSONArray();
		for (String id : ids)
			if (find("deals", "wleid", id) != null)
				a.put(put(w(deal(id), u), "totalprice", "" + deal(id).optInt("price"), "bookingcode", id));
		return a;
	}

	/** The items of a list whose first field (before "_") names a known one; a single item is kept as it is, to be refused if unknown. */
	static List<String> items(String list, String sep, String data, String key) {
		List<String> l = new ArrayList<>(List.of(list.split(sep)));
		if (l.size() > 1)
			l.removeIf(i -> find(data, key, i.split("_")[0]) == null);
		return l;
	}

	static JSONObject addAlert(User u, JSONObject d, String dtime) {
		if (!dtime.matches("\\d{4}-\\d{1,2}(,\\d{4}-\\d{1,2})*"))
			throw new Err(10060, "请选择出行月份");
		String dc = d.optString("dcity"), mr = String.join("-", stops(d)), id = d.optString("wleid");
		if (alert(u, dc, mr) == null)
			u.alerts.put(id, o("uraid", id, "dcity", dc, "mrouting", mr, "dtime", dtime, "price", d.optInt("price"), "viewed", id));
		return alert(u, dc, mr);
	}

	/** The user's alert on this departure city and route, or null. */
	static JSONObject alert(User u, String dcity, String mrouting) {
		if (u != null)
			for (JSONObject a : u.alerts.values())
				if (a.optString("dcity").equals(dcity) && a.optString("mrouting").equals(mrouting))
					return a;
		return null;
	}

	/**
	 * An alert as the app's Subscribe: its latest deal is the cheapest on its route that is cheaper
	 * than the price when it was set, else the deal it was set on.
	 */
	static JSONObject subscribe(JSONObject a, User u) {
		String latest = a.optString("uraid");
		int low = a.optInt("price");
		for (JSONObject d : list("deals"))
			if (d.optString("dcity").equals(a.optString("dcity")) && String.join("-", stops(d)).equals(a.optString("mrouting")) && d.optInt("price") < low) {
				low = d.optInt("price");
				latest = d.optString("wleid");
			}
		List<String> names = new ArrayList<>(), st = List.of(a.optString("mrouting").split("-"));
		for (String c : st.subList(1, st.size() - 1))
			names.add(name(c));
		JSONArray dt = new JSONArray();
		for (String t : a.optString("dtime").split(","))
			dt.put(o("year", num(t.split("-")[0]), "month", num(t.split("-")[1])));
		return o("uraid", a.optString("uraid"), "uid", u.uid, "dcity", a.optString("dcity"), "dcitycn", name(a.optString("dcity")), "mrouting", a.optString("mrouting"),
				"mroutingcn", String.join("-", names), "lastviewedwleid", a.optString("viewed"), "latestwleid", latest, "dtimelist", dt);
	}

	static List<JSONObject> deals(User u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject d : list("deals"))
			l.add(w(d, u));
		return l;
	}

	static JSONObject cityInfo(String code, User u) {
		JSONObject c = copy(need(city(code), 10002, "城市不存在")), n = country(c.optString("countrycode"));
		int fans = 0;
		for (User v : users.values())
			if (v.follows.contains(code))
				fans++;
		return put(c, "countryname", n.optString("cnname"), "timezone", n.optString("timezone"), "continent", n.optString("continent"), "continent_code",
				n.optString("continent_code"), "cityzone", n.optString("countrycode"), "cityzonename", n.optString("cnname"), "image_url", "/img/" + code + ".jpg",
				"briefintro", c.optString("intro"), "info", c.optString("intro"), "isdepartzone", c.optInt("depart") > 0, "departorder", c.optInt("depart"),
				"arriveorder", c.optInt("hot"), "status", c.optString("status", "S"), "followscount", "" + fans, "isfollowed", u != null && u.follows.contains(code), "sights", sights(c),
				"tag_list", new JSONArray(), "links", new JSONArray(), "travelnotes", c.optJSONArray("notes") == null ? new JSONArray() : c.optJSONArray("notes"), "mfw_url", "/web/guide/" + code,
				"zone", o("zonecode", n.optString("countrycode"), "zonename", n.optString("cnname"), "isdepartzone", "0", "followscount", "0", "isfollowed", false, "subzones", new JSONArray()));
	}

	static JSONObject own(Map<String, String> p, User u) {
		JSONObject o = orders.get(p.get("orderid"));
		if (o == null || !o.optString("uid").equals(u.uid))
			throw new Err(10060, "订单不存在");
		return o;
	}

	/** An order as the app's Order object: stored fields plus status, prices and the deal's trip. */
	static JSONObject order(JSONObject o) {
		int st = status(o);
		JSONObject w = w(deal(o.optString("wleid")), null), t = o.optJSONArray("travelerlist").optJSONObject(0);
		int n = o.optJSONArray("travelerlist").length();
		return put(copy(o), "status_name", new String[]{"待支付", "已支付", "已取消"}[st], "travelercount", n,
				"totalprice", "" + (o.optInt("productprice") * n - o.optInt("discount") - o.optInt("payment_discount")), "traveler_lastname", t.optString("lastname"),
				"traveler_firstname", t.optString("firstname"), "dtime", w.optString("dtime"), "routingcn", w.optString("mroutingcn"), "title", w.optString("title"),
				"traveldays", w.optInt("traveldays"), "travelsegment_list", w.optJSONArray("travelsegment_list"));
	}

	static JSONObject coupon(String code, String wleid, User u) {
		JSONObject c = need(find("coupons", "code", code), 10040, "优惠码无效");
		if (!usable(c, wleid, u))
			throw new Err(10041, "该优惠码不适用于此产品或已使用");
		return c;
	}

	static boolean usable(JSONObject c, String wleid, User u) {
		return (!c.has("wleid") || c.optString("wleid").equals(wleid)) && !u.coupons.contains(c.optString("code"));
	}

	static void on(String route, boolean user, Route r) {
		routes.put(route, r);
		if (user)
			needUser.add(route);
	}

	// ---- routes ----
	static {
		// reference data
		on("/pages/routing/cityDetail.php", false, (p, u) -> cityInfo(p.get("citycode"), u));
		on("/city/departlist.json", false, (p, u) -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : list("cities"))
				if (c.optInt("depart") > 0)
					a.put(o("citycode", c.optString("citycode"), "cnname", c.optString("name"), "departorder", "" + c.optInt("depart")));
			return o("departcity", a);
		});
		on("/city/weather.json", false, (p, u) -> {
			JSONObject c = need(city(p.get("citycode")), 10002, "城市不存在");
			JSONArray t = c.optJSONArray("weather");
			LocalDate d = LocalDate.now();
			return o("citycode", c.optString("citycode"), "text", t.optString(0), "low", t.optString(1), "high", t.optString(2), "temp", "" + (t.optInt(1) + t.optInt(2)) / 2,
					"img", "/img/weather_" + c.optString("citycode") + ".png", "date", d.toString(), "day", "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1), "createtime", now());
		});
		on("/pages/other/recommendcity.php", false, (p, u) -> {
			JSONArray hot = new JSONArray(), fresh = new JSONArray(), hc = new JSONArray();
			for (JSONObject c : list("cities")) {
				JSONObject dc = o("citycode", c.optString("citycode"), "cnname", c.optString("name"), "logo", "/img/" + c.optString("citycode") + "_logo.png", "order", "" + c.optInt("hot"));
				if (c.optInt("hot") > 0)
					hot.put(dc);
				if (c.optBoolean("new"))
					fresh.put(dc);
			}
			for (JSONObject n : list("countries"))
				if (n.optInt("hot") > 0)
					hc.put(o("countrycode", n.optString("countrycode"), "cnname", n.optString("cnname"), "image", "/img/" + n.optString("countrycode") + ".jpg", "order",
							n.optInt("hot"), "type", "country", "citycode", n.optString("capital")));
			return "hotcity".equals(p.get("type")) ? o("hotcity", hot) : o("hotcity", hot, "newcity", fresh, "hotcountry", hc);
		});
		on("/pages/routing/countryDetail.php", false, (p, u) -> {
			JSONObject n = copy(need(country(p.get("countrycode")), 10003, "国家不存在")), cap = city(n.optString("capital")), v = n.optJSONObject("visa");
			JSONArray imgs = new JSONArray();
			for (JSONObject c : list("cities"))
				if (c.optString("countrycode").equals(n.optString("countrycode")))
					imgs.put(o("citycode", c.optString("citycode"), "name", c.optString("name"), "image_url", "/img/" + c.optString("citycode") + ".jpg"));
			String[] hm = (n.optString("timezone") + ":00").split(":"); // hours, then minutes as in "5:30"
			int h = num(hm[0]), m = h < 0 ? -num(hm[1]) : num(hm[1]);
			String hours = String.format("%+d", h), tzm = hours + ":" + hm[1];
			return put(n, "timezone", m == 0 ? hours : tzm, "timezonem", tzm, "CaptialTimeZone", n.optString("timezone"), "countryZoneCode", n.optString("continent_code"),
					"countryZoneName", n.optString("continent"), "cityzone", n.optString("continent_code"), "image_url", "/img/" + n.optString("countrycode") + ".jpg",
					"isfollowed", u != null && u.follows.contains(n.optString("countrycode")), "localtime",
					LocalDateTime.now(ZoneOffset.ofHoursMinutes(h, m)).format(SDF), "mfw_url", "/web/guide/" + n.optString("countrycode"),
					"capital", o("citycode", cap.optString("citycode"), "name", cap.optString("name"), "lat", cap.optString("lat"), "lot", cap.optString("lot"), "image_url",
							"/img/" + cap.optString("citycode") + ".jpg"),
					"cityimages", imgs, "multiTimeZones", new JSONArray(), "links", new JSONArray(), "visa_url", v == null ? "" : "/web/visa/" + n.optString("countrycode"),
					"visa_text", v == null ? "免签" : v.optString("text"), "visa", v == null ? null : put(copy(v), "countrycode", n.optString("countrycode"), "countryname",
							n.optString("cnname"), "link", "/web/visa/" + n.optString("countrycode"), "image", "/img/visa_" + n.optString("countrycode") + ".jpg"),
					"zone", o("zonecode", n.optString("continent_code"), "zonename", n.optString("continent"), "subzones", new JSONArray()));
		});
		on("/pages/routing/countrycitylist.php", false, (p, u) -> {
			need(country(p.get("countrycode")), 10003, "国家不存在");
			JSONArray a = new JSONArray();
			for (JSONObject c : list("cities"))
				if (c.optString("countrycode").equals(p.get("countrycode")))
					a.put(cityItem(c.optString("citycode")));
			return a;
		});
		on("/pages/routing/citymroutinglist.php", false, (p, u) -> {
			String code = p.get("citycode"), after = p.get("after_id");
			need(city(code), 10002, "城市不存在");
			TreeMap<String, List<JSONObject>> m = new TreeMap<>();
			for (JSONObject d : list("deals"))
				if (strs(d.optJSONArray("route")).contains(code))
					m.computeIfAbsent(String.join("-", stops(d)), k -> new ArrayList<>()).add(w(d, u));
			NavigableMap<String, List<JSONObject>> s = !after.isEmpty() ? m.tailMap(after, false) : m;
			JSONArray a = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> e : s.entrySet()) {
				if (a.length() == ROUTING_PAGE)
					break;
				JSONObject f = e.getValue().get(0);
				JSONArray vice = new JSONArray(), wl = new JSONArray();
				for (JSONObject r : list(f.optJSONArray("routelist")))
					if (!r.optString("citycode").equals(code))
						vice.put(cityItem(r.optString("citycode")));
				for (JSONObject x : e.getValue()) {
					JSONArray t = x.optJSONArray("travelsegment_list");
					wl.put(o("wleid", x.optString("wleid"), "dcitycode", x.optString("dcity"), "dcityname", x.optString("dcityname"), "dtime", x.optString("dtime"), "rtime",
							t.optJSONObject(t.length() - 1).optString("atime"), "totalprice", x.optString("latestprice"), "routingid", e.getKey(), "mrouting", e.getKey()));
				}
				a.put(o("mroutingid", e.getKey(), "maincity", cityItem(code), "dcitycode", f.optString("dcity"), "dcityname", f.optString("dcityname"), "routingimg",
						"/img/" + code + ".jpg", "vicecity", vice, "mrweilvlist", wl));
			}
			return a;
		});
		on("/pages/routing/searchdestination.php", false, (p, u) -> {
			String k = p.get("keyword").toLowerCase();
			JSONArray a = new JSONArray();
			if (!k.isEmpty()) {
				for (JSONObject n : list("countries"))
					if ((n.optString("cnname") + "|" + n.optString("enname") + "|" + n.optString("countrycode")).toLowerCase().contains(k))
						a.put(o("code", n.optString("countrycode"), "type", "U", "countryname", n.optString("cnname"), "cityname", "", "sightname", "", "description", n.optString("continent")));
				for (JSONObject c : list("cities")) {
					String cn = country(c.optString("countrycode")).optString("cnname");
					if ((c.optString("name") + "|" + c.optString("enname") + "|" + c.optString("citycode")).toLowerCase().contains(k))
						a.put(o("code", c.optString("citycode"), "type", "C", "cityname", c.optString("name"), "countryname", cn, "sightname", "", "description", c.optString("intro")));
					for (String s : strs(c.optJSONArray("sights")))
						if (s.toLowerCase().contains(k))
							a.put(o("code", c.optString("citycode"), "type", "S", "sightname", s, "cityname", c.optString("name"), "countryname", cn, "description", ""));
				}
				for (JSONObject n : list("nearby"))
					if (n.optString("name").toLowerCase().contains(k))
						a.put(o("code", n.optString("citycode"), "type", "N", "cityname", name(n.optString("citycode")), "countryname", country(city(n.optString("citycode")).optString("countrycode")).optString("cnname"), "sightname", "", "description", n.optString("description")));
			}
			return a;
		});
		on("/checknews/android_version.json", false, (p, u) -> {
			JSONObject v = data.optJSONObject("version");
			return o("text", v.optString("text"), "update_url", v.optString("update_url"), "appid", v.optString("appid"), "force_text", v.optString("force_text"),
					"update", ver(v.optString("latest"), p.get("version")) > 0, "force", ver(v.optString("min"), p.get("version")) > 0);
		});
		on("/other/checkactivity.php", false, (p, u) -> {
			JSONObject a = copy(data.optJSONObject("activity"));
			return put(a, "haveactivity", now().compareTo(a.optString("start")) >= 0 && now().compareTo(a.optString("end")) <= 0);
		});
		on("/pages/other/feedback.php", false, (p, u) -> {
			if (p.get("content").isEmpty())
				throw new Err(10020, "反馈内容不能为空");
			feedback.add(put(new JSONObject(p), "uid", u == null ? "" : u.uid, "createtime", now()));
			return o("id", feedback.size());
		});
		on("/order/paymentlist.json", false, (p, u) -> data.optJSONArray("payments"));
		// products
		on("/product/list.json", false, (p, u) -> {
			String tag = p.get("tag"), ob = p.get("orderby"), nw = p.get("new_starttime"), nx = p.get("next_starttime"), dc = p.get("location");
			List<JSONObject> l = deals(u);
			l.removeIf(x -> !nw.isEmpty() && x.optString("createtime").compareTo(nw) <= 0 || !dc.isEmpty() && !x.optString("dcity").equals(dc)
					|| !tag.isEmpty() && !x.optJSONArray("tag_list").toString().contains("\"" + tag + "\""));
			Comparator<JSONObject> byPrice = Comparator.comparingInt(x -> x.optInt("price"));
			l.sort(ob.contains("price") ? (ob.contains("desc") ? byPrice.reversed() : byPrice) : Comparator.comparing((JSONObject x) -> x.optString("createtime")).reversed());
			if (!nx.isEmpty()) {
				int i = 0;
				while (i < l.size() && !l.get(i).optString("createtime").equals(nx))
					i++;
				if (i < l.size())
					l = l.subList(i + 1, l.size());
				else
					l.removeIf(x -> x.optString("createtime").compareTo(nx) >= 0);
			}
			return arr(l.subList(0, Math.min(PAGE, l.size())));
		});
		on("/product/detail.json", false, (p, u) -> w(deal(p.get("wleid")), u));
		on("/pages/product/detail.php", false, (p, u) -> {
			JSONObject d = find("deals", "wleid", p.get("wleid"));
			return w(need(d != null && d.has("pid") ? d : null, 10001, "该产品已下架"), u);
		});
		on("/pages/product/previewlist.php", false, (p, u) -> {
			List<JSONObject> l = list("previewlist");
			l.sort(Comparator.comparingInt(x -> x.optInt("tr_order")));
			for (JSONObject x : l) {
				List<String> names = new ArrayList<>();
				for (String c : x.optString("routing").split("-"))
					names.add(name(c));
				put(x, "mrouting", x.optString("routing"), "mroutingcn", String.join("-", names));
			}
			return arr(l);
		});
		on("/pages/weilv/requestcode.php", false, (p, u) -> o("wleid", deal(p.get("wleid")).optString("wleid"), "code", "" + (1 + rnd.nextInt(9999)), "createtime", now()));
		// accounts
		on("/login/sendvcode.json", false, (p, u) -> {
			String ph = phone(p);
			boolean reg = !"resetpassword".equals(p.get("type"));
			if (reg == users.containsKey(ph))
				throw new Err(10011, reg ? "该手机号已注册" : "该手机号未注册");
			String c = String.format("%06d", rnd.nextInt(1000000));
			codes.put(ph, c);
			// The code is not sent to the phone by SMS. It appears only here on standard output
			// and through lastCode(), so a tester or test reads it there before calling register
			// or resetpassword.
			System.out.println("[stub] vcode for " + ph + ": " + c);
			System.out.flush();
			return o("mphonenumber", ph);
		});
		on("/login/register.json", false, (p, u) -> {
			String ph = phone(p);
			if (users.containsKey(ph))
				throw new Err(10011, "该手机号已注册");
			User v = user(vcode(p), "用户" + ph.substring(7));
			v.phone = ph;
			v.pass = p.get("password").toLowerCase();
			return o("uid", v.uid);
		});
		on("/login/resetpassword.json", false, (p, u) -> {
			User v = need(users.get(phone(p)), 10012, "该手机号未注册");
			vcode(p);
			v.pass = p.get("password").toLowerCase();
			return o("uid", v.uid);
		});
		on("/login/mp.json", false, (p, u) -> {
			User v = users.get(p.get("mphonenumber"));
			if (v == null || !p.get("password").equalsIgnoreCase(v.pass))
				throw new Err(10014, "手机号或密码错误");
			return ui(v);
		});
		for (String t : new String[]{"weibo", "qq", "weixin"})
			on("/login/" + t + ".json", false, (p, u) -> {
				if (p.get("uid").isEmpty() || p.get("access_token").isEmpty())
					throw new Err(10015, "第三方授权无效");
				User v = user(t + ":" + p.get("uid"), p.get("screen_name").isEmpty() ? t + "用户" + p.get("uid") : p.get("screen_name"));
				if (!p.get("profile_image_url").isEmpty())
					v.image = p.get("profile_image_url");
				v.share = Math.max(v.share, num(p.get("sharecount")));
				return ui(v);
			});
		// per-user state
		on("/user/traveler.json", true, (p, u) -> {
			String ac = p.get("ac"), id = p.get("travelerid");
			if (!"add".equals(ac) && !u.travelers.containsKey(id))
				throw new Err(10030, "旅客不存在");
			if ("delete".equals(ac))
				return u.travelers.remove(id);
			if (p.get("lastname").isEmpty() || p.get("firstname").isEmpty())
				throw new Err(10031, "请填写旅客姓名");
			if ("add".equals(ac))
				id = "" + (++seq);
			JSONObject t = o("travelerid", num(id));
			for (String k : TRAVELER)
				put(t, k, p.get(k));
			u.travelers.put(id, t);
			return t;
		});
		on("/user/travelerlist.json", true, (p, u) -> arr(u.travelers.values()));
		on("/user/traveleridlist.json", true, (p, u) -> {
			JSONObject t = u.travelers.get(p.get("travelerid"));
			JSONArray a = new JSONArray();
			for (JSONObject i : list("idtypes")) {
				boolean s = t != null && t.optString("id_type").equals(i.optString("code"));
				a.put(o("code", i.optString("code"), "name", i.optString("name"), "number", s ? t.optString("id_number") : "", "selected", s));
			}
			return a;
		});
		on("/user/travelerlist_lastorder.json", true, (p, u) -> {
			JSONObject last = o("orderid", "", "contact_phonenumber", u.contact.optString("phonenumber", u.phone == null ? "" : u.phone), "contact_email",
					u.contact.optString("email"), "travelerlist", new JSONArray());
			for (JSONObject o : orders.values())
				if (o.optString("uid").equals(u.uid))
					last = o;
			return last;
		});
		on("/user/contact.json", true, (p, u) -> {
			if ("update".equals(p.get("ac"))) {
				if (!p.get("phonenumber").isEmpty() && !p.get("phonenumber").matches("1\\d{10}"))
					throw new Err(10010, "手机号码格式不正确");
				u.contact = o("email", p.get("email"), "name", p.get("name"), "phonenumber", p.get("phonenumber"));
			}
			return u.contact.length() > 0 ? u.contact : o("email", "", "name", u.name, "phonenumber", u.phone == null ? "" : u.phone);
		});
		// a login hands on the guest's favourites, cities and alerts as one list: the known items are added
		on("/pages/user/addfavourite.php", true, (p, u) -> {
			for (String id : items(p.get("wleid"), ",", "deals", "wleid"))
				u.favs.add(deal(id).optString("wleid"));
			return o("favouriteweilvercount", u.favs.size());
		});
		on("/pages/user/deletefavourite.php", true, (p, u) -> {
			u.favs.removeAll(List.of(p.get("wleid").split(",")));
			return o("favouriteweilvercount", u.favs.size());
		});
		on("/pages/user/getfavouriteweilvdtime.php", false, (p, u) -> favs(List.of(p.get("wleid").split(",")), u));
		on("/pages/user/favourites.php", true, (p, u) -> favs(u.favs, u));
		on("/pages/routing/addfollowingcity.php", true, (p, u) -> {
			for (String c : items(p.get("citycode"), ",", "cities", "citycode"))
				u.follows.add(need(city(c), 10002, "城市不存在").optString("citycode"));
			return o("followingcitycount", u.follows.size());
		});
		on("/pages/routing/deletefollowingcity.php", true, (p, u) -> {
			u.follows.remove(p.get("citycode"));
			return o("followingcitycount", u.follows.size());
		});
		// an alert is numbered by the deal it was set on, as the app numbers the alerts it keeps
		on("/pages/alert/add.php", true, (p, u) -> {
			JSONObject a = null;
			// a login's list is "wleid_dtime|…" in wleid
			for (String s : p.get("wleid").contains("_") ? items(p.get("wleid"), "\\|", "deals", "wleid") : List.of(p.get("wleid") + "_" + p.get("dtime")))
				a = addAlert(u, deal(s.split("_", 2)[0]), s.split("_", 2)[1]);
			return o("uraid", a == null ? "" : a.optString("uraid"), "routingalertcount", u.alerts.size());
		});
		on("/pages/alert/delete.php", true, (p, u) -> {
			u.alerts.keySet().removeAll(List.of(p.get("uraid").split(",")));
			return o("routingalertcount", u.alerts.size());
		});
		on("/pages/alert/list.php", true, (p, u) -> {
			JSONArray a = new JSONArray();
			for (JSONObject s : u.alerts.values())
				a.put(subscribe(s, u));
			return a;
		});
		on("/pages/alert/viewed.php", true, (p, u) -> {
			u.viewed.add(p.get("uraid") + "/" + p.get("wleid"));
			if (u.alerts.containsKey(p.get("uraid")))
				put(u.alerts.get(p.get("uraid")), "viewed", p.get("wleid"));
			return o("uraid", p.get("uraid"), "viewedcount", u.viewed.size());
		});
		on("/pages/user/updatesharecount.php", true, (p, u) -> {
			u.share = Math.max(0, num(p.get("sharecount")));
			return o("uid", u.uid, "sharecount", u.share);
		});
		on("/coupon/list.json", true, (p, u) -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : list("coupons"))
				if (c.optBoolean("auto") && usable(c, p.get("wleid"), u))
					a.put(c);
			return a;
		});
		// an unknown or unusable code is answered as a coupon with no code, which the app shows as invalid
		on("/coupon/get.json", true, (p, u) -> {
			JSONObject c = find("coupons", "code", p.get("code"));
			return c != null && usable(c, p.get("wleid"), u) ? c : o("code", "", "title", "", "discount", 0);
		});
		// orders and payment
		on("/order/addpreorder.json", true, (p, u) -> {
			JSONObject d = deal(p.get("wleid"));
			if (stock(d) <= 0)
				throw new Err(10050, "库存不足");
			String id = "" + (++seq);
			preorders.put(id, o("uid", u.uid, "wleid", d.optString("wleid")));
			return o("preorderid", id);
		});
		on("/order/bookinginfo.json", true, (p, u) -> {
			JSONObject d = deal(p.get("wleid"));
			if (!p.get("orderid").isEmpty())
				own(p, u);
			return o("productprice", "" + d.optInt("price"), "stock", stock(d));
		});
		on("/order/add.json", true, (p, u) -> {
			JSONObject pre = preorders.get(p.get("preorderid"));
			if (pre == null || !pre.optString("uid").equals(u.uid))
				throw new Err(10051, "预订单无效");
			JSONObject d = deal(pre.optString("wleid"));
			if (!p.get("phonenumber").matches("1\\d{10}"))
				throw new Err(10010, "手机号码格式不正确");
			JSONArray tl = new JSONArray(), cl = new JSONArray();
			for (String t : p.get("travelerids").split(","))
				if (!t.isEmpty())
					tl.put(copy(need(u.travelers.get(t), 10030, "旅客不存在")));
			if (tl.length() == 0)
				throw new Err(10030, "请选择旅客");
			if (tl.length() > stock(d))
				throw new Err(10050, "库存不足");
			if (num(p.get("productprice")) < d.optInt("price"))
				throw new Err(10052, "价格已变动，请重新确认");
			int disc = 0;
			for (String c : p.get("couponcodes").split(","))
				if (!c.isEmpty()) {
					cl.put(coupon(c, d.optString("wleid"), u));
					disc += coupon(c, d.optString("wleid"), u).optInt("discount");
				}
			for (JSONObject c : list(cl))
				u.coupons.add(c.optString("code"));
			preorders.remove(p.get("preorderid"));
			String id = "" + (++seq);
			LocalDateTime t = LocalDateTime.now();
			orders.put(id, o("orderid", id, "wleid", d.optString("wleid"), "uid", u.uid, "createtime", t.format(SDF), "autocanceltime", t.plusMinutes(20).format(SDF), "status", 0,
					"productprice", "" + d.optInt("price"), "travelerlist", tl, "contact_phonenumber", p.get("phonenumber"), "contact_email", p.get("email"), "coupon_list", cl,
					"discount", disc, "payment_discount", 0, "pay_type", JSONObject.NULL, "pay_typename", JSONObject.NULL));
			return o("orderid", id);
		});
		on("/order/detail.json", true, (p, u) -> order(own(p, u)));
		on("/order/userorderlist.json", true, (p, u) -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : orders.values())
				if (o.optString("uid").equals(u.uid))
					l.add(0, order(o));
			return arr(l);
		});
		on("/order/cancel.json", true, (p, u) -> {
			JSONObject o = own(p, u);
			if (status(o) == 2)
				throw new Err(10061, "订单已取消");
			return order(put(o, "status", 2));
		});
		on("/order/updatepaytype.json", true, (p, u) -> {
			JSONObject o = own(p, u), m = need(find("payments", "code", p.get("paytype")), 10062, "不支持的支付方式");
			if (status(o) != 0)
				throw new Err(10063, "订单状态不允许修改");
			return order(put(o, "pay_type", m.optString("code"), "pay_typename", m.optString("title"), "payment_discount", m.optInt("payment_discount")));
		});
		// with wleid (UpdatePriceApi) it answers the deal's latest price; with orderid (OrderUpdatePriceApi) it reprices the unpaid order
		on("/order/updateprice.json", false, (p, u) -> {
			if (p.get("orderid").isEmpty())
				return w(deal(p.get("wleid")), u);
			auth(u);
			JSONObject o = own(p, u);
			if (status(o) == 0)
				put(o, "productprice", "" + deal(o.optString("wleid")).optInt("price"));
			return order(o);
		});
		// the WeChat pay request for an unpaid order; the WeChat stand-in never pays it
		on("/pay/wxpayapp/apporder.json", true, (p, u) -> {
			JSONObject o = own(p, u);
			if (status(o) != 0)
				throw new Err(10063, "订单状态不允许支付");
			JSONObject wx = data.optJSONObject("wxpay");
			return o("appid", wx.optString("appid"), "partnerid", wx.optString("partnerid"), "prepayid", "wx" + o.optString("orderid"), "package", "Sign=WXPay", "noncestr", Long.toHexString(rnd.nextLong()),
					"timestamp", "" + System.currentTimeMillis() / 1000, "sign", "");
		});
		// result_code is the query's own outcome; trade_state is the order's payment state
		on("/pay/wxpayapp/queryorder.json", true, (p, u) -> {
			boolean paid = status(own(p, u)) == 1;
			JSONObject wx = data.optJSONObject("wxpay");
			// sign is empty, unlike WeChat Pay's order query, whose answers are signed.
			// trade_state is SUCCESS only once markPaid has set the order's status to 1, which no
			// payment through the app ever does here; in every other case it is NOTPAY.
			return o("appid", wx.optString("appid"), "mch_id", wx.optString("mch_id"), "nonce_str", Long.toHexString(rnd.nextLong()), "sign", "", "return_code", "SUCCESS", "return_msg", "OK",
					"result_code", "SUCCESS", "trade_state", paid ? "SUCCESS" : "NOTPAY", "trade_state_desc", paid ? "支付成功" : "订单未支付");
		});
	}
}
