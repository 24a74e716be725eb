/*
 * Covers the settings screen opened from the board's gear button, each of its controls, and what
 * the board does with the values it returns. openSettings clicks the gear and keeps the started
 * activity in the settings field, which view, label, checked, press, pickTime and select then
 * read, so it must run before them. Tests either inspect the screen's initial values, press
 * controls and check their wrap-around, or press Set or Cancel and follow the result back to the
 * board through returnToBoard and a tick, then check the board's views and its saved preferences.
 */
package com.norvotix.fscoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 14: the settings screen from the gear button, and the board applying its values. */
public class SettingsTest extends BoardTestBase {
	/**
	 * Null until openSettings runs; every view helper dereferences it.
	 */
	private Activity settings;

	private void openSettings() {
		click(R.id.Button72);
		settings = startedActivity(fScoreBoardSetting.class);
	}

	private View view(int id) {
		return settings.findViewById(id);
	}

	private String label(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((CheckBox) view(id)).isChecked();
	}

	private void press(int id, int times) {
		for (int i = 0; i < times; i++) {
			view(id).performClick();
		}
	}

	private void pickTime(int button, int hour, int minute) {
		press(button, 1);
		// Assumes that the newest dialog is the time picker opened by the button click.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void select(int spinner, int position) {
		((Spinner) view(spinner)).setSelection(position);
		// Idling the main looper delivers the spinner's posted item-selected callback, so the
		// screen reacts before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gearOpensTheScreenWithTheBoardsValuesOnlyWhileStopped() throws Exception {
		launch();
		// The first tap starts the clock, so the gear click below starts no activity; the second
		// tap stops it again.
		tap(R.id.TextView01, x(0.5f));
		click(R.id.Button72);
		assertNull(shadowOf(board).getNextStartedActivityForResult());
		tap(R.id.TextView01, x(0.5f));

		openSettings();
		assertEquals("07", label(R.id.editText10));
		assertEquals("00", label(R.id.editText11));
		assertEquals("DOWN", label(R.id.Buttonupdown));
		// Maxima are shown as the list 5 to 1 with the current choice in parentheses.
		assertEquals(" (5) 4  3  2  1  ", label(R.id.Buttonfoulmax));
		assertEquals(" (5) 4  3  2  1  ", label(R.id.Buttontimeoutmax));
		assertEquals("HOME", label(R.id.editText30));
		assertEquals("GUEST", label(R.id.editText31));
		assertTrue(checked(R.id.CheckBox250));
		assertFalse(checked(R.id.CheckBox251));
		assertFalse(checked(R.id.CheckBox252));
		assertEquals(" 22:00 ", label(R.id.ButtonSilentStart));
		assertEquals(" 06:00 ", label(R.id.ButtonSilentEnd));
		assertEquals("None", ((Spinner) view(R.id.Spinner255)).getSelectedItem());
		assertEquals("Blue", ((Spinner) view(R.id.Spinner26)).getSelectedItem());
		assertEquals("Gray", ((Spinner) view(R.id.Spinner29)).getSelectedItem());
		assertTrue(checked(R.id.CheckBox01));
		assertFalse(checked(R.id.CheckBox02));
		assertEquals("http://", label(R.id.editText28));
		assertTrue(checked(R.id.CheckBox40));
		assertEquals("Ver 1.0", label(R.id.textView02));
		// The settings text size follows the board's textView20 size within 0.01.
		assertEquals(((TextView) board.findViewById(R.id.textView20)).getTextSize(),
				((TextView) view(R.id.textView01)).getTextSize(), 0.01f);
	}

	@Test
	public void controlsEditTheirValuesWithTheirWraps() throws Exception {
		launch();
		openSettings();
		press(R.id.Button45min, 1);
		assertEquals("45", label(R.id.editText10));
		press(R.id.Button20min, 1);
		assertEquals("20", label(R.id.editText10));
		press(R.id.Button07min, 1);
		// Minutes wrap both ways: from 07, seven presses down give 00, one more gives 99, and one
		// press up returns to 00.
		press(R.id.Button10down, 7);
		assertEquals("00", label(R.id.editText10));
		press(R.id.Button10down, 1);
		assertEquals("99", label(R.id.editText10));
		press(R.id.Button10up, 1);
		assertEquals("00", label(R.id.editText10));
		// Seconds wrap between 00 and 59.
		press(R.id.Button11down, 1);
		assertEquals("59", label(R.id.editText11));
		press(R.id.Button11up, 1);
		assertEquals("00", label(R.id.editText11));

		press(R.id.Buttonupdown, 1);
		assertEquals(" UP ", label(R.id.Buttonupdown));
		press(R.id.Buttonupdown, 1);
		assertEquals("DOWN", label(R.id.Buttonupdown));

		// Each press moves the choice one step down the list: 5 becomes 4, three more reach 1, and
		// one more wraps back to 5.
		press(R.id.Buttonfoulmax, 1);
		assertEquals("  5 (4) 3  2  1  ", label(R.id.Buttonfoulmax));
		press(R.id.Buttonfoulmax, 3);
		assertEquals("  5  4  3  2 (1) ", label(R.id.Buttonfoulmax));
		press(R.id.Buttonfoulmax, 1);
		assertEquals(" (5) 4  3  2  1  ", label(R.id.Buttonfoulmax));
		// Two presses from 5 reach 3.
		press(R.id.Buttontimeoutmax, 2);
		assertEquals("  5  4 (3) 2  1  ", label(R.id.Buttontimeoutmax));

		pickTime(R.id.ButtonSilentStart, 21, 30);
		assertEquals(" 21:30 ", label(R.id.ButtonSilentStart));

		// The URL field is enabled only while CheckBox02 is checked.
		assertFalse(view(R.id.editText28).isEnabled());
		press(R.id.CheckBox02, 1);
		assertTrue(view(R.id.editText28).isEnabled());
		press(R.id.CheckBox02, 1);
		assertFalse(view(R.id.editText28).isEnabled());
	}

