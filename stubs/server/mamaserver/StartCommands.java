package mamaserver;

import com.google.gson.JsonObject;

/** The app's start: client ids (p1001) and log-in of a stored user (p1003), which binds the client id to the user. */
final class StartCommands {

	static void register(MamaServer s) {
		// a new client id per call
		s.on("p1001", req -> Integer.parseInt(s.nextId()));
		// the app sends no password with p1003: the stored user it names logs in
		s.on("p1003", req -> {
			JsonObject user = s.user(req);
			s.clients.put(String.valueOf(MamaServer.text(req, "clientId")), MamaServer.text(user, "userName"));
			user.addProperty("longitude", MamaServer.text(req, "longitude"));
			user.addProperty("latitude", MamaServer.text(req, "latitude"));
			// the counts of what the follow, fans and 痛快说 lists hold
			user.addProperty("followNo", String.valueOf(s.gson.toJsonTree(s.call("pv350userfollow", req)).getAsJsonArray().size()));
			user.addProperty("fansNo", String.valueOf(s.gson.toJsonTree(s.call("pv350userfans", req)).getAsJsonArray().size()));
			user.addProperty("dynamicNo", String.valueOf(s.gson.toJsonTree(s.call("pv350dynamic", req)).getAsJsonArray().size()));
			JsonObject reply = user.deepCopy();
			reply.remove("password");
			return reply;
		});
	}
}
