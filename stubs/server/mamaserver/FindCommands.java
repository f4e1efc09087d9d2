package mamaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static mamaserver.MamaServer.decode;

import mamaserver.MamaServer.Refusal;

/**
 * Discovery and community commands (activity/moudle3). Doctors, hospitals, circles, sellers,
 * products and the content authors ("people") come from data/find.json, with a few seed 痛快说,
 * circle posts, activities and clips; what the app sends (痛快说, replies, likes, follows,
 * subscriptions, circle memberships, post replies, visits, activities and their sign-ups, clips
 * and their comments and praise) is kept here. Texts the app URL-decodes are stored URL-encoded.
 * Favourites (p1020/p1024) are HomeCommands', read here from the user's "stores".
 */
final class FindCommands {

	private final MamaServer s;
	private final JsonObject c;
	private final List<JsonObject> franklies = new ArrayList<>();
	private final List<JsonObject> replies = new ArrayList<>();
	private final List<JsonObject> posts = new ArrayList<>();
	private final List<JsonObject> postReplies = new ArrayList<>();
	private final List<JsonObject> visits = new ArrayList<>();
	private final List<JsonObject> activities = new ArrayList<>();
	private final List<JsonObject> clips = new ArrayList<>();
	/** Pairs "who|what": likes, doctor follows, user follows, subscriptions, praise. */
	private final Set<String> marks = new LinkedHashSet<>();
	/** Circle memberships by user name: circle id -> pinned. */
	private final Map<String, Map<String, Boolean>> members = new HashMap<>();

	private FindCommands(MamaServer s) {
		this.s = s;
		c = s.content("find");
		long now = System.currentTimeMillis();
		for (JsonElement e : c.getAsJsonArray("frankly")) {
			JsonObject f = seed(e, now);
			f.addProperty("info", enc(text(f, "info")));
			f.add("resourceinfos", new JsonArray());
			franklies.add(f);
		}
		for (JsonElement e : c.getAsJsonArray("posts")) {
			JsonObject p = seed(e, now);
			p.addProperty("cardDesc", enc(text(p, "cardDesc")));
			posts.add(p);
		}
		for (JsonElement e : c.getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			long start = now + a.get("days").getAsLong() * 86400000L;
			a.addProperty("startTime", String.valueOf(start));
			a.addProperty("endTime", String.valueOf(start + 7200000L));
			activities.add(a);
		}
		for (JsonElement e : c.getAsJsonArray("clips")) {
			clips.add(clip(seed(e, now), text(e.getAsJsonObject(), "week")));
		}
	}

	static void register(MamaServer s) {
		FindCommands f = new FindCommands(s);
		s.on("plocaldoctors", req -> f.page(f.list("doctors", d -> d.get("position").getAsString().equals(text(req, "position")))
				.stream().map(f::doctorRow).collect(Collectors.toList()), req));
		s.on("pdoctorinfos", f::doctorInfo);
		s.on("pfollowdoctors", req -> f.mark(f.userId(req) + "|doctor:" + text(req, "doctorId"), "已经关注过了"));
		s.on("plocalhospital", f::localHospitals);
		s.on("pallhospital", req -> f.page(f.list("hospitals", h -> empty(text(req, "province"))
				|| text(req, "province").equals(text(h, "province"))), req));
		s.on("phospitalinfos", f::hospitalInfo);
		s.on("pdoctorsbyseller", req -> f.list("doctors", d -> text(d, "sellerId").equals(text(req, "sellerId")))
				.stream().map(f::doctorRow).collect(Collectors.toList()));
		s.on("pdoctorpatient", f::visit);
		s.on("prealNameList", req -> f.franklyList(req, "1"));
		s.on("pfranklyList", req -> f.franklyList(req, "0"));
		s.on("paddLikes", req -> f.like(req));
		s.on("preplyList", f::replyList);
		s.on("paddReplyList", f::addReply);
		s.on("psubscribe", req -> f.mark(f.userId(req) + "|subscribe:" + text(req, "doctorId"), "已经订阅过了"));
		s.on("paddFrankly", f::addFrankly);
		s.on("pseeUserInfos", f::userInfo);
		s.on("puserfollowuser", req -> f.mark(f.userId(req) + "|user:" + text(req, "seeuserId"), "已经关注过了"));
		s.on("p1070", f::myCircles);
		s.on("p1071", f::circles);
		s.on("p1085", req -> f.membership(req, true, false));
		s.on("p1074", req -> f.membership(req, false, false));
		s.on("p1075", req -> f.membership(req, true, true));
		s.on("p1072", f::postList);
		s.on("p1073", f::postDetail);
		s.on("p1078", f::postReply);
		s.on("p1061S", f::topSellers);
		s.on("p1062S", f::sellers);
		s.on("p1063", req -> f.list("products", p -> text(p, "sellerId").equals(text(req, "sellerId"))).stream()
				.map(p -> f.stored(p, req, "6", text(p, "productId"))).collect(Collectors.toList()));
		s.on("p1106", f::createActivity);
		s.on("p1107", req -> f.activities.stream().map(a -> f.activity(a, null)).collect(Collectors.toList()));
		s.on("p1108", req -> f.activity(f.activityOf(req), text(req, "userName")));
		s.on("p1109", f::activitySign);
		s.on("p1116", req -> f.delete(f.activities, "activityId", text(req, "activityId"), req, "活动不存在"));
		s.on("p1080", req -> f.delete(f.posts, "id", text(req, "cId"), req, "帖子不存在"));
		s.on("p1118", req -> f.signers(f.activityOf(req)));
		s.on("p1111", req -> f.personInfo(f.person(text(req, "userName"))));
		s.on("p1102", f::sign);
		s.on("p1034", req -> f.c.get("cities"));
		s.on("p1032", req -> f.list("hospitals", h -> text(h, "city").equals(text(req, "city"))).stream()
				.map(h -> { JsonObject o = new JsonObject(); o.addProperty("id", text(h, "id"));
					o.addProperty("hospital_Name", text(h, "name")); return o; }).collect(Collectors.toList()));
		s.on("p1033", f::chooseHospital);
		s.on("p1019", req -> f.clips.stream().filter(k -> text(k, "userName").equals(text(req, "userName")))
				.collect(Collectors.toList()));
		s.on("p1040", f::makeClip);
		s.on("p1018", f::deleteClip);
		s.on("p1210", f::clipList);
		s.on("p1213", f::clipDetail);
		s.on("p1211", f::comment);
		s.on("p1212", req -> f.praise(req, true));
		s.on("p1214", req -> f.praise(req, false));
	}

