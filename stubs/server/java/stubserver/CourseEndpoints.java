/* Stub server endpoints of sign-up, the course tree, notification texts and push registration. */
package stubserver;

public final class CourseEndpoints {
	private CourseEndpoints() {}

	public static void register() {
	}
}
