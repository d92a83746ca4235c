/* Stub server endpoints of the chapters: the chapter zips, the users' lesson progress and the app links. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class ChapterEndpoints {
	private ChapterEndpoints() {}

	private static final String[] MODES = { "study", "test", "revise" };

	/** Lessons each user completed: user name -> lesson id -> completion percentage. */
	public static final Map<String, Map<String, String>> completions = new ConcurrentHashMap<>();

	public static void register() {
		StubServer.route("/chapters/*", ChapterEndpoints::chapterZip);
		StubServer.route("/user/user/updateCompletionStatus", ChapterEndpoints::updateCompletionStatus);
		StubServer.route("/mobile/groupData/getUserCompletionDetails", ChapterEndpoints::completionDetails);
		StubServer.route("/mobile/home/deepLinking", ChapterEndpoints::deepLinking);
	}

	/**
	 * GET /chapters/{projectId}/version-2: the chapter's folder (stubs/server/data/chapters/{projectId})
	 * as a zip whose entries lie under the chapter's book id, the folder the app unpacks it into. Every
	 * json.txt is XOR-0x40 encoded, as the app decodes it.
	 */
	private static Response chapterZip(Request request) throws Exception {
		String[] parts = request.path.split("/");
		if (parts.length != 4 || !"version-2".equals(parts[3]))
			return Response.status(404, "no such chapter");
		JsonObject project = project(parts[2]);
		File folder = new File(StubServer.dataDir(), "chapters/" + parts[2]);
		if (project == null || !folder.isDirectory())
			return Response.status(404, "no such chapter");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			add(out, folder, project.get("bookId").getAsString());
		}
		return Response.bytes(zip.toByteArray(), "application/zip");
	}

	private static void add(ZipOutputStream out, File file, String name) throws Exception {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			java.util.Arrays.sort(children);
			for (File child : children)
				add(out, child, name + "/" + child.getName());
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (file.getName().equals("json.txt"))
			for (int i = 0; i < data.length; i++)
				data[i] ^= 0x40;
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	/**
	 * POST form JSONString (= jsonData) [{type, typeId, completionPercentage}], userName, password:
	 * keeps the lessons' completion for the user; "1" when kept.
	 */
	private static Response updateCompletionStatus(Request request) {
		String userName = request.param("userName");
		String json = request.param("jsonData");
		if (userName == null || json == null)
			return Response.text("0");
		Map<String, String> done = completions.computeIfAbsent(userName, k -> new ConcurrentHashMap<>());
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			done.put(item.get("typeId").getAsString(), item.get("completionPercentage").getAsString());
		}
		return Response.text("1");
	}

	/**
	 * POST form groupId with the session cookie: {projectData: [{project_id, type, cnt}] (the lesson
	 * count of each chapter and mode), completionDetails: [{project_id, topic_id, group_id, type}] (the
	 * lessons the signed-in user completed)}.
	 */
	private static Response completionDetails(Request request) throws Exception {
		CourseEndpoints.User user = CourseEndpoints.user(request);
		if (user == null)
			return Response.status(401, "not signed in");
		Map<String, String> done = completions.getOrDefault(user.userName, Map.of());
		JsonArray projectData = new JsonArray();
		JsonArray completionDetails = new JsonArray();
		for (JsonObject project : projects()) {
			String projectId = project.get("projectId").getAsString();
			for (String mode : MODES) {
				File file = new File(StubServer.dataDir(), "chapters/" + projectId + "/json/" + mode + "/json.txt");
				if (!file.isFile())
					continue;
				JsonArray lessons = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray();
				JsonObject count = new JsonObject();
				count.addProperty("project_id", Integer.parseInt(projectId));
				count.addProperty("type", mode);
				count.addProperty("cnt", lessons.size());
				projectData.add(count);
				for (JsonElement lesson : lessons) {
					String lessonId = lesson.getAsJsonObject().get("lessonId").getAsString();
					if (!done.containsKey(lessonId))
						continue;
					JsonObject detail = new JsonObject();
					detail.addProperty("project_id", projectId);
					detail.addProperty("topic_id", lessonId);
					detail.addProperty("group_id", project.get("parentGroupId").getAsString());
					detail.addProperty("type", mode);
					completionDetails.add(detail);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("projectData", projectData);
		reply.add("completionDetails", completionDetails);
		return Response.json(reply.toString());
	}

	/**
	 * POST form url: for a link of the course site that names a chapter (stubs/server/data/chapters/
	 * links.json: url -> {projectId, type}), the action that opens it: {actionClass, actionJson:
	 * "{bookId, type, projectId, parentGroupId, action, name}"}; else "0".
	 */
	private static Response deepLinking(Request request) throws Exception {
		String url = request.param("url");
		JsonObject links = JsonParser.parseString(Files.readString(
				new File(StubServer.dataDir(), "chapters/links.json").toPath())).getAsJsonObject();
		if (url == null || !links.has(url))
			return Response.text("0");
		JsonObject link = links.getAsJsonObject(url);
		String type = link.get("type").getAsString();
		JsonObject project = project(link.get("projectId").getAsString());
		if (project == null)
			return Response.text("0");
		JsonElement action = project.get(type + "Action");
		JsonObject actionJson = new JsonObject();
		actionJson.addProperty("bookId", project.get("bookId").getAsString());
		actionJson.addProperty("type", type);
		actionJson.addProperty("projectId", project.get("projectId").getAsString());
		actionJson.addProperty("parentGroupId", project.get("parentGroupId").getAsString());
		actionJson.addProperty("action", action == null ? "html" : action.getAsString());
		actionJson.addProperty("name", project.get("name").getAsString());
		JsonObject reply = new JsonObject();
		reply.addProperty("actionClass", "com.zenrono.android.pushnotification.handler.OpenHtmlBookActivity");
		reply.addProperty("actionJson", actionJson.toString());
		return Response.json(reply.toString());
	}

	/** The chapter of the course tree (stubs/server/data/course/tree.json) with this project id, or null. */
	private static JsonObject project(String projectId) throws Exception {
		for (JsonObject project : projects())
			if (project.get("projectId").getAsString().equals(projectId))
				return project;
		return null;
	}

	/** Every chapter of the course tree. */
	private static List<JsonObject> projects() throws Exception {
		String tree = new String(Files.readAllBytes(new File(StubServer.dataDir(), "course/tree.json").toPath()),
				StandardCharsets.UTF_8);
		List<JsonObject> projects = new ArrayList<>();
		collect(JsonParser.parseString(tree), projects);
		return projects;
	}

	private static void collect(JsonElement element, List<JsonObject> into) {
		if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray())
				collect(child, into);
		} else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			if (object.has("projectId") && object.has("bookId")) {
				into.add(object);
				return;
			}
			for (Map.Entry<String, JsonElement> entry : object.entrySet())
				collect(entry.getValue(), into);
		}
	}
}
