package mamaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mamaserver.MamaServer.Refusal;

/**
 * Home and fetal-education commands (activity/moudle1). Courses, lessons, test questions, advice and
 * foods come from data/home.json; chosen courses, test results, homework, listening progress are
 * kept per user here, favourites (p1020/p1024, any stype) in the user's "stores"; the home's hot topics are
 * moudle3's 痛快说 posts.
 */
final class HomeCommands {

	private final MamaServer s;
	private final JsonObject c;
	private final Map<JsonObject, JsonObject> states = new IdentityHashMap<>();

	private HomeCommands(MamaServer s) {
		this.s = s;
		c = s.content("home");
	}

	static void register(MamaServer s) {
		HomeCommands h = new HomeCommands(s);
		s.on("pnewindex", h::index);
		s.on("p1036", h::today);
		s.on("p1037", h::lesson);
		s.on("pv350queryallmusic", h::allMusic);
		s.on("p1020", h::store);
		s.on("p1024", h::unstore);
		// p1008: a lesson's homework, uploaded by talkActivity (multipart: userName, classId, days, content, img/sounds/video)
		s.on("p1008", h::homework);
		s.on("p1009", h::deleteHomework);
		s.on("classCntApi", req -> h.progress(req, "user_id", "class_type"));
		s.on("orderCntApi", req -> h.progress(req, "userId", "order_type"));
		s.on("p1301", req -> h.courses(null));
		s.on("p1303", h::myCourses);
		s.on("p1302", h::chooseCourses);
		s.on("p1304", h::course);
		s.on("p1305", req -> h.c.get("questions"));
		s.on("p1306", h::test);
		s.on("p1307", h::testState);
		s.on("pv350proposal", h::dailyAdvice);
		s.on("pv350queryfoodspecies", req -> h.where("foodSpecies", "type", MamaServer.text(req, "type")));
		s.on("pv350queryfooddetailsList", req -> h.where("foods", "speciesId", MamaServer.text(req, "speciesId")));
		s.on("pv350queryfooddetailsInfos", req -> h.find("foods", "detailsId", MamaServer.text(req, "detailsId")));
	}

	private Object index(JsonObject req) throws Refusal {
		String stage = String.valueOf(MamaServer.text(req, "stage"));
		LocalDate today = LocalDate.now();
		JsonObject infos = new JsonObject();
		if (stage.equals("0")) {
			LocalDate last = date(MamaServer.text(req, "lastMenstruationDate"));
			long d = Math.floorMod(ChronoUnit.DAYS.between(last, today), 28);
			infos.addProperty("lastMenstruationDate", last.toString());
			// a 28-day cycle: "2" the ovulation day (day 14), "1" the fertile days around it, "0" safe days
			infos.addProperty("pregnancy", d == 14 ? "2" : d >= 9 && d <= 18 ? "1" : "0");
			infos.addProperty("proposal", c.getAsJsonObject("stageAdvice").get("0").getAsString());
		} else if (stage.equals("2")) {
			long age = Math.max(0, ChronoUnit.DAYS.between(date(MamaServer.text(req, "babyBirthday")), today));
			infos.addProperty("babyAge", "宝宝" + age / 30 + "个月" + age % 30 + "天");
			growth(infos, "2", age);
			infos.addProperty("proposal", c.getAsJsonObject("stageAdvice").get("2").getAsString());
		} else {
			int day = pregnancyDay(MamaServer.text(req, "birthday"));
			infos.addProperty("babyAge", "孕" + day / 7 + "周" + day % 7 + "天");
			infos.addProperty("distanceDays", String.valueOf(280 - day));
			growth(infos, "1", day);
			infos.addProperty("proposal", advice(day));
		}
		JsonObject ret = new JsonObject();
		ret.add("infos", infos);
		JsonArray proposals = c.getAsJsonObject("proposals").getAsJsonArray(stage.matches("[02]") ? stage : "1").deepCopy();
		for (JsonElement p : proposals) {
			p.getAsJsonObject().addProperty("url", s.base() + MamaServer.text(p.getAsJsonObject(), "url"));
		}
		ret.add("proposals", proposals);
		ret.add("topic", hotTopics());
		ret.add("course", courses(null));
		return ret;
	}

