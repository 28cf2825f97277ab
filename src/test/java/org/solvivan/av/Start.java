/*
 * Launches one activity under Robolectric and prints a text outline of what it shows. start()
 * picks the class from the activity property, serves update files from a local StandInServer and
 * marks external storage as mounted. It then sets up the activity, idles the main looper, and
 * walks the decor view, the latest showing dialog and the latest toast. show() descends through
 * the shown views, printing adapter rows and non-empty text views. texts() flattens one row or
 * text view into its check marks and strings.
 */
package org.solvivan.av;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android's launcher would: the activity named by -Dactivity (MainView by default)
 * under Robolectric, with the stand-in server of stubs/ on this machine, and prints what the screen shows.
 * Run through README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "org.solvivan.av.view.MainView");
		// A leading dot is short for the org.solvivan.av package, so .view.AboutView becomes
		// org.solvivan.av.view.AboutView.
		if (name.startsWith(".")) {
			name = "org.solvivan.av" + name;
		}
		// update.files defaults to stubs/server/updates, resolved against the working directory.
		StandInServer server = StandInServer.start(new File(System.getProperty("update.files", "stubs/server/updates")));
		ErrorLog.baseUrl = server.url();
		// Reports external storage as mounted, so code that checks its state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// Runs work that setup posted to the main looper before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder("== " + name + "\ntitle: " + activity.getTitle() + "\n");
		show(activity.getWindow().getDecorView(), out, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:\n");
			show(dialog.getWindow().getDecorView(), out, "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(out);
		server.stop();
	}

	private static void show(View view, StringBuilder out, String indent) {
		// A view that is not shown is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Adapter views are printed from their adapter, each row built fresh by getView with no
		// convert view, so rows off screen are listed too.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView) view).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			out.append(indent).append("list (").append(count).append(" rows):\n");
			for (int i = 0; i < count; i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, (ViewGroup) view), row);
				out.append(indent).append("  [").append(i).append("]").append(row).append('\n');
			}
		} else if (view instanceof TextView) {
			StringBuilder text = new StringBuilder();
			texts(view, text);
			if (text.length() > 0) {
				out.append(indent).append(view.getClass().getSimpleName()).append(':').append(text).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), out, indent);
			}
		}
	}

	private static void texts(View view, StringBuilder out) {
		// Checks visibility rather than isShown, since the rows built by getView here are not
		// attached to a window.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CompoundButton) {
			// Check boxes and other compound buttons print [x] or [ ] before their text.
			out.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(' ').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
