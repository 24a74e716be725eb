/*
 * Launches the board with preferences written beforehand and drives it through BoardTestBase's
 * helpers, checking view texts after ticks of its real-time display timer. Gestures differ by
 * travel: taps have none, flicks move 60 px up or down, and sideways drags cross the screen. x()
 * gives a fraction of the screen width, so 0.25 lands on the left half and 0.75 on the right.
 * Sound and vibration are checked through the shadows of the board's SoundPool, reached by
 * reflection, and of the system Vibrator.
 */
package com.norvotix.fscoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 1 to 9: the main board as a user drives it. */
public class BoardTest extends BoardTestBase {
	/**
	 * The character each foul mark shows; five fouls show it five times.
	 */
	private static final String FOUL = "\uf1e3";

	/** The board's clock is real time: ticks until the running timer shows 00:00. */
	private void runToTheLimit() throws InterruptedException {
		// Up to 80 ticks of about 120 ms, nearly 10 s, which is enough for the 5 s and 1 s timers
		// used here.
		for (int i = 0; i < 80 && !text(R.id.TextView01).equals("00:00"); i++) {
			tick();
		}
		assertEquals("00:00", text(R.id.TextView01));
	}

	private ShadowSoundPool sounds() throws Exception {
		Field field = fScoreBoard.class.getDeclaredField("sp");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(board));
	}

	private boolean vibrated() {
		// Only a 3000 ms vibration counts, which sets the buzz at the end of time apart from any
		// other vibration.
		return shadowOf(board.getSystemService(Vibrator.class)).getMilliseconds() == 3000;
	}

	private int beepTextColor() {
		return ((Button) board.findViewById(R.id.Button73)).getCurrentTextColor();
	}

	private void beep(int action) {
		long now = SystemClock.uptimeMillis();
		// A one-pointer event at (10, 10) inside the button, with the given action.
		board.findViewById(R.id.Button73).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	private void assertScores(String left, String right) {
		assertEquals(left, text(R.id.TextView11));
		assertEquals(right, text(R.id.TextView13));
	}

	@Test
	public void startShowsTheBoardWithItsDefaultSettings() throws Exception {
		assertEquals(fScoreBoard.class.getName(), launcherIntent().getComponent().getClassName());
		launch();
		assertEquals("07:00", text(R.id.TextView01));
		assertEquals("DOWN 07:00", text(R.id.textView90));
		assertEquals("HOME", text(R.id.textView30));
		assertEquals("GUEST", text(R.id.textView31));
		assertEquals("VS", text(R.id.textView32));
		assertScores("0", "0");
		assertEquals("1st", text(R.id.textView95));
		// 420 is seven minutes in seconds, the default 07:00.
		assertEquals(420, ((ProgressBar) board.findViewById(R.id.progressBar1)).getProgress());
		for (int id : new int[] { R.id.Button71, R.id.Button72, R.id.Button73 }) {
			Button button = (Button) board.findViewById(id);
			assertEquals(R.drawable.button2bk, drawableRes(button.getBackground()));
			assertEquals(0xe0ffffff, button.getCurrentTextColor());
		}
	}

	@Test
	public void tapStartsAndPausesTheCountdownWhichStopsAtTheLimit() throws Exception {
		// A 5 s limit lets the countdown end within runToTheLimit().
		prefs().edit().putInt("timer1m", 0).putInt("timer1s", 5).commit();
		launch();
		tap(R.id.TextView01, x(0.5f));
		Thread.sleep(1000);
		tick();
		String running = text(R.id.TextView01);
		assertNotEquals("00:05", running);
		// While the timer runs, Button72 shows the disabled background. At the limit it returns to
		// button2bk.
		assertEquals(R.drawable.button2disable, drawableRes(board.findViewById(R.id.Button72).getBackground()));

		tap(R.id.TextView01, x(0.5f));
		assertTrue(texts(R.id.textView91).contains(" PAUSE"));
		// While paused, the display keeps the time it showed.
		assertEquals(running, text(R.id.TextView01));
		assertFalse(vibrated());

		tap(R.id.TextView01, x(0.5f));
		runToTheLimit();
		assertTrue(texts(R.id.textView91).contains(" STOP"));
		assertTrue(vibrated());
		assertTrue(sounds().wasResourcePlayed(R.raw.beep_end));
		assertEquals(R.drawable.button2bk, drawableRes(board.findViewById(R.id.Button72).getBackground()));

		// At the limit a tap resets instead of starting again.
		tap(R.id.TextView01, x(0.5f));
		tick();
		tick();
		assertEquals("00:05", text(R.id.TextView01));
	}

	@Test
	public void heldPressAndResetButtonResetOnlyWhileStopped() throws Exception {
		launch();
		tap(R.id.TextView01, x(0.5f));
		Thread.sleep(1000);
		// While the timer runs, both the reset button and a 2.5 s hold are ignored, so the time
		// still counts down from 07:00.
		click(R.id.linearLayout_btnreset);
		touch(R.id.TextView01, x(0.5f), 100, x(0.5f), 100, 2500);
		tick();
		assertTrue(text(R.id.TextView01).startsWith("06:5"));

		// After the tap pauses it, the same hold resets to 07:00.
		tap(R.id.TextView01, x(0.5f));
		touch(R.id.TextView01, x(0.5f), 100, x(0.5f), 100, 2500);
		tick();
		assertEquals("07:00", text(R.id.TextView01));

		tap(R.id.TextView01, x(0.5f));
		Thread.sleep(1000);
		tick();
		tap(R.id.TextView01, x(0.5f));
		click(R.id.linearLayout_btnreset);
		tick();
		assertEquals("07:00", text(R.id.TextView01));
	}

	@Test
	public void flicksOnTheTimerHalvesChangeMinutesAndSecondsWhileStopped() throws Exception {
		launch();
		// The left half changes minutes and the right half seconds: 07:00 up on minutes is 08:00,
		// down on seconds 07:59, then down on minutes 06:59 and up on seconds 07:00.
		flickUp(R.id.TextView01, x(0.25f));
		tick();
		assertEquals("08:00", text(R.id.TextView01));
		flickDown(R.id.TextView01, x(0.75f));
		tick();
		assertEquals("07:59", text(R.id.TextView01));
		flickDown(R.id.TextView01, x(0.25f));
		flickUp(R.id.TextView01, x(0.75f));
		tick();
		assertEquals("07:00", text(R.id.TextView01));

		// Once the timer runs, flicks change nothing and the countdown goes on.
		tap(R.id.TextView01, x(0.5f));
		flickUp(R.id.TextView01, x(0.25f));
		flickUp(R.id.TextView01, x(0.75f));
		tick();
		assertTrue(text(R.id.TextView01).startsWith("06:5"));
	}

	@Test
	public void upCountNeverGoesBelowZero() throws Exception {
		// updown 1 selects up counting, shown as UP on the status line.
		prefs().edit().putInt("updown", 1).commit();
		launch();
		assertEquals("UP 07:00", text(R.id.textView90));
		// Downward flicks end at 00:00, not below. Up on seconds and on minutes then gives 01:01,
		// and two downward minute flicks give 00:01, because the second finds no minute to take.
		flickDown(R.id.TextView01, x(0.25f));
		flickDown(R.id.TextView01, x(0.75f));
		tick();
		assertEquals("00:00", text(R.id.TextView01));
		flickUp(R.id.TextView01, x(0.75f));
		flickUp(R.id.TextView01, x(0.25f));
		tick();
		assertEquals("01:01", text(R.id.TextView01));
		flickDown(R.id.TextView01, x(0.25f));
		flickDown(R.id.TextView01, x(0.25f));
		tick();
		assertEquals("00:01", text(R.id.TextView01));
	}

	@Test
	public void tapAddsAGoalAndDownwardFlickTakesOneOff() throws Exception {
		launch();
		// Two left taps and one right tap give 2 and 1. Then one left flick takes 1 to 1, while
		// two right flicks take 1 to 0 and stop there.
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView13, x(0.75f));
		tick();
		assertScores("2", "1");
		flickDown(R.id.TextView11, x(0.25f));
		flickDown(R.id.TextView13, x(0.75f));
		flickDown(R.id.TextView13, x(0.75f));
		tick();
		assertScores("1", "0");
	}

	@Test
	public void scoreWrapsFrom99To0() throws Exception {
		launch();
		// 99 right taps reach 99, and the 100th wraps to 0.
		for (int i = 0; i < 99; i++) {
			tap(R.id.TextView13, x(0.75f));
		}
		tick();
		assertScores("0", "99");
		tap(R.id.TextView13, x(0.75f));
		tick();
		assertScores("0", "0");
	}

	@Test
	public void penaltyKicksCountInPeriodPKAndTheVsLineShowsTheOtherScore() throws Exception {
		launch();
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView11, x(0.25f));
		// Four clicks from 1st reach P K. P K counts kicks from 0 on the score views, while the VS
		// line keeps the game score, 2VS0.
		for (int i = 0; i < 4; i++) {
			click(R.id.textView95);
		}
		tick();
		assertEquals("P K", text(R.id.textView95));
		assertScores("0", "0");
		assertEquals("2VS0", text(R.id.textView32));

		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView13, x(0.75f));
		tap(R.id.TextView13, x(0.75f));
		// Two right taps and one downward flick leave one kick on the right.
		flickDown(R.id.TextView13, x(0.75f));
		tick();
		assertScores("1", "1");
		assertEquals("2VS0", text(R.id.textView32));

		// Leaving P K for 1st puts the game score 2 to 0 back on the score views and the kick
		// score 1VS1 on the VS line.
		click(R.id.textView95);
		tick();
		assertScores("2", "0");
		assertEquals("1VS1", text(R.id.textView32));
	}

	@Test
	public void flickAcrossTheBoardSwapsTheSides() throws Exception {
		launch();
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView13, x(0.75f));
		// One click on textView93 and two on textView96. After the swap the first shows on
		// textView97 and the second's 2 on textView94, so these counters trade sides along with
		// the names and scores.
		click(R.id.textView93);
		click(R.id.textView96);
		click(R.id.textView96);

		// A drag from x 0.25 to 0.9 at the same height, in 100 ms, is the sideways flick that
		// swaps the sides.
		touch(R.id.TextView11, x(0.25f), 100, x(0.9f), 100, 100);
		tick();
		assertEquals("GUEST", text(R.id.textView30));
		assertEquals("HOME", text(R.id.textView31));
		assertScores("1", "2");
		assertEquals("", text(R.id.textView93));
		assertEquals(FOUL, text(R.id.textView97));
		assertEquals("2", text(R.id.textView94));
		assertEquals("0", text(R.id.textView96));

		tap(R.id.TextView11, x(0.25f));
		// Dragging the other way from the right view swaps them back. The goal tapped in between
		// went to GUEST on the left, so both scores read 2.
		touch(R.id.TextView13, x(0.75f), 100, x(0.1f), 100, 100);
		tick();
		assertEquals("HOME", text(R.id.textView30));
		assertScores("2", "2");
	}

	@Test
	public void foulsTimeoutsAndPeriodCycleAndBlinkAtTheirMax() throws Exception {
		launch();
		click(R.id.textView97);
		tick();
		assertEquals(FOUL, text(R.id.textView97));
		// Four more clicks each bring the fouls to five and textView94 to four, and one more
		// textView94 click brings it to five. At five each view blinks between empty and its
		// value.
		for (int i = 0; i < 4; i++) {
			click(R.id.textView97);
			click(R.id.textView94);
		}
		click(R.id.textView94);
		assertEquals(new HashSet<String>(Arrays.asList("", FOUL + FOUL + FOUL + FOUL + FOUL)), texts(R.id.textView97));
		assertEquals(new HashSet<String>(Arrays.asList("", "5")), texts(R.id.textView94));
		// One click past five wraps both views back to empty and 0.
		click(R.id.textView97);
		click(R.id.textView94);
		tick();
		assertEquals("", text(R.id.textView97));
		assertEquals("0", text(R.id.textView94));

		String[] periods = { "2nd", "3rd", "4th", "P K", "1st" };
		for (String period : periods) {
			click(R.id.textView95);
			tick();
			assertEquals(period, text(R.id.textView95));
		}
	}

	@Test
	public void clearResetsTheGameOnlyWhileStopped() throws Exception {
		launch();
		tap(R.id.TextView11, x(0.25f));
		click(R.id.textView93);
		click(R.id.textView94);
		for (int i = 0; i < 4; i++) {
			click(R.id.textView95);
		}
		tap(R.id.TextView13, x(0.75f));
		touch(R.id.TextView11, x(0.25f), 100, x(0.9f), 100, 100);

		// While the timer runs, clear is ignored and the period stays P K. Once paused, clear
		// resets the scores, period, VS line, counters and swapped names.
		tap(R.id.TextView01, x(0.5f));
		click(R.id.linearLayout_btnclear);
		tick();
		assertEquals("P K", text(R.id.textView95));

		tap(R.id.TextView01, x(0.5f));
		click(R.id.linearLayout_btnclear);
		tick();
		assertScores("0", "0");
		assertEquals("1st", text(R.id.textView95));
		assertEquals("VS", text(R.id.textView32));
		assertEquals("HOME", text(R.id.textView30));
		assertEquals("GUEST", text(R.id.textView31));
		assertEquals("", text(R.id.textView93));
		assertEquals("0", text(R.id.textView94));
	}

	@Test
	public void holdingBeepPlaysTheLoopingBeepUntilRelease() throws Exception {
		launch();
		beep(MotionEvent.ACTION_DOWN);
		// Pressing plays beep_one once with loop -1, which SoundPool repeats until stopped, and
		// dims the text to 0x80ffffff. Release brings back 0xe0ffffff.
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.beep_one).size());
		assertEquals(-1, sounds().getResourcePlaybacks(R.raw.beep_one).get(0).loop);
		assertEquals(0x80ffffff, beepTextColor());
		beep(MotionEvent.ACTION_UP);
		assertEquals(0xe0ffffff, beepTextColor());
	}

	@Test
	public void silentSettingMutesBeepAndBuzzerAndVibrationCanBeOff() throws Exception {
		// SilentFlg 1 mutes the sounds, VibrationFlg 0 turns vibration off, and a 1 s limit ends
		// quickly.
		prefs().edit().putInt("SilentFlg", 1).putInt("VibrationFlg", 0).putInt("timer1m", 0).putInt("timer1s", 1).commit();
		launch();
		assertEquals("DOWN 00:01  SILENT", text(R.id.textView90));
		// In silent mode the beep button shows the dimmed colour from the start.
		assertEquals(0x80ffffff, beepTextColor());
		beep(MotionEvent.ACTION_DOWN);
		beep(MotionEvent.ACTION_UP);
		assertFalse(sounds().wasResourcePlayed(R.raw.beep_one));

		tap(R.id.TextView01, x(0.5f));
		runToTheLimit();
		tick();
		assertFalse(sounds().wasResourcePlayed(R.raw.beep_end));
		assertFalse(vibrated());
	}

	@Test
	public void silentHoursThatWrapPastMidnightCountAsSilent() throws Exception {
		// Both windows wrap past midnight (start later than end): the first holds the present
		// hour, the second does not.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// For example, at 15 o'clock the windows are 15 to 1, which holds 15, and 16 to 1, which
		// does not. At 9 o'clock they are 23 to 10 and 23 to 9, so the end hour itself is not
		// silent.
		int[][] windows = hour < 12 ? new int[][] { { 23, hour + 1 }, { 23, hour } }
				: new int[][] { { hour, 1 }, { hour + 1, 1 } };
		for (int[] window : windows) {
			prefs().edit().putInt("SilentTimesFlg", 1).putInt("SilentStartHour", window[0])
					.putInt("SilentEndHour", window[1]).commit();
			launch();
			// Each pass launches a new board, which reads the window just written.
			assertEquals(window == windows[0], text(R.id.textView90).endsWith("SILENT"));
		}
	}
}
