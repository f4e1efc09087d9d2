package mamaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import mamaserver.MamaServer.Refusal;

/**
 * Delivery and mama-college commands (activity/moudle2). Lessons, banners, articles, trainings, labour
 * stages and their music come from data/delivery.json (the fetal-education classes from data/home.json);
 * per user it keeps the contractions of the labour companion (p2001), the delivery feedback, the formal
 * uses taken, whether the knowledge list was read; orders are kept until confirmed. Activation codes are
 * licence keys: none is held here, so p1404S refuses every code.
 */
final class DeliveryCommands {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final MamaServer s;
	private final JsonObject c;
	private final Map<JsonObject, JsonObject> states = new IdentityHashMap<>();
	private final Map<String, JsonObject> orders = new HashMap<>();

	private DeliveryCommands(MamaServer s) {
		this.s = s;
		c = s.content("delivery");
	}

	static void register(MamaServer s) {
		DeliveryCommands d = new DeliveryCommands(s);
		s.on("pindex", d::index);
		s.on("pchildbirthState", d::usesLeft);
		s.on("psetChildbirthState", d::useFormal);
		s.on("pmumsindex", req -> d.page("college", d.hot(), d.fetalEdu()));
		s.on("pprepareindex", req -> d.page("prepare", d.lessons("prepare"), null));
		s.on("pparentingindex", req -> d.page("parenting", d.lessons("parenting"), null));
		s.on("pchildbirthindex", req -> d.page(null, d.lessons("delivery"), null));
		s.on("pcomprehensiveknows", req -> d.page(null, d.lessons(category(MamaServer.text(req, "category"))), null));
		s.on("lessonList", req -> d.lessons("delivery"));
		s.on("lessonInfo", d::lesson);
		s.on("pknowledgeList", d::knowledge);
		s.on("psuperbreathing", req -> d.c.get("superbreathing"));
		s.on("prelax", req -> d.c.get("relax"));
		s.on("pparturition", req -> {
			JsonObject ret = new JsonObject();
			ret.add("superbreathing", d.c.get("superbreathing"));
			ret.add("relax", d.c.get("relax"));
			return ret;
		});
		s.on("ppregnancy", d::fetalEducation);
		s.on("p2000", d::stage);
		s.on("p2001", d::contraction);
		s.on("p2004", d::result);
		s.on("p2005", d::feedback);
		// test again: the contractions and the feedback are cleared
		s.on("p2014", req -> {
			JsonObject st = d.state(s.user(req));
			st.add("contractions", new JsonArray());
			st.remove("type");
			st.remove("painRatio");
			return "";
		});
		s.on("p1404S", req -> {
			s.user(req);
			throw new Refusal("激活码无效");
		});
		s.on("ppayment", d::payment);
		s.on("pconfirmOrder", d::confirm);
	}

	/** The knowledge-base tabs: "1" 育儿, "2" 备孕, "3" 孕期. */
	private static String category(String code) {
		return "2".equals(code) ? "prepare" : "3".equals(code) ? "pregnancy" : "parenting";
	}

	private JsonObject state(JsonObject user) {
		return states.computeIfAbsent(user, u -> {
			JsonObject st = new JsonObject();
			st.add("contractions", new JsonArray());
			st.addProperty("formalUsed", 0);
			return st;
		});
	}

	private JsonObject index(JsonObject req) {
		JsonObject ret = new JsonObject();
		ret.addProperty("system", MamaServer.text(c, "system"));
		boolean unread = false;
		for (JsonElement a : c.getAsJsonArray("knowledge")) {
			unread |= "true".equals(MamaServer.text(a.getAsJsonObject(), "isNew"));
		}
		try {
			unread &= !state(s.user(req)).has("knowledgeRead");
		} catch (Refusal notLoggedIn) {
			// a visitor has read nothing
		}
		ret.addProperty("isRed", String.valueOf(unread));
		JsonArray products = new JsonArray();
		JsonObject product = new JsonObject();
		product.addProperty("price", MamaServer.text(c, "price"));
		products.add(product);
		ret.add("products", products);
		ret.add("wechatUrl", banners("delivery"));
		return ret;
	}

	/** Formal uses left ("0" = none, also for a visitor). */
	private Object usesLeft(JsonObject req) {
		try {
			JsonObject st = state(s.user(req));
			return String.valueOf(Math.max(0, c.get("formalUses").getAsInt() - st.get("formalUsed").getAsInt()));
		} catch (Refusal notLoggedIn) {
			return "0";
		}
	}

	private Object useFormal(JsonObject req) throws Refusal {
		JsonObject st = state(s.user(req));
		st.addProperty("formalUsed", st.get("formalUsed").getAsInt() + 1);
		return usesLeft(req);
	}

	private JsonArray banners(String page) {
		JsonArray list = c.getAsJsonObject("banners").getAsJsonArray(page).deepCopy();
		for (JsonElement b : list) {
			JsonObject o = b.getAsJsonObject();
			if (!MamaServer.text(o, "url").isEmpty()) {
				o.addProperty("url", s.base() + MamaServer.text(o, "url"));
			}
		}
		return list;
	}

