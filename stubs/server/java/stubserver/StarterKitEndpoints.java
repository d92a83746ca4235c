/* Stub server endpoints of the starter-kit quiz: the kit of a course, a teacher's test, stored results with percentile and rank. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StarterKitEndpoints {
	private StarterKitEndpoints() {}

	/** One stored quiz result: whose, which kit, and the answered questions with their correctness. */
	static final class Result {
		String user, kitId;
		final Map<String, Boolean> correctByQuestion = new HashMap<>();

		int score() {
			int score = 0;
			for (boolean correct : correctByQuestion.values())
				if (correct) score++;
			return score;
		}
	}

	/** Every result held, oldest first. */
	static final List<Result> results = new ArrayList<>();

	public static void register() {
		StubServer.route("/starterkit/kit/getKitOfAUser", StarterKitEndpoints::kitOfAUser);
		StubServer.route("/teacherPush/teacher/getTestData", StarterKitEndpoints::testData);
		StubServer.route("/starterkit/kit/storeKitResult", StarterKitEndpoints::storeKitResult);
	}

	/** stubs/server/data/starterkit/questions.json: {"kits":{courseId:kitId},"tests":{testId:[questionId]},"questions":[...]} */
	private static JsonObject data() throws Exception {
		File file = new File(StubServer.dataDir(), "starterkit/questions.json");
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The kit of the course: all its questions. An unknown course has an empty kit. */
	private static StubServer.Response kitOfAUser(StubServer.Request request) throws Exception {
		JsonObject data = data();
		JsonObject kits = data.getAsJsonObject("kits");
		String courseId = String.valueOf(request.param("courseId"));
		if (!kits.has(courseId))
			return kit(0, new JsonArray());
		return kit(kits.get(courseId).getAsInt(), data.getAsJsonArray("questions"));
	}

	/** A teacher's test: the questions it names, in its order. */
	private static StubServer.Response testData(StubServer.Request request) throws Exception {
		JsonObject data = data();
		String testId = String.valueOf(request.param("testId"));
		JsonArray questions = new JsonArray();
		JsonArray ids = data.getAsJsonObject("tests").getAsJsonArray(testId);
		if (ids == null)
			return kit(0, questions);
		for (JsonElement id : ids)
			for (JsonElement question : data.getAsJsonArray("questions"))
				if (question.getAsJsonObject().get("questionId").equals(id))
					questions.add(question.deepCopy());
		return kit(Integer.parseInt(testId), questions);
	}

	/** {"kitId","questions"}; each question gets "wrongAttempt", the percentage of held answers to it that were wrong. */
	private static StubServer.Response kit(int kitId, JsonArray questions) {
		JsonArray withStats = new JsonArray();
		for (JsonElement element : questions) {
			JsonObject question = element.getAsJsonObject().deepCopy();
			question.addProperty("wrongAttempt", String.valueOf(wrongPercent(question.get("questionId").getAsString())));
			withStats.add(question);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("kitId", kitId);
		reply.add("questions", withStats);
		return StubServer.Response.json(reply.toString());
	}

	private static double wrongPercent(String questionId) {
		int answered = 0, wrong = 0;
		synchronized (results) {
			for (Result result : results) {
				Boolean correct = result.correctByQuestion.get(questionId);
				if (correct == null) continue;
				answered++;
				if (!correct) wrong++;
			}
		}
		return answered == 0 ? 0 : wrong * 100.0 / answered;
	}

	/** The user a request comes from: the session cookies that sign-up gave the app. */
	private static String user(StubServer.Request request) {
		List<String> cookies = request.headers.get("Cookie");
		return cookies == null ? "" : String.join(";", cookies);
	}

	/** Keeps the posted responseJson ({"kitId","userResponses":[{"questionId","correct","time","response"}]}) and replies its standing. */
	private static StubServer.Response storeKitResult(StubServer.Request request) {
		String json = request.param("responseJson");
		if (json == null)
			return StubServer.Response.status(400, "responseJson missing");
		JsonObject responses = JsonParser.parseString(json).getAsJsonObject();
		Result result = new Result();
		result.user = user(request);
		result.kitId = responses.has("kitId") ? responses.get("kitId").getAsString() : "";
		if (responses.has("userResponses"))
			for (JsonElement element : responses.getAsJsonArray("userResponses")) {
				JsonObject response = element.getAsJsonObject();
				result.correctByQuestion.put(response.get("questionId").getAsString(), response.get("correct").getAsBoolean());
			}
		synchronized (results) {
			results.add(result);
			return StubServer.Response.json(standing(result).toString());
		}
	}

	/**
	 * {"percentile","totalUser","rank"} of a result among the latest result of each user at its kit:
	 * percentile = share of those users scoring at most as much, rank = 1 + users scoring more.
	 */
	private static JsonObject standing(Result result) {
		Map<String, Integer> latest = new HashMap<>();
		for (Result r : results)
			if (r.kitId.equals(result.kitId)) latest.put(r.user, r.score());
		int above = 0, notAbove = 0;
		for (int score : latest.values()) {
			if (score > result.score()) above++;
			else notAbove++;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("percentile", notAbove * 100 / latest.size());
		reply.addProperty("totalUser", latest.size());
		reply.addProperty("rank", above + 1);
		return reply;
	}
}
