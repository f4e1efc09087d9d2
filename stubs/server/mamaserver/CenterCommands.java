package mamaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static mamaserver.MamaServer.decode;
import static mamaserver.MamaServer.field;

import mamaserver.MamaServer.Refusal;

/**
 * Personal-centre commands (activity/personcenter). Profile edits change the stored user; knowledge,
 * cities and clip music come from data/center.json; the user's members "stores" (favourites, kept by
 * HomeCommands), "friends" and "clips" (the materials of the user's clips) are read here. Homework
 * (album, stars, clip materials) is HomeCommands' and follows, 痛快说 posts, circle posts and activities
 * are the discovery commands', asked for through s.call (p1037; pseeUserInfos, pdoctorinfos,
 * prealNameList, pfranklyList, p1072, p1107, p1108, p1040).
 */
final class CenterCommands {

	private final MamaServer s;
	private final JsonObject c, find;
	private final JsonArray classes;

	private CenterCommands(MamaServer s) {
		this.s = s;
		c = s.content("center");
		find = s.content("find");
		classes = s.content("home").getAsJsonArray("classes");
	}

	static void register(MamaServer s) {
		CenterCommands h = new CenterCommands(s);
		s.on("p1007", h::avatar);
		s.on("p1030", req -> h.set(req, "sex", field(req, "sex").matches("[12]") ? field(req, "sex") : null));
		s.on("p1029", h::nickName);
		s.on("p1083", req -> h.set(req, "birthday", millis(field(req, "birthday"), 0)));
		s.on("peditUserinfo", h::editUser);
		s.on("p1031", h::city);
		s.on("pv350userfollow", req -> h.follows(s.user(req)));
		s.on("pv350userfans", req -> h.fans(s.user(req)));
		s.on("pv350dynamic", h::dynamic);
		s.on("p1035", h::album);
		s.on("p1021", h::stores);
		s.on("p1023", h::knowledge);
		s.on("p1026", req -> {
			JsonArray ret = new JsonArray();
			ret.add(h.detail("5", field(req, "relationId"), null));
			return ret;
		});
		s.on("p1022", req -> page(h.myPosts(s.user(req)), req));
		s.on("p1114", req -> h.activities(s.user(req), true));
		s.on("p1115", req -> h.activities(s.user(req), false));
		s.on("pqrcode", req -> s.base() + "picture/center/qrcode.png?userId=" + field(s.user(req), "id"));
		s.on("pdistributionList", h::invited);
		s.on("p1216", h::search);
		s.on("p1104", req -> h.friend(req, true));
		s.on("p1105", req -> h.friend(req, false));
		s.on("p1112", h::friends);
		s.on("p1110", h::stars);
		s.on("p1039", h::materials);
		// musicState "1": a voice is chosen, which leaves no music to choose
		s.on("p1015", req -> "1".equals(field(req, "musicState")) ? new JsonArray() : h.c.get("music"));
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
		ret.addProperty("UserImg", field(user, "img"));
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
		String nick = decode(field(req, "nickName")).trim();
		if (nick.isEmpty() || nick.length() > 12) {
			throw new Refusal(nick.isEmpty() ? "昵称不能为空" : "昵称不能超过12个字");
		}
		return set(req, "nickName", nick);
	}

	/** One of: lastMenstruationDate (the due date follows), period + cycle, babyBirthday, babySex. */
	private Object editUser(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		if (req.has("lastMenstruationDate")) {
			String due = millis(field(req, "lastMenstruationDate"), 280);
			set(req, "lastMenstruationDate", due == null ? null : field(req, "lastMenstruationDate"));
			user.addProperty("birthday", due);
		} else if (req.has("period") || req.has("cycle")) {
			String period = field(req, "period"), cycle = field(req, "cycle");
			if (!period.matches("\\d{1,2}") || !cycle.matches("\\d{2}") || Integer.parseInt(period) >= Integer.parseInt(cycle)) {
				throw new Refusal("经期或周期有误");
			}
			user.addProperty("period", period);
			user.addProperty("cycle", cycle);
		} else if (req.has("babyBirthday")) {
			set(req, "babyBirthday", millis(field(req, "babyBirthday"), 0));
		} else {
			set(req, "babySex", field(req, "babySex").matches("[12]") ? field(req, "babySex") : null);
		}
		return "";
	}

	/** Province, city and area ids of the app's userCity.json; the city's name becomes the user's cityName. */
	private Object city(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonObject p = find(c.getAsJsonArray("cities"), "id", field(req, "province"));
		JsonObject city = p == null ? null : find(p.getAsJsonArray("cities"), "id", field(req, "city"));
		if (city == null || find(city.getAsJsonArray("areas"), "id", field(req, "area")) == null) {
			throw new Refusal("城市不存在");
		}
		for (String f : new String[] { "province", "city", "area" }) {
			user.addProperty(f + "Id", field(req, f));
		}
		user.addProperty("cityName", field(city, "area_name"));
		return "";
	}