	private JsonObject page(String banners, JsonArray lessons, JsonArray fetalEdu) {
		JsonObject ret = new JsonObject();
		ret.add("lessons", lessons);
		if (banners != null) {
			ret.add("advertisement", banners(banners));
		}
		if (fetalEdu != null) {
			ret.add("fetalEdu", fetalEdu);
		}
		return ret;
	}

	/** A lesson as the lists show it. */
	private static JsonObject row(JsonObject l) {
		JsonObject r = new JsonObject();
		for (String f : new String[] { "lessonId", "lessonType", "listImg", "name", "nameInfo", "payState" }) {
			r.add(f, l.get(f));
		}
		return r;
	}

	private JsonArray lessons(String category) {
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("lessons")) {
			if (category.equals(MamaServer.text(e.getAsJsonObject(), "category"))) {
				ret.add(row(e.getAsJsonObject()));
			}
		}
		return ret;
	}

	private JsonArray hot() {
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("lessons")) {
			if (e.getAsJsonObject().has("hot")) {
				ret.add(row(e.getAsJsonObject()));
			}
		}
		return ret;
	}

	private JsonArray fetalEdu() {
		JsonArray ret = new JsonArray();
		for (JsonElement e : s.content("home").getAsJsonArray("classes")) {
			JsonObject r = new JsonObject();
			r.add("id", e.getAsJsonObject().get("id"));
			r.add("name", e.getAsJsonObject().get("name"));
			ret.add(r);
		}
		return ret;
	}

	/** A lesson with up to three other lessons of its category. */
	private Object lesson(JsonObject req) throws Refusal {
		String id = MamaServer.text(req, "lessonId");
		for (JsonElement e : c.getAsJsonArray("lessons")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("lessonId").getAsString().equals(id)) {
				JsonObject ret = l.deepCopy();
				ret.addProperty("id", id);
				JsonArray related = new JsonArray();
				for (JsonElement o : lessons(MamaServer.text(l, "category"))) {
					if (related.size() < 3 && !id.equals(MamaServer.text(o.getAsJsonObject(), "lessonId"))) {
						related.add(o);
					}
				}
				ret.add("lessons", related);
				return ret;
			}
		}
		throw new Refusal("课程不存在");
	}

	private Object knowledge(JsonObject req) {
		try {
			state(s.user(req)).addProperty("knowledgeRead", true);
		} catch (Refusal notLoggedIn) {
			// a visitor may read too
		}
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("knowledge")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("url", s.base() + MamaServer.text(a, "url"));
			a.addProperty("insertDate", String.valueOf(LocalDate.parse(MamaServer.text(a, "date"))
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
			ret.add(a);
		}
		return ret;
	}

	/** The fetal-education classes (data/home.json), each with the user's pregnancy day for its lesson. */
	private Object fetalEducation(JsonObject req) {
		int day = 1;
		try {
			String due = MamaServer.text(s.user(req), "birthday");
			if (due != null && due.matches("\\d+")) {
				LocalDate date = java.time.Instant.ofEpochMilli(Long.parseLong(due)).atZone(ZoneId.systemDefault()).toLocalDate();
				day = (int) Math.max(1, Math.min(280, 280 - ChronoUnit.DAYS.between(LocalDate.now(), date)));
			}
		} catch (Refusal notLoggedIn) {
			// a visitor gets the first day
		}
		JsonArray ret = new JsonArray();
		for (JsonElement e : s.content("home").getAsJsonArray("classes")) {
			JsonObject r = new JsonObject();
			for (String f : new String[] { "id", "name", "method", "img" }) {
				r.add(f, e.getAsJsonObject().get(f));
			}
			r.addProperty("days", String.valueOf(day));
			ret.add(r);
		}
		return ret;
	}

	/** The labour stage's text and music: process 1-4, ratio 0-3 (dilation, first stage only), pain 0/1. */
	private Object stage(JsonObject req) throws Refusal {
		String process = MamaServer.text(req, "process");
		String ratio = "1".equals(process) ? MamaServer.text(req, "ratio") : null;
		boolean pain = "1".equals(MamaServer.text(req, "pain"));
		for (JsonElement e : c.getAsJsonArray("stages")) {
			JsonObject st = e.getAsJsonObject();
			if (st.get("process").getAsString().equals(process) && (ratio == null || ratio.equals(MamaServer.text(st, "ratio")))) {
				JsonObject music = c.getAsJsonObject("stageMusic");
				String group = "2".equals(process) ? "push" : pain ? "pain" : "rest";
				JsonArray resList = new JsonArray();
				resList.add(resources(music, group));
				if ("1".equals(process) && "0".equals(ratio)) {
					resList.add(resources(music, pain ? "rest" : "pain"));
				}
				JsonObject ret = new JsonObject();
				ret.add("info", st);
				ret.add("resList", resList);
				return ret;
			}
		}
		throw new Refusal("产程不存在");
	}

	private static JsonObject resources(JsonObject music, String group) {
		JsonObject r = new JsonObject();
		r.add("resourceInfo", music.get(group));
		return r;
	}

	/** One contraction: start and end ("yyyy-MM-dd HH:mm:ss"), its duration and the interval before it, in seconds. */
	private Object contraction(JsonObject req) throws Refusal {
		JsonObject st = state(s.user(req));
		JsonObject con = new JsonObject();
		try {
			LocalDateTime start = LocalDateTime.parse(MamaServer.text(req, "stratTime"), TIME);
			LocalDateTime end = LocalDateTime.parse(MamaServer.text(req, "endTime"), TIME);
			if (end.isBefore(start) || Integer.parseInt(MamaServer.text(req, "duration")) < 0) {
				throw new Refusal("宫缩时间不正确");
			}
			for (String f : new String[] { "ratio", "stratTime", "endTime", "duration", "intervalTime" }) {
				con.addProperty(f, MamaServer.text(req, f));
			}
		} catch (RuntimeException e) {
			throw new Refusal("宫缩时间不正确");
		}
		st.getAsJsonArray("contractions").add(con);
		return "";
	}

	/** The labour so far: its length, the time in pain, the number of contractions, and the feedback if given. */
	private Object result(JsonObject req) throws Refusal {
		JsonObject st = state(s.user(req));
		JsonArray cons = st.getAsJsonArray("contractions");
		long pain = 0;
		long length = 0;
		if (cons.size() > 0) {
			for (JsonElement e : cons) {
				pain += Long.parseLong(MamaServer.text(e.getAsJsonObject(), "duration"));
			}
			LocalDateTime first = LocalDateTime.parse(MamaServer.text(cons.get(0).getAsJsonObject(), "stratTime"), TIME);
			LocalDateTime last = LocalDateTime.parse(MamaServer.text(cons.get(cons.size() - 1).getAsJsonObject(), "endTime"), TIME);
			length = ChronoUnit.SECONDS.between(first, last);
		}
		int people = 0;
		for (JsonObject other : states.values()) {
			people += other.getAsJsonArray("contractions").size() > 0 || other.has("type") ? 1 : 0;
		}
		JsonObject fb = new JsonObject();
		fb.addProperty("processTime", String.valueOf(length));
		fb.addProperty("painTime", String.valueOf(pain));
		fb.addProperty("painNum", String.valueOf(cons.size()));
		fb.addProperty("peopleNum", String.valueOf(people));
		fb.addProperty("type", MamaServer.text(st, "type"));
		fb.addProperty("painRatio", MamaServer.text(st, "painRatio"));
		JsonArray list = new JsonArray();
		list.add(fb);
		JsonObject ret = new JsonObject();
		ret.addProperty("state", st.has("type") ? "1" : "0");
		ret.add("fmFeedback", list);
		return ret;
	}

	/** The delivery's way (1 顺产, 2 顺转剖, 3 剖宫产) and how painful it was (1-6). */
	private Object feedback(JsonObject req) throws Refusal {
		JsonObject st = state(s.user(req));
		String type = MamaServer.text(req, "type");
		String painRatio = MamaServer.text(req, "painRatio");
		if (type == null || !type.matches("[123]")) {
			throw new Refusal("请选择分娩方式");
		}
		if (painRatio == null || !painRatio.matches("[1-6]")) {
			throw new Refusal("请选择疼痛程度");
		}
		st.addProperty("type", type);
		st.addProperty("painRatio", painRatio);
		return "";
	}

	/** A new order for the activation at the product's price (amount in fen), by WeChat or Alipay. */
	private Object payment(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String channel = MamaServer.text(req, "channel");
		if (!"wx".equals(channel) && !"alipay".equals(channel)) {
			throw new Refusal("不支持的支付方式");
		}
		if (!String.valueOf(Integer.parseInt(MamaServer.text(c, "price")) * 100).equals(MamaServer.text(req, "amount"))) {
			throw new Refusal("金额不正确");
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", "MM" + s.nextId());
		order.addProperty("channel", channel);
		order.addProperty("amount", MamaServer.text(req, "amount"));
		order.addProperty("subject", MamaServer.text(req, "subject"));
		order.addProperty("body", MamaServer.text(req, "body"));
		order.addProperty("userId", MamaServer.text(user, "id"));
		orders.put(order.get("orderNo").getAsString(), order);
		return order;
	}

	/** Confirms an unconfirmed order of this user made here, and activates the user. */
	private Object confirm(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonObject order = orders.get(String.valueOf(MamaServer.text(req, "orderNo")));
		if (order == null || !MamaServer.text(order, "userId").equals(MamaServer.text(user, "id"))
				|| !MamaServer.text(order, "channel").equals(MamaServer.text(req, "channel"))) {
			throw new Refusal("订单不存在");
		}
		if (order.has("confirmed")) {
			throw new Refusal("订单已确认");
		}
		order.addProperty("confirmed", true);
		user.addProperty("codeState", "1");
		return "";
	}

}
