/*
 * Stand-in for the app's server, which can't be had here: a small working replacement of the calls
 * that the app makes (../shared/API.md), on the JDK's HttpServer with Gson. It keeps its data in a
 * JSON file (read at start, written after each change, created when missing) and answers from what
 * it stored. SMS codes are printed on its console. Requests reach it through the JVM's proxy
 * setting, so it reads absolute URLs: http://api.example/api?...&m=MODULE&a=ACTION.
 *
 * Run: java apiserver.ApiServer PORT DATA_FILE
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ApiServer {

	static final String DATE_PATTERN = "yyyy年MM月dd日 HH:mm";
	static final int PAGE_SIZE = 20;
	static final List<String> VEHICLE_TYPES = Arrays.asList("", "高栏车", "平板车", "厢货车", "冷藏车", "自卸车",
			"飞翼车", "罐车", "新能源车", "爬笼车");
	/** The number fields of all stored objects; wheel_type and service_type are 1-based codes. */
	static final Set<String> NUMBERS = new HashSet<String>(Arrays.asList("account_id", "gender", "jl", "seniority",
			"lat", "lng", "len", "wid", "het", "weight", "status", "wheel_type", "service_type"));
	static final List<String> DRIVER_FIELDS = Arrays.asList("account_id", "name", "gender", "mobile", "portrait",
			"sfz", "jsz", "xsz", "lat", "lng", "pvc", "city", "plait", "vehicle_type", "len", "wid", "het", "weight",
			"from_city", "to_city", "image", "seniority", "photo", "political", "education", "service_type",
			"province", "plate", "wheel_type", "hobby", "sfz_photo", "xsz_photo", "jsz_photo");
	/** Pairs of names for one field of a driver's profile; jl stays unset until driving years are given. */
	static final String[][] SAME_FIELDS = { { "pvc", "province" }, { "jl", "seniority" }, { "plait", "plate" } };
	static final List<String> CONSIGNOR_FIELDS = Arrays.asList("account_id", "name", "gender", "mobile", "portrait",
			"lat", "lng", "pvc", "city");
	static final List<String> GOODS_FIELDS = Arrays.asList("title", "image", "len", "wid", "het", "weight", "price",
			"vehicle_type", "from_city", "to_city", "contactor", "mobile", "lat", "lng", "pub_date");
	static final List<String> VEHICLE_FIELDS = Arrays.asList("title", "image", "len", "wid", "het", "weight", "vehicle_type",
			"from_city", "to_city", "contactor", "mobile", "lat", "lng");

	private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final File dataFile;
	private final HttpServer server;
	private JsonObject db;

	public ApiServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		db = dataFile.exists() ? JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject()
				: new JsonObject();
		for (String name : new String[] { "accounts", "drivers", "consignors", "fav_goods", "fav_vehicles",
				"locations", "devices", "files" }) {
			if (!db.has(name)) {
				db.add(name, new JsonObject());
			}
		}
		for (String name : new String[] { "goods", "vehicles", "cards" }) {
			if (!db.has(name)) {
				db.add(name, new JsonArray());
			}
		}
		save();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API stand-in on 127.0.0.1:" + api.getPort() + ", data in " + args[1]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/kuaipipi/doc/")) {
				JsonElement file = db.getAsJsonObject("files").get(path.substring("/kuaipipi/doc/".length()));
				byte[] bytes = file == null ? new byte[0] : Base64.getDecoder().decode(file.getAsString());
				exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
				send(exchange, file == null ? 404 : 200, bytes);
				return;
			}
			Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
			Map<String, String> p = new HashMap<String, String>(q);
			p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JsonElement reply = answer(q.getOrDefault("m", ""), q.getOrDefault("a", ""), q.getOrDefault("account_id", "0"), p,
					"POST".equals(exchange.getRequestMethod()));
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			send(exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "{\"code\":500,\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonElement answer(String m, String a, String caller, Map<String, String> p, boolean post) {
		switch (m + "/" + a) {
		case "member/signup": {
			String account = p.getOrDefault("account", "");
			if (account.isEmpty() || findAccount(account) != null) {
				return result(400, "该账号已注册");
			}
			if (!p.getOrDefault("pwd", "").equals(p.get("repwd"))) {
				return result(400, "两次密码不一致");
			}
			String id = nextId(db.getAsJsonObject("accounts").keySet());
			JsonObject acc = new JsonObject();
			acc.addProperty("account", account);
			acc.addProperty("pwd", p.get("pwd"));
			acc.addProperty("account_type", p.getOrDefault("account_type", ""));
			acc.addProperty("token", Long.toHexString(random.nextLong()));
			db.getAsJsonObject("accounts").add(id, acc);
			save();
			JsonObject reply = result(200, id);
			JsonObject data = new JsonObject();
			data.add("token", acc.get("token"));
			reply.add("data", data);
			return reply;
		}
		case "member/signin": {
			String id = findAccount(p.getOrDefault("account", ""));
			JsonObject acc = id == null ? null : db.getAsJsonObject("accounts").getAsJsonObject(id);
			if (acc == null || !acc.get("pwd").getAsString().equals(p.get("pwd"))
					|| !acc.get("account_type").getAsString().equals(p.get("account_type"))) {
				return result(401, "账号或密码错误");
			}
			JsonObject reply = result(200, null);
			reply.addProperty("account_id", Integer.parseInt(id));
			reply.add("token", acc.get("token"));
			return reply;
		}
		case "member/getsmscode": {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("\\d{11}")) {
				return result(400, "手机号有误");
			}
			if ("signup".equals(p.get("type")) && findAccount(mobile) != null) {
				return result(400, "该手机号已注册");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			System.out.println("SMS to " + mobile + ": 验证码 " + code);
			return result(200, code);
		}
		case "member/findpassword": {
			String id = findAccount(p.getOrDefault("account", ""));
			if (id == null) {
				return result(404, "账号不存在");
			}
			db.getAsJsonObject("accounts").getAsJsonObject(id).addProperty("pwd", p.getOrDefault("pwd", ""));
			save();
			return result(200, null);
		}
		case "member/getdriverinfo":
			return profile("drivers", p.getOrDefault("driver_id", ""));
		case "member/getconsignorinfo":
			return profile("consignors", p.getOrDefault("consignor_id", ""));
		case "member/getmyinfo":
			return myInfo(caller, "2".equals(p.get("account_type")));
		case "member/postdriverinfo": {
			JsonObject driver = merge("drivers", caller, DRIVER_FIELDS, p);
			driver.addProperty("status", 1);
			if (p.containsKey("vehicle_type")) {
				profileVehicle(caller, p);
			}
			save();
			return result(200, null);
		}
		case "wheel/updatedriverinfo":
			merge("drivers", caller, DRIVER_FIELDS, p);
			save();
			return result(200, null);
		case "member/postconsignorinfo":
			merge("consignors", caller, CONSIGNOR_FIELDS, p);
			save();
			return result(200, null);
		case "member/postrealtimelocation":
		case "member/updatememberlocation":
			db.getAsJsonObject("locations").add(caller, fields(Arrays.asList("lat", "lng", "role"), p));
			save();
			return result(200, null);
		case "member/registerdevice":
			db.getAsJsonObject("devices").add(caller,
					fields(Arrays.asList("user_id", "device_id", "device_type", "device_name", "push_token"), p));
			save();
			return result(200, null);
		case "wheel/gettransportlist": {
			JsonArray list = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject(), t = new JsonObject();
				t.add("id", g.get("id"));
				t.add("from_lat", g.get("lat"));
				t.add("from_lng", g.get("lng"));
				t.add("from_place", g.get("from_city"));
				t.add("to_place", g.get("to_city"));
				list.add(t);
			}
			return list;
		}
		case "wheel/hastransportrunning":
			return result(200, null);
		case "goods/postgoodsinfo":
		case "vehicle/postvehicle": {
			boolean goods = m.equals("goods");
			if (goods && p.getOrDefault("title", "").isEmpty()) {
				return result(400, "请填写名称");
			}
			JsonObject item = fields(goods ? GOODS_FIELDS : VEHICLE_FIELDS, p);
			store(goods ? "goods" : "vehicles", item, caller);
			save();
			return result(200, null);
		}
		case "goods/getgoodslist":
		case "vehicle/getvehiclelist":
			return list(m.equals("goods") ? "goods" : "vehicles", caller, p, post ? filter(m.equals("goods"), p) : x -> true);
		case "goods/getfavgoodslist":
		case "vehicle/getfavvehiclelist": {
			String kind = m.equals("goods") ? "goods" : "vehicles";
			JsonArray faved = favs(kind, caller);
			return list(kind, caller, p, x -> faved.contains(x.get("id")));
		}
		case "goods/getgoodsdetail":
		case "vehicle/getvehicledetail": {
			String kind = m.equals("goods") ? "goods" : "vehicles";
			JsonObject item = find(kind, p.getOrDefault(m + "_id", ""));
			return item == null ? new JsonObject() : out(kind, item, caller);
		}
		case "goods/favgoods":
		case "vehicle/favvehicle": {
			String kind = m.equals("goods") ? "goods" : "vehicles";
			JsonObject item = find(kind, p.getOrDefault(m + "_id", ""));
			if (item == null) {
				return result(404, "不存在");
			}
			String who = p.getOrDefault(m.equals("goods") ? "driver_id" : "consignor_id", caller);
			JsonArray faved = favs(kind, who);
			faved.remove(item.get("id"));
			if ("0".equals(p.get("has_faved"))) {
				faved.add(item.get("id"));
			}
			save();
			return result(200, null);
		}
		case "wallet/connectbankcard": {
			if (p.getOrDefault("card_no", "").isEmpty()) {
				return result(400, "银行卡号未输入");
			}
			JsonObject card = fields(Arrays.asList("name", "card_no", "bank", "card_type", "mobile"), p);
			card.addProperty("member_id", caller);
			db.getAsJsonArray("cards").add(card);
			save();
			return result(200, null);
		}
		case "file/postfile": {
			String name = p.getOrDefault("name", "");
			String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE)
					+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
			db.getAsJsonObject("files").addProperty(key, p.getOrDefault("file", ""));
			save();
			JsonObject reply = result(200, null);
			reply.addProperty("key", key);
			return reply;
		}
		default:
			return result(404, "unknown call " + m + "/" + a);
		}
	}

	private static JsonObject result(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		if (message != null) {
			reply.addProperty("message", message);
		}
		return reply;
	}

	private String findAccount(String account) {
		for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("accounts").entrySet()) {
			if (e.getValue().getAsJsonObject().get("account").getAsString().equals(account)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static String nextId(Iterable<String> ids) {
		int max = 0;
		for (String id : ids) {
			max = Math.max(max, Integer.parseInt(id));
		}
		return String.valueOf(max + 1);
	}

	/** A number field as a JSON number: whole numbers without a fraction, 0 when not a number. */
	static JsonPrimitive number(String text) {
		double d;
		try {
			d = Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			d = 0;
		}
		return d == Math.rint(d) && !Double.isInfinite(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
	}

	static JsonObject fields(List<String> names, Map<String, String> p) {
		JsonObject o = new JsonObject();
		for (String name : names) {
			if (p.containsKey(name)) {
				put(o, name, p.get(name));
			}
		}
		return o;
	}

	static void put(JsonObject o, String name, String value) {
		if (name.equals("gender")) {
			o.addProperty(name, value.equals("m") || value.equals("1") ? 1 : value.equals("f") || value.equals("2") ? 2 : 0);
		} else if (NUMBERS.contains(name)) {
			o.add(name, number(value));
		} else {
			o.addProperty(name, value);
		}
	}

	/** Merges the given fields into the caller's profile; a field never given reads "" or 0. */
	private JsonObject merge(String kind, String caller, List<String> names, Map<String, String> p) {
		JsonObject profile = db.getAsJsonObject(kind).getAsJsonObject(caller);
		if (profile == null) {
			profile = new JsonObject();
			for (String name : names) {
				put(profile, name, name.equals("wheel_type") || name.equals("service_type") ? "1" : NUMBERS.contains(name) ? "0" : "");
			}
			db.getAsJsonObject(kind).add(caller, profile);
		}
		for (Map.Entry<String, JsonElement> e : fields(names, p).entrySet()) {
			profile.add(e.getKey(), e.getValue());
		}
		// the screens name these fields of a driver's profile two ways each: a post of either sets both
		for (String[] pair : SAME_FIELDS) {
			for (String name : pair) {
				if (kind.equals("drivers") && p.containsKey(name)) {
					put(profile, pair[0], p.get(name));
					put(profile, pair[1], p.get(name));
				}
			}
		}
		profile.addProperty("account_id", Integer.parseInt(caller));
		return profile;
	}

	private JsonObject profile(String kind, String id) {
		JsonObject profile = db.getAsJsonObject(kind).getAsJsonObject(id);
		return profile == null ? new JsonObject() : profile;
	}

	private JsonObject myInfo(String caller, boolean driver) {
		JsonObject profile = db.getAsJsonObject(driver ? "drivers" : "consignors").getAsJsonObject(caller);
		JsonObject info = new JsonObject();
		if (profile == null) {
			return info;
		}
		List<String> names = driver ? Arrays.asList("account_id", "name", "gender", "pvc", "city", "portrait", "jl",
				"plate", "plait", "wheel_type", "seniority", "sfz", "province", "service_type", "photo")
				: Arrays.asList("account_id", "name", "gender", "pvc", "city", "portrait");
		for (String name : names) {
			if (profile.has(name)) {
				info.add(name, profile.get(name));
			}
		}
		if (driver) {
			info.addProperty("options", gson.toJson(fields(Arrays.asList("political", "education", "hobby"),
					Map.of("political", profile.get("political").getAsString(),
							"education", profile.get("education").getAsString(),
							"hobby", profile.get("hobby").getAsString()))));
		}
		return info;
	}

	/** The vehicle that a driver's profile describes: one a driver, replaced on each post. */
	private void profileVehicle(String caller, Map<String, String> p) {
		JsonArray vehicles = db.getAsJsonArray("vehicles");
		for (int i = vehicles.size() - 1; i >= 0; i--) {
			JsonObject v = vehicles.get(i).getAsJsonObject();
			if (v.has("_profile") && v.get("_owner").getAsString().equals(caller)) {
				vehicles.remove(i);
			}
		}
		JsonObject vehicle = fields(VEHICLE_FIELDS, p);
		vehicle.addProperty("_profile", true);
		store("vehicles", vehicle, caller);
	}

	private void store(String kind, JsonObject item, String owner) {
		JsonArray items = db.getAsJsonArray(kind);
		int id = 0;
		for (JsonElement e : items) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		item.addProperty("id", id + 1);
		for (String name : Arrays.asList("len", "wid", "het", "weight", "lat", "lng")) {
			if (!item.has(name)) {
				item.addProperty(name, 0);
			}
		}
		for (String name : Arrays.asList("title", "image", "price", "vehicle_type", "from_city", "to_city",
				"contactor", "mobile", "pub_date")) {
			if (!item.has(name)) {
				item.addProperty(name, "");
			}
		}
		int type = (int) number(item.get("vehicle_type").getAsString()).getAsDouble();
		item.addProperty("vehicle_type_name", type > 0 && type < VEHICLE_TYPES.size() ? VEHICLE_TYPES.get(type) : "");
		item.addProperty("createtime", new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date()));
		item.addProperty("_owner", owner);
		items.add(item);
	}

	private JsonObject find(String kind, String id) {
		for (JsonElement e : db.getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray favs(String kind, String who) {
		JsonObject all = db.getAsJsonObject(kind.equals("goods") ? "fav_goods" : "fav_vehicles");
		if (!all.has(who)) {
			all.add(who, new JsonArray());
		}
		return all.getAsJsonArray(who);
	}

	/** The object as the app sees it: has_faved for the caller and, for a vehicle, its owner's data. */
	private JsonObject out(String kind, JsonObject item, String caller) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				o.add(e.getKey(), e.getValue());
			}
		}
		o.addProperty("has_faved", favs(kind, caller).contains(item.get("id")) ? 1 : 0);
		if (kind.equals("vehicles")) {
			String owner = item.get("_owner").getAsString();
			JsonObject driver = profile("drivers", owner);
			JsonObject person = driver.has("name") ? driver : profile("consignors", owner);
			o.addProperty("driver", person.has("name") ? person.get("name").getAsString() : "");
			o.addProperty("portrait", person.has("portrait") ? person.get("portrait").getAsString() : "");
			o.add("jialing", driver.has("jl") ? driver.get("jl") : driver.has("seniority") ? driver.get("seniority") : new JsonPrimitive(0));
		}
		return o;
	}

	private JsonObject list(String kind, String caller, Map<String, String> p, Predicate<JsonObject> keep) {
		JsonArray items = db.getAsJsonArray(kind), rows = new JsonArray();
		int page = Math.max(1, (int) number(p.getOrDefault("page", "1")).getAsDouble());
		int total = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			JsonObject item = items.get(i).getAsJsonObject();
			if (keep.test(item)) {
				if (total >= (page - 1) * PAGE_SIZE && total < page * PAGE_SIZE) {
					rows.add(out(kind, item, caller));
				}
				total++;
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("rows", rows);
		reply.addProperty("total", total);
		return reply;
	}

	/** The filters of a list POST: each range or match applies only when both of its ends are given. */
	static Predicate<JsonObject> filter(boolean goods, Map<String, String> p) {
		Predicate<JsonObject> keep = x -> true;
		if (p.containsKey("weight_1") && p.containsKey("weight_2")) {
			double lo = number(p.get("weight_1")).getAsDouble(), hi = number(p.get("weight_2")).getAsDouble();
			keep = keep.and(x -> within(number(x.get("weight").getAsString()).getAsDouble(), lo, hi));
		}
		if (p.containsKey("capacity_1") && p.containsKey("capacity_2")) {
			double lo = number(p.get("capacity_1")).getAsDouble(), hi = number(p.get("capacity_2")).getAsDouble();
			keep = keep.and(x -> within(x.get("len").getAsDouble() * x.get("wid").getAsDouble()
					* x.get("het").getAsDouble(), lo, hi));
		}
		if (p.containsKey("vehicle_type")) {
			String type = p.get("vehicle_type");
			keep = keep.and(x -> x.get("vehicle_type").getAsString().equals(type));
		}
		if (p.containsKey("begin_date") && p.containsKey("end_date")) {
			long lo = time(p.get("begin_date")), hi = time(p.get("end_date"));
			String field = goods ? "pub_date" : "createtime";
			keep = keep.and(x -> within(time(x.get(field).getAsString()), lo, hi));
		}
		return keep;
	}

	private static boolean within(double value, double lo, double hi) {
		return value >= lo && value <= hi;
	}

	/** A time in DATE_PATTERN as millis; an unreadable one is -1, before every range. */
	static long time(String text) {
		try {
			return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private void save() {
		try {
			// written beside it, then moved over it: a reader never sees half a file
			File next = new File(dataFile.getAbsoluteFile().getParentFile(), dataFile.getName() + ".new");
			Files.writeString(next.toPath(), gson.toJson(db));
			Files.move(next.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("can't write " + dataFile, e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