	/**
	 * The four latest posts of mothers on 痛快说 (moudle3's prealNameList / pfranklyList rows, nickName and info
	 * URL-encoded); none while there are fewer, as the home screen fills all four places.
	 */
	private JsonArray hotTopics() {
		List<JsonObject> rows = new ArrayList<>();
		for (String pid : new String[] { "prealNameList", "pfranklyList" }) {
			JsonObject q = new JsonObject();
			q.addProperty("pageSize", "4");
			try {
				for (JsonElement e : s.gson.toJsonTree(s.call(pid, q)).getAsJsonArray()) {
					JsonObject row = e.getAsJsonObject();
					// the home screen shows the stage (0..2) of a named post, and decodes every nickname and text
					boolean named = "1".equals(MamaServer.text(row, "sayType"));
					if (!"true".equals(MamaServer.text(row, "isDoc")) && row.has("nickName") && row.has("info")
							&& (!named || String.valueOf(MamaServer.text(row, "stage")).matches("[012]"))) {
						rows.add(row);
					}
				}
			} catch (Refusal | RuntimeException e) {
				// no posts to show
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> Long.parseLong(MamaServer.text(r, "ctime"))).reversed());
		JsonArray ret = new JsonArray();
		for (int i = 0; rows.size() >= 4 && i < 4; i++) {
			ret.add(rows.get(i));
		}
		return ret;
	}