	// ---- doctors, hospitals, visits

	private JsonObject doctorRow(JsonObject d) {
		JsonObject o = d.deepCopy();
		o.addProperty("sellerName", text(find("hospitals", "id", text(d, "sellerId")), "name"));
		return o;
	}

	private Object doctorInfo(JsonObject req) throws Refusal {
		JsonObject d = doctorRow(found(find("doctors", "id", text(req, "doctorId")), "医生不存在"));
		d.addProperty("isFollow", String.valueOf(marks.contains(viewerId(req) + "|doctor:" + text(d, "id"))));
		d.add("patients", patients(v -> text(d, "id").equals(text(v, "doctorId"))));
		d.add("frankly", franklyRows(franklies.stream().filter(f -> text(d, "id").equals(text(f, "doctorId"))), viewerId(req)));
		return d;
	}

	private Object localHospitals(JsonObject req) {
		List<JsonObject> hs = list("hospitals", h -> true);
		hs.sort(Comparator.comparingDouble(h -> distance(req, h)));
		return page(hs, req);
	}

	private Object hospitalInfo(JsonObject req) throws Refusal {
		JsonObject h = found(find("hospitals", "id", text(req, "sellerId")), "医院不存在").deepCopy();
		h.add("doctors", s.gson.toJsonTree(list("doctors", d -> text(d, "sellerId").equals(text(h, "id")))
				.stream().map(this::doctorRow).collect(Collectors.toList())));
		h.add("patients", patients(v -> text(h, "id").equals(text(v, "sellerId"))));
		return h;
	}

	private Object visit(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String patient = decode(text(req, "patient"));
		if (empty(patient) || empty(text(req, "visittime"))) {
			throw new Refusal("请填写就诊人和就诊时间");
		}
		found(find("hospitals", "id", text(req, "sellerId")), "医院不存在");
		JsonObject v = new JsonObject();
		v.addProperty("id", s.nextId());
		for (String f : new String[] { "sellerId", "doctorId", "visittime" }) {
			v.addProperty(f, text(req, f));
		}
		v.addProperty("patient", patient);
		v.addProperty("userName", text(user, "userName"));
		v.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
		visits.add(v);
		return text(v, "id");
	}

	private JsonArray patients(Predicate<JsonObject> which) {
		JsonArray ret = new JsonArray();
		for (JsonObject v : visits) {
			if (which.test(v)) {
				JsonObject p = v.deepCopy();
				JsonObject u = person(text(v, "userName"));
				for (String f : new String[] { "nickName", "img", "stage", "birthday" }) {
					p.addProperty(f, text(u, f));
				}
				p.addProperty("userId", personId(u));
				p.addProperty("doctorName", text(find("doctors", "id", text(v, "doctorId")), "name"));
				ret.add(p);
			}
		}
		return ret;
	}

	// ---- 痛快说

	private Object franklyList(JsonObject req, String sayType) {
		List<JsonObject> all = franklies.stream().filter(f -> sayType.equals(text(f, "sayType")))
				.filter(f -> text(f, "doctorId") != null || person(text(f, "userName")) != null)
				.sorted(Comparator.comparing((JsonObject f) -> Long.parseLong(text(f, "ctime"))).reversed())
				.collect(Collectors.toList());
		return franklyRows(((List<?>) page(all, req)).stream().map(o -> (JsonObject) o), viewerId(req));
	}

	private JsonArray franklyRows(java.util.stream.Stream<JsonObject> fs, String viewer) {
		JsonArray ret = new JsonArray();
		fs.forEach(f -> ret.add(franklyRow(f, viewer)));
		return ret;
	}

