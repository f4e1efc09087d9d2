package mamaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mamaserver.MamaServer.Refusal;

/**
 * Personal-centre commands (activity/personcenter). Profile edits change the stored user; knowledge,
 * cities and clip music come from data/center.json. Lists read the user's members: "stores" (favourites,
 * as HomeCommands keeps them), "homework" (lesson homework: album and clip materials), "friends", "clips",
 * and, kept by the discovery commands, "follows" ({id, isDoc}), "frankly", "posts", "activities",
 * "interests"; a post, seller or activity is looked up in the users' lists and in data/find.json.
 */
final class CenterCommands {

	private final MamaServer s;
	private final JsonObject c;

	private CenterCommands(MamaServer s) {
		this.s = s;
		c = s.content("center");
	}

	static void register(MamaServer s) {
		CenterCommands h = new CenterCommands(s);
		s.on("p1007", h::avatar);
		s.on("p1030", req -> h.set(req, "sex", text(req, "sex").matches("[12]") ? text(req, "sex") : null));
		s.on("p1029", h::nickName);
		s.on("p1083", req -> h.set(req, "birthday", millis(text(req, "birthday"), 0)));
		s.on("peditUserinfo", h::editUser);
		s.on("p1031", h::city);
		s.on("pv350userfollow", req -> h.follows(s.user(req), true));
		s.on("pv350userfans", req -> h.follows(s.user(req), false));
		s.on("pv350dynamic", req -> list(s.user(req), "frankly"));
		s.on("p1035", h::album);
		s.on("p1021", h::stores);
		s.on("p1023", h::knowledge);
		s.on("p1026", req -> {
			JsonArray ret = new JsonArray();
			ret.add(h.detail("5", text(req, "relationId")));
			return ret;
		});
		s.on("p1022", req -> page(list(s.user(req), "posts"), req));
		s.on("p1080", req -> h.remove("posts", "id", text(req, "cId")));
		s.on("p1114", req -> list(s.user(req), "activities"));
		s.on("p1115", req -> {
			JsonArray ret = new JsonArray();
			for (JsonElement id : list(s.user(req), "interests")) {
				JsonObject a = h.thing("activities", "activityId", id.getAsString());
				if (a != null) {
					ret.add(a);
				}
			}
			return ret;
		});
		s.on("p1116", req -> h.remove("activities", "activityId", text(req, "activityId")));
		s.on("pqrcode", req -> h.base() + "picture/center/qrcode.png?userId=" + text(s.user(req), "id"));
		s.on("pdistributionList", h::invited);
		s.on("p1216", h::search);
		s.on("p1104", req -> h.friend(req, true));
		s.on("p1105", req -> h.friend(req, false));
		s.on("p1112", h::friends);
		s.on("p1110", h::stars);
		s.on("p1039", h::materials);
		// musicState "1": a voice is chosen, which leaves no music to choose
		s.on("p1015", req -> "1".equals(text(req, "musicState")) ? new JsonArray() : h.c.get("music"));
		s.on("p1014S", req -> h.week(req, "sounds"));
		s.on("p1017", h::clip);
	}

	private Object avatar(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		if (!req.has("file") || !req.get("file").isJsonArray()) {
			throw new Refusal("请选择头像");
		}
		user.addProperty("img", req.getAsJsonArray("file").get(0).getAsString());
		JsonObject ret = new JsonObject();
		ret.addProperty("UserImg", text(user, "img"));
		return ret;
	}

	private Object set(JsonObject req, String field, String value) throws Refusal {
		JsonObject user = s.user(req);
		if (value == null || value.isEmpty()) {
			throw new Refusal("资料有误");
		}
		user.addProperty(field, value);
		return "";
	}

	private Object nickName(JsonObject req) throws Refusal {
		String nick = decode(text(req, "nickName")).trim();
		if (nick.isEmpty() || nick.length() > 12) {
			throw new Refusal(nick.isEmpty() ? "昵称不能为空" : "昵称不能超过12个字");
		}
		return set(req, "nickName", nick);
	}

