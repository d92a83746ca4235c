package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app under Robolectric as a user would: opens the activity an intent names, waits for
 * the next one the app starts (background tasks, timers), taps views, and prints each screen.
 * Used by the start command (StartApp) and by the tests.
 */
public final class AppDriver {
	private AppDriver() {}

	/** Whether screens are printed (the start command); tests leave it off. */
	public static boolean print;
	private static String lastToast;
	private static Dialog lastDialog;

	/** Runs the main looper until the condition holds; background threads and timers run meanwhile. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts (from any context), waited for. */
	public static Intent nextStarted(long timeoutMillis) {
		Intent[] next = new Intent[1];
		waitFor("the next started activity", timeoutMillis, () -> {
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		if (print) System.out.println("\n--> started " + describe(next[0]));
		return next[0];
	}

	/** Creates, starts and resumes the activity the intent names, and prints its screen. */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			show(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(intent.getComponent().getClassName() + " is not in the build", e);
		}
	}

	public static void tap(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (print) System.out.println("\n[tap] " + label(view));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen: title, then each shown text, button and field, then a new toast or dialog. */
	public static void show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		if (!print) return;
		System.out.println("\n=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		System.out.println("title: " + title(activity));
		if (!activity.isFinishing()) walk(activity.findViewById(android.R.id.content));
		showPopups();
	}

	/** Prints a toast or dialog that appeared since the last call. */
	public static void showPopups() {
		if (!print) return;
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
		lastToast = toast;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			System.out.println("dialog:");
			if (dialog.getWindow() != null) walk(dialog.getWindow().getDecorView());
		}
		lastDialog = dialog;
	}

	private static String title(Activity activity) {
		try {
			Object actionBar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
			if (actionBar != null) {
				Object title = actionBar.getClass().getMethod("getTitle").invoke(actionBar);
				if (title != null) return title.toString();
			}
		} catch (ReflectiveOperationException e) {
			// not an ActionBarSherlock screen
		}
		return String.valueOf(activity.getTitle());
	}

	private static void walk(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof EditText) {
			CharSequence hint = ((EditText) view).getHint();
			System.out.println("  [field] " + ((EditText) view).getText() + (hint != null ? " (" + hint + ")" : ""));
		} else if (view instanceof CompoundButton) {
			System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText());
		} else if (view.hasOnClickListeners() || view instanceof Button) {
			StringBuilder texts = new StringBuilder();
			collectTexts(view, texts);
			System.out.println("  [button] " + (texts.length() > 0 ? texts : label(view)));
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) System.out.println("  " + text);
		} else if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
			System.out.println("  (busy)");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) texts.append(texts.length() > 0 ? " | " : "").append(text);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static String label(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		CharSequence description = view.getContentDescription();
		if (description != null) return description.toString();
		return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
				: view.getResources().getResourceEntryName(view.getId());
	}

	/** The class an intent starts and its plain extras. */
	public static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String || value instanceof Number || value instanceof Boolean)
					text.append("\n    ").append(key).append(" = ").append(value);
			}
		return text.toString();
	}
}
