// Stand-in for the parts of an Android host that Robolectric leaves out, for the tests and the
// README's example: the window manager's word that an app's window is visible, the time a user
// waits while ads load on background threads and post back to the main looper, and what a user
// sees on the screen.
package com.jalreza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
		WebView webView = (WebView) find(view, WebView.class, null);
		if (webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
			return null;
		}
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The first view of this type (and text, where one is given) under this view, or null. */
	public static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