	/** One of: lastMenstruationDate (the due date follows), period + cycle, babyBirthday, babySex. */
	private Object editUser(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		if (req.has("lastMenstruationDate")) {
			String due = millis(text(req, "lastMenstruationDate"), 280);
			set(req, "lastMenstruationDate", due == null ? null : text(req, "lastMenstruationDate"));
			user.addProperty("birthday", due);
		} else if (req.has("period") || req.has("cycle")) {
			String period = text(req, "period"), cycle = text(req, "cycle");
			if (!period.matches("\\d{1,2}") || !cycle.matches("\\d{2}") || Integer.parseInt(period) >= Integer.parseInt(cycle)) {
				throw new Refusal("经期或周期有误");
			}
			user.addProperty("period", period);
			user.addProperty("cycle", cycle);
		} else if (req.has("babyBirthday")) {
			set(req, "babyBirthday", millis(text(req, "babyBirthday"), 0));
		} else {
			set(req, "babySex", text(req, "babySex").matches("[12]") ? text(req, "babySex") : null);
		}
		return "";
	}

	/** Province, city and area ids of the app's userCity.json; the city's name becomes the user's cityName. */
	private Object city(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonObject p = find(c.getAsJsonArray("cities"), "id", text(req, "province"));
		JsonObject city = p == null ? null : find(p.getAsJsonArray("cities"), "id", text(req, "city"));
		if (city == null || find(city.getAsJsonArray("areas"), "id", text(req, "area")) == null) {
			throw new Refusal("城市不存在");
		}
		for (String f : new String[] { "province", "city", "area" }) {
			user.addProperty(f + "Id", text(req, f));
		}
		user.addProperty("cityName", text(city, "area_name"));
		return "";
	}

	/** The users (and doctors) this user follows, or the users following this user. */
	private Object follows(JsonObject user, boolean mine) {
		JsonArray ret = new JsonArray();
		if (mine) {
			for (JsonElement e : list(user, "follows")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject o = "true".equals(text(f, "isDoc")) ? thing("doctors", "id", text(f, "id")) : userRow(byId(text(f, "id")));
				if (o != null) {
					o.addProperty("isDoc", "true".equals(text(f, "isDoc")) ? "true" : "false");
					o.addProperty("doctorId", text(f, "id"));
					ret.add(o);
				}
			}
		} else {
			for (JsonObject u : s.users.values()) {
				for (JsonElement e : list(u, "follows")) {
					if (!"true".equals(text(e.getAsJsonObject(), "isDoc")) && text(user, "id").equals(text(e.getAsJsonObject(), "id"))) {
						ret.add(userRow(u));
					}
				}
			}
		}
		return ret;
	}

	/** The user's homework with a picture or a voice, a list per week, the latest week first. */
	private Object album(JsonObject req) throws Refusal {
		List<JsonArray> weeks = new ArrayList<>();
		for (JsonElement e : list(s.user(req), "homework")) {
			JsonObject w = e.getAsJsonObject();
			if (w.has("img") || w.has("sounds")) {
				int week = (Integer.parseInt(text(w, "days")) - 1) / 7;
				while (weeks.size() <= week) {
					weeks.add(new JsonArray());
				}
				JsonObject row = w.deepCopy();
				row.addProperty("classtaskId", text(w, "id"));
				JsonObject cls = find(s.content("home").getAsJsonArray("classes"), "id", text(w, "class_Id"));
				row.addProperty("name", cls == null ? "" : text(cls, "name"));
				weeks.get(week).add(row);
			}
		}
		JsonArray ret = new JsonArray();
		for (int i = weeks.size() - 1; i >= 0; i--) {
			if (weeks.get(i).size() > 0) {
				ret.add(weeks.get(i));
			}
		}
		return ret;
	}

	/** The user's favourites of one stype, the latest first, each with what it names. */
	private Object stores(JsonObject req) throws Refusal {
		JsonArray ret = new JsonArray();
		JsonArray stores = list(s.user(req), "stores");
		for (int i = stores.size() - 1; i >= 0; i--) {
			JsonObject st = stores.get(i).getAsJsonObject();
			if (text(req, "stype").equals(text(st, "stype"))) {
				JsonObject row = detail(text(st, "stype"), text(st, "relationId"));
				row.addProperty("relationId", text(st, "relationId"));
				row.addProperty("storeID", text(st, "id"));
				row.addProperty("createTime", text(st, "ctime"));
				ret.add(row);
			}
		}
		return page(ret, req);
	}

	private JsonObject detail(String stype, String id) throws Refusal {
		JsonObject o = "2".equals(stype) ? find(c.getAsJsonArray("knowledge"), "id", id)
				: thing("3".equals(stype) ? "posts" : "sellers", "id", id);
		if (o == null) {
			throw new Refusal("内容不存在");
		}
		o = o.deepCopy();
		o.addProperty("relationId", id);
		if ("5".equals(stype) && !o.has("sellerName")) {
			o.addProperty("sellerName", text(o, "name"));
		}
		return o;
	}

