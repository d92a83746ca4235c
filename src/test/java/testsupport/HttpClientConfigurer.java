package testsupport;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's class-loading set-up for every test (found through
 * META-INF/services/org.robolectric.config.AndroidConfigurer): the app's Apache HttpClient classes
 * come from the httpclient jar. android-all holds old copies of a few of them (e.g.
 * org.apache.http.conn.ssl.SSLSocketFactory, of another shape), which break HTTPS requests.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
