package testsupport;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.reader.receiver.DownloadCompleteActivity;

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

	/**
	 * A new app process: Robolectric makes a new Application per test, but the test JVM keeps the
	 * app's static flags, which earlier tests' screens (resumed, never paused) leave set. These two
	 * decide whether DownloadCompleteReceiver opens the popup, posts a notification or does nothing.
	 */
	public static void newProcess() {
		CommonUtils.applicationRunningFlag = false;
		DownloadCompleteActivity.downloadActivityFlag = false;
	}
}
