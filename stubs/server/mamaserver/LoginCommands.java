package mamaserver;

import static mamaserver.MamaServer.decode;
import static mamaserver.MamaServer.field;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up, log-in and password commands (activity/login). A stored user holds the fields LoginController
 * and the profile screens read; "birthday" (the due date, SP ycq) and "babyBirthday" are millisecond
 * strings, as LoginController parses them; "password" and "hxPwd" stay on the server except where a
 * reply names them; "groups" lists the user's chat groups for p1120.
 */
final class LoginCommands {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(MamaServer s) {
		Map<String, String> smsCodes = new HashMap<>();
		Map<String, String> resetCodes = new HashMap<>();
		// send an SMS code to tel (here: handed back in ret.code) and say whether tel is registered
		s.on("p1081", req -> {
			String tel = field(req, "tel");
			if (!tel.matches("1\\d{10}")) {
				throw new MamaServer.Refusal("手机号格式不正确");
			}
			String code = code();
			smsCodes.put(tel, code);
			JsonObject ret = new JsonObject();
			ret.addProperty("code", code);
			ret.addProperty("isSegister", s.users.containsKey(tel) ? "1" : "0");
			return ret;
		});
		// register (multipart to /p1/up): the avatar arrives as "files"
		s.on("p1002S1", req -> {
			String userName = field(req, "userName");
			if (userName.isEmpty()) {
				throw new MamaServer.Refusal("手机号不能为空");
			}
			if (s.users.containsKey(userName)) {
				throw new MamaServer.Refusal("该手机号已注册");
			}
			JsonObject user = newUser(s, userName, decode(field(req, "nickName")));
			for (String f : new String[] { "tel", "fullName", "province", "city", "babySex", "lastMenstruationDate",
					"period", "cycle" }) {
				user.addProperty(f, field(req, f));
			}
			String stage = field(req, "stage");
			user.addProperty("stage", stage);
			if (req.has("pwd")) {
				user.addProperty("password", field(req, "pwd"));
			}
			if (req.has("files") && req.get("files").isJsonArray()) {
				user.addProperty("img", req.getAsJsonArray("files").get(0).getAsString());
			}
			String babyBirthday = millis(field(req, "babyBirthday"), 0);
			user.addProperty("babyBirthday", babyBirthday);
			// the due date: as sent, else 280 days after the last period, else the baby's birthday
			String birthday = millis(field(req, "birthday"), 0);
			if (birthday.isEmpty() && "0".equals(stage)) {
				birthday = millis(field(req, "lastMenstruationDate"), 280);
			}
			user.addProperty("birthday", birthday.isEmpty() ? babyBirthday : birthday);
			s.users.put(userName, user);
			return user.get("id").getAsString();
		});
		// QQ log-in: the user of this QQ openid, registered on first use
		s.on("p1003S", req -> {
			String qq = field(req, "qq");
			if (qq.isEmpty()) {
				throw new MamaServer.Refusal("QQ登录失败");
			}
			JsonObject user = null;
			for (JsonObject u : s.users.values()) {
				if (qq.equals(MamaServer.text(u, "qq"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser(s, "qq" + s.nextId(), decode(field(req, "nickName")));
				user.addProperty("qq", qq);
				user.addProperty("img", field(req, "imgUrl"));
				user.addProperty("birthday", String.valueOf(System.currentTimeMillis()));
				s.users.put(user.get("userName").getAsString(), user);
			}
			JsonObject ret = user.deepCopy();
			ret.remove("password");
			return ret;
		});
		// a code for resetting the password of a user named by userName or phone
		s.on("p1084", req -> {
			JsonObject user = byNameOrTel(s, field(req, "userName"));
			String code = code();
			resetCodes.put(user.get("userName").getAsString(), code);
			JsonObject ret = new JsonObject();
			ret.addProperty("code", code);
			return ret;
		});
		s.on("p1082", req -> {
			JsonObject user = byNameOrTel(s, field(req, "userName"));
			String name = user.get("userName").getAsString();
			String code = resetCodes.get(name);
			if (code == null || !code.equals(field(req, "code"))) {
				throw new MamaServer.Refusal("验证码不正确");
			}
			if (field(req, "pwd").isEmpty()) {
				throw new MamaServer.Refusal("密码不能为空");
			}
			resetCodes.remove(name);
			user.addProperty("password", field(req, "pwd"));
			return "";
		});
		s.on("p1006", req -> {
			JsonObject user = s.user(req);
			String stored = MamaServer.text(user, "password");
			if (stored == null || !stored.equals(field(req, "oldPwd"))) {
				throw new MamaServer.Refusal("原密码不正确");
			}
			if (field(req, "newPwd").isEmpty()) {
				throw new MamaServer.Refusal("密码不能为空");
			}
			user.addProperty("password", field(req, "newPwd"));
			return "";
		});
		// the chat groups of the user with this chat name
		s.on("p1120", req -> {
			String hx = field(req, "hxUserName");
			for (JsonObject u : s.users.values()) {
				if (hx.equals(MamaServer.text(u, "hxUserName"))) {
					return u.has("groups") ? u.get("groups") : new JsonArray();
				}
			}
			throw new MamaServer.Refusal("用户不存在");
		});
	}

	private static JsonObject newUser(MamaServer s, String userName, String nickName) {
		JsonObject u = new JsonObject();
		String id = s.nextId();
		u.addProperty("id", id);
		u.addProperty("userName", userName);
		u.addProperty("tel", "");
		u.addProperty("nickName", nickName);
		u.addProperty("img", "");
		u.addProperty("stage", "");
		u.addProperty("codeState", "0");
		u.addProperty("birthday", "");
		u.addProperty("babyBirthday", "");
		u.addProperty("babySex", "");
		u.addProperty("cityName", "");
		u.addProperty("sex", "");
		u.addProperty("hosptital", "");
		u.addProperty("sign", "");
		u.addProperty("hxUserName", "mm" + id);
		u.addProperty("hxPwd", Long.toHexString(RANDOM.nextLong()));
		u.addProperty("fansNo", "0");
		u.addProperty("followNo", "0");
		u.addProperty("dynamicNo", "0");
		return u;
	}

	private static JsonObject byNameOrTel(MamaServer s, String name) throws MamaServer.Refusal {
		for (JsonObject u : s.users.values()) {
			if (name.equals(MamaServer.text(u, "userName")) || name.equals(MamaServer.text(u, "tel"))) {
				return u;
			}
		}
		throw new MamaServer.Refusal("该用户或手机号不存在");
	}

	private static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	/** A yyyy-MM-dd date plus some days, as milliseconds at the start of that day; "" for none. */
	private static String millis(String date, int plusDays) {
		if (date.isEmpty()) {
			return "";
		}
		return String.valueOf(LocalDate.parse(date).plusDays(plusDays).atStartOfDay(ZoneId.systemDefault())
				.toInstant().toEpochMilli());
	}
}
