/* Stub server endpoints of the chapter tests: submitted attempts, percentile and rank, the previous attempt, the last five. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps every submitted test attempt in one shared list and answers the app's test requests from
 * it; each handler first looks up the signed-in user through CourseEndpoints and gives 401 when
 * there is none. Standing counts only each user's latest score at the topic: if those scores are
 * 80, 60 and 60 and the attempt scored 60, one score is above it, so rank is 2 and percentile is
 * 2*100/3 = 66. The previous-attempt and last-five handlers scan the list newest first under its
 * lock.
 */
public final class AssessmentEndpoints {
	private AssessmentEndpoints() {}

	private static final String BASE = "/mobile/assessment/";

	/** One submitted test attempt, as the app posts it. */
	public static final class Attempt {
		public String user, topicId, courseId, userCorrectArr, answers;
		public double userScore, percentage;
		public long time, totalTime;
	}

	/** Every attempt held, oldest first. */
	public static final List<Attempt> attempts = new ArrayList<>();

	public static void register() {
		StubServer.route(BASE + "submitTest", AssessmentEndpoints::submitTest);
		StubServer.route(BASE + "getPrevAttemptStatus", AssessmentEndpoints::prevAttempt);
		StubServer.route(BASE + "getLastFiveTestAttempts", AssessmentEndpoints::lastFive);
	}

	/** The signed-up user a request comes from (its session cookie), or null. */
	static String user(StubServer.Request request) {
		CourseEndpoints.User user = CourseEndpoints.user(request);
		return user == null ? null : "" + user.id;
	}

	private static StubServer.Response submitTest(StubServer.Request request) {
		Attempt attempt = new Attempt();
		attempt.user = user(request);
		if (attempt.user == null) return StubServer.Response.status(401, "not signed in");
		attempt.topicId = request.param("topicId");
		attempt.courseId = request.param("courseId");
		attempt.userCorrectArr = request.param("userCorrectArr");
		attempt.answers = request.param("answers");
		attempt.userScore = Double.parseDouble(request.param("userScore"));
		attempt.percentage = Double.parseDouble(request.param("percentage"));
		attempt.time = Long.parseLong(request.param("time"));
		attempt.totalTime = Long.parseLong(request.param("totalTime"));
		synchronized (attempts) {
			attempts.add(attempt);
			return StubServer.Response.json(standing(attempt).toString());
		}
	}

	/** {"percentile","total","rank"} of an attempt among the latest attempts of each user at its topic. */
	private static JsonObject standing(Attempt attempt) {
		Map<String, Double> latest = new HashMap<>();
		for (Attempt a : attempts)
			if (a.topicId.equals(attempt.topicId)) latest.put(a.user, a.userScore);
		int above = 0, notAbove = 0;
		for (double score : latest.values()) {
			if (score > attempt.userScore) above++;
			else notAbove++;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("percentile", notAbove * 100 / latest.size());
		reply.addProperty("total", latest.size());
		reply.addProperty("rank", above + 1);
		return reply;
	}

	private static StubServer.Response prevAttempt(StubServer.Request request) {
		String user = user(request);
		if (user == null) return StubServer.Response.status(401, "not signed in");
		String topicId = request.param("topicId");
		synchronized (attempts) {
			for (int i = attempts.size() - 1; i >= 0; i--) {
				Attempt a = attempts.get(i);
				if (a.user.equals(user) && a.topicId.equals(topicId)) {
					JsonObject reply = new JsonObject();
					// scores are kept as whole marks
					reply.addProperty("userScore", "" + (long) a.userScore);
					reply.addProperty("userCorrectArr", a.userCorrectArr);
					reply.addProperty("answers", a.answers);
					reply.add("percentile", standing(a));
					return StubServer.Response.json(reply.toString());
				}
			}
		}
		return StubServer.Response.text("-1");
	}

	private static StubServer.Response lastFive(StubServer.Request request) {
		String user = user(request);
		if (user == null) return StubServer.Response.status(401, "not signed in");
		String courseId = request.param("courseId");
		DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		JsonArray reply = new JsonArray();
		synchronized (attempts) {
			for (int i = attempts.size() - 1; i >= 0 && reply.size() < 5; i--) {
				Attempt a = attempts.get(i);
				if (!a.user.equals(user) || !a.courseId.equals(courseId)) continue;
				JsonObject row = new JsonObject();
				String name = testName(a.topicId);
				if (name != null) row.addProperty("name", name);
				row.addProperty("userScore", format.format(a.userScore));
				row.addProperty("userPercentage", format.format(a.percentage));
				reply.add(row);
			}
		}
		return StubServer.Response.json(reply.toString());
	}

	/** The title of the test lesson with this id, from the chapters' test files, or null. */
	static String testName(String lessonId) {
		File[] chapters = new File(StubServer.dataDir(), "chapters").listFiles();
		if (chapters == null) return null;
		for (File chapter : chapters) {
			File test = new File(chapter, "json/test/json.txt");
			if (!test.isFile()) continue;
			try {
				for (JsonElement lesson : JsonParser.parseString(new String(Files.readAllBytes(test.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
					JsonObject o = lesson.getAsJsonObject();
					if (o.has("lessonId") && o.get("lessonId").getAsString().equals(lessonId) && o.has("lessonTitle"))
						return o.get("lessonTitle").getAsString();
				}
			} catch (Exception e) {
				// not a test file this server can read: look on
			}
		}
		return null;
	}
}
