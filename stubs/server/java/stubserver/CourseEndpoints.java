/* Stub server endpoints of sign-up, the course tree, notification texts and push registration. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class CourseEndpoints {
	private CourseEndpoints() {}

	/** The one course the server holds: its group id and files (stubs/server/data/course). */
	public static final String GROUP_ID = "4441";

	public static final class User {
		public final int id;
		public final String userName, password, email, groupId;

		User(int id, String userName, String password, String email, String groupId) {
			this.id = id;
			this.userName = userName;
			this.password = password;
			this.email = email;
			this.groupId = groupId;
		}
	}

	/** Signed-up users by session cookie value. */
	public static final Map<String, User> sessions = new ConcurrentHashMap<>();
	/** Push registrations: user name -> {registration id, group id, timezone minutes, type}. */
	public static final Map<String, String[]> pushRegistrations = new ConcurrentHashMap<>();
	private static final AtomicInteger lastUserId = new AtomicInteger(1000);

	public static void register() {
		StubServer.route("/mobile/user/signUpWithDevice", CourseEndpoints::signUp);
		StubServer.route("/mobile/groupData/getCompressedGroupHierarchyForType", CourseEndpoints::courseTree);
		StubServer.route("/notification/getNotificationText/*", CourseEndpoints::notificationTexts);
		StubServer.route("/user/user/updateGCMDataOfUser/*", CourseEndpoints::pushRegistration);
	}

	/** The user whose session cookie the request carries, or null. */
	public static User user(Request request) {
		String session = request.cookie("session");
		return session == null ? null : sessions.get(session);
	}

	/** POST form groupId, email (may be empty): makes a user, replies with it and sets a session cookie. */
	private static Response signUp(Request request) {
		String groupId = request.param("groupId");
		if (!"POST".equals(request.method) || !GROUP_ID.equals(groupId))
			return Response.status(400, "{\"error\":\"unknown group\"}");
		int id = lastUserId.incrementAndGet();
		String email = request.param("email") == null ? "" : request.param("email");
		String userName = email.isEmpty() ? "learner" + id + "@coursehub.example" : email;
		String password = UUID.randomUUID().toString().substring(0, 8);
		String session = UUID.randomUUID().toString();
		sessions.put(session, new User(id, userName, password, email, groupId));
		Response response = Response.json("{\"userId\":\"" + id + "\",\"userName\":\"" + userName
				+ "\",\"password\":\"" + password + "\"}");
		response.headers.put("Set-Cookie", "session=" + session + "; Path=/");
		return response;
	}

	/** POST form groupId with the session cookie: a zip holding the group's course tree (JSON array). */
	private static Response courseTree(Request request) throws Exception {
		if (user(request) == null)
			return Response.status(401, "not signed in");
		if (!GROUP_ID.equals(request.param("groupId")))
			return Response.status(404, "no such group");
		byte[] tree = Files.readAllBytes(new File(StubServer.dataDir(), "course/tree.json").toPath());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("hierarchy.txt"));
			out.write(tree);
			out.closeEntry();
		}
		return Response.bytes(zip.toByteArray(), "application/zip");
	}

	/** GET .../groupId/{id} or .../store/{id}: the reminder texts of that group (a JSON array). */
	private static Response notificationTexts(Request request) throws Exception {
		if (!request.path.endsWith("/groupId/" + GROUP_ID))
			return Response.json("[]");
		return Response.json(new String(Files.readAllBytes(
				new File(StubServer.dataDir(), "course/notifications.json").toPath()), "UTF-8"));
	}

	/** .../updateGCMDataOfUser/{user}/{registration id}/{group id}, form timezone [, type]: keeps the registration. */
	private static Response pushRegistration(Request request) {
		String[] parts = request.path.substring("/user/user/updateGCMDataOfUser/".length()).split("/");
		if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty())
			return Response.status(400, "{\"error\":\"user, registration id and group id expected\"}");
		pushRegistrations.put(parts[0], new String[] { parts[1], parts[2], request.param("timezone"), request.param("type") });
		return Response.json("{\"status\":\"registered\",\"user\":\"" + parts[0] + "\"}");
	}
}
