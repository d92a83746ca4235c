/* Stub server endpoints of push messages: the sender images a message's imagePath names (images.example). */
package stubserver;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

public final class NotificationEndpoints {
	private NotificationEndpoints() {}

	private static final String IMAGES = "/push/images/";

	public static void register() {
		StubServer.route(IMAGES + "*", NotificationEndpoints::image);
	}

	/** GET /push/images/{name}: the image file stubs/server/data/push/images/{name}. */
	private static Response image(Request request) throws Exception {
		String name = request.path.substring(IMAGES.length());
		File file = new File(StubServer.dataDir(), "push/images/" + name);
		if (!file.isFile())
			return Response.status(404, "no such image");
		return Response.bytes(Files.readAllBytes(file.toPath()), "image/png");
	}
}
