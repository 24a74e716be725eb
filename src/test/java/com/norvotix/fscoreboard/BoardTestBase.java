package com.norvotix.fscoreboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches the board as the launcher does and drives it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTestBase {
	protected fScoreBoard board;
	protected Intent started;

	protected static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("fsbPref", 0);
	}

	protected static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Starts the board from the launcher, gives it window focus and waits for its first tick. */
	protected fScoreBoard launch() throws InterruptedException {
		ActivityController<fScoreBoard> controller = Robolectric.buildActivity(fScoreBoard.class, launcherIntent()).setup();
		controller.windowFocusChanged(true);
		board = controller.get();
		// The second lets the board's timer start before the first tick.
		Thread.sleep(1000);
		tick();
		return board;
	}

	/** Lets the real 100 ms timer post the display tick and runs it on the main looper. */
	protected static void tick() throws InterruptedException {
		// 120 ms is a little over the 100 ms timer period, so at least one tick has been posted.
		Thread.sleep(120);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view shows over a dozen ticks, to see both halves of a blink. */
	protected Set<String> texts(int id) throws InterruptedException {
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			tick();
			seen.add(text(id));
		}
		return seen;
	}

	protected String text(int id) {
		return ((TextView) board.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		board.findViewById(id).performClick();
	}

	protected float x(float fraction) {
		// The board splits at half the screen width: 0.25 is the left half, 0.75 the right.
		return board.screen_width * fraction;
	}

	/** A touch on the view: down at one point, up at another after the given time. */
	protected void touch(int id, float x0, float y0, float x1, float y1, long ms) {
		View view = board.findViewById(id);
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The UP's event time is down + ms, so the board sees how long the press lasted: 100 ms
		// for a tap, 2500 ms for a hold.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	protected void tap(int id, float x) {
		touch(id, x, 100, x, 100, 100);
	}

	protected void flickUp(int id, float x) {
		// 60 px up from y 100; flickDown moves 60 px down.
		touch(id, x, 100, x, 40, 100);
	}

	protected void flickDown(int id, float x) {
		touch(id, x, 100, x, 160, 100);
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A button of a dialog; its click runs on the main looper. */
	protected static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int drawableRes(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The activity that the board started for a result, built and shown with window focus. */
	protected <T extends Activity> T startedActivity(Class<T> type) {
		started = shadowOf(board).getNextStartedActivityForResult().intent;
		// The intent is kept so that returnToBoard can answer this same request.
		return Robolectric.buildActivity(type, started).setup().windowFocusChanged(true).get();
	}

	/** Hands the board what the started activity returned. */
	protected void returnToBoard(Activity activity) {
		shadowOf(board).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}
}