	private JsonObject franklyRow(JsonObject f, String viewer) {
		JsonObject o = new JsonObject();
		String id = text(f, "franklyId");
		for (String k : new String[] { "franklyId", "sayType", "sayStage", "info", "ctime", "doctorId" }) {
			o.addProperty(k, text(f, k));
		}
		o.addProperty("column", f.has("column") ? text(f, "column") : "0");
		JsonObject d = find("doctors", "id", text(f, "doctorId"));
		o.addProperty("isDoc", String.valueOf(d != null));
		if (d != null) {
			o.addProperty("doctorName", text(d, "name"));
			o.addProperty("sellerName", text(find("hospitals", "id", text(d, "sellerId")), "name"));
			o.addProperty("img", text(d, "img"));
			o.addProperty("stage", "1");
		} else {
			JsonObject p = person(text(f, "userName"));
			o.addProperty("userId", personId(p));
			o.addProperty("userNo", p.has("userNo") ? text(p, "userNo") : personId(p));
			o.addProperty("nickName", enc(text(p, "nickName")));
			for (String k : new String[] { "img", "stage", "birthday" }) {
				o.addProperty(k, text(p, k));
			}
		}
		// "false": this viewer already liked / subscribed (the app disables the button then)
		o.addProperty("isLike", String.valueOf(!marks.contains(viewer + "|like:" + id)));
		o.addProperty("take", String.valueOf(!marks.contains(viewer + "|subscribe:" + text(f, "doctorId"))));
		o.addProperty("browse", text(f, "browse") == null ? "0" : text(f, "browse"));
		List<JsonObject> rs = repliesOf(id);
		o.addProperty("sumReply", String.valueOf(rs.size()));
		o.addProperty("sumLikes", String.valueOf(marks.stream().filter(m -> m.endsWith("|like:" + id)).count()));
		JsonArray firsts = new JsonArray();
		rs.stream().limit(3).forEach(r -> firsts.add(replyRow(r)));
		o.add("findReplys", firsts);
		o.add("resourceinfos", f.get("resourceinfos"));
		return o;
	}

	private Object like(JsonObject req) throws Refusal {
		franklyOf(req);
		return mark(userId(req) + "|like:" + text(req, "franklyId"), "已经赞过了");
	}

	private Object replyList(JsonObject req) throws Refusal {
		JsonObject f = franklyOf(req);
		if ("1".equals(text(req, "currentPage"))) {
			f.addProperty("browse", String.valueOf(Integer.parseInt(text(f, "browse") == null ? "0" : text(f, "browse")) + 1));
		}
		List<?> rows = (List<?>) page(repliesOf(text(f, "franklyId")), req);
		return rows.stream().map(r -> replyRow((JsonObject) r)).collect(Collectors.toList());
	}

	private Object addReply(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonObject f = franklyOf(req);
		if (empty(decode(text(req, "info")))) {
			throw new Refusal("回复内容不能为空");
		}
		JsonObject r = new JsonObject();
		r.addProperty("myReplyId", s.nextId());
		r.addProperty("franklyId", text(f, "franklyId"));
		r.addProperty("userName", text(user, "userName"));
		r.addProperty("info", text(req, "info"));
		r.addProperty("toReplyId", text(req, "myReplyId"));
		r.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
		replies.add(r);
		return replyRow(r);
	}

	private JsonObject replyRow(JsonObject r) {
		JsonObject o = new JsonObject();
		JsonObject p = person(text(r, "userName"));
		o.addProperty("myReplyId", text(r, "myReplyId"));
		o.addProperty("mynickName", enc(text(p, "nickName")));
		JsonObject to = replies.stream().filter(x -> text(x, "myReplyId").equals(text(r, "toReplyId"))).findFirst().orElse(null);
		o.addProperty("othernickName", to == null ? "" : enc(text(person(text(to, "userName")), "nickName")));
		o.addProperty("birthday", text(p, "birthday"));
		o.addProperty("ctime", text(r, "ctime"));
		o.addProperty("info", text(r, "info"));
		return o;
	}

