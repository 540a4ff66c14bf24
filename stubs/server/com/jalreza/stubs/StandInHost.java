// Stand-in for the parts of an Android host that Robolectric leaves out, for the tests and the
// README's example: the window manager's word that an app's window is visible, and the time a
// user waits while ads load on background threads and post back to the main looper.
package com.jalreza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

public final class StandInHost {
	private StandInHost() {
	}

	/** A started activity, from this intent (or none), whose window is shown as the window manager shows it. */
	public static <T extends Activity> T shownActivity(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		idle();
		return activity;
	}

	/** Runs the main looper, in steps of 20 ms of its clock, until the value is there (40 s at most). */
	public static <T> T await(Supplier<T> value) {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			idle();
			T found = value.get();
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("nothing came within 40 s");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The HTML that the first WebView under this view last loaded, or null. */
	public static String html(View view) {
		if (view instanceof WebView) {
			return shadowOf((WebView) view).getLastLoadDataWithBaseURL() == null ? null
					: shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String html = html(((ViewGroup) view).getChildAt(i));
				if (html != null) {
					return html;
				}
			}
		}
		return null;
	}
}