	private Object knowledge(JsonObject req) throws Refusal {
		JsonObject k = detail("2", text(req, "knowledgeId"));
		JsonObject ret = new JsonObject();
		ret.add("resources", k.remove("resources"));
		ret.add("Knowledge", k);
		return ret;
	}

	/** Removes the item with this id from the user's list that holds it (the app sends only the id). */
	private Object remove(String list, String field, String id) throws Refusal {
		for (JsonObject u : s.users.values()) {
			JsonObject o = find(list(u, list), field, id);
			if (o != null) {
				u.getAsJsonArray(list).remove(o);
				return "";
			}
		}
		throw new Refusal("内容不存在");
	}

	/** The users who registered with this user's invitation ("inviter"). */
	private Object invited(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray ret = new JsonArray();
		for (JsonObject u : s.users.values()) {
			if (text(user, "userName").equals(text(u, "inviter"))) {
				JsonObject row = new JsonObject();
				row.addProperty("userName", text(u, "userName"));
				row.addProperty("isOpen", "1".equals(text(u, "codeState")) ? "1" : "0");
				row.addProperty("disLevel", "1");
				ret.add(row);
			}
		}
		return ret;
	}

	/** Other users whose user name or nickname holds the query. */
	private Object search(JsonObject req) throws Refusal {
		String q = decode(text(req, "queryUserName")).trim();
		JsonArray ret = new JsonArray();
		for (JsonObject u : s.users.values()) {
			if (!q.isEmpty() && !text(u, "userName").equals(text(req, "loginUserName"))
					&& (text(u, "userName").contains(q) || text(u, "nickName").contains(q))) {
				ret.add(userRow(u));
			}
		}
		if (ret.size() == 0) {
			throw new Refusal("没有找到该用户");
		}
		return ret;
	}

	private Object friend(JsonObject req, boolean add) throws Refusal {
		JsonObject me = byName(text(req, "zuserName")), other = byName(text(req, "fuserName"));
		if (me == other) {
			throw new Refusal("不能添加自己为好友");
		}
		for (JsonObject[] pair : new JsonObject[][] { { me, other }, { other, me } }) {
			JsonArray friends = list(pair[0], "friends");
			JsonElement name = new com.google.gson.JsonPrimitive(text(pair[1], "userName"));
			friends.remove(name);
			if (add) {
				friends.add(name);
			}
			pair[0].add("friends", friends);
		}
		return "";
	}

	/** The user and then each friend, as the contact list reads them (it drops the first row). */
	private Object friends(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray ret = new JsonArray();
		ret.add(userRow(user));
		for (JsonElement f : list(user, "friends")) {
			JsonObject row = userRow(byName(f.getAsString()));
			row.addProperty("fuserName", f.getAsString());
			ret.add(row);
		}
		return ret;
	}

	/** Stars of each week up to the request's day (index 0 unused): one per day with homework handed in. */
	private Object stars(JsonObject req) throws Refusal {
		int weeks = (Math.max(1, number(text(req, "days"))) - 1) / 7 + 1;
		List<java.util.Set<String>> days = new ArrayList<>();
		for (int i = 0; i <= weeks; i++) {
			days.add(new java.util.HashSet<>());
		}
		for (JsonElement e : list(s.user(req), "homework")) {
			int week = (number(text(e.getAsJsonObject(), "days")) - 1) / 7 + 1;
			if (week >= 1 && week <= weeks) {
				days.get(week).add(text(e.getAsJsonObject(), "days"));
			}
		}
		JsonArray ret = new JsonArray();
		for (java.util.Set<String> d : days) {
			ret.add(String.valueOf(d.size()));
		}
		return ret;
	}

	/** The pictures, voice and music of the week's last clip; with no clip yet, all the week's pictures. */
	private Object materials(JsonObject req) throws Refusal {
		JsonObject last = null;
		for (JsonElement e : list(s.user(req), "clips")) {
			last = text(e.getAsJsonObject(), "week").equals(text(req, "week")) ? e.getAsJsonObject() : last;
		}
		JsonObject ret = new JsonObject();
		ret.add("img", last == null ? week(req, "img") : pick(week(req, "img"), last.getAsJsonArray("img")));
		ret.add("sounds", last == null ? new JsonArray() : pick(week(req, "sounds"), last.getAsJsonArray("sounds")));
		ret.add("music", last == null ? new JsonArray() : pick(c.getAsJsonArray("music"), last.getAsJsonArray("music")));
		return ret;
	}

