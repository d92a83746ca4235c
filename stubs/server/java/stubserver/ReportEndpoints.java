/* Stub server endpoint of the users' fault reports (lessons, test questions, flash cards, quiz questions): keeps them in memory. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportEndpoints {
	private ReportEndpoints() {}

	/** One report: its form fields (type, groupId and the reporting screen's fields) and the sender's cookies. */
	public static final class Report {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public String user;
	}

	/** Every report received, oldest first. */
	public static final List<Report> reports = new ArrayList<>();

	public static void register() {
		StubServer.route("/report/submitReport", ReportEndpoints::submitReport);
	}

	/** Keeps a report that names its type; answers "1" when kept. */
	private static StubServer.Response submitReport(StubServer.Request request) {
		String type = request.param("type");
		if (type == null || type.isEmpty()) {
			return StubServer.Response.status(400, "no report type");
		}
		Report report = new Report();
		report.fields.putAll(request.params);
		List<String> cookies = request.headers.get("Cookie");
		report.user = cookies == null ? "" : String.join(";", cookies);
		synchronized (reports) {
			reports.add(report);
		}
		return StubServer.Response.text("1");
	}
}
