/*
 * Starts the app under Robolectric and replays the '|'-separated texts in the taps property,
 * keeping a stack of open screens. It then draws the top screen into target/screen.png and prints
 * the latest dialog message and toast. Its static helpers find views by their exact text, tap
 * them, type on the crossword keys and open whatever activity a tap started; KwikKrossTest uses
 * them too. The qualifiers fix a tall 360dp screen, and native graphics mode makes the drawing
 * produce real pixels.
 */
package com.velleren.kwikkrosscrosswords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and taps the texts in -Dtaps: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		// The top of the stack is the screen taps go to.
		Deque<Activity> screens = new ArrayDeque<>();
		screens.push(Robolectric.setupActivity(MainActivity.class));
		// An empty property splits to a single "", which is skipped, so only the main screen is
		// drawn.
		for (String text : System.getProperty("taps", "").split("\\|")) {
			if (text.equals("BACK")) {
				screens.pop().finish();
				// Finishing the top screen does not resume the one below it here, so that is done
				// by hand.
				InstrumentationRegistry.getInstrumentation().callActivityOnResume(screens.peek());
			} else if (text.startsWith("keys:")) {
				// A "keys:" entry types the letters after the prefix with the on-screen keys.
				type(screens.peek(), text.substring(5));
			} else if (!text.isEmpty()) {
				tap(find(screens.peek(), text));
				// This returns the same activity when the tap started nothing, so only new screens
				// are pushed.
				Activity next = openStartedActivity(screens.peek());
				if (next != screens.peek()) {
					screens.push(next);
				}
			}
		}
		// Runs any work still posted to the main thread before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screens.peek().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Prints null for the dialog when none has been shown.
		System.out.println("Saved target/screen.png\nDialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()) + "\nMessage: " + ShadowToast.getTextOfLatestToast());
	}

	// Opens the screen that the activity started, as the app's host would
	@SuppressWarnings("unchecked")
	static Activity openStartedActivity(Activity activity) throws Exception {
		// Reading the intent removes it from the shadow's queue, so each started screen is opened
		// once; setup runs create, start and resume with that intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? activity : Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	static List<TextView> findAll(View view, String text) {
		List<TextView> found = new ArrayList<>();
		// A depth-first search: a view comes before its children, and children are searched in
		// order.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(findAll(((ViewGroup) view).getChildAt(i), text));
		}
		return found;
	}

	static TextView find(Activity activity, String text) {
		// Takes the first match; with no match, get(0) throws and the test fails.
		return findAll(activity.getWindow().getDecorView(), text).get(0);
	}

	// The grid's cells show letters too, and the keys come after the grid
	static void type(Activity crossword, String letters) throws Exception {
		// Each character becomes its own key text, so "DEL" cannot be typed this way and is tapped
		// directly.
		for (String letter : letters.split("")) {
			List<TextView> found = findAll(crossword.getWindow().getDecorView(), letter);
			tap(found.get(found.size() - 1));
		}
	}

	/**
	 * A finger's tap, then what it posted runs. AsyncTask runs its tasks one after another, so a
	 * task queued behind a fetch that the tap began waits for it.
	 */
	static void tap(View view) throws Exception {
		// A down then an up inside the view make it perform its click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the click handler and anything it posted.
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> behindFetch = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(behindFetch);
		behindFetch.get();
		// Delivers to the main thread the results that a finished background task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