	/** The items with these ids; refused if one is missing. */
	private static JsonArray pick(JsonArray items, JsonArray ids) throws Refusal {
		JsonArray ret = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject o = find(items, "id", id.getAsString());
			if (o == null) {
				throw new Refusal("素材不存在");
			}
			ret.add(o);
		}
		return ret;
	}

	/** The user's homework of the request's week that has a file of this kind. */
	private JsonArray week(JsonObject req, String kind) throws Refusal {
		int week = number(text(req, "week"));
		JsonArray ret = new JsonArray();
		for (JsonElement e : list(s.user(req), "homework")) {
			JsonObject w = e.getAsJsonObject();
			if (w.has(kind) && (Integer.parseInt(text(w, "days")) - 1) / 7 + 1 == week) {
				JsonObject row = new JsonObject();
				row.addProperty("id", text(w, "id"));
				row.addProperty("img", text(w, "img"));
				row.addProperty("sounds", text(w, "sounds"));
				row.addProperty("soundTime", w.has("soundTime") ? text(w, "soundTime") : "0");
				row.addProperty("name", "第" + text(w, "days") + "天");
				ret.add(row);
			}
		}
		return ret;
	}

	/** Keeps a clip of the chosen pictures, voice and music; its address is where the clip is played from. */
	private Object clip(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray img = req.has("img") && req.get("img").isJsonArray() ? req.getAsJsonArray("img") : new JsonArray();
		if (img.size() == 0) {
			throw new Refusal("请选择图片");
		}
		JsonObject clip = new JsonObject();
		clip.addProperty("id", s.nextId());
		for (String f : new String[] { "week", "type" }) {
			clip.addProperty(f, text(req, f));
		}
		for (String f : new String[] { "img", "sounds", "music" }) {
			clip.add(f, req.has(f) && req.get(f).isJsonArray() ? req.get(f) : new JsonArray());
			pick(f.equals("music") ? c.getAsJsonArray("music") : week(req, f), clip.getAsJsonArray(f));
		}
		clip.addProperty("clipUrl", base() + "video/center/clip.mp4?clipId=" + text(clip, "id"));
		JsonArray clips = list(user, "clips");
		clips.add(clip);
		user.add("clips", clips);
		JsonObject ret = new JsonObject();
		ret.addProperty("clipUrl", text(clip, "clipUrl"));
		return ret;
	}

	/** A post, seller, activity or doctor: from a user's list of that kind, else from data/find.json. */
	private JsonObject thing(String kind, String field, String id) {
		for (JsonObject u : s.users.values()) {
			JsonObject o = find(list(u, kind), field, id);
			if (o != null) {
				return o.deepCopy();
			}
		}
		try {
			JsonObject find = s.content("find");
			JsonObject o = find.has(kind) ? find(find.getAsJsonArray(kind), field, id) : null;
			return o == null ? null : o.deepCopy();
		} catch (IllegalStateException e) {
			return null;
		}
	}

	private JsonObject userRow(JsonObject u) {
		if (u == null) {
			return null;
		}
		JsonObject row = new JsonObject();
		for (String f : new String[] { "id", "userName", "nickName", "img", "sex", "hxUserName", "stage", "birthday",
				"babyBirthday", "cityName", "sign" }) {
			row.addProperty(f, text(u, f));
		}
		row.addProperty("isDoc", "false");
		return row;
	}

	private JsonObject byId(String id) {
		for (JsonObject u : s.users.values()) {
			if (text(u, "id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject byName(String name) throws Refusal {
		JsonObject req = new JsonObject();
		req.addProperty("userName", name);
		return s.user(req);
	}

	private String base() {
		return "http://127.0.0.1:" + s.port() + "/app-resource/resources/";
	}

	private static JsonArray page(JsonArray all, JsonObject req) {
		int size = Math.max(1, number(text(req, "pageSize"))), from = (Math.max(1, number(text(req, "currentPage"))) - 1) * size;
		JsonArray ret = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			ret.add(all.get(i));
		}
		return ret;
	}

	private static JsonArray list(JsonObject o, String name) {
		return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
	}

	private static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			if (e.isJsonObject() && value.equals(text(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject o, String name) {
		String t = MamaServer.text(o, name);
		return t == null ? "" : t.trim();
	}

	private static int number(String v) {
		return v.matches("\\d{1,6}") ? Integer.parseInt(v) : 0;
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return v;
		}
	}

	/** A yyyy-MM-dd date plus some days, as milliseconds at the start of that day; null if it is no date. */
	private static String millis(String date, int plusDays) {
		try {
			return String.valueOf(LocalDate.parse(date).plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