	/** paddFrankly (multipart): info arrives URL-encoded, photos as file1..file4. */
	private Object addFrankly(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		if (empty(decode(text(req, "info")))) {
			throw new Refusal("内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("franklyId", s.nextId());
		f.addProperty("userName", text(user, "userName"));
		f.addProperty("sayType", "0".equals(text(req, "sayType")) ? "0" : "1");
		f.addProperty("sayStage", text(req, "sayStage"));
		f.addProperty("info", text(req, "info"));
		f.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
		JsonArray res = new JsonArray();
		for (int i = 1; i <= 4; i++) {
			if (req.has("file" + i) && req.get("file" + i).isJsonArray()) {
				JsonObject r = new JsonObject();
				r.addProperty("path", req.getAsJsonArray("file" + i).get(0).getAsString());
				res.add(r);
			}
		}
		f.add("resourceinfos", res);
		franklies.add(f);
		return text(f, "franklyId");
	}

	private Object userInfo(JsonObject req) throws Refusal {
		JsonObject p = found(personById(text(req, "seeuserId")), "用户不存在");
		JsonObject o = new JsonObject();
		for (String k : new String[] { "img", "stage", "birthday" }) {
			o.addProperty(k, text(p, k));
		}
		o.addProperty("nickName", enc(text(p, "nickName")));
		o.addProperty("isFollow", String.valueOf(marks.contains(viewerId(req) + "|user:" + text(req, "seeuserId"))));
		String name = text(p, "userName");
		o.add("frankly", franklyRows(franklies.stream().filter(f -> name.equals(text(f, "userName")) && "1".equals(text(f, "sayType"))),
				viewerId(req)));
		JsonArray rs = new JsonArray();
		for (JsonObject r : replies) {
			if (name.equals(text(r, "userName"))) {
				JsonObject o2 = new JsonObject();
				o2.addProperty("replyInfo", text(r, "info"));
				o2.addProperty("franklyInfo", text(franklyById(text(r, "franklyId")), "info"));
				o2.addProperty("nickName", enc(text(p, "nickName")));
				o2.addProperty("userName", name);
				o2.addProperty("ctime", text(r, "ctime"));
				o2.addProperty("birthday", text(p, "birthday"));
				rs.add(o2);
			}
		}
		o.add("reply", rs);
		return o;
	}

	// ---- circles and their posts

	private Map<String, Boolean> joined(JsonObject req) {
		return members.computeIfAbsent(String.valueOf(text(req, "userName")), k -> new LinkedHashMap<>());
	}

	private JsonObject circleRow(JsonObject circle, JsonObject req) {
		JsonObject o = circle.deepCopy();
		String id = text(circle, "id");
		if (joined(req).containsKey(id)) {
			o.addProperty("mycircleId", id);
		}
		o.addProperty("cardNmus", String.valueOf(posts.stream().filter(p -> id.equals(text(p, "circleId"))).count()));
		o.addProperty("manNums", String.valueOf(members.values().stream().filter(m -> m.containsKey(id)).count()));
		return o;
	}

	private Object myCircles(JsonObject req) throws Refusal {
		s.user(req);
		JsonArray top = new JsonArray();
		JsonArray other = new JsonArray();
		joined(req).forEach((id, pinned) -> (pinned ? top : other).add(circleRow(find("circles", "id", id), req)));
		JsonObject ret = new JsonObject();
		ret.add("top", top);
		ret.add("other", other);
		return ret;
	}

	private Object circles(JsonObject req) {
		String type = String.valueOf(text(req, "circleType"));
		JsonArray ret = new JsonArray();
		List<JsonObject> cs = list("circles", k -> type.equals(text(k, "type")));
		if (type.equals("0")) {
			// same city: a first entry holding the joined city circles (top) and the cities (hotcity)
			JsonObject head = new JsonObject();
			JsonArray top = new JsonArray();
			JsonArray hot = new JsonArray();
			for (JsonObject k : cs) {
				if (joined(req).containsKey(text(k, "id"))) {
					top.add(circleRow(k, req));
				}
				JsonObject city = new JsonObject();
				city.addProperty("area_Name", text(k, "area_Name"));
				hot.add(city);
			}
			head.add("top", top);
			head.add("hotcity", hot);
			ret.add(head);
			cs.sort(Comparator.comparing(k -> text(k, "initial")));
		}
		cs.forEach(k -> ret.add(circleRow(k, req)));
		return ret;
	}

	private Object membership(JsonObject req, boolean in, boolean pin) throws Refusal {
		s.user(req);
		String id = text(found(find("circles", "id", text(req, "circleId")), "圈子不存在"), "id");
		Map<String, Boolean> mine = joined(req);
		if (!in) {
			if (mine.remove(id) == null) {
				throw new Refusal("未加入该圈子");
			}
		} else if (pin) {
			if (!mine.containsKey(id)) {
				throw new Refusal("未加入该圈子");
			}
			mine.replaceAll((k, v) -> k.equals(id));
		} else if (mine.putIfAbsent(id, false) != null) {
			throw new Refusal("已加入该圈子");
		}
		return id;
	}

	/** p1072: a circle's posts; newType "" all (newest first), "1" hot (most replies), "2" nearby (authors in the user's city). */
	private Object postList(JsonObject req) {
		String type = String.valueOf(text(req, "newType"));
		JsonObject me = person(text(req, "userName"));
		String city = me == null ? null : text(me, me.has("cityName") ? "cityName" : "city");
		List<JsonObject> ps = posts.stream().filter(p -> String.valueOf(text(p, "circleId")).equals(text(req, "circleId")))
				.filter(p -> !type.equals("2") || (city != null && city.equals(text(person(text(p, "userName")), "cityName"))))
				.map(p -> postRow(p, req)).collect(Collectors.toList());
		ps.sort(type.equals("1") ? Comparator.comparing((JsonObject p) -> Integer.parseInt(text(p, "cardCnt"))).reversed()
				: Comparator.comparing((JsonObject p) -> Long.parseLong(text(p, "createDateTime"))).reversed());
		JsonObject ret = new JsonObject();
		ret.add("items", s.gson.toJsonTree(page(ps, req)));
		return ret;
	}

	private JsonObject postRow(JsonObject p, JsonObject req) {
		JsonObject o = author(text(p, "userName"));
		o.addProperty("id", text(p, "id"));
		o.addProperty("cardDesc", text(p, "cardDesc"));
		o.addProperty("createDateTime", text(p, "ctime"));
		o.addProperty("cardCnt", String.valueOf(postReplies.stream().filter(r -> text(p, "id").equals(text(r, "cId"))).count()));
		o.add("attachments", new JsonArray());
		o.addProperty("storeID", storeId(req, "3", text(p, "id")));
		return o;
	}

	private JsonObject author(String userName) {
		JsonObject u = person(userName);
		JsonObject o = new JsonObject();
		o.addProperty("createrName", userName);
		o.addProperty("nickName", enc(text(u, "nickName")));
		o.addProperty("img", text(u, "img"));
		o.addProperty("sex", text(u, "sex") == null ? "1" : text(u, "sex"));
		return o;
	}

	private Object postDetail(JsonObject req) throws Refusal {
		JsonObject p = found(posts.stream().filter(x -> text(x, "id").equals(text(req, "cId"))).findFirst().orElse(null), "帖子不存在");
		List<JsonObject> rs = new ArrayList<>();
		for (JsonObject r : postReplies) {
			if (text(p, "id").equals(text(r, "cId"))) {
				JsonObject o = author(text(r, "userName"));
				o.addProperty("cfid", text(r, "cfid"));
				o.addProperty("cfdesc", text(r, "cfDesc"));
				o.addProperty("createDateTime", text(r, "ctime"));
				JsonObject to = postReplies.stream().filter(x -> text(x, "cfid").equals(text(r, "ffid"))).findFirst().orElse(null);
				if (to != null) {
					o.addProperty("fNickName", enc(text(person(text(to, "userName")), "nickName")));
				}
				rs.add(o);
			}
		}
		JsonObject items = new JsonObject();
		items.add("items", s.gson.toJsonTree(page(rs, req)));
		JsonObject ret = new JsonObject();
		ret.add("post", postRow(p, req));
		ret.add("replies", items);
		return ret;
	}

	/** p1078 (multipart): a reply to a circle post (cId), or to one of its replies (ffid). */
	private Object postReply(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String text = text(req, "cfDesc");
		if (empty(text)) {
			throw new Refusal("回复内容不能为空");
		}
		found(posts.stream().filter(x -> text(x, "id").equals(text(req, "cId"))).findFirst().orElse(null), "帖子不存在");
		JsonObject r = new JsonObject();
		r.addProperty("cfid", s.nextId());
		r.addProperty("cId", text(req, "cId"));
		r.addProperty("ffid", empty(text(req, "ffid")) ? null : text(req, "ffid"));
		r.addProperty("cfDesc", enc(text));
		r.addProperty("userName", text(user, "userName"));
		r.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
		postReplies.add(r);
		return r;
	}

	// ---- local services

	private JsonObject sellerRow(JsonObject seller, JsonObject req) {
		JsonObject o = stored(seller, req, "5", text(seller, "id"));
		double d = distance(req, seller);
		o.addProperty("distance", d == Double.MAX_VALUE ? "0" : String.format("%.2f", d));
		return o;
	}

	private Object topSellers(JsonObject req) {
		List<JsonObject> ss = list("sellers", x -> true);
		ss.sort(Comparator.comparing((JsonObject x) -> Integer.parseInt(text(x, "concern"))).reversed());
		JsonObject ret = new JsonObject();
		JsonArray left = new JsonArray();
		left.add(sellerRow(ss.get(0), req));
		ret.add("topLeft", left);
		ret.add("topRight", sellerRow(ss.get(1), req));
		return ret;
	}

	/** p1062S: category (null all), distance in km ("0" or null: whole city), sort "1" concern, "2" distance. */
	private Object sellers(JsonObject req) {
		String category = text(req, "category");
		int km = (int) num(text(req, "distance"), 0);
		List<JsonObject> ss = list("sellers", x -> (empty(category) || category.equals(text(x, "category")))
				&& (km == 0 || distance(req, x) <= km)).stream().map(x -> sellerRow(x, req)).collect(Collectors.toList());
		String sort = String.valueOf(text(req, "sort"));
		if (sort.equals("1")) {
			ss.sort(Comparator.comparing((JsonObject x) -> Integer.parseInt(text(x, "concern"))).reversed());
		} else if (sort.equals("2")) {
			ss.sort(Comparator.comparingDouble(x -> Double.parseDouble(text(x, "distance"))));
		}
		int size = (int) num(text(req, "pageSize"), 10);
		JsonObject ret = new JsonObject();
		ret.addProperty("startPage", text(req, "currentPage"));
		ret.addProperty("endPage", String.valueOf(Math.max(1, (ss.size() + size - 1) / size)));
		ret.add("items", s.gson.toJsonTree(page(ss, req)));
		return ret;
	}

	// ---- activities

	private JsonObject activityOf(JsonObject req) throws Refusal {
		return found(activities.stream().filter(a -> text(a, "activityId").equals(text(req, "activityId"))).findFirst().orElse(null),
				"活动不存在");
	}

	private JsonObject activity(JsonObject a, String userName) {
		JsonObject o = a.deepCopy();
		o.remove("signers");
		o.remove("fans");
		List<JsonObject> signers = signers(a);
		o.addProperty("sum", String.valueOf(signers.size()));
		o.addProperty("women", String.valueOf(signers.stream().filter(p -> !"2".equals(text(p, "sex"))).count()));
		o.addProperty("men", String.valueOf(signers.stream().filter(p -> "2".equals(text(p, "sex"))).count()));
		o.addProperty("isBm", has(a, "signers", userName) ? "1" : "0");
		o.addProperty("isGz", has(a, "fans", userName) ? "1" : "0");
		o.addProperty("groupId", "group-" + text(a, "activityId"));
		return o;
	}

	/** p1109: xqStatus / bmStatus "1" follow / sign up, "0" undo. */
	private Object activitySign(JsonObject req) throws Refusal {
		String name = text(s.user(req), "userName");
		JsonObject a = activityOf(req);
		set(a, "fans", name, "1".equals(text(req, "xqStatus")));
		set(a, "signers", name, "1".equals(text(req, "bmStatus")));
		return text(a, "activityId");
	}

	private List<JsonObject> signers(JsonObject a) {
		List<JsonObject> ret = new ArrayList<>();
		if (a.has("signers")) {
			for (JsonElement e : a.getAsJsonArray("signers")) {
				JsonObject p = person(e.getAsString());
				JsonObject o = new JsonObject();
				o.addProperty("userName", e.getAsString());
				o.addProperty("nickName", text(p, "nickName"));
				o.addProperty("img", text(p, "img"));
				o.addProperty("sex", text(p, "sex"));
				ret.add(o);
			}
		}
		return ret;
	}

	/** p1106 (multipart): activityName URL-encoded, times "yyyy-MM-dd HH:mm", the poster as "file". */
	private Object createActivity(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String name = decode(text(req, "activityName"));
		if (empty(name) || empty(text(req, "details")) || empty(text(req, "address"))) {
			throw new Refusal("请填写活动名称、地点和详情");
		}
		JsonObject a = new JsonObject();
		a.addProperty("activityId", s.nextId());
		a.addProperty("activityName", name);
		for (String f : new String[] { "activityType", "address", "details" }) {
			a.addProperty(f, text(req, f));
		}
		a.addProperty("userName", text(user, "userName"));
		a.addProperty("startTime", millis(text(req, "startTime")));
		a.addProperty("endTime", millis(text(req, "endTime")));
		if (req.has("file") && req.get("file").isJsonArray()) {
			a.addProperty("img", req.getAsJsonArray("file").get(0).getAsString());
		}
		activities.add(a);
		return text(a, "activityId");
	}

	/** p1116 / p1080 (only the client id sent): deletes an activity or post of the client's user. */
	private Object delete(List<JsonObject> list, String field, String id, JsonObject req, String missing) throws Refusal {
		String name = text(s.client(req), "userName");
		JsonObject item = found(list.stream().filter(o -> text(o, field).equals(id)).findFirst().orElse(null), missing);
		if (!name.equals(text(item, "userName"))) {
			throw new Refusal("只能删除自己发布的内容");
		}
		list.remove(item);
		return id;
	}

	// ---- people, signature, city hospital

	private Object personInfo(JsonObject p) throws Refusal {
		found(p, "暂无此人信息");
		JsonObject o = new JsonObject();
		for (String k : new String[] { "userName", "nickName", "img", "sex", "cityName", "areaName", "hxUserName" }) {
			o.addProperty(k, text(p, k));
		}
		if (o.get("cityName").isJsonNull()) {
			o.addProperty("cityName", text(p, "city"));
		}
		o.addProperty("sign", enc(text(p, "sign")));
		o.addProperty("helpInfo", enc(text(p, "helpInfo")));
		o.addProperty("updatedatetime", text(p, "updatedatetime") == null ? String.valueOf(System.currentTimeMillis())
				: text(p, "updatedatetime"));
		return o;
	}

	/** p1102: the user's signature (sign) or help request (helpInfo), sent URL-encoded. */
	private Object sign(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		for (String f : new String[] { "sign", "helpInfo" }) {
			if (req.has(f)) {
				user.addProperty(f, decode(text(req, f)));
			}
		}
		user.addProperty("updatedatetime", String.valueOf(System.currentTimeMillis()));
		return text(user, "userName");
	}

	private Object chooseHospital(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonObject h = found(find("hospitals", "id", text(req, "hospId")), "医院不存在");
		user.addProperty("hospital", text(h, "name"));
		user.addProperty("hospId", text(h, "id"));
		return text(h, "id");
	}

	// ---- clips

	private JsonObject clip(JsonObject k, String week) {
		k.addProperty("week", week);
		k.addProperty("clipPrefix", "clip" + week);
		k.addProperty("clipUrl", s.base() + "html/find/clip.html?week=" + week);
		k.addProperty("img", "picture/find/find.png");
		k.addProperty("image", "picture/find/find.png");
		k.addProperty("createdateTime", text(k, "ctime"));
		k.addProperty("type", "1");
		k.add("comments", new JsonArray());
		return k;
	}

	/** p1040: one-key generation of the user's clip of a week (replacing an earlier one). */
	private Object makeClip(JsonObject req) throws Refusal {
		String name = text(s.user(req), "userName");
		String week = text(req, "week");
		if (num(week, 0) < 1 || num(week, 0) > 40) {
			throw new Refusal("孕周不正确");
		}
		clips.removeIf(k -> name.equals(text(k, "userName")) && week.equals(text(k, "week")));
		JsonObject k = new JsonObject();
		k.addProperty("id", s.nextId());
		k.addProperty("userName", name);
		k.addProperty("content", "孕" + week + "周胎教剪辑");
		k.addProperty("ctime", String.valueOf(System.currentTimeMillis()));
		clips.add(clip(k, week));
		return k;
	}

	private Object deleteClip(JsonObject req) throws Refusal {
		String name = text(s.user(req), "userName");
		if (!clips.removeIf(k -> name.equals(text(k, "userName")) && String.valueOf(text(req, "week")).equals(text(k, "week")))) {
			throw new Refusal("剪辑不存在");
		}
		return text(req, "week");
	}

	/** p1210: difference 0 hottest (most praise), 1 newest; seeUserName (isPersonal) limits to one user's clips. */
	private Object clipList(JsonObject req) {
		String who = text(req, "seeUserName");
		List<JsonObject> ks = clips.stream().filter(k -> empty(who) || who.equals(text(k, "userName")))
				.map(k -> clipRow(k, text(req, "userName"))).collect(Collectors.toList());
		ks.sort("1".equals(text(req, "difference"))
				? Comparator.comparing((JsonObject k) -> Long.parseLong(text(k, "createdateTime"))).reversed()
				: Comparator.comparing((JsonObject k) -> Integer.parseInt(text(k, "ptotal"))).reversed());
		JsonObject ret = new JsonObject();
		ret.add("items", s.gson.toJsonTree(page(ks, req)));
		return ret;
	}

	private JsonObject clipRow(JsonObject k, String viewer) {
		JsonObject o = k.deepCopy();
		JsonObject p = person(text(k, "userName"));
		o.remove("comments");
		o.addProperty("nickName", enc(text(p, "nickName")));
		o.addProperty("image", text(p, "img"));
		o.addProperty("sex", text(p, "sex"));
		o.addProperty("cityName", text(p, "cityName"));
		o.addProperty("ptotal", String.valueOf(praises("1", text(k, "id"))));
		o.addProperty("ctotal", String.valueOf(k.getAsJsonArray("comments").size()));
		o.addProperty("isPraise", marks.contains(viewer + "|praise1:" + text(k, "id")) ? "1" : "0");
		return o;
	}

	private Object clipDetail(JsonObject req) throws Refusal {
		JsonObject k = clipOf(text(req, "clipurlId"));
		JsonObject o = clipRow(k, text(req, "userName"));
		JsonArray cs = new JsonArray();
		for (JsonElement e : k.getAsJsonArray("comments")) {
			JsonObject cm = e.getAsJsonObject().deepCopy();
			JsonObject p = person(text(cm, "userName"));
			cm.addProperty("nickName", enc(text(p, "nickName")));
			cm.addProperty("image", text(p, "img"));
			cm.addProperty("sex", text(p, "sex"));
			cm.addProperty("cityName", text(p, "cityName"));
			cm.addProperty("userId", personId(p));
			cm.addProperty("ptotal", String.valueOf(praises("2", text(cm, "id"))));
			cm.addProperty("isPraise", marks.contains(text(req, "userName") + "|praise2:" + text(cm, "id")) ? "1" : "0");
			cs.add(cm);
		}
		o.add("comments", cs);
		return o;
	}

	private Object comment(JsonObject req) throws Refusal {
		String name = text(s.user(req), "userName");
		JsonObject k = clipOf(text(req, "clipurlId"));
		if (empty(decode(text(req, "words")))) {
			throw new Refusal("评论内容不能为空");
		}
		JsonObject cm = new JsonObject();
		cm.addProperty("id", s.nextId());
		cm.addProperty("clipurlId", text(k, "id"));
		cm.addProperty("userName", name);
		cm.addProperty("words", text(req, "words"));
		cm.addProperty("createdateTime", String.valueOf(System.currentTimeMillis()));
		k.getAsJsonArray("comments").add(cm);
		return text(cm, "id");
	}

	/** p1212 / p1214: praise or unpraise a clip (stype 1) or a comment (stype 2); ret is the new praise count. */
	private Object praise(JsonObject req, boolean on) throws Refusal {
		String name = text(s.user(req), "userName");
		String key = name + "|praise" + text(req, "stype") + ":" + text(req, "relationId");
		if (on ? !marks.add(key) : !marks.remove(key)) {
			throw new Refusal(on ? "已经赞过了" : "还没有赞过");
		}
		return String.valueOf(praises(text(req, "stype"), text(req, "relationId")));
	}

	private long praises(String stype, String id) {
		return marks.stream().filter(m -> m.endsWith("|praise" + stype + ":" + id)).count();
	}

	private JsonObject clipOf(String id) throws Refusal {
		return found(clips.stream().filter(k -> text(k, "id").equals(id)).findFirst().orElse(null), "剪辑不存在");
	}

	// ---- helpers

	private static JsonObject seed(JsonElement e, long now) {
		JsonObject o = e.getAsJsonObject().deepCopy();
		o.addProperty("ctime", String.valueOf(now - o.get("age").getAsLong() * 3600000L));
		return o;
	}

	/** A registered user, or a content author of data/find.json (birthday given in days from today). */
	private JsonObject person(String userName) {
		if (userName == null) {
			return null;
		}
		if (s.users.containsKey(userName)) {
			return s.users.get(userName);
		}
		JsonObject p = find("people", "userName", userName);
		if (p != null && text(p, "birthday").matches("[+-]\\d+")) {
			p = p.deepCopy();
			p.addProperty("birthday", String.valueOf(System.currentTimeMillis() + Long.parseLong(text(p, "birthday").replace("+", "")) * 86400000L));
		}
		return p;
	}

	private static String personId(JsonObject p) {
		return p == null ? null : p.has("id") ? text(p, "id") : text(p, "userName");
	}

	private JsonObject personById(String id) {
		for (JsonObject u : s.users.values()) {
			if (String.valueOf(id).equals(text(u, "id"))) {
				return u;
			}
		}
		return person(id);
	}

	private String userId(JsonObject req) throws Refusal {
		return personId(s.user(req));
	}

	private String viewerId(JsonObject req) {
		try {
			return userId(req);
		} catch (Refusal e) {
			return null;
		}
	}

	private JsonObject franklyById(String id) {
		return franklies.stream().filter(f -> text(f, "franklyId").equals(id)).findFirst().orElse(null);
	}

	private JsonObject franklyOf(JsonObject req) throws Refusal {
		return found(franklyById(text(req, "franklyId")), "该痛快说不存在");
	}

	private List<JsonObject> repliesOf(String franklyId) {
		return replies.stream().filter(r -> franklyId.equals(text(r, "franklyId"))).collect(Collectors.toList());
	}

	private Object mark(String key, String twice) throws Refusal {
		if (!marks.add(key)) {
			throw new Refusal(twice);
		}
		return key.substring(key.indexOf(':') + 1);
	}

	private static boolean has(JsonObject o, String list, String name) {
		return name != null && o.has(list) && o.getAsJsonArray(list).contains(new com.google.gson.JsonPrimitive(name));
	}

	private static void set(JsonObject o, String list, String name, boolean in) {
		if (!o.has(list)) {
			o.add(list, new JsonArray());
		}
		JsonArray a = o.getAsJsonArray(list);
		a.remove(new com.google.gson.JsonPrimitive(name));
		if (in) {
			a.add(name);
		}
	}

	/** A copy of the item with the user's favourite id of this stype and relation as storeID (none when not collected). */
	private JsonObject stored(JsonObject item, JsonObject req, String stype, String relationId) {
		JsonObject o = item.deepCopy();
		String id = storeId(req, stype, relationId);
		if (!id.equals("0")) {
			o.addProperty("storeID", id);
		}
		return o;
	}

	private String storeId(JsonObject req, String stype, String relationId) {
		JsonObject user = s.users.get(String.valueOf(text(req, "userName")));
		if (user != null && user.has("stores")) {
			for (JsonElement e : user.getAsJsonArray("stores")) {
				JsonObject st = e.getAsJsonObject();
				if (stype.equals(text(st, "stype")) && relationId.equals(text(st, "relationId"))) {
					return text(st, "id");
				}
			}
		}
		return "0";
	}

	private List<JsonObject> list(String name, Predicate<JsonObject> which) {
		List<JsonObject> ret = new ArrayList<>();
		for (JsonElement e : c.getAsJsonArray(name)) {
			if (which.test(e.getAsJsonObject())) {
				ret.add(e.getAsJsonObject());
			}
		}
		return ret;
	}

	private JsonObject find(String name, String field, String value) {
		List<JsonObject> l = list(name, o -> value != null && value.equals(text(o, field)));
		return l.isEmpty() ? null : l.get(0);
	}

	/** One page (currentPage from 1, pageSize) of a list. */
	private static Object page(List<?> all, JsonObject req) {
		int size = (int) Math.max(1, num(text(req, "pageSize"), 10));
		int from = (int) Math.max(0, (num(text(req, "currentPage"), 1) - 1) * size);
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** Kilometres between the request's position and the item's, or MAX_VALUE when either is unknown. */
	private static double distance(JsonObject req, JsonObject item) {
		double la1 = num(text(req, "latitude"), Double.NaN), lo1 = num(text(req, "longitude"), Double.NaN);
		double la2 = num(text(item, "latitude"), Double.NaN), lo2 = num(text(item, "longitude"), Double.NaN);
		if (Double.isNaN(la1 + lo1 + la2 + lo2)) {
			return Double.MAX_VALUE;
		}
		double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
		double a = Math.pow(Math.sin(dLa / 2), 2)
				+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLo / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double num(String v, double def) {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String millis(String dateTime) throws Refusal {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime());
		} catch (ParseException | NullPointerException e) {
			throw new Refusal("时间格式不正确");
		}
	}

	private static <T> T found(T o, String error) throws Refusal {
		if (o == null) {
			throw new Refusal(error);
		}
		return o;
	}


	private static String text(JsonObject o, String name) {
		return o == null ? null : MamaServer.text(o, name);
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static String enc(String v) {
		try {
			return v == null ? null : URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