	/** The users and doctors this user follows, as the discovery commands keep follows (their isFollow). */
	private Object follows(JsonObject user) throws Refusal {
		JsonArray ret = new JsonArray();
		List<JsonObject> people = new ArrayList<>(s.users.values());
		for (JsonElement e : find.getAsJsonArray("people")) {
			people.add(e.getAsJsonObject());
		}
		for (JsonObject p : people) {
			String id = p.has("id") ? field(p, "id") : field(p, "userName");
			if (!id.equals(field(user, "id")) && followed(user, "pseeUserInfos", "seeuserId", id)) {
				ret.add(userRow(p, id));
			}
		}
		for (JsonElement e : find.getAsJsonArray("doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (followed(user, "pdoctorinfos", "doctorId", field(d, "id"))) {
				JsonObject row = new JsonObject();
				row.addProperty("isDoc", "true");
				row.addProperty("doctorId", field(d, "id"));
				row.addProperty("nickName", field(d, "name"));
				row.addProperty("img", field(d, "img"));
				ret.add(row);
			}
		}
		return ret;
	}

	/** The registered users following this user. */
	private Object fans(JsonObject user) throws Refusal {
		JsonArray ret = new JsonArray();
		for (JsonObject u : s.users.values()) {
			if (u != user && followed(u, "pseeUserInfos", "seeuserId", field(user, "id"))) {
				ret.add(userRow(u, field(u, "id")));
			}
		}
		return ret;
	}

	private boolean followed(JsonObject viewer, String pid, String field, String id) throws Refusal {
		JsonObject q = new JsonObject();
		q.addProperty("userId", field(viewer, "id"));
		q.addProperty(field, id);
		return "true".equals(field(s.gson.toJsonTree(s.call(pid, q)).getAsJsonObject(), "isFollow"));
	}

	/** The user's 痛快说 posts, real-name and anonymous, the latest first. */
	private Object dynamic(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		List<JsonObject> rows = new ArrayList<>();
		for (String pid : new String[] { "prealNameList", "pfranklyList" }) {
			for (JsonElement e : s.gson.toJsonTree(s.call(pid, query(user))).getAsJsonArray()) {
				if (field(user, "id").equals(field(e.getAsJsonObject(), "userId"))) {
					rows.add(e.getAsJsonObject());
				}
			}
		}
		rows.sort((x, y) -> Long.compare(Long.parseLong(field(y, "ctime")), Long.parseLong(field(x, "ctime"))));
		return rows;
	}

	/** The circle posts the user wrote, as the posts list (p1072) gives them. */
	private JsonArray myPosts(JsonObject user) throws Refusal {
		JsonArray ret = new JsonArray();
		for (JsonObject p : posts(user)) {
			if (field(user, "userName").equals(field(p, "createrName"))) {
				ret.add(p);
			}
		}
		return ret;
	}

	private List<JsonObject> posts(JsonObject user) throws Refusal {
		List<JsonObject> ret = new ArrayList<>();
		for (JsonElement circle : find.getAsJsonArray("circles")) {
			JsonObject q = query(user);
			q.addProperty("circleId", field(circle.getAsJsonObject(), "id"));
			for (JsonElement e : s.gson.toJsonTree(s.call("p1072", q)).getAsJsonObject().getAsJsonArray("items")) {
				JsonObject p = e.getAsJsonObject();
				p.addProperty("time", field(p, "createDateTime"));
				p.addProperty("createTime", field(p, "createDateTime"));
				p.addProperty("total", field(p, "cardCnt"));
				p.addProperty("count", field(p, "cardCnt"));
				p.addProperty("cardTitle", field(p, "cardDesc"));
				p.addProperty("carduserName", field(p, "nickName"));
				ret.add(p);
			}
		}
		return ret;
	}

	/** Activities the user created (mine) or is interested in, as the activity commands (p1107, p1108) give them. */
	private Object activities(JsonObject user, boolean mine) throws Refusal {
		JsonArray ret = new JsonArray();
		for (JsonElement e : s.gson.toJsonTree(s.call("p1107", new JsonObject())).getAsJsonArray()) {
			JsonObject q = e.getAsJsonObject().deepCopy();
			q.addProperty("userName", field(user, "userName"));
			JsonObject a = s.gson.toJsonTree(s.call("p1108", q)).getAsJsonObject();
			if (mine ? field(user, "userName").equals(field(e.getAsJsonObject(), "userName")) : "1".equals(field(a, "isGz"))) {
				JsonObject creator = s.users.get(field(e.getAsJsonObject(), "userName"));
				a.addProperty("createrName", creator == null ? field(e.getAsJsonObject(), "userName") : field(creator, "nickName"));
				ret.add(a);
			}
		}
		return ret;
	}

