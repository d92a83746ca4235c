package testsupport;

import stubserver.StubServer;

/** Shared by the tests: the stub server, started once for the whole test JVM. */
public final class TestSupport {
	private TestSupport() {}

	public static void startServer() {
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}
}