	/** Today's items: one per lesson type, finished once the user handed in homework for it today. */
	private Object today(JsonObject req) {
		JsonObject st = state(req);
		int day = day(req);
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("classes")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.remove("lessons");
			item.addProperty("isFinish", homeworkOf(st, MamaServer.text(item, "id"), day).size() > 0 ? "1" : "0");
			ret.add(item);
		}
		return ret;
	}

	/** A lesson type's lesson for the day (its lessons take turns day by day) and the user's homework for it. */
	private Object lesson(JsonObject req) throws Refusal {
		JsonObject cls = find("classes", "id", MamaServer.text(req, "classId"));
		JsonObject st = state(req);
		int day = day(req);
		JsonArray lessons = cls.getAsJsonArray("lessons");
		JsonArray info = new JsonArray();
		if (lessons.size() > 0) {
			JsonObject l = lessons.get((day - 1) % lessons.size()).getAsJsonObject().deepCopy();
			l.add("resourceList", l.remove("resources"));
			l.addProperty("class_Type_Id", MamaServer.text(cls, "id"));
			l.addProperty("vdayid", String.valueOf(day));
			l.addProperty("storeID", storeId(req, MamaServer.text(cls, "id"), String.valueOf(day)));
			info.add(l);
		}
		JsonObject ret = new JsonObject();
		ret.add("classinfo", info);
		ret.add("classinteraction", homeworkOf(st, MamaServer.text(cls, "id"), day));
		return ret;
	}

	/** Every music of a lesson type, each under the first day its lesson comes. */
	private Object allMusic(JsonObject req) throws Refusal {
		JsonObject cls = find("classes", "id", MamaServer.text(req, "classId"));
		JsonArray lessons = cls.getAsJsonArray("lessons");
		JsonArray ret = new JsonArray();
		for (int i = 0; i < lessons.size(); i++) {
			for (JsonElement r : lessons.get(i).getAsJsonObject().getAsJsonArray("resources")) {
				JsonObject res = r.getAsJsonObject();
				if ("1".equals(MamaServer.text(res, "resourceType"))) {
					JsonObject row = new JsonObject();
					row.addProperty("classId", MamaServer.text(cls, "id"));
					row.addProperty("days", i + 1);
					row.addProperty("displayName", MamaServer.text(res, "displayName"));
					row.addProperty("resourceUrl", MamaServer.text(res, "resourceUrl"));
					row.addProperty("storeID", storeId(req, MamaServer.text(cls, "id"), String.valueOf(i + 1)));
					ret.add(row);
				}
			}
		}
		return ret;
	}

	private Object store(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String id = storeId(req, MamaServer.text(req, "relationId"), MamaServer.text(req, "days"));
		if (!id.equals("0")) {
			return id;
		}
		if (!user.has("stores")) {
			user.add("stores", new JsonArray());
		}
		JsonObject item = new JsonObject();
		item.addProperty("id", s.nextId());
		for (String f : new String[] { "stype", "relationId", "days" }) {
			item.addProperty(f, MamaServer.text(req, f));
		}
		item.addProperty("ctime", System.currentTimeMillis());
		user.getAsJsonArray("stores").add(item);
		return MamaServer.text(item, "id");
	}

	private Object unstore(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String id = storeId(req, MamaServer.text(req, "relationId"), MamaServer.text(req, "days"));
		JsonArray stores = user.getAsJsonArray("stores");
		if (id.equals("0") || !stores.remove(find(stores, "id", id))) {
			throw new Refusal("未收藏");
		}
		return id;
	}

	/** The id of the user's favourite of the request's stype with this relationId (and days, when given), or "0". */
	private String storeId(JsonObject req, String relationId, String days) {
		JsonObject user;
		try {
			user = s.user(req);
		} catch (Refusal e) {
			return "0";
		}
		JsonArray stores = user.has("stores") ? user.getAsJsonArray("stores") : new JsonArray();
		String stype = MamaServer.text(req, "stype") == null ? "7" : MamaServer.text(req, "stype");
		for (JsonElement e : stores) {
			JsonObject o = e.getAsJsonObject();
			if (stype.equals(MamaServer.text(o, "stype")) && String.valueOf(relationId).equals(MamaServer.text(o, "relationId"))
					&& (days == null || MamaServer.text(o, "days") == null || days.equals(MamaServer.text(o, "days")))) {
				return MamaServer.text(o, "id");
			}
		}
		return "0";
	}

	private Object homework(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		String classId = MamaServer.text(find("classes", "id", MamaServer.text(req, "classId")), "id");
		int day = day(req);
		JsonObject work = new JsonObject();
		work.addProperty("id", s.nextId());
		work.addProperty("class_Id", classId);
		work.addProperty("user_Id", MamaServer.text(user, "id"));
		work.addProperty("days", String.valueOf(day));
		work.addProperty("content", MamaServer.text(req, "content"));
		for (String f : new String[] { "img", "sounds", "video" }) {
			if (req.has(f) && req.get(f).isJsonArray()) {
				work.addProperty(f, req.getAsJsonArray(f).get(0).getAsString());
			}
		}
		String content = MamaServer.text(req, "content");
		if ((content == null || content.isEmpty()) && work.size() == 5) {
			throw new Refusal("作业内容为空");
		}
		work.addProperty("ctime", System.currentTimeMillis());
		JsonArray works = stateOf(user).getAsJsonArray("homework");
		JsonArray old = homeworkOf(stateOf(user), classId, day);
		for (JsonElement e : old) {
			works.remove(e);
		}
		works.add(work);
		return MamaServer.text(work, "id");
	}

	private Object deleteHomework(JsonObject req) throws Refusal {
		for (JsonObject st : states.values()) {
			JsonObject work = find(st.getAsJsonArray("homework"), "id", MamaServer.text(req, "interactionId"));
			if (work != null) {
				st.getAsJsonArray("homework").remove(work);
				return MamaServer.text(work, "id");
			}
		}
		throw new Refusal("作业不存在");
	}

	private JsonArray homeworkOf(JsonObject st, String classId, int day) {
		JsonArray ret = new JsonArray();
		for (JsonElement e : st.getAsJsonArray("homework")) {
			JsonObject w = e.getAsJsonObject();
			if (classId.equals(MamaServer.text(w, "class_Id")) && String.valueOf(day).equals(MamaServer.text(w, "days"))) {
				ret.add(w);
			}
		}
		return ret;
	}

	/** Where the user stopped listening to a lesson type or course (is_finish: position modulo length). */
	private Object progress(JsonObject req, String userField, String typeField) throws Refusal {
		JsonObject user = userById(MamaServer.text(req, userField));
		stateOf(user).getAsJsonObject("progress").addProperty(MamaServer.text(req, "pid") + ":" + MamaServer.text(req, typeField),
				MamaServer.text(req, "is_finish"));
		return null;
	}

	/** All courses, or those of the given ids. */
	private JsonArray courses(JsonArray ids) {
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("courses")) {
			JsonObject o = e.getAsJsonObject();
			if (ids == null || ids.contains(o.get("id"))) {
				JsonObject row = new JsonObject();
				for (String f : new String[] { "id", "name", "sign", "img" }) {
					row.add(f, o.get(f));
				}
				ret.add(row);
			}
		}
		return ret;
	}

	/** The user's five chosen courses; the first five until the user chose. */
	private Object myCourses(JsonObject req) {
		JsonObject st = state(req);
		if (st.has("courses")) {
			return courses(st.getAsJsonArray("courses"));
		}
		JsonArray ret = new JsonArray();
		JsonArray all = courses(null);
		for (int i = 0; i < 5 && i < all.size(); i++) {
			ret.add(all.get(i));
		}
		return ret;
	}

	private Object chooseCourses(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray ids = new JsonArray();
		for (JsonElement e : req.getAsJsonArray("orderTypeIds")) {
			JsonObject course = find("courses", "id", e.getAsString());
			if (!ids.contains(course.get("id"))) {
				ids.add(course.get("id"));
			}
		}
		if (ids.size() != 5) {
			throw new Refusal("请选择五门课程");
		}
		stateOf(user).add("courses", ids);
		return null;
	}

	private Object course(JsonObject req) throws Refusal {
		JsonObject o = find("courses", "id", MamaServer.text(req, "orderTypeId"));
		JsonObject ret = new JsonObject();
		ret.add("id", o.get("id"));
		ret.add("order_Type_Id", o.get("id"));
		ret.add("name", o.get("name"));
		ret.add("illustrate", o.get("illustrate"));
		ret.add("resourceInfos", o.get("resources"));
		return ret;
	}

	/** Scores the five answers (3 best .. 1 worst) and recommends the course of the worst-answered question. */
	private Object test(JsonObject req) throws Refusal {
		JsonObject user = s.user(req);
		JsonArray titles = req.getAsJsonArray("titleIds");
		JsonArray nums = req.getAsJsonArray("nums");
		if (titles == null || nums == null || titles.size() != 5 || nums.size() != 5) {
			throw new Refusal("请答完五道题");
		}
		int sum = 0;
		int worst = 4;
		String courseId = null;
		for (int i = 0; i < 5; i++) {
			JsonObject q = find("questions", "id", titles.get(i).getAsString());
			int n = nums.get(i).getAsInt();
			if (n < 1 || n > 3) {
				throw new Refusal("答案有误");
			}
			sum += n;
			if (n < worst) {
				worst = n;
				courseId = MamaServer.text(q, "type");
			}
		}
		JsonObject course = find("courses", "id", courseId);
		JsonObject lesson = new JsonObject();
		lesson.add("id", course.get("id"));
		lesson.add("order_Type_Id", course.get("id"));
		lesson.add("illustrate", course.get("name"));
		lesson.add("imgUrl", course.get("img"));
		JsonObject ret = new JsonObject();
		ret.addProperty("state", "1");
		ret.addProperty("retUrl", s.base() + "html/yunqi_test_index.html?score=" + sum * 100 / 15);
		ret.add("retLesson", lesson);
		stateOf(user).getAsJsonObject("tests").add(String.valueOf(day(req) / 7), ret);
		return ret;
	}

	/** "1" with the result when the user took the test in this pregnancy week, else "0". */
	private Object testState(JsonObject req) throws Refusal {
		JsonObject result = stateOf(s.user(req)).getAsJsonObject("tests").getAsJsonObject(String.valueOf(day(req) / 7));
		if (result != null) {
			return result;
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("state", "0");
		return ret;
	}

	/** One advice a day for the whole pregnancy. */
	private Object dailyAdvice(JsonObject req) {
		JsonArray ret = new JsonArray();
		for (int day = 1; day <= 280; day++) {
			JsonObject row = new JsonObject();
			row.addProperty("day", String.valueOf(day));
			row.addProperty("proposal", advice(day));
			ret.add(row);
		}
		return ret;
	}

	private String advice(int day) {
		String ret = "";
		for (JsonElement e : c.getAsJsonArray("advice")) {
			if (e.getAsJsonObject().get("day").getAsInt() <= day) {
				ret = MamaServer.text(e.getAsJsonObject(), "proposal");
			}
		}
		return ret;
	}

	private void growth(JsonObject infos, String stage, long day) {
		for (JsonElement e : c.getAsJsonObject("growth").getAsJsonArray(stage)) {
			if (e.getAsJsonObject().get("from").getAsLong() <= day) {
				infos.add("height", e.getAsJsonObject().get("height"));
				infos.add("weight", e.getAsJsonObject().get("weight"));
			}
		}
	}

	/** The day of pregnancy (1..280) for a due date. */
	private static int pregnancyDay(String ycq) throws Refusal {
		long left = ChronoUnit.DAYS.between(LocalDate.now(), date(ycq));
		return (int) Math.max(1, Math.min(280, 280 - left));
	}

	/** A date sent as yyyy-MM-dd or as milliseconds. */
	private static LocalDate date(String v) throws Refusal {
		try {
			return v.matches("\\d{9,}") ? Instant.ofEpochMilli(Long.parseLong(v)).atZone(ZoneId.systemDefault()).toLocalDate()
					: LocalDate.parse(v);
		} catch (RuntimeException e) {
			throw new Refusal("日期有误");
		}
	}

	private static int day(JsonObject req) {
		try {
			return Math.max(1, Integer.parseInt(MamaServer.text(req, "days")));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private JsonArray where(String list, String field, String value) {
		JsonArray ret = new JsonArray();
		for (JsonElement e : c.getAsJsonArray(list)) {
			if (String.valueOf(value).equals(MamaServer.text(e.getAsJsonObject(), field))) {
				ret.add(e);
			}
		}
		return ret;
	}

	private JsonObject find(String list, String field, String value) throws Refusal {
		JsonObject o = find(c.getAsJsonArray(list), field, value);
		if (o == null) {
			throw new Refusal("内容不存在");
		}
		return o;
	}

	private static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list) {
			if (String.valueOf(value).equals(MamaServer.text(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject userById(String id) throws Refusal {
		JsonObject req = new JsonObject();
		req.addProperty("userId", id);
		return s.user(req);
	}

	/** The state of the request's user; an empty one for a visitor. */
	private JsonObject state(JsonObject req) {
		try {
			return stateOf(s.user(req));
		} catch (Refusal e) {
			return fresh();
		}
	}

	private JsonObject stateOf(JsonObject user) {
		return states.computeIfAbsent(user, u -> fresh());
	}

	private static JsonObject fresh() {
		JsonObject st = new JsonObject();
		st.add("homework", new JsonArray());
		st.add("progress", new JsonObject());
		st.add("tests", new JsonObject());
		return st;
	}

}