	private static JsonObject query(JsonObject user) {
		JsonObject q = new JsonObject();
		q.addProperty("userId", field(user, "id"));
		q.addProperty("userName", field(user, "userName"));
		q.addProperty("pageSize", "1000");
		q.addProperty("currentPage", "1");
		return q;
	}

	/** The user's homework with a picture or a voice, a list per week, the latest week first. */
	private Object album(JsonObject req) throws Refusal {
		List<JsonArray> weeks = new ArrayList<>();
		for (JsonElement e : homework(s.user(req), 1, 280)) {
			JsonObject w = e.getAsJsonObject();
			if (w.has("img") || w.has("sounds")) {
				int week = (Integer.parseInt(field(w, "days")) - 1) / 7;
				while (weeks.size() <= week) {
					weeks.add(new JsonArray());
				}
				JsonObject row = w.deepCopy();
				row.addProperty("classtaskId", field(w, "id"));
				JsonObject cls = find(classes, "id", field(w, "class_Id"));
				row.addProperty("name", cls == null ? "" : field(cls, "name"));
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
		JsonObject user = s.user(req);
		JsonArray stores = list(user, "stores");
		for (int i = stores.size() - 1; i >= 0; i--) {
			JsonObject st = stores.get(i).getAsJsonObject();
			if (field(req, "stype").equals(field(st, "stype"))) {
				JsonObject row = detail(field(st, "stype"), field(st, "relationId"), user);
				row.addProperty("relationId", field(st, "relationId"));
				row.addProperty("storeID", field(st, "id"));
				row.addProperty("createTime", field(st, "ctime"));
				ret.add(row);
			}
		}
		return page(ret, req);
	}

	/** A saved knowledge item (data/center.json), circle post (p1072) or seller (data/find.json). */
	private JsonObject detail(String stype, String id, JsonObject user) throws Refusal {
		JsonObject o = "2".equals(stype) ? find(c.getAsJsonArray("knowledge"), "id", id)
				: "3".equals(stype) ? find(s.gson.toJsonTree(posts(user)).getAsJsonArray(), "id", id)
				: find(find.getAsJsonArray("sellers"), "id", id);
		if (o == null) {
			throw new Refusal("内容不存在");
		}
		o = o.deepCopy();
		o.addProperty("relationId", id);
		if ("5".equals(stype) && !o.has("sellerName")) {
			o.addProperty("sellerName", field(o, "name"));
		}
		return o;
	}

	private Object knowledge(JsonObject req) throws Refusal {
		JsonObject k = detail("2", field(req, "knowledgeId"), null);
		JsonObject ret = new JsonObject();
		ret.add("resources", k.remove("resources"));
		ret.add("Knowledge", k);
		return ret;
	}

	/** The users who registered with this user's invitation ("inviter"). */
	private Object invited(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray ret = new JsonArray();
		for (JsonObject u : s.users.values()) {
			if (field(user, "userName").equals(field(u, "inviter"))) {
				JsonObject row = new JsonObject();
				row.addProperty("userName", field(u, "userName"));
				row.addProperty("isOpen", "1".equals(field(u, "codeState")) ? "1" : "0");
				row.addProperty("disLevel", "1");
				ret.add(row);
			}
		}
		return ret;
	}

	/** Other users whose user name or nickname holds the query. */
	private Object search(JsonObject req) throws Refusal {
		String q = decode(field(req, "queryUserName")).trim();
		JsonArray ret = new JsonArray();
		for (JsonObject u : s.users.values()) {
			if (!q.isEmpty() && !field(u, "userName").equals(field(req, "loginUserName"))
					&& (field(u, "userName").contains(q) || field(u, "nickName").contains(q))) {
				ret.add(userRow(u, field(u, "id")));
			}
		}
		if (ret.size() == 0) {
			throw new Refusal("没有找到该用户");
		}
		return ret;
	}

	private Object friend(JsonObject req, boolean add) throws Refusal {
		JsonObject me = byName(field(req, "zuserName")), other = byName(field(req, "fuserName"));
		if (me == other) {
			throw new Refusal("不能添加自己为好友");
		}
		for (JsonObject[] pair : new JsonObject[][] { { me, other }, { other, me } }) {
			JsonArray friends = list(pair[0], "friends");
			JsonElement name = new com.google.gson.JsonPrimitive(field(pair[1], "userName"));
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
		ret.add(userRow(user, field(user, "id")));
		for (JsonElement f : list(user, "friends")) {
			JsonObject friend = byName(f.getAsString());
			JsonObject row = userRow(friend, field(friend, "id"));
			row.addProperty("fuserName", f.getAsString());
			ret.add(row);
		}
		return ret;
	}

	/** Stars of each week up to the request's day (index 0 unused): one per day with homework handed in. */
	private Object stars(JsonObject req) throws Refusal {
		int weeks = (Math.max(1, number(field(req, "days"))) - 1) / 7 + 1;
		List<java.util.Set<String>> days = new ArrayList<>();
		for (int i = 0; i <= weeks; i++) {
			days.add(new java.util.HashSet<>());
		}
		for (JsonElement e : homework(s.user(req), 1, weeks * 7)) {
			days.get((number(field(e.getAsJsonObject(), "days")) - 1) / 7 + 1).add(field(e.getAsJsonObject(), "days"));
		}
		JsonArray ret = new JsonArray();
		for (java.util.Set<String> d : days) {
			ret.add(String.valueOf(d.size()));
		}
		return ret;
	}

	/** The user's homework of days from..to, as each lesson (p1037) lists it. */
	private JsonArray homework(JsonObject user, int from, int to) throws Refusal {
		JsonArray ret = new JsonArray();
		for (JsonElement cls : classes) {
			for (int day = Math.max(1, from); day <= Math.min(280, to); day++) {
				JsonObject q = new JsonObject();
				q.addProperty("userName", field(user, "userName"));
				q.addProperty("classId", field(cls.getAsJsonObject(), "id"));
				q.addProperty("days", String.valueOf(day));
				ret.addAll(s.gson.toJsonTree(s.call("p1037", q)).getAsJsonObject().getAsJsonArray("classinteraction"));
			}
		}
		return ret;
	}

	/** The pictures, voice and music of the week's last clip; with no clip yet, all the week's pictures. */
	private Object materials(JsonObject req) throws Refusal {
		JsonObject last = null;
		for (JsonElement e : list(s.user(req), "clips")) {
			last = field(e.getAsJsonObject(), "week").equals(field(req, "week")) ? e.getAsJsonObject() : last;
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
		int week = number(field(req, "week"));
		JsonArray ret = new JsonArray();
		for (JsonElement e : homework(s.user(req), week * 7 - 6, week * 7)) {
			JsonObject w = e.getAsJsonObject();
			if (w.has(kind)) {
				JsonObject row = new JsonObject();
				row.addProperty("id", field(w, "id"));
				row.addProperty("img", field(w, "img"));
				row.addProperty("sounds", field(w, "sounds"));
				row.addProperty("soundTime", w.has("soundTime") ? field(w, "soundTime") : "0");
				row.addProperty("name", "第" + field(w, "days") + "天");
				ret.add(row);
			}
		}
		return ret;
	}

	/** Makes the week's clip of the chosen pictures, voice or music; they are kept for the next edit (p1039). */
	private Object clip(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray img = req.has("img") && req.get("img").isJsonArray() ? req.getAsJsonArray("img") : new JsonArray();
		if (img.size() == 0) {
			throw new Refusal("请选择图片");
		}
		JsonObject clip = new JsonObject();
		for (String f : new String[] { "week", "type" }) {
			clip.addProperty(f, field(req, f));
		}
		for (String f : new String[] { "img", "sounds", "music" }) {
			clip.add(f, req.has(f) && req.get(f).isJsonArray() ? req.get(f) : new JsonArray());
			pick(f.equals("music") ? c.getAsJsonArray("music") : week(req, f), clip.getAsJsonArray(f));
		}
		// the week's clip joins the clip lists (p1019, p1210) as the one-key clip (p1040) does
		JsonObject made = s.gson.toJsonTree(s.call("p1040", req)).getAsJsonObject();
		clip.addProperty("clipUrl", field(made, "clipUrl"));
		JsonArray clips = list(user, "clips");
		clips.add(clip);
		user.add("clips", clips);
		JsonObject ret = new JsonObject();
		ret.addProperty("clipUrl", field(clip, "clipUrl"));
		return ret;
	}

	private JsonObject userRow(JsonObject u, String id) {
		JsonObject row = new JsonObject();
		for (String f : new String[] { "id", "userName", "nickName", "img", "sex", "hxUserName", "stage", "birthday",
				"babyBirthday", "cityName", "sign" }) {
			row.addProperty(f, field(u, f));
		}
		row.addProperty("id", id);
		row.addProperty("isDoc", "false");
		return row;
	}

	private JsonObject byName(String name) throws Refusal {
		JsonObject req = new JsonObject();
		req.addProperty("userName", name);
		return s.user(req);
	}


	private static JsonArray page(JsonArray all, JsonObject req) {
		int size = Math.max(1, number(field(req, "pageSize"))), from = (Math.max(1, number(field(req, "currentPage"))) - 1) * size;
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
			if (e.isJsonObject() && value.equals(field(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int number(String v) {
		return v.matches("\\d{1,6}") ? Integer.parseInt(v) : 0;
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
