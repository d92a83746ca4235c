/* Stub server endpoints of the category screens: the category icons (plain placeholder images). */
package stubserver;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class CategoryEndpoints {
	private CategoryEndpoints() {}

	public static void register() {
		StubServer.route("/images/appsIcons/*", CategoryEndpoints::icon);
	}

	/** GET /images/appsIcons/{groupId}_1.png: the icon of the category, from stubs/server/data/icons. */
	private static Response icon(Request request) throws Exception {
		String name = request.path.substring("/images/appsIcons/".length());
		File icon = new File(StubServer.dataDir(), "icons/" + name);
		if (name.contains("/") || !icon.isFile())
			return Response.status(404, "no such icon");
		return Response.bytes(Files.readAllBytes(icon.toPath()), "image/png");
	}
}