	@Test
	public void setReturnsEveryValueAndTheBoardAppliesSavesAndReloadsThem() throws Exception {
		launch();
		openSettings();
		press(R.id.Button45min, 1);
		press(R.id.Buttonupdown, 1);
		// Two presses take fouls from 5 to 3, and one press takes timeouts to 4, as the expected
		// extras show.
		press(R.id.Buttonfoulmax, 2);
		press(R.id.Buttontimeoutmax, 1);
		((EditText) view(R.id.editText30)).setText("Lions");
		((EditText) view(R.id.editText31)).setText("Tigers");
		press(R.id.CheckBox250, 1);
		press(R.id.CheckBox251, 1);
		press(R.id.CheckBox252, 1);
		// Only the end time is picked, so the start stays 22:00 and returns as "22" and "0"
		// without zero padding.
		pickTime(R.id.ButtonSilentEnd, 7, 15);
		select(R.id.Spinner255, 1);
		// Choosing skin position 1 previews its background on the screen at once.
		assertEquals(R.drawable.liner1brazil2014, drawableRes(view(R.id.linearLayout21).getBackground()));
		select(R.id.Spinner26, 3);
		select(R.id.Spinner29, 2);
		press(R.id.CheckBox01, 1);
		press(R.id.CheckBox02, 1);
		((EditText) view(R.id.editText28)).setText("https://example.org/score");
		press(R.id.CheckBox40, 1);
		press(R.id.linearLayout_btnsetting, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		Intent data = shadowOf(settings).getResultIntent();
		// Every value comes back as a string extra: flags as "0" or "1", the unchecked SD card
		// option as "" and the checked upload option as "yes".
		String[][] expected = { { "strromtimer1m", "45" }, { "strromtimer1s", "00" }, { "strromupdownflg", "1" },
				{ "strromfoulmax", "3" }, { "strromtimeoutmax", "4" }, { "strromhomename", "Lions" },
				{ "strromguestname", "Tigers" }, { "strRomVibrationFlg", "0" }, { "strRomClientOpe", "0" },
				{ "strRomSilentFlg", "1" }, { "strRomSilentTimesFlg", "1" }, { "strRomSilentStartHour", "22" },
				{ "strRomSilentStartMin", "0" }, { "strRomSilentEndHour", "7" }, { "strRomSilentEndMin", "15" },
				{ "strromcolorno", "3" }, { "strromcolorbackno", "2" }, { "strromsdcard", "" },
				{ "strromupload", "yes" }, { "strromurl", "https://example.org/score" }, { "strromskin", "Brazil2014" } };
		for (String[] extra : expected) {
			// The key is used as the assertion message so that a failure names the extra.
			assertEquals(extra[0], extra[1], data.getStringExtra(extra[0]));
		}

		returnToBoard(settings);
		// The tick lets the board apply the returned values before the checks.
		tick();
		assertEquals("Lions", text(R.id.textView30));
		assertEquals("Tigers", text(R.id.textView31));
		// The status line combines direction, timer length and the silent mode.
		assertEquals("UP 45:00  SILENT", text(R.id.textView90));
		assertEquals(0xff3333ff, ((TextView) board.findViewById(R.id.TextView01)).getCurrentTextColor());
		assertEquals(R.drawable.liner1brazil2014, drawableRes(board.findViewById(R.id.linearLayout60).getBackground()));
		assertEquals(R.drawable.kabe_brazil2014, drawableRes(board.getWindow().getDecorView().getBackground()));
		// The applied values are also written to preferences under short keys.
		assertEquals("Tigers", prefs().getString("guestname", null));

		// Relaunching reloads from preferences; counting up, the clock starts at 00:00 rather than
		// at the 45:00 length.
		launch();
		assertEquals("Lions", text(R.id.textView30));
		assertEquals("UP 45:00  SILENT", text(R.id.textView90));
		assertEquals("00:00", text(R.id.TextView01));
	}

	@Test
	public void uploadUrlThatIsNotHttpTurnsUploadOff() throws Exception {
		launch();
		openSettings();
		press(R.id.CheckBox02, 1);
		((EditText) view(R.id.editText28)).setText("ftp://example.org/score");
		press(R.id.linearLayout_btnsetting, 1);
		returnToBoard(settings);
		// Both upload and url are saved as empty strings.
		assertEquals("", prefs().getString("upload", null));
		assertEquals("", prefs().getString("url", null));
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		launch();
		openSettings();
		((EditText) view(R.id.editText30)).setText("Lions");
		press(R.id.linearLayout_btncancel, 1);
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		returnToBoard(settings);
		tick();
		assertEquals("HOME", text(R.id.textView30));
		// Cancel writes nothing, so the homename key never appears.
		assertFalse(prefs().contains("homename"));
	}
}
