/*
 * Runs a match scoreboard screen with a game clock that counts down or up, two team scores,
 * penalty-kick scores, fouls, timeouts and a period, all edited by taps and vertical flicks on the
 * views. A java.util.Timer posts a tick to the UI thread every 100 ms; the tick rebuilds the clock
 * from the wall clock, redraws every counter, blinks counters at their limits, fires the end
 * buzzer and refreshes button states, so the input handlers only change fields and leave drawing
 * to the tick. Settings go to a settings screen as string extras, come back through
 * onActivityResult and are kept in SharedPreferences. Over Bluetooth a host sends its whole state
 * as comma-separated key=value text and a client sends CMD codes; each counter method calls
 * BtSendCmdOut so the peer follows. Results can be appended to a file on external storage or sent
 * to a web server with an HTTP GET.
 */
package com.norvotix.fscoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds all scoreboard state in plain fields. cchgflg decides whether Home is drawn on the left or
 * the right, so every left/right handler maps the screen side to a team through it.
 */
public class fScoreBoard extends Activity {
	//SoundPool
	private SoundPool sp = null; // サウンドプール

	/**
	 * Sample IDs returned by SoundPool.load; play() needs them.
	 */
	int spbeepend; // 終了ブザー
	int spbeepone; // 汎用ブザー
	/**
	 * Stream ID returned when the hand beep starts looping; resume and stop act on this stream.
	 */
	int streambeep2;

	// Roms
	float romresizebtnicon; // 下段ボタンサイズ
	/**
	 * These and romresizetimer hold pixel sizes measured in onWindowFocusChanged; in this file
	 * they are only passed on as string extras to the settings and history screens.
	 */
	float romresizebtntext; // 　同上
	float romresizetopicon; // 　同上
	float romresizetitle; // タイトルサイズ
	float romresizetimer; // タイマーサイズ

	/**
	 * Starts at 0 on each new instance, so every fresh activity reads the preferences once in
	 * onCreate.
	 */
	int romreadflg = 0; // pref判定フラグ;
	String romhomename; // ホーム名
	String romguestname; // ゲスト名
	/**
	 * Saved game length; copied into set1m/set1s, which the tick uses to build set_ms.
	 */
	int romtimer1m = 7; // タイマー分
	int romtimer1s = 0; // タイマー秒
	/**
	 * Read by the tick, the minute/second flick methods and the timer-mode label.
	 */
	int romupdownflg = 0; // 0=down / 1=up
	/**
	 * Fouls cycle from 0 up to this value and then back to 0; at the value the foul row blinks.
	 */
	int romfoulmax = 5; // ファウルMax
	int romtimeoutmax = 2; // タイムアウトMax
	/**
	 * Text colour index, mapped to ARGB in text_color: 1 to 4 pick a colour, any other value gives
	 * white.
	 */
	int romcolorno = 1; // 文字色最後設定
	/**
	 * Background index, mapped to a window drawable in set_background; values other than 1 to 4
	 * give the default.
	 */
	int romcolorbackno = 0; //背景色最後設定
	/**
	 * Compared with "yes" to decide whether results go to the file on external storage.
	 */
	String romsdcard; // 結果をSDカードに保存
	/**
	 * Compared with "yes"; cleared together with romurl in onActivityResult when the URL fails the
	 * pattern check.
	 */
	String romupload; //結果をWEBサーバーに送信
	String romurl; //結果を送信するためのURL
	String romskin; //スキンの設定
	String strromtimer;

	int RomVibrationFlg = 1; // バイブレーション
	/**
	 * When 1 a host runs CMD codes from its client; otherwise the host only answers each message
	 * with its own status.
	 */
	int RomClientOpe = 1; // クライアントの操作を受け付ける
	int RomSilentFlg = 0; // サイレントモード
	/**
	 * When 1, SilentCheck also treats the daily start–end window as silent.
	 */
	int RomSilentTimesFlg = 0; // サイレントモードタイマーの設定
	/**
	 * Hours 0–23 and minutes are combined into HHMM integers in SilentCheck.
	 */
	int RomSilentStartHour = 22; // サイレントモードスタート時刻 Hour
	int RomSilentStartMin = 00; // サイレントモードスタート時刻 Min
	int RomSilentEndHour = 6; // サイレントモード終了時刻 Hour
	int RomSilentEndMin = 00; // サイレントモード終了時刻 Min

	// 基礎計測データ
	int StartStopFlg = 0; // 0=停止／1=動作中
	int set100ms = 0;
	int set1s = 0;
	/**
	 * Working game length. Kept equal to romtimer1m/romtimer1s after preference load, settings
	 * return and Sm/Ss receipt.
	 */
	int set1m = 7;
	int foulHome = 0;
	int foulGuest = 0;
	int scoreHome = 0;
	int scoreGuest = 0;
	int scorePkHome = 0;
	int scorePkGuest = 0;
	/**
	 * Index into period_items, cycling 1 to 5; 5 is penalty-kick mode, where score flicks and the
	 * big score digits switch to the PK counters.
	 */
	int period = 1;
	/**
	 * Index 0 is a placeholder so that period can index the array directly.
	 */
	String period_items[] = { "Dmy", "1st", "2nd", "3rd", "4th", "P K" };
	int timeoutHome = 0;
	int timeoutGuest = 0;
	/**
	 * Flipped by cchange and reset by score_clear; it is not sent to a Bluetooth peer as a
	 * command.
	 */
	int cchgflg = 0; // 0=通常／1=コートチェンジ
	/**
	 * Both in whole seconds: the max is the game length and the value the displayed minutes and
	 * seconds, clamped to the max.
	 */
	int bartimermax; // ProgressBar Max時間（s）
	int bartimerval; // ProgressBar 現在の時間（s）

	// 2台目サポート用データ
	int cchgflgServer = 0; // コートチェンジ（受信専用）
	/**
	 * -1 means nothing pending. BtRsv stores the host's elapsed ms here, and the next tick rebases
	 * the local clock on it and sets it back to -1. cchgflgServer above keeps the host's side flag
	 * apart so a client's own layout is not overwritten.
	 */
	long timer_ms_Server = -1; // ミリ秒

	// 操作・演算用データ
	long timer_ms; // ミリ秒
	long timer_hosei; // 1分未満のマイナス計算データを保持
	/**
	 * Game length in ms, rebuilt every tick from set1m/set1s. timer_ms is elapsed ms: shown
	 * directly in up mode and as set_ms - timer_ms in down mode; minute/second flicks in down mode
	 * can drive it below zero.
	 */
	long set_ms = 0; // ミリ秒
	/**
	 * Minutes and seconds as drawn; also the base for the progress bar value.
	 */
	int dspcount1m; // 表示用　分
	int dspcount1s; // 表示用　秒
	int timer_m; // 分
	int timer_s; // 秒

	// フリック判定用変数
	int flickdownx = 0;
	/**
	 * Raw screen coordinates of the touch. The tick treats a non-zero flickdowny as a touch in
	 * progress and greys the touched view; flickxy_clear zeroes them.
	 */
	int flickdowny = 0;
	int flickupx = 0;
	int flickupy = 0;
	int flickhanteix = 0;
	int flickhanteiy = 0;
	/**
	 * Which view the current touch began on, so the tick knows which one to grey.
	 */
	int flickplace = 0; // 0=timer 1=scoreleft 2=scoreright

	// Flick時間判定用変数
	int flicktimedown = 0;
	/**
	 * Event times in ms cast to int; their difference decides between a long press and a tap on
	 * the clock.
	 */
	int flicktimeup = 0;
	int flicktimehantei = 0;

	/**
	 * The timeout, foul, period and score views are tappable or flickable; their handlers map
	 * left/right to Home/Guest through cchgflg.
	 */
	private TextView dsptimeoutleft; // タイムアウト左
	private TextView dsptimeoutright; // タイムアウト右
	private TextView dspperiod; // ピリオド
	private TextView dspfoulleft; // ファウル左
	private TextView dspfoulright; // ファウル右
	private TextView dspteamnameleft; // ホーム（左）
	private TextView dspteamnameright; // ゲスト（右）
	private TextView NameVsName; // ホームVSゲスト
	private TextView dsptimer; // 時間表示
	private TextView dsptimermode; // タイマーモード（トップバー）
	private TextView dsptimerstatus; // タイマーステータス（トップバー）
	private TextView dspscoreleft; // スコア画面・左サイド
	private TextView dspscoreright; // スコア画面・右サイド
	private TextView dsptitle; // タイトルバー
	/**
	 * Send button; a click acts only when button_color has set btnsendflg to 1.
	 */
	private Button btnsend; // 共用ボタン（送信）
	private TextView dspSubTitle; // ステータスメッセージ（トップバー）
	private ProgressBar timerbar; // タイマーバー
	private LinearLayout layouttimer; // 背景の柄設定用
	private LinearLayout layoutscore; // 背景の柄設定用

	private LinearLayout btnBluetooth; // 下段ボタン（Bluetooth）
	private LinearLayout btnreset; // 下段ボタン（Reset）
	private TextView btnreseticon;
	private TextView btnresettext;
	private LinearLayout btnclear; // 下段ボタン（Clear）
	private TextView btnclearicon;
	private TextView btncleartext;

	// スクリーンサイズ取得用
	int screen_width = 0;
	/**
	 * Read once in onCreate; every flick threshold is a fraction of screen_width.
	 */
	int screen_height = 0;

	// 経過時間取得用
	long timesys_start; // 開始フラグ時点の時間
	/**
	 * While running, timer_ms = (timesys_val - timesys_start) + timesys_stock; while stopped the
	 * tick moves start to now and stock to timer_ms, so pauses and manual edits carry over when
	 * the clock resumes.
	 */
	long timesys_stock; // ストップされる直前の時間
	long timesys_val; // 現在の時間

	// ステータス点滅用カウンタ
	int statustimer = 0;

	// androidタイマー
	Timer timer = null;

	// 送信確認ダイアログ
	String dialogmsg; // 送信確認ダイアログのメッセージ格納

	// フラグ管理
	int btnsendflg; // 送信ボタンが押せるか押せないかの判断

	/**
	 * Settings and beep buttons; button_color repaints them every tick.
	 */
	private Button btnsetting; // 共用ボタン（設定）
	private Button btnbeep; // 共用ボタン（Beep）

	/**
	 * 1 while the hand beep is held down; the up event sets it back to 0.
	 */
	int beeploopflg = 0; // ブザーをLoopして鳴らすかどうかの判定

	// エラーフラグ・ＳＤカード
	volatile int errflg_upload = 0;
	/**
	 * Error states: 0 none, 1 failed and waiting for the tick to open a retry dialog, 9 dialog
	 * open. errflg_upload above is volatile because the upload thread writes it.
	 */
	int errflg_sdcard = 0;

	/**
	 * Static so the static getAdjustTextSize can measure text with the same fonts the views use.
	 */
	private static Typeface typefaceText; // 利用font = Text
	private static Typeface typefaceFoulIcon; // 利用font = Icon
	private static Typeface typefaceButtonIcon; // 利用font = Icon
	private static Typeface typefaceDigits; // 利用font = Digits

	/**
	 * Current text colour set by text_color; the tick restores views to it after a flick
	 * highlight.
	 */
	int textcolorargb;

	private static final boolean D = true;
	private static final String TAG = "BluetoothChat";

	// リターンコード
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	/**
	 * Request codes for startActivityForResult. SETTING_ACTIVITY is 1001, apart from 1–6, so the
	 * settings branch and the Bluetooth switch in onActivityResult never both match one result.
	 */
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int REQUEST_ENABLE_BT_HOST = 4;
	private static final int REQUEST_ENABLE_BT_CLIENT = 5;
	private static final int REQUEST_DISCOVERABLE_BT = 6;
	private static final int SETTING_ACTIVITY = 1001;

	// ハンドラからのメッセージ
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * Message codes mHandler receives from BluetoothChatService.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Preference 名
	private static final String PREFERRENCES_FILE_NAME = "fsbPref";

	// BT環境設定
	private String mConnectedDeviceName = null;

	// ローカルなBTアダプター
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Created by setupChat once Bluetooth is on; stays null on a device without an adapter or
	 * while Bluetooth is off.
	 */
	private BluetoothChatService mChatService = null;

	// BTの外出しString Buffer
	private StringBuffer mOutStringBuffer;

	// Host / Client Flag
	int HostClientFlg = 0; // 0=無効 / 1=Host / 2=Client

	// 初回起動チェック
	boolean IsStarted; // onwindowfocuschanged時の処理最適化

	/**
	 * Builds the screen, loads preferences and fonts, applies colours, loads sounds, wires every
	 * listener and starts the 100 ms tick. The tick's first run is delayed 1 s, after the views
	 * below exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルなしでアクションバーを消す requestFeatureはsetContenViewより前に呼び出す必要あり
		// 画面が暗くなるのを禁止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reset here so onWindowFocusChanged sizes the text once per instance.
		IsStarted = false;

		// ローカルのBTアダプタを取得
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The layout must be set before findViewById can return the views below.
		setContentView(R.layout.main);

		btnsend = (Button) findViewById(R.id.Button71);
		btnsetting = (Button) findViewById(R.id.Button72);
		btnbeep = (Button) findViewById(R.id.Button73);
		dsptitle = (TextView) findViewById(R.id.textView20);
		dspSubTitle = (TextView) findViewById(R.id.textView201);

		dsptimermode = (TextView) findViewById(R.id.textView90);
		dsptimerstatus = (TextView) findViewById(R.id.textView91);
		dsptimer = (TextView) findViewById(R.id.TextView01);
		dspscoreleft = (TextView) findViewById(R.id.TextView11);
		dspscoreright = (TextView) findViewById(R.id.TextView13);
		dspteamnameleft = (TextView) findViewById(R.id.textView30);
		dspteamnameright = (TextView) findViewById(R.id.textView31);
		NameVsName = (TextView) findViewById(R.id.textView32);
		dspfoulleft = (TextView) findViewById(R.id.textView93);
		dsptimeoutleft = (TextView) findViewById(R.id.textView94);
		dspperiod = (TextView) findViewById(R.id.textView95);
		dsptimeoutright = (TextView) findViewById(R.id.textView96);
		dspfoulright = (TextView) findViewById(R.id.textView97);
		btnBluetooth = (LinearLayout) findViewById(R.id.linearLayout_btnBluetooth);
		btnreset = (LinearLayout) findViewById(R.id.linearLayout_btnreset);
		btnreseticon = (TextView) findViewById(R.id.TextView_btnreset_icon);
		btnresettext = (TextView) findViewById(R.id.TextView_btnreset_text);
		btnclear = (LinearLayout) findViewById(R.id.linearLayout_btnclear);
		btnclearicon = (TextView) findViewById(R.id.TextView_btnclear_icon);
		btncleartext = (TextView) findViewById(R.id.TextView_btnclear_text);
		timerbar = (ProgressBar) findViewById(R.id.progressBar1);
		// Custom drawable for the game-length bar that the tick fills each round.
		timerbar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress1));
		layouttimer = (LinearLayout) findViewById(R.id.linearLayout60);
		layoutscore = (LinearLayout) findViewById(R.id.linearLayout20);

		// 画面サイズをあらかじめ取得
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Screen width and height in pixels, read once; a later rotation does not update them.
		Display disp = wm.getDefaultDisplay();
		// 画面サイズのX軸幅の取得
		screen_width = disp.getWidth();
		// 画面サイズのY軸幅の取得
		screen_height = disp.getHeight();

		// ROM値を取得 初回ロードのときだけ
		if (romreadflg == 0) {
			// Set first so the block runs once per instance.
			romreadflg = 1;
			// Defaults in getString/getInt apply on first launch, before pref_save has written
			// anything.
			SharedPreferences Pref = getSharedPreferences(PREFERRENCES_FILE_NAME, MODE_PRIVATE);
			// Getting the value of SharedPreference
			romhomename = Pref.getString("homename", "HOME");
			romguestname = Pref.getString("guestname", "GUEST");
			romsdcard = Pref.getString("sdcard", "yes");
			romupload = Pref.getString("upload", "");
			romurl = Pref.getString("url", "");
			romskin = Pref.getString("skin", "");
			// Names are placed Home-left here because cchgflg is 0 on a new instance.
			dspteamnameleft.setText(romhomename);
			dspteamnameright.setText(romguestname);
			romtimer1m = Pref.getInt("timer1m", 7);
			// Copies keep the working length in step with the saved one.
			set1m = romtimer1m;
			romtimer1s = Pref.getInt("timer1s", 0);
			set1s = romtimer1s;
			romupdownflg = Pref.getInt("updown", 0);
			romfoulmax = Pref.getInt("foulmax", 5);
			// Default used when the key has never been written.
			romtimeoutmax = Pref.getInt("timeoutmax", 5);
			romcolorno = Pref.getInt("colorno", 1);
			romcolorbackno = Pref.getInt("colorbackno", 0);
			RomVibrationFlg = Pref.getInt("VibrationFlg", 1);
			RomClientOpe = Pref.getInt("ClientOpe", 1);
			RomSilentFlg = Pref.getInt("SilentFlg", 0);
			RomSilentTimesFlg = Pref.getInt("SilentTimesFlg", 0);
			RomSilentStartHour = Pref.getInt("SilentStartHour", 22);
			RomSilentStartMin = Pref.getInt("SilentStartMin", 0);
			RomSilentEndHour = Pref.getInt("SilentEndHour", 6);
			RomSilentEndMin = Pref.getInt("SilentEndMin", 0);
		}

		// Typefaceのロード・背景描画
		typefaceDigits = Typeface.createFromAsset(getAssets(), "fonts/7barsp.otf");
		// Each font comes from the app's assets; the null checks keep a view on its default font
		// if a lookup returns null.
		if (typefaceDigits != null && dsptimer != null)
			dsptimer.setTypeface(typefaceDigits);
		if (typefaceDigits != null && dspscoreright != null)
			dspscoreright.setTypeface(typefaceDigits);
		if (typefaceDigits != null && dspscoreleft != null)
			dspscoreleft.setTypeface(typefaceDigits);

		typefaceText = Typeface.createFromAsset(getAssets(), "fonts/entsani.ttf");
		if (typefaceText != null && dsptitle != null)
			dsptitle.setTypeface(typefaceText);
		if (typefaceText != null && dspperiod != null)
			dspperiod.setTypeface(typefaceText);
		if (typefaceText != null && dsptimeoutleft != null)
			dsptimeoutleft.setTypeface(typefaceText);
		if (typefaceText != null && dsptimeoutright != null)
			dsptimeoutright.setTypeface(typefaceText);
		if (typefaceText != null && btnresettext != null)
			btnresettext.setTypeface(typefaceText);
		if (typefaceText != null && btncleartext != null)
			btncleartext.setTypeface(typefaceText);

		typefaceFoulIcon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		if (typefaceFoulIcon != null && dspfoulleft != null)
			dspfoulleft.setTypeface(typefaceFoulIcon);
		if (typefaceFoulIcon != null && dspfoulright != null)
			dspfoulright.setTypeface(typefaceFoulIcon);

		typefaceButtonIcon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		if (typefaceButtonIcon != null && btnbeep != null)
			btnbeep.setTypeface(typefaceButtonIcon);
		if (typefaceButtonIcon != null && btnsetting != null)
			btnsetting.setTypeface(typefaceButtonIcon);
		if (typefaceButtonIcon != null && btnsend != null)
			btnsend.setTypeface(typefaceButtonIcon);
		if (typefaceButtonIcon != null && btnreseticon != null)
			btnreseticon.setTypeface(typefaceButtonIcon);
		if (typefaceButtonIcon != null && btnclearicon != null)
			btnclearicon.setTypeface(typefaceButtonIcon);

		// Both need romcolorbackno, romcolorno and romskin, so they run after the preference
		// block; liner_color also sets textcolorargb, which the tick reads.
		set_background();
		liner_color();

		// サウンドプール初期化
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous; a play() issued before loading finishes may give no sound.
		spbeepend = sp.load(getApplicationContext(), R.raw.beep_end, 1);
		spbeepone = sp.load(getApplicationContext(), R.raw.beep_one, 2);
		// Makes the hardware volume keys change the music stream the pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Onclickリスナーの追加（Beep）
		btnbeep.setOnTouchListener(new View.OnTouchListener() {
			// Returns true so this listener keeps receiving the matching UP or CANCEL event.
			public boolean onTouch(View v, MotionEvent event) {
				// Refreshes RealSilentFlg first; while silent the beep button ignores touches.
				SilentCheck();
				if (RealSilentFlg != 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btnbeep_disable();
						// First press starts the looping stream; if a second DOWN comes while the
						// flag is still 1, the stored stream is resumed.
						if (beeploopflg == 0) {
							BeepOneLoop();
							beeploopflg = 1;
						} else {
							BeepOneResume();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						// UP or CANCEL both stop the stream so a lost gesture cannot leave the
						// beep looping.
						btnbeep_enable();
						BeepOnePause();
						beeploopflg = 0;
					}
				}
				// Consumes every event even in silent mode.
				return true;
			}
		});

		// Onclickリスナーの追加（Send）
		btnsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirms before saving; the message lists each destination that is switched on.
				if (btnsendflg == 1) {
					dialogmsg = getString(R.string.msg_sure);
					dialogmsg = dialogmsg + "\n";
					if (romsdcard.equals("yes")) {
						dialogmsg = dialogmsg + "\n" + "[SD Card]" + " /fScoreBoard/results.txt" + "\n";
					}
					if (romupload.equals("yes")) {
						if (romurl != "") {
							dialogmsg = dialogmsg + "\n" + "[WebServer]" + " " + romurl + "\n";
						}
					}
					// Yes saves, No closes, and OpenFile opens the history screen.
					new AlertDialog.Builder(fScoreBoard.this)
							.setTitle(R.string.msg_confirm)
							.setMessage(dialogmsg)
							.setCancelable(false)
							.setPositiveButton(R.string.Yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// SDwrite runs synchronously on the UI thread; Upload
											// starts its own thread. Failures set the error flags
											// and the tick opens the retry dialogs.
											if (romsdcard.equals("yes")) {
												SDwrite();
											}
											if (romupload.equals("yes")) {
												if (romurl != "") {
													Upload();
												}
											}
										}
									})
							.setNeutralButton(R.string.No,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setNegativeButton(R.string.OpenFile,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											{
												// Passes the measured sizes and colours so the
												// history screen can look the same; it reuses
												// SETTING_ACTIVITY as its request code, so its
												// result reaches the same branch of
												// onActivityResult.
												Intent intent = new Intent(
														fScoreBoard.this,
														fScoreBoardHistory.class);
												String puttmp;
												puttmp = String
														.valueOf(romresizebtnicon);
												intent.putExtra(
														"strromresizebtnicon",
														puttmp);
												puttmp = String
														.valueOf(romresizebtntext);
												intent.putExtra(
														"strromresizebtntext",
														puttmp);
												puttmp = String
														.valueOf(romresizetopicon);
												intent.putExtra(
														"strromresizetopicon",
														puttmp);
												puttmp = String
														.valueOf(romresizetitle);
												intent.putExtra(
														"strromresizetitle",
														puttmp);
												puttmp = String
														.valueOf(romcolorno);
												intent.putExtra(
														"strromcolorno", puttmp);
												puttmp = String
														.valueOf(romcolorbackno);
												intent.putExtra(
														"strromcolorbackno",
														puttmp);
												puttmp = String
														.valueOf(romskin);
												intent.putExtra(
														"strromskin", puttmp);
												startActivityForResult(intent,
														SETTING_ACTIVITY);
												dialog.cancel();
											}
										}
									}).show();
				}
			}
		});

		// OnClickリスナーの追加（Setting）
		btnsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Settings only open while the clock is stopped; button_color also greys the
				// button then.
				if (StartStopFlg == 0) {
					// Every value travels as a string; onActivityResult parses the same keys back,
					// so any key added here needs a matching read there.
					Intent intent = new Intent(fScoreBoard.this, fScoreBoardSetting.class);
					String puttmp;
					puttmp = String.valueOf(romtimer1m);
					intent.putExtra("strromtimer1m", puttmp);
					puttmp = String.valueOf(romtimer1s);
					intent.putExtra("strromtimer1s", puttmp);
					puttmp = String.valueOf(romupdownflg);
					intent.putExtra("strromupdownflg", puttmp);
					puttmp = String.valueOf(romfoulmax);
					intent.putExtra("strromfoulmax", puttmp);
					puttmp = String.valueOf(romtimeoutmax);
					intent.putExtra("strromtimeoutmax", puttmp);
					intent.putExtra("strromhomename", romhomename);
					intent.putExtra("strromguestname", romguestname);
					puttmp = String.valueOf(romcolorno);
					intent.putExtra("strromcolorno", puttmp);
					puttmp = String.valueOf(romcolorbackno);
					intent.putExtra("strromcolorbackno", puttmp);
					intent.putExtra("strromsdcard", romsdcard);
					intent.putExtra("strromupload", romupload);
					intent.putExtra("strromurl", romurl);
					intent.putExtra("strromskin", romskin);
					puttmp = String.valueOf(RomVibrationFlg);
					intent.putExtra("strRomVibrationFlg", puttmp);
					puttmp = String.valueOf(RomClientOpe);
					intent.putExtra("strRomClientOpe", puttmp);
					puttmp = String.valueOf(RomSilentFlg);
					intent.putExtra("strRomSilentFlg", puttmp);
					puttmp = String.valueOf(RomSilentTimesFlg);
					intent.putExtra("strRomSilentTimesFlg", puttmp);
					puttmp = String.valueOf(RomSilentStartHour);
					intent.putExtra("strRomSilentStartHour", puttmp);
					puttmp = String.valueOf(RomSilentStartMin);
					intent.putExtra("strRomSilentStartMin", puttmp);
					puttmp = String.valueOf(RomSilentEndHour);
					intent.putExtra("strRomSilentEndHour", puttmp);
					puttmp = String.valueOf(RomSilentEndMin);
					intent.putExtra("strRomSilentEndMin", puttmp);
					puttmp = String.valueOf(romresizebtnicon);
					intent.putExtra("strromresizebtnicon", puttmp);
					puttmp = String.valueOf(romresizebtntext);
					intent.putExtra("strromresizebtntext", puttmp);
					puttmp = String.valueOf(romresizetopicon);
					intent.putExtra("strromresizetopicon", puttmp);
					puttmp = String.valueOf(romresizetitle);
					intent.putExtra("strromresizetitle", puttmp);
					puttmp = String.valueOf(romresizetimer);
					intent.putExtra("strromresizetimer", puttmp);
					startActivityForResult(intent, SETTING_ACTIVITY);
				}
			}
		});

		// OnClickリスナーの追加（btnBluetooth）
		btnBluetooth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No adapter: only a message; nothing else changes.
				if (mBluetoothAdapter == null) {
					dspSubTitle.setText("Not supported on this device");

				} else if (mChatService != null && HostClientFlg != 0) {
					// 切断
					String dialogmsg = getString(R.string.msg_disconnect_sure);
					dialogmsg = dialogmsg + "\n";
					// Reached when the service exists and the mode is Host or Client. stop() is
					// asked of the service; HostClientFlg returns to 0 when mHandler gets a LISTEN
					// or NONE state change.
					new AlertDialog.Builder(fScoreBoard.this)
							.setTitle(R.string.msg_confirm)
							.setMessage(dialogmsg)
							.setCancelable(false)
							.setPositiveButton(R.string.Yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											if (mChatService != null) {
												mChatService.stop();
											}
											dialog.cancel();
										}
									})
							.setNegativeButton(R.string.No,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				} else {
					// ホスト・クライアント選択
					new AlertDialog.Builder(fScoreBoard.this)
							.setTitle(R.string.msg_select)
							.setMessage(R.string.msg_select_btmode)
							.setCancelable(false)
							.setPositiveButton(R.string.Host,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Host path: if Bluetooth is off the system enable
											// dialog runs first and REQUEST_ENABLE_BT_HOST
											// continues to the device list in onActivityResult.
											if (!mBluetoothAdapter.isEnabled()) {
												Intent enableIntent = new Intent(
														BluetoothAdapter.ACTION_REQUEST_ENABLE);
												startActivityForResult(
														enableIntent,
														REQUEST_ENABLE_BT_HOST);
											} else {
												// Device list result arrives as
												// REQUEST_CONNECT_DEVICE_SECURE, which connects and
												// marks this side as Host.
												Intent serverIntent = new Intent(
														fScoreBoard.this,
														DeviceListActivity.class);
												startActivityForResult(
														serverIntent,
														REQUEST_CONNECT_DEVICE_SECURE);
											}
											dialog.cancel();
										}
									})
							.setNeutralButton(R.string.Client,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface
												dialog, int id) {
											// Client path: enable Bluetooth if needed, then make
											// the device discoverable so a host can find it.
											if (!mBluetoothAdapter.isEnabled()) {
												Intent enableIntent = new Intent(
														BluetoothAdapter.ACTION_REQUEST_ENABLE);
												startActivityForResult(
														enableIntent,
														REQUEST_ENABLE_BT_CLIENT);
											} else {
												ensureDiscoverable();
											}
											dialog.cancel();
										}
									})
							.setNegativeButton(R.string.word_Cansel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				}
			}
		});

		// OnClickリスナーの追加（Reset）
		btnreset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset and Clear act only while stopped; timer_reset checks this again itself.
				if (StartStopFlg == 0) {
					timer_reset();
				}
			}
		});

		// OnClickリスナーの追加（Clear）
		btnclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StartStopFlg == 0) {
					score_clear();
				}
			}
		});

		// ファウル・ピリオド・タイムアウトのクリック処理
		dsptimeoutleft.setOnClickListener(new View.OnClickListener() {
			// Taps raise the timeout, foul and period counters; the _inc methods wrap them back to
			// 0 or 1.
			public void onClick(View v) {
				timeoutleft_inc();
			}
		});
		dsptimeoutright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeoutright_inc();
			}
		});
		dspfoulleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				foulleft_inc();
			}
		});
		dspfoulright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				foulright_inc();
			}
		});
		dspperiod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				period_inc();
			}
		});

		// FlickイベントTimer
		dsptimer.setOnTouchListener(new View.OnTouchListener() {
			// A swipe of more than 20 px up or down changes minutes on the left half of the screen
			// and seconds on the right half; anything smaller is a tap, judged by how long it was
			// held.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Raw coordinates are used because they are compared with the whole screen width.
				case MotionEvent.ACTION_DOWN:
					// フリックの開始位置取得
					flickdownx = (int) event.getRawX();
					flickdowny = (int) event.getRawY();
					flickplace = 0;
					// Event time in ms, paired with the time at UP to measure the hold.
					flicktimedown = (int) event.getEventTime();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// フリックの終了位置取得
					flicktimeup = (int) event.getEventTime();
					flickupx = (int) event.getRawX();
					flickupy = (int) event.getRawY();
					// Screen y grows downward, so a negative value is an upward swipe.
					flickhanteiy = flickupy - flickdowny;
					// Example: width 1080 gives a split at 540; a release at x 300 after moving 40
					// px up gives -40 < -20 and adds a minute.
					int min_screen_width = screen_width / 2;

					// 上か下か？
					// 左右の分離軸いれておく
					if (flickupx < min_screen_width && flickhanteiy < -20) {
						// 上
						timermin_inc();
						flickxy_clear();
					} else if (flickupx < min_screen_width && flickhanteiy > 20) {
						// 下
						timermin_dec();
						flickxy_clear();
					} else if (flickupx > min_screen_width && flickhanteiy < -20) {
						// 上
						timersec_inc();
						flickxy_clear();
					} else if (flickupx > min_screen_width && flickhanteiy > 20) {
						// 下
						timersec_dec();
						flickxy_clear();
					} else {
						// 時間判断受付
						// リセットか単純スタートかを判断する
						flicktimehantei = flicktimeup - flicktimedown;
						// Held longer than 2000 ms counts as a long press and resets the clock; a
						// 2500 ms hold resets, a 300 ms tap toggles.
						if (flicktimehantei > 2000) {
							// リセット
							timer_reset();
							flickxy_clear();
						} else {
							// スタート・ストップ切替
							if (timer_ms >= set_ms) {
								// Once the time is up a tap resets instead, since timer_startstop
								// refuses to start when timer_ms >= set_ms.
								timer_reset();
								flickxy_clear();
							} else {
								timer_startstop();
								flickxy_clear();
							}
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture drops the touch state so the tick stops greying the
					// view.
					flickxy_clear();
					break;
				}
				return true;
			}
		});

		// FlickイベントScoreleft
		dspscoreleft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// フリックの開始位置取得
					flickdownx = (int) event.getRawX();
					flickdowny = (int) event.getRawY();
					// Marks the left score as touched for the tick's highlight.
					flickplace = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// FlickイベントScoreleft
					// フリックの終了位置取得
					flickupx = (int) event.getRawX();
					flickupy = (int) event.getRawY();
					// Positive means the finger moved right, toward the other score.
					flickhanteix = flickupx - flickdownx;
					flickhanteiy = flickupy - flickdowny;
					int flicktmp;
					// Releasing past two thirds of the width swaps sides; on a 1080 px screen that
					// is beyond x 720.
					flicktmp = (screen_width / 3) * 2;

					// 左サイドッフリックによるコートチェンジ
					if (flickupx > flicktmp) {
						cchange();
						flickxy_clear();
					}

					// 左右の分離軸 両サイド0の調査を入れる
					flicktmp = screen_width / 2;
					// flickxy_clear zeroes flickhanteiy but leaves flickhanteix, so the score
					// checks below still see the horizontal offset.
					if (flickupx > flicktmp) {
						flickxy_clear();
					}

					// X軸の有効値 max / min
					int flickxmax = screen_width / 10;
					// Band for a vertical gesture: within ±width/10, e.g. ±108 px on a 1080 px
					// screen.
					int flickxmin = screen_width / 10;
					flickxmin = 0 - flickxmin;

					// 上か下か スコアの増減
					if (flickhanteiy > 20 && flickhanteix < flickxmax && flickhanteix > flickxmin) {
						// A drop of more than 20 px inside the band lowers the score on this side.
						scoreleft_dec();
						flickxy_clear();
					} else {
						if (flickhanteix < flickxmax && flickhanteix > flickxmin) {
							// Any other release inside the band, a tap or an upward swipe, raises
							// the score.
							scoreleft_inc();
							flickxy_clear();
						} else {
							// Outside the band nothing changes; only the touch state is cleared.
							flickxy_clear();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					flickxy_clear();
					break;
				}
				return true;
			}
		});

		// FlickイベントScoreright
		dspscoreright.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// フリックの開始位置取得
					flickdownx = (int) event.getRawX();
					flickdowny = (int) event.getRawY();
					flickplace = 2;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// FlickイベントScoreright
					// フリックの終了位置取得
					flickupx = (int) event.getRawX();
					flickupy = (int) event.getRawY();
					// Taken as down minus up so that movement toward the left screen edge is
					// positive, mirroring the left score.
					flickhanteix = flickdownx - flickupx;
					flickhanteiy = flickupy - flickdowny;
					int flicktmp;
					// Releasing to the left of one third of the width swaps sides, e.g. below x
					// 360 on a 1080 px screen.
					flicktmp = screen_width / 3;

					// 右サイドッフリックによるコートチェンジ
					if (flickupx < flicktmp) {
						// Swaps the team names and flips cchgflg.
						cchange();
						flickxy_clear();
					}

					// 左右の分離軸 両サイド0の調査を入れる
					flicktmp = screen_width / 2;
					if (flickupx < flicktmp) {
						flickxy_clear();
					}

					// X軸の有効値 max / min
					int flickxmax = screen_width / 10;
					int flickxmin = screen_width / 10;
					flickxmin = 0 - flickxmin;

					// 上か下か スコアの増減
					if (flickhanteiy > 20 && flickhanteix < flickxmax && flickhanteix > flickxmin) {
						// Same band and 20 px rule as the left score, acting on the team shown on
						// the right.
						scoreright_dec();
						flickxy_clear();
					} else {
						if (flickhanteix < flickxmax && flickhanteix > flickxmin) {
							scoreright_inc();
							flickxy_clear();
						} else {
							flickxy_clear();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					flickxy_clear();
					break;
				}
				return true;
			}
		});

		// タイマーの作成定義 (100ミリ秒ごとにボタンの色と時間の更新)
		timer = new Timer(true);
		// Created on the UI thread in onCreate, so every post runs there and may touch views.
		final Handler handler = new Handler();
		// First run 1000 ms after onCreate, then every 100 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {

						// Moving the flag to 9 before showing the dialog keeps the next ticks from
						// opening it again; the SD error is offered before the upload error.
						if (errflg_sdcard == 1) {
							errflg_sdcard = 9;
							ReSDwrite();
						} else if (errflg_upload == 1 && errflg_sdcard == 0) {
							errflg_upload = 9;
							ReUpload();
						}

						// タイマーの数値を更新
						// 制限時間にかかっているかのタイマースタート・ストップの判定
						timesys_val = System.currentTimeMillis();
						// While stopped the base is re-anchored every tick, so elapsed time does
						// not grow and edits to timer_ms are kept.
						if (StartStopFlg == 0) {
							timesys_start = timesys_val;
							timesys_stock = timer_ms;
						}

						// 2台目様サーバークライアントタイマー
						if (timer_ms_Server != -1) {
							timesys_start = timesys_val;
							timesys_stock = timer_ms_Server;
							timer_ms_Server = -1;
						}

						// 計算処理
						timer_ms = (timesys_val - timesys_start) + timesys_stock;

						// 経過時間計測
						set_ms = set1m * 60 * 1000 + set1s * 1000;
						// Example: 7:00 gives set_ms 420000; with timer_ms 65500 the remaining
						// 354500 ms shows as 05:54.
						if (romupdownflg == 0) {
							// DOWNタイマー処理
							dspcount1m = (int) (set_ms - timer_ms) / 60 / 1000;
							// The cast applies to the difference before the divisions, so 354500 /
							// 60 / 1000 gives 5 and 354500 % 60000 / 1000 gives 54.
							dspcount1s = (int) (set_ms - timer_ms) % 60000 / 1000;
							timer_m = (int) (set_ms - timer_ms) / 60 / 1000;
							timer_s = (int) (set_ms - timer_ms) % 60000 / 1000;
						} else {
							// UPタイマー処理
							dspcount1m = (int) timer_ms / 60 / 1000;
							// Up mode shows elapsed time: timer_ms 125000 shows 02:05.
							dspcount1s = (int) timer_ms % 60000 / 1000;
							timer_m = (int) timer_ms / 60 / 1000;
							timer_s = (int) timer_ms % 60000 / 1000;
						}
						dsptimer.setText(String.format("%02d:%02d", dspcount1m, dspcount1s));

						// タイマー上でのFlickの際には色を変更してあげる
						if (flickplace == 0 && flickdowny != 0) {
							// Grey while a touch on the clock is in progress, else the chosen
							// colour.
							dsptimer.setTextColor(0xff999999);
						} else {
							dsptimer.setTextColor(textcolorargb);
						}

						// Progressbar タイマー
						bartimermax = (set1m * 60 + set1s);
						// In the example above the bar gets max 420 and value 354.
						bartimerval = (dspcount1m * 60 + dspcount1s);
						// Clamp needed because down-mode minute or second flicks can raise the
						// remaining time above the game length: timer_ms -60000 on 7:00 shows
						// 08:00 but the bar stays at 420.
						if (bartimermax < bartimerval) {
							bartimerval = bartimermax;
						}
						timerbar.setMax(bartimermax);
						timerbar.setProgress(bartimerval);
						timerbar.setSecondaryProgress(bartimerval);

						// タイマーモードの更新
						String strtimermode;
						// Label shows mode and game length, e.g. DOWN 07:00, followed by SILENT,
						// HOST or CLIENT when they apply.
						if (romupdownflg == 0) {
							strtimermode = String.format("DOWN %02d:%02d", set1m, set1s);
						} else {
							strtimermode = String.format("UP %02d:%02d", set1m, set1s);
						}

						// サイレントモード処理（メッセージ更新）
						SilentCheck();
						if (RealSilentFlg == 1) {
							strtimermode = strtimermode + "  SILENT";
						}
						if (HostClientFlg == 1) {
							strtimermode = strtimermode + "  HOST";
						} else if (HostClientFlg == 2) {
							strtimermode = strtimermode + "  CLIENT";
						}
						dsptimermode.setText(strtimermode);

						// 点滅表示用カウンタ
						statustimer++;
						// Counts 0 to 10 and wraps, 11 ticks of 100 ms; values below 5 show
						// blinking text, so it is on for 0.5 s and off for 0.6 s.
						if (statustimer > 10) {
							statustimer = 0;
						}

						// タイマーステータスの更新
						String strtimerstatus = " ";
						// Running shows nothing; stopped shows STOP when the time is up, nothing
						// at zero, or PAUSE in between, the last two blinking.
						if (StartStopFlg == 1) {
							// スタートしていることにする
							strtimerstatus = strtimerstatus + " ";
						} else {
							if (timer_ms >= set_ms) {
								// ストップ表示する
								if (statustimer < 5) {
									strtimerstatus = strtimerstatus + "STOP";
								} else {
									strtimerstatus = strtimerstatus + " ";
								}
							} else if (timer_ms == 0) {
								// リセット時の表示
								strtimerstatus = strtimerstatus + " ";
							} else {
								// ポーズ時の表示
								if (StartStopFlg == 0) {
									// ポーズ表示する
									if (statustimer < 5) {
										strtimerstatus = strtimerstatus + "PAUSE";
									} else {
										strtimerstatus = strtimerstatus + " ";
									}
								}
							}
						}
						dsptimerstatus.setText(strtimerstatus);

						// ピリオドの更新
						String strperiod = period_items[period];
						// Redrawn every tick from period, so period_inc and BtRsv only change the
						// field.
						dspperiod.setText(strperiod);

						// Left timeout: Home unless sides are changed; at or above romtimeoutmax
						// the digit blanks during the first half of each blink cycle.
						if (cchgflg == 0) {
							// タイムアウトの更新 左
							if (timeoutHome >= romtimeoutmax && statustimer < 5) {
								dsptimeoutleft.setText("");
							} else {
								String strtimeoutleft = String.valueOf(timeoutHome);
								dsptimeoutleft.setText(strtimeoutleft);
							}
						} else {
							// タイムアウトの更新 左
							if (timeoutGuest >= romtimeoutmax && statustimer < 5) {
								dsptimeoutleft.setText("");
							} else {
								String strtimeoutleft = String.valueOf(timeoutGuest);
								dsptimeoutleft.setText(strtimeoutleft);
							}
						}
						if (cchgflg == 0) {
							// タイムアウトの更新 右
							if (timeoutGuest >= romtimeoutmax && statustimer < 5) {
								dsptimeoutright.setText("");
							} else {
								String strtimeoutright = String.valueOf(timeoutGuest);
								dsptimeoutright.setText(strtimeoutright);
							}
						} else {
							// タイムアウトの更新 右
							if (timeoutHome >= romtimeoutmax && statustimer < 5) {
								dsptimeoutright.setText("");
							} else {
								String strtimeoutright = String.valueOf(timeoutHome);
								dsptimeoutright.setText(strtimeoutright);
							}
						}

						// Fouls draw one icon-font glyph per foul, blanked during the blink when
						// the count is at or above romfoulmax.
						if (cchgflg == 0) {
							// ファウルの更新・左
							if (foulHome >= romfoulmax && statustimer < 5) {
								dspfoulleft.setText("");
							} else {
								String strfoulleft = "";
								if (foulHome > 0) {
									// With foulHome 3 the string holds three glyphs; 0 leaves it
									// empty.
									for (int i = 1; i <= foulHome; i++) {
										strfoulleft = strfoulleft + "\uf1e3";
									}
								}
								dspfoulleft.setText(strfoulleft);
							}
						} else {
							// ファウルの更新・左
							if (foulGuest >= romfoulmax && statustimer < 5) {
								dspfoulleft.setText("");
							} else {
								String strfoulleft = "";
								if (foulGuest > 0) {
									for (int i = 1; i <= foulGuest; i++) {
										strfoulleft = strfoulleft + "\uf1e3";
									}
								}
								dspfoulleft.setText(strfoulleft);
							}
						}
						if (cchgflg == 0) {
							// ファウルの更新・右
							if (foulGuest >= romfoulmax && statustimer < 5) {
								dspfoulright.setText("");
							} else {
								String strfoulright = "";
								if (foulGuest > 0) {
									for (int i = 1; i <= foulGuest; i++) {
										strfoulright = strfoulright + "\uf1e3";
									}
								}
								dspfoulright.setText(strfoulright);
							}
						} else {
							// ファウルの更新・右
							if (foulHome >= romfoulmax && statustimer < 5) {
								dspfoulright.setText("");
							} else {
								String strfoulright = "";
								if (foulHome > 0) {
									for (int i = 1; i <= foulHome; i++) {
										strfoulright = strfoulright + "\uf1e3";
									}
								}
								dspfoulright.setText(strfoulright);
							}
						}

						// ゲームフィニッシュ時に PK戦スコアを表示する（VS）
						DspPkScore();

						// スコアの更新・左
						if (cchgflg == 0) {
							// In period 5 the big digits show the penalty-kick scores; DspPkScore
							// puts the regular score in the VS line.
							if (period == 5) {
								String strscoreleft = String.valueOf(scorePkHome);
								dspscoreleft.setText(strscoreleft);
							} else {
								String strscoreleft = String.valueOf(scoreHome);
								dspscoreleft.setText(strscoreleft);
							}
						} else {
							if (period == 5) {
								String strscoreleft = String.valueOf(scorePkGuest);
								dspscoreleft.setText(strscoreleft);
							} else {
								String strscoreleft = String.valueOf(scoreGuest);
								dspscoreleft.setText(strscoreleft);
							}
						}

						// スコアのFlick時の色変更・左
						if (flickplace == 1 && flickdowny != 0) {
							// Highlight while a touch on this score is in progress.
							dspscoreleft.setTextColor(0xff666666);
						} else {
							dspscoreleft.setTextColor(textcolorargb);
						}

						// スコアの更新・右
						if (cchgflg == 0) {
							if (period == 5) {
								String strscoreright = String.valueOf(scorePkGuest);
								dspscoreright.setText(strscoreright);
							} else {
								String strscoreright = String.valueOf(scoreGuest);
								dspscoreright.setText(strscoreright);
							}
						} else {
							if (period == 5) {
								String strscoreright = String.valueOf(scorePkHome);
								dspscoreright.setText(strscoreright);
							} else {
								String strscoreright = String.valueOf(scoreHome);
								dspscoreright.setText(strscoreright);
							}
						}

						// スコアのFlick時の色変更・右
						if (flickplace == 2 && flickdowny != 0) {
							dspscoreright.setTextColor(0xff666666);
						} else {
							dspscoreright.setTextColor(textcolorargb);
						}

						// タイマーアップ時の処理
						if (timer_ms >= set_ms) {
							// Clamps so the display stops at 00:00 in down mode or at the game
							// length in up mode.
							timer_ms = set_ms;
							// Buzzer and vibration fire once, because stopping the clock here
							// makes the check fail on later ticks.
							if (StartStopFlg == 1) {
								VibratorON();
								BeepGameEnd();
								StartStopFlg = 0;
							}
						}

						// ボタンのEnable Disable
						button_color();
					}
				});
			}
		}, 1000, 100);
	}

	/**
	 * Views only have a measured width and height once the window has focus, so text sizes are
	 * fitted here, once, guarded by IsStarted.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Each group fits its text to the first view, then copies the pixel size to the matching
		// views so they look alike.
		if (IsStarted == false) {
			// resizeTextViewを呼んだ後で文字サイズを取得するのに最適なタイミング
			resizeTextView(dsptimer, 50, 7);
			float textresize;
			// The scores reuse the clock's size so digits match.
			textresize = dsptimer.getTextSize();
			dspscoreleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			dspscoreright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			// Stored only to be handed to the settings screen.
			romresizetimer = textresize;

			resizeTextView(dsptimermode, 10, 7);
			textresize = dsptimermode.getTextSize();
			dsptimerstatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			dspteamnameleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			dspteamnameright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			NameVsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);

			resizeTextView(dspSubTitle, 10, 7);

			// fontNo picks the typeface getAdjustTextSize measures with: 0 text, 1 foul icons, 2
			// button icons, 7 digits.
			resizeTextView(dspfoulleft, 10, 1);
			textresize = dspfoulleft.getTextSize();
			dspfoulright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);

			resizeTextView(dspperiod, 10, 0);
			textresize = dspperiod.getTextSize();
			dsptimeoutleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);
			dsptimeoutright.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);

			resizeTextView(dsptitle, 10, 0);
			romresizetitle = dsptitle.getTextSize();

			resizeTextView(btnresettext, 10, 0);
			float textresizebtn;
			textresizebtn = btnresettext.getTextSize();
			btncleartext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresizebtn);
			romresizebtntext = textresizebtn;
			resizeTextView(btnreseticon, 10, 2);

			float textresizebtnicon;
			textresizebtnicon = btnreseticon.getTextSize();
			btnclearicon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresizebtnicon);
			romresizebtnicon = textresizebtnicon;

			resizeButtonText(btnbeep, 10, 2);
			float textresizetopbtn;
			textresizetopbtn = btnbeep.getTextSize();
			btnsetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresizetopbtn);
			btnsend.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresizetopbtn);
			romresizetopicon = textresizetopbtn;
			
			// Shows a start-up status text; the tick overwrites dsptimerstatus on its next run.
			TypefaceSpan sSerifTypefaceSpan = new TypefaceSpan("fonts/entsani.ttf");
			SpannableString ss = new SpannableString("Reset Timer");
			ss.setSpan(sSerifTypefaceSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dsptimerstatus.setText(ss);

			IsStarted = true;
		}

	}

	/**
	 * Creates the chat service only when Bluetooth is already on; otherwise the enable-request
	 * result paths call setupChat.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
			} else {
				if (mChatService == null) {
					setupChat();
				}
			}
		}
	}

	/**
	 * Starts the service listening again if it has stopped, so a host can reconnect after the
	 * activity returns.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		if (mBluetoothAdapter != null && mChatService != null) {
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// サービスが停止していれば開始する
				mChatService.start();
			}
		}
	}

	/**
	 * Hands mHandler to the service so its callbacks arrive on the UI thread.
	 */
	private void setupChat() {
		// BluetoothChatServiceの初期化
		mChatService = new BluetoothChatService(this, mHandler);
		// 送信バッファの初期化
		mOutStringBuffer = new StringBuffer("");
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Cancelling the timer stops ticks that would touch views of a destroyed activity; the sound
	 * pool and the Bluetooth service are released too.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 画面更新タイマーの停止
		if (timer != null) {
			timer.cancel();
		}
		// サウンドプールの解放
		sp.release();
		if (mBluetoothAdapter != null) {
			if (mChatService != null)
				mChatService.stop();
		}
	}

	/**
	 * Asks for 300 seconds of discoverability unless the device already is; the client mode is set
	 * when that request returns.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_BT);
		} else {
			dspSubTitle.setText("waiting for a Host");
			HostClientFlg = 2; // クライアントモード
		}
	}

	/**
	 * Silently drops the message unless Bluetooth is on, the service is connected and the text is
	 * non-empty; callers get no error.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				// 無効です　エラー
			} else {
				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
					// 接続されていません　送信不可能
				} else {
					// Check that there's actually something to send
					if (message.length() > 0) {
						// Get the message bytes and tell the BluetoothChatService to
						// write
						byte[] send = message.getBytes();
						// The string goes out as bytes in the platform default charset.
						mChatService.write(send);
						// Reset out string buffer to zero
						mOutStringBuffer.setLength(0);
					}
				}
			}
		}
	}

	/**
	 * DeviceListActivity returns the chosen device's address as an extra; the service then
	 * connects to it.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// デバイスのMACアドレス取得
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// デバイスオブジェクトの取得
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// 該当デバイスへの接続
		mChatService.connect(device, secure);
	}

	// メッセージハンドラ
	private final Handler mHandler = new Handler() {
		// Runs on the UI thread because the Handler is created with the activity, so it may update
		// views directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					// On connect a host sends its full state; BtSendStatus does nothing on a
					// client.
					String strtmp = getString(R.string.title_connected_to);
					strtmp = strtmp + " " + mConnectedDeviceName;
					dspSubTitle.setText(strtmp);
					// 接続時にHostからステータスを送信する
					BtSendStatus();
					break;
				case BluetoothChatService.STATE_CONNECTING:
					dspSubTitle.setText(R.string.title_connecting);
					break;
				case BluetoothChatService.STATE_LISTEN:
				// Listening or idle means no session, so the mode drops back to 0 and the label
				// resets.
				case BluetoothChatService.STATE_NONE:
					dspSubTitle.setText(" Bluetooth Communication ");
					HostClientFlg = 0; // 無効
					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				break;
			case MESSAGE_READ:
				// Only the first arg1 bytes of the buffer are valid.
				byte[] readBuf = (byte[]) msg.obj;
				// バッファ構築 byteをStringへ
				String readMessage = new String(readBuf, 0, msg.arg1);
				// データ分析のための処理へ
				try {
					// A malformed message is dropped; fields parsed before the bad one keep their
					// new values.
					BtRsv(readMessage);
				} catch (NumberFormatException e) {
					// 解析できない受信データは破棄する
				} catch (ArrayIndexOutOfBoundsException e) {
					// 解析できない受信データは破棄する
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// 接続されたデバイスの名称保存
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				break;
			case MESSAGE_TOAST:
				break;
			}
		}
	};

	// BTステータス送信処理
	private void BtSendStatus() {
		// Only a host sends. Example: running, 65500 ms, period 2 gives
		// STA=10,Rf=1,Rms=65500,Rp=2,… ending in the names and a trailing comma.
		if (HostClientFlg == 1) {
			// 0=無効 : 1=Host : 2=Client
			String BtSendStatus = "STA=10,";
			BtSendStatus = BtSendStatus + "Rf=" + StartStopFlg + ",";
			BtSendStatus = BtSendStatus + "Rms=" + Long.toString(timer_ms) + ",";
			BtSendStatus = BtSendStatus + "Rp=" + period + ",";
			BtSendStatus = BtSendStatus + "Rc=" + cchgflg + ",";
			BtSendStatus = BtSendStatus + "Rsh=" + scoreHome + ",";
			BtSendStatus = BtSendStatus + "Rsg=" + scoreGuest + ",";
			BtSendStatus = BtSendStatus + "Rkh=" + scorePkHome + ",";
			BtSendStatus = BtSendStatus + "Rkg=" + scorePkGuest + ",";
			BtSendStatus = BtSendStatus + "Rfh=" + foulHome + ",";
			BtSendStatus = BtSendStatus + "Rfg=" + foulGuest + ",";
			BtSendStatus = BtSendStatus + "Rth=" + timeoutHome + ",";
			BtSendStatus = BtSendStatus + "Rtg=" + timeoutGuest + ",";
			BtSendStatus = BtSendStatus + "Sf=" + romupdownflg + ",";
			BtSendStatus = BtSendStatus + "Sm=" + romtimer1m + ",";
			BtSendStatus = BtSendStatus + "Ss=" + romtimer1s + ",";
			BtSendStatus = BtSendStatus + "Snh=" + romhomename + ",";
			BtSendStatus = BtSendStatus + "Sng=" + romguestname + ",";
			// Sent through sendMessage, so nothing goes out unless connected.
			sendMessage(BtSendStatus);
		}
	}

	private void BtRsv(String BtRsvData) { // 受信処理
		// split with limit 0 drops the empty field after the trailing comma.
		String[] RsvData = BtRsvData.split(",", 0);
		// A client accepts only status messages whose first field starts with STA=10.
		if (HostClientFlg == 2) {
			if (RsvData[0].matches("^STA=10(.*)")) {
				// 受信データ処理プログラム（STA=10 ホストのステータスを反映）
				for (int i = 0; i < RsvData.length; i++) {
					// Each field is matched by its key prefix; the first field, STA=10, matches
					// none of them.
					String[] DataLine;
					if (RsvData[i].matches("^Rf=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						StartStopFlg = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rms=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						// Not applied here: the tick rebases the clock on it on its next run.
						timer_ms_Server = Long.parseLong(DataLine[1]);
					}
					if (RsvData[i].matches("^Rp=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						int RsvPeriod = Integer.parseInt(DataLine[1]);
						// Out-of-range periods are ignored so period_items[period] cannot overflow
						// in the tick.
						if (RsvPeriod >= 1 && RsvPeriod < period_items.length) {
							period = RsvPeriod;
						}
					}

					// 2台目様のコートチェンジは受信専用変数に保持しておく
					if (RsvData[i].matches("^Rc=(.*)")) {
						// Kept apart from cchgflg so the client's own side layout stays as the
						// client chose.
						DataLine = RsvData[i].split("=", 0);
						cchgflgServer = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rsh=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						scoreHome = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rsg=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						scoreGuest = Integer.parseInt(DataLine[1]);
					}

					if (RsvData[i].matches("^Rkh=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						scorePkHome = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rkg=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						scorePkGuest = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rfh=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						foulHome = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rfg=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						foulGuest = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rth=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						timeoutHome = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Rtg=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						timeoutGuest = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Sf=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						romupdownflg = Integer.parseInt(DataLine[1]);
					}
					if (RsvData[i].matches("^Sm=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						romtimer1m = Integer.parseInt(DataLine[1]);
						// Also moves the working length so the client's clock uses the host's game
						// length.
						set1m = romtimer1m;
					}
					if (RsvData[i].matches("^Ss=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						romtimer1s = Integer.parseInt(DataLine[1]);
						set1s = romtimer1s;
					}
					if (RsvData[i].matches("^Snh=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						romhomename = DataLine[1];
						// Names are placed by the client's own cchgflg.
						if (cchgflg == 0) {
							dspteamnameleft.setText(romhomename);
						} else {
							dspteamnameright.setText(romhomename);
						}
					}
					if (RsvData[i].matches("^Sng=(.*)")) {
						DataLine = RsvData[i].split("=", 0);
						romguestname = DataLine[1];
						if (cchgflg == 0) {
							dspteamnameright.setText(romguestname);
						} else {
							dspteamnameleft.setText(romguestname);
						}
					}
				}
			}
		} else {
			if (HostClientFlg == 1) {
				// Host side: runs the command, or with client operation off answers any message
				// with its status.
				if (RomClientOpe == 1) {
					// クライアントからの操作をホストが受け付けている場合のみ実行
					// 受信データ処理プログラム（CMD=xx のコマンドを実行）
					if (RsvData[0].matches("^CMD=10(.*)")) {
						// Each method called here ends in BtSendCmdOut, which on a host sends its
						// full status back, so the client is corrected to the host's result.
						timer_startstop();
					} else if (RsvData[0].matches("^CMD=11(.*)")) {
						timer_reset();
					} else if (RsvData[0].matches("^CMD=15(.*)")) {
						timermin_inc();
					} else if (RsvData[0].matches("^CMD=16(.*)")) {
						timermin_dec();
					} else if (RsvData[0].matches("^CMD=17(.*)")) {
						timersec_inc();
					} else if (RsvData[0].matches("^CMD=18(.*)")) {
						timersec_dec();
					} else if (RsvData[0].matches("^CMD=21(.*)")) {
						score_clear();
					} else if (RsvData[0].matches("^CMD=25(.*)")) {
						scoreHome_inc();
					} else if (RsvData[0].matches("^CMD=26(.*)")) {
						scoreHome_dec();
					} else if (RsvData[0].matches("^CMD=27(.*)")) {
						scoreGuest_inc();
					} else if (RsvData[0].matches("^CMD=28(.*)")) {
						scoreGuest_dec();
					} else if (RsvData[0].matches("^CMD=35(.*)")) {
						period_inc();
					} else if (RsvData[0].matches("^CMD=41(.*)")) {
						timeoutHome_inc();
					} else if (RsvData[0].matches("^CMD=43(.*)")) {
						timeoutGuest_inc();
					} else if (RsvData[0].matches("^CMD=45(.*)")) {
						foulHome_inc();
					} else if (RsvData[0].matches("^CMD=47(.*)")) {
						foulGuest_inc();
					} else if (RsvData[0].matches("^CMD=55(.*)")) {
						scorePkHome_inc();
					} else if (RsvData[0].matches("^CMD=56(.*)")) {
						scorePkHome_dec();
					} else if (RsvData[0].matches("^CMD=57(.*)")) {
						scorePkGuest_inc();
					} else if (RsvData[0].matches("^CMD=58(.*)")) {
						scorePkGuest_dec();
					} else if (RsvData[0].matches("^CMD=99(.*)")) {
						// CMD=99 only asks for the current status.
						BtSendStatus();
					}
				} else {
					// クライアントの操作を受け付けないがステータスの送信だけ対応する
					BtSendStatus();
				}
			}
		}
	}

	/**
	 * A client sends its command; a host answers every local change with its full state.
	 */
	private void BtSendCmdOut(String CMD) { // 送信処理
		if (HostClientFlg == 2) {
			// クライアントからホストへ操作コマンドを送信する
			sendMessage(CMD);
		} else if (HostClientFlg == 1) {
			// 主動ステータスの送信
			BtSendStatus();
		}
	}

	// タイマー・時間関係の処理
	private void timermin_inc() {
		// Only while stopped. In down mode, lowering elapsed time raises the remaining time:
		// timer_ms 0 becomes -60000 and 7:00 shows 08:00.
		if (StartStopFlg == 0 && romupdownflg == 0) {
			timer_ms = timer_ms - 60 * 1000;
			BtSendCmdOut("CMD=15,");
		} else if (StartStopFlg == 0 && romupdownflg == 1) {
			timer_ms = timer_ms + 60 * 1000;
			BtSendCmdOut("CMD=15,");
		}
	}

	private void timermin_dec() {
		if (StartStopFlg == 0 && romupdownflg == 0) {
			timer_ms = timer_ms + 60 * 1000;
			BtSendCmdOut("CMD=16,");
		} else if (StartStopFlg == 0 && romupdownflg == 1) {
			// Up mode stops at zero: with timer_ms 30000 a minute-down does nothing and sends no
			// command.
			if (timer_ms >= 60 * 1000) {
				timer_ms = timer_ms - 60 * 1000;
				BtSendCmdOut("CMD=16,");
			}
		}
	}

	private void timersec_inc() {
		// Same as the minute methods with a 1000 ms step.
		if (StartStopFlg == 0 && romupdownflg == 0) {
			timer_ms = timer_ms - 1 * 1000;
			BtSendCmdOut("CMD=17,");
		} else if (StartStopFlg == 0 && romupdownflg == 1) {
			timer_ms = timer_ms + 1 * 1000;
			BtSendCmdOut("CMD=17,");
		}
	}

	private void timersec_dec() {
		if (StartStopFlg == 0 && romupdownflg == 0) {
			timer_hosei = timer_hosei + 1000;
			timer_ms = timer_ms + 1 * 1000;
			BtSendCmdOut("CMD=18,");
		} else if (StartStopFlg == 0 && romupdownflg == 1) {
			// Up mode only goes down while at least one second has elapsed.
			if (timer_ms >= 1 * 1000) {
				timer_hosei = timer_hosei - 1000;
				timer_ms = timer_ms - 1 * 1000;
				BtSendCmdOut("CMD=18,");
			}
		}
	}

	/**
	 * Only the flag changes; the tick re-anchors the clock base from it.
	 */
	private void timer_startstop() {
		// フラグの変更だけ
		if (StartStopFlg == 1) {
			StartStopFlg = 0;
			// Restarting the blink counter shows PAUSE at once.
			statustimer = 0;
			BtSendCmdOut("CMD=10,");
		} else {
			// Refuses to start when time is up; a reset is needed first.
			if (timer_ms < set_ms) {
				StartStopFlg = 1;
				BtSendCmdOut("CMD=10,");
			}
		}
	}

	/**
	 * Zeroing both timer_ms and timesys_stock makes the next tick compute 0 whether or not it
	 * re-anchors.
	 */
	private void timer_reset() {
		if (StartStopFlg == 0) {
			timer_ms = 0;
			timesys_stock = 0;
			BtSendCmdOut("CMD=11,");
		}
	}

	// Preferenceを保存
	private void pref_save() {
		// commit() writes synchronously; keys must match the reads in onCreate.
		SharedPreferences Pref = getSharedPreferences(PREFERRENCES_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putInt("timer1m", romtimer1m);
		editor.putInt("timer1s", romtimer1s);
		editor.putInt("updown", romupdownflg);
		editor.putString("homename", romhomename);
		editor.putString("guestname", romguestname);
		editor.putInt("colorno", romcolorno);
		editor.putInt("colorbackno", romcolorbackno);
		editor.putString("sdcard", romsdcard);
		editor.putString("upload", romupload);
		editor.putString("url", romurl);
		editor.putString("skin", romskin);
		editor.putInt("foulmax", romfoulmax);
		editor.putInt("timeoutmax", romtimeoutmax);
		editor.putInt("VibrationFlg", RomVibrationFlg);
		editor.putInt("ClientOpe", RomClientOpe);
		editor.putInt("SilentFlg", RomSilentFlg);
		editor.putInt("SilentTimesFlg", RomSilentTimesFlg);
		editor.putInt("SilentStartHour", RomSilentStartHour);
		editor.putInt("SilentStartMin", RomSilentStartMin);
		editor.putInt("SilentEndHour", RomSilentEndHour);
		editor.putInt("SilentEndMin", RomSilentEndMin);
		editor.commit();
	}

	// スコアの総計をインクリメント・デクリメント
	private void scoreleft_inc() {
		// Screen side to team: period 5 routes to PK counters, then cchgflg picks Home or Guest.
		// The right-side methods below mirror this.
		if (period == 5) {
			scoreleftPk_inc();
		} else {
			scoreleftScore_inc();
		}
	}

	private void scoreleftScore_inc() {
		if (cchgflg == 0) {
			scoreHome_inc();
		} else {
			scoreGuest_inc();
		}
	}

	private void scoreleftPk_inc() {
		if (cchgflg == 0) {
			scorePkHome_inc();
		} else {
			scorePkGuest_inc();
		}
	}

	private void scoreleft_dec() {
		if (period == 5) {
			scoreleftPk_dec();
		} else {
			scoreleftScore_dec();
		}
	}

	private void scoreleftScore_dec() {
		if (cchgflg == 0) {
			scoreHome_dec();
		} else {
			scoreGuest_dec();
		}
	}

	private void scoreleftPk_dec() {
		if (cchgflg == 0) {
			scorePkHome_dec();
		} else {
			scorePkGuest_dec();
		}
	}

	private void scoreright_inc() {
		if (period == 5) {
			scorerightPk_inc();
		} else {
			scorerightScore_inc();
		}
	}

	private void scorerightScore_inc() {
		if (cchgflg == 0) {
			scoreGuest_inc();
		} else {
			scoreHome_inc();
		}
	}

	private void scorerightPk_inc() {
		if (cchgflg == 0) {
			scorePkGuest_inc();
		} else {
			scorePkHome_inc();
		}
	}

	private void scoreright_dec() {
		if (period == 5) {
			scorerightPk_dec();
		} else {
			scorerightScore_dec();
		}
	}

	private void scorerightScore_dec() {
		if (cchgflg == 0) {
			scoreGuest_dec();
		} else {
			scoreHome_dec();
		}
	}

	private void scorerightPk_dec() {
		if (cchgflg == 0) {
			scorePkGuest_dec();
		} else {
			scorePkHome_dec();
		}
	}

	private void scoreHome_inc() {
		// Scores wrap from 99 back to 0 to fit the two-digit display. The CMD is sent in both
		// cases, so a connected peer is told about the wrap too.
		if (scoreHome == 99) {
			scoreHome = 0;
		} else {
			scoreHome = scoreHome + 1;
		}
		BtSendCmdOut("CMD=25,");
	}

	/**
	 * At 0 the score stays 0 and no command is sent.
	 */
	private void scoreHome_dec() {
		if (scoreHome == 0) {
			scoreHome = 0;
		} else {
			scoreHome = scoreHome - 1;
			BtSendCmdOut("CMD=26,");
		}
	}

	private void scoreGuest_inc() {
		if (scoreGuest == 99) {
			scoreGuest = 0;
		} else {
			scoreGuest = scoreGuest + 1;
		}
		BtSendCmdOut("CMD=27,");
	}

	private void scoreGuest_dec() {
		if (scoreGuest == 0) {
			scoreGuest = 0;
		} else {
			scoreGuest = scoreGuest - 1;
			BtSendCmdOut("CMD=28,");
		}
	}

	/**
	 * PK scores follow the same wrap and floor rules as the regular scores.
	 */
	private void scorePkHome_inc() {
		if (scorePkHome == 99) {
			scorePkHome = 0;
		} else {
			scorePkHome = scorePkHome + 1;
		}
		BtSendCmdOut("CMD=55,");
	}

	private void scorePkHome_dec() {
		if (scorePkHome == 0) {
			scorePkHome = 0;
		} else {
			scorePkHome = scorePkHome - 1;
			BtSendCmdOut("CMD=56,");
		}
	}

	private void scorePkGuest_inc() {
		if (scorePkGuest == 99) {
			scorePkGuest = 0;
		} else {
			scorePkGuest = scorePkGuest + 1;
		}
		BtSendCmdOut("CMD=57,");
	}

	private void scorePkGuest_dec() {
		if (scorePkGuest == 0) {
			scorePkGuest = 0;
		} else {
			scorePkGuest = scorePkGuest - 1;
			BtSendCmdOut("CMD=58,");
		}
	}

	/**
	 * Resets everything but the clock and restores Home to the left.
	 */
	private void score_clear() {
		scoreHome = 0;
		scoreGuest = 0;
		period = 1;
		foulHome = 0;
		foulGuest = 0;
		timeoutHome = 0;
		timeoutGuest = 0;
		cchgflg = 0;
		// Restores the saved names because cchgflg is now 0.
		dspteamnameleft.setText(romhomename);
		dspteamnameright.setText(romguestname);
		scorePkHome = 0;
		scorePkGuest = 0;
		BtSendCmdOut("CMD=21,");
	}

	// タイムアウト・ファウル・ピリオドのインクリメント・デクリメント
	private void timeoutleft_inc() {
		// Same side-to-team mapping as the scores.
		if (cchgflg == 0) {
			timeoutHome_inc();
		} else {
			timeoutGuest_inc();
		}
	}

	private void timeoutright_inc() {
		if (cchgflg == 0) {
			timeoutGuest_inc();
		} else {
			timeoutHome_inc();
		}
	}

	private void timeoutHome_inc() {
		// Cycles 0 up to the max, then 0: with max 2 it goes 0, 1, 2, 0.
		if (timeoutHome >= romtimeoutmax) {
			timeoutHome = 0;
		} else {
			timeoutHome = timeoutHome + 1;
		}
		BtSendCmdOut("CMD=41,");
	}

	private void timeoutGuest_inc() {
		if (timeoutGuest >= romtimeoutmax) {
			timeoutGuest = 0;
		} else {
			timeoutGuest = timeoutGuest + 1;
		}
		BtSendCmdOut("CMD=43,");
	}

	private void foulleft_inc() {
		if (cchgflg == 0) {
			foulHome_inc();
		} else {
			foulGuest_inc();
		}
	}

	private void foulright_inc() {
		if (cchgflg == 0) {
			foulGuest_inc();
		} else {
			foulHome_inc();
		}
	}

	private void foulHome_inc() {
		// With max 5 the foul count takes six values, 0 to 5, before wrapping.
		if (foulHome >= romfoulmax) {
			foulHome = 0;
		} else {
			foulHome = foulHome + 1;
		}
		BtSendCmdOut("CMD=45,");
	}

	private void foulGuest_inc() {
		if (foulGuest >= romfoulmax) {
			foulGuest = 0;
		} else {
			foulGuest = foulGuest + 1;
		}
		BtSendCmdOut("CMD=47,");
	}

	private void period_inc() {
		// Cycles 1 to 5 (P K) and back to 1.
		if (period >= 5) {
			period = 1;
		} else {
			period = period + 1;
		}
		BtSendCmdOut("CMD=35,");
	}

	// コートチェンジ処理
	private void cchange() {
		// Swaps whatever names are shown and flips cchgflg; both branches do the same swap, and no
		// command goes to a peer.
		if (cchgflg == 0) {
			cchgflg = 1;
			String CChangeLtmp, CChangeRtmp;
			CChangeLtmp = dspteamnameleft.getText().toString();
			CChangeRtmp = dspteamnameright.getText().toString();
			dspteamnameleft.setText(CChangeRtmp);
			dspteamnameright.setText(CChangeLtmp);
		} else {
			cchgflg = 0;
			String CChangeLtmp, CChangeRtmp;
			CChangeLtmp = dspteamnameleft.getText().toString();
			CChangeRtmp = dspteamnameright.getText().toString();
			dspteamnameleft.setText(CChangeRtmp);
			dspteamnameright.setText(CChangeLtmp);
		}
	}

	// PKスコア等表示
	private void DspPkScore() {
		// PK戦のスコアを表示する
		if (period == 5) {
			// In PK mode the VS line shows the regular score, e.g. 2VS1, left side first.
			String nametmp;
			if (cchgflg == 0) {
				nametmp = scoreHome + "VS" + scoreGuest;
			} else {
				nametmp = scoreGuest + "VS" + scoreHome;
			}
			NameVsName.setText(nametmp);
		} else {

			// Outside PK mode it shows a non-zero PK result, or plain VS.
			if (scorePkHome > 0 || scorePkGuest > 0) {
				String nametmp;
				if (cchgflg == 0) {
					nametmp = scorePkHome + "VS" + scorePkGuest;
				} else {
					nametmp = scorePkGuest + "VS" + scorePkHome;
				}
				NameVsName.setText(nametmp);

			} else {
				NameVsName.setText("VS");
			}
		}
	}

	// Flick系の変数クリア
	private void flickxy_clear() {
		// flickhanteix and the flick times are left as they are.
		flickdownx = 0;
		flickdowny = 0;
		flickupx = 0;
		flickupy = 0;
		flickhanteiy = 0;
		flickplace = 0;
	}

	private void toast_dsp() {
	}

	// 設定ダイアログからの帰り
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 設定ダイアログからの帰り
		// ROM値を取得
		if (requestCode == SETTING_ACTIVITY) {
			// Values must come back as parseable strings: Integer.parseInt throws
			// NumberFormatException on a missing or non-numeric extra.
			if (resultCode == RESULT_OK) {
				String intentgettmp;
				intentgettmp = data.getStringExtra("strromtimer1m");
				set1m = Integer.parseInt(intentgettmp);
				romtimer1m = set1m;

				intentgettmp = data.getStringExtra("strromtimer1s");
				set1s = Integer.parseInt(intentgettmp);
				romtimer1s = set1s;

				intentgettmp = data.getStringExtra("strromupdownflg");
				romupdownflg = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strromfoulmax");
				romfoulmax = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strromtimeoutmax");
				romtimeoutmax = Integer.parseInt(intentgettmp);

				romhomename = data.getStringExtra("strromhomename");
				romguestname = data.getStringExtra("strromguestname");

				intentgettmp = data.getStringExtra("strromcolorno");
				romcolorno = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strromcolorbackno");
				romcolorbackno = Integer.parseInt(intentgettmp);

				// Compared later with "yes" in button_color and the send handler.
				romsdcard = data.getStringExtra("strromsdcard");

				romupload = data.getStringExtra("strromupload");
				romurl = data.getStringExtra("strromurl");
				romskin = data.getStringExtra("strromskin");

				intentgettmp = data.getStringExtra("strRomVibrationFlg");
				RomVibrationFlg = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomClientOpe");
				RomClientOpe = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentFlg");
				RomSilentFlg = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentTimesFlg");
				RomSilentTimesFlg = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentStartHour");
				RomSilentStartHour = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentStartMin");
				RomSilentStartMin = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentEndHour");
				RomSilentEndHour = Integer.parseInt(intentgettmp);

				intentgettmp = data.getStringExtra("strRomSilentEndMin");
				RomSilentEndMin = Integer.parseInt(intentgettmp);

				// urlのチェック 不正なURLの場合は送信設定を解除する
				final String URL_REGEX = "^(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
				// Accepts http or https followed by :// and URL-safe characters; anything else
				// clears both URL and upload.
				Pattern pattern = Pattern.compile(URL_REGEX);
				Matcher matcher = pattern.matcher(romurl);
				// The pattern is anchored, so find() here needs the whole string to match.
				if (!matcher.find()) {
					romurl = "";
					romupload = "";
				}

				// Names follow the current side layout.
				if (cchgflg == 0) {
					dspteamnameleft.setText(romhomename);
					dspteamnameright.setText(romguestname);
				} else {
					dspteamnameleft.setText(romguestname);
					dspteamnameright.setText(romhomename);
				}

				// Applies the new look, saves, then a host pushes the new settings to its client.
				set_background();
				liner_color();
				pref_save();
				BtSendStatus();
			}
		}

		// Bluetooth request results; checked separately from the settings result above.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			// BTDevice ホストの場合
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, true);
				// The mode is set before the connection succeeds; a later NONE or LISTEN state
				// sets it back to 0.
				HostClientFlg = 1; // 0=無効 / 1=Host / 2=Client
			}
			break;
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// BTDevice ホストの場合
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data, false);
				HostClientFlg = 1; // 0=無効 / 1=Host / 2=Client
			}
			break;
		case REQUEST_ENABLE_BT:
			// BTを有効に
			if (resultCode == Activity.RESULT_OK) {
				// 有効で処理続行
				setupChat();
			} else {
				// キャンセルした時の処理
				HostClientFlg = 0;
				// 終わります
			}
			break;
		case REQUEST_ENABLE_BT_HOST:
			// BTを有効に
			if (resultCode == Activity.RESULT_OK) {
				// 有効で処理続行
				setupChat();
				// After enabling, a host goes straight on to pick a device.
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
			} else {
				// キャンセルした時の処理
				HostClientFlg = 0;
				// 終わります
			}
			break;
		case REQUEST_ENABLE_BT_CLIENT:
			// BTを有効に
			if (resultCode == Activity.RESULT_OK) {
				// 有効で処理続行
				setupChat();
				// After enabling, a client goes straight on to become discoverable.
				ensureDiscoverable();
			} else {
				// キャンセルした時の処理
				HostClientFlg = 0;
				// 終わります
			}
			break;
		case REQUEST_DISCOVERABLE_BT:
			// The result code is not checked here, so client mode is set whatever the user chose.
			dspSubTitle.setText("waiting for a Host");
			HostClientFlg = 2; // 0=無効 / 1=Host / 2=Client
			break;
		}
	}

	// ボタンのenableとdisable
	private void button_color() {
		// While stopped, settings, reset and clear are active; send is active when a file save is
		// on, or upload with a URL.
		if (StartStopFlg == 0) {
			btnsetting_enable();
			btnreset_enable();
			btnclear_enable();
			if (romsdcard.equals("yes")) {
				btnsend_enable();
			} else if (romupload.equals("yes")) {
				if (romurl != "") {
					btnsend_enable();
				} else {
					btnsend_disable();
				}
			} else {
				btnsend_disable();
			}

		} else {
			btnsetting_disable();
			btnreset_disable();
			btnclear_disable();
			btnsend_disable();
		}

		// The beep button greys in silent mode, matching its listener ignoring touches.
		SilentCheck();
		if (RealSilentFlg != 1) {
			btnbeep_enable();
		} else {
			btnbeep_disable();
		}
		// The Bluetooth button is drawn active in every state.
		btnBluetooth_enable();
	}

	// ボタン見栄え処理 disableとenable
	private void btnsend_disable() {
		// Clearing btnsendflg is what makes a click on send do nothing.
		btnsend.setBackgroundResource(R.drawable.button2disable);
		btnsend.setTextColor(0x80ffffff);
		btnsendflg = 0;
	}

	private void btnsetting_disable() {
		btnsetting.setBackgroundResource(R.drawable.button2disable);
		btnsetting.setTextColor(0x80ffffff);
	}

	private void btnbeep_disable() {
		btnbeep.setBackgroundResource(R.drawable.button2disable);
		btnbeep.setTextColor(0x80ffffff);
	}

	private void btnreset_disable() {
		btnreset.setBackgroundResource(R.drawable.button2disable);
		btnreseticon.setTextColor(0x80ffffff);
		btnresettext.setTextColor(0x80ffffff);
	}

	private void btnclear_disable() {
		btnclear.setBackgroundResource(R.drawable.button2disable);
		btnclearicon.setTextColor(0x80ffffff);
		btncleartext.setTextColor(0x80ffffff);
	}

	private void btnBluetooth_disable() {
		btnBluetooth.setBackgroundResource(R.drawable.button2disable);
	}

	/**
	 * The flag lets the send click open the confirmation dialog.
	 */
	private void btnsend_enable() {
		btnsend.setBackgroundResource(R.drawable.button2bk);
		btnsend.setTextColor(0xe0ffffff);
		btnsendflg = 1;
	}

	private void btnsetting_enable() {
		btnsetting.setBackgroundResource(R.drawable.button2bk);
		btnsetting.setTextColor(0xe0ffffff);
	}

	private void btnreset_enable() {
		btnreset.setBackgroundResource(R.drawable.button2bk);
		btnreseticon.setTextColor(0xe0ffffff);
		btnresettext.setTextColor(0xe0ffffff);
	}

	private void btnclear_enable() {
		btnclear.setBackgroundResource(R.drawable.button2bk);
		btnclearicon.setTextColor(0xe0ffffff);
		btncleartext.setTextColor(0xe0ffffff);
	}

	private void btnBluetooth_enable() {
		btnBluetooth.setBackgroundResource(R.drawable.button2bk);
	}

	private void btnbeep_enable() {
		btnbeep.setBackgroundResource(R.drawable.button2bk);
		btnbeep.setTextColor(0xe0ffffff);
	}

	// DIGITAL、スコア、ファウル表示幕の柄を変更する。
	private void liner_color() {
		// The Brazil2014 skin replaces the panel backgrounds; any other skin value uses the
		// default.
		if(romskin.equals("Brazil2014")){
			layouttimer.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutscore.setBackgroundResource(R.drawable.liner1brazil2014);
			dspfoulleft.setBackgroundResource(R.drawable.liner1brazil2014);
			dspfoulright.setBackgroundResource(R.drawable.liner1brazil2014);
			dspperiod.setBackgroundResource(R.drawable.liner1brazil2014);
			dsptimeoutleft.setBackgroundResource(R.drawable.liner1brazil2014);
			dsptimeoutright.setBackgroundResource(R.drawable.liner1brazil2014);		
		}else{
			layouttimer.setBackgroundResource(R.drawable.liner1bk);
			layoutscore.setBackgroundResource(R.drawable.liner1bk);
			dspfoulleft.setBackgroundResource(R.drawable.liner1bk);
			dspfoulright.setBackgroundResource(R.drawable.liner1bk);
			dspperiod.setBackgroundResource(R.drawable.liner1bk);
			dsptimeoutleft.setBackgroundResource(R.drawable.liner1bk);
			dsptimeoutright.setBackgroundResource(R.drawable.liner1bk);
		}
		// Colours are reapplied so a skin change also updates text.
		text_color();
	}

	// 文字色を変更する defaultは白
	private void text_color() {
		// Title stays white; the other views take textcolorargb.
		dsptitle.setTextColor(0xffffffff);
		// textcolor
		if (romcolorno == 4) {
			textcolorargb = 0xffffccff;
		} else if (romcolorno == 3) {
			textcolorargb = 0xffccff44;
		} else if (romcolorno == 2) {
			textcolorargb = 0xffff9911;
		} else if (romcolorno == 1) {
			textcolorargb = 0xffaaeeff;
		} else {
			textcolorargb = 0xffffffff;
		}

		// The Brazil2014 skin overrides any chosen text colour.
		if(romskin.equals("Brazil2014")){
			textcolorargb = 0xff3333ff;
		}
		
		dsptimer.setTextColor(textcolorargb);
		dsptimermode.setTextColor(textcolorargb);
		dsptimerstatus.setTextColor(textcolorargb);
		dspteamnameleft.setTextColor(textcolorargb);
		dspteamnameright.setTextColor(textcolorargb);
		NameVsName.setTextColor(textcolorargb);
		dspscoreleft.setTextColor(textcolorargb);
		dspscoreright.setTextColor(textcolorargb);
		dspperiod.setTextColor(textcolorargb);
		dspfoulleft.setTextColor(textcolorargb);
		dspfoulright.setTextColor(textcolorargb);
		dsptimeoutleft.setTextColor(textcolorargb);
		dsptimeoutright.setTextColor(textcolorargb);

	}

	// 背景色を変更する defaultは灰
	private void set_background() {
		// Chosen background first, then the Brazil2014 skin overrides it.
		if (romcolorbackno == 4) {
			// yellow
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_yellow);
		} else if (romcolorbackno == 3) {
			// blue
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_blue);
		} else if (romcolorbackno == 2) {
			// green
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_green);
		} else if (romcolorbackno == 1) {
			// red
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_red);
		} else {
			// metal1
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_metal1);
		}
		if(romskin.equals("Brazil2014")){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_brazil2014);
		}
	}

	// WEBサーバーに結果を送信
	private void Upload() {
		// The timestamp is sent and must come back followed by OK to count as delivered.
		final long timestamp = System.currentTimeMillis();
		String result_period = period_items[period];
		String result_homename = romhomename;
		String result_homescore = String.valueOf(scoreHome);
		String result_homescorepk = String.valueOf(scorePkHome);
		String result_homefoul = String.valueOf(foulHome);
		String result_hometimeout = String.valueOf(timeoutHome);
		String result_guestname = romguestname;
		String result_guestscore = String.valueOf(scoreGuest);
		String result_guestscorepk = String.valueOf(scorePkGuest);
		String result_guestfoul = String.valueOf(foulGuest);
		String result_guesttimeout = String.valueOf(timeoutGuest);
		// The clock is taken as displayed, e.g. 05:54.
		String result_timer = dsptimer.getText().toString();
		// Period, timer and names are URL-encoded; the rest are plain digits.
		String result_cchgflg = String.valueOf(cchgflg);

		// HTTP GET
		final String params = "?TimeStamp=" + timestamp + "&Period=" + urlEncode(result_period) +
				"&Timer=" + urlEncode(result_timer) + "&HomeName=" + urlEncode(result_homename) +
				"&HomeScore=" + result_homescore + "&HomeFoul=" + result_homefoul +
				"&HomeTimeout=" + result_hometimeout + "&HomePK=" + result_homescorepk +
				"&GuestName=" + urlEncode(result_guestname) + "&GuestScore=" + result_guestscore +
				"&GuestFoul=" + result_guestfoul + "&GuestTimeout=" + result_guesttimeout +
				"&GuestPK=" + result_guestscorepk + "&ChangeSides=" + result_cchgflg;

		// The request runs on a worker thread, as the platform allows no network access on the UI
		// thread. Any exception or a missing confirmation sets errflg_upload, and the tick then
		// offers a retry.
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection http = null;
				InputStream in = null;
				try {
					// Parameters are appended to the saved URL, which is expected to end where a
					// query may start.
					String urladdr = romurl + params;
					URL url = new URL(urladdr);
					http = (HttpURLConnection) url.openConnection();
					http.setRequestMethod("GET");
					http.connect();

					in = http.getInputStream();

					String src = new String();
					byte[] line = new byte[1024];
					// Reads until read() returns 0 or -1.
					while (true) {
						int size = in.read(line);
						if (size <= 0)
							break;
						src += new String(line);
					}

					// 転送完了メッセージ
					String pat = timestamp + "OK";
					// Example: timestamp 12345 means success only if the body contains 12345OK;
					// anything else sets errflg_upload to 1.
					Pattern pattern = Pattern.compile(pat);
					Matcher matcher = pattern.matcher(src);
					if (matcher.find() == true) {
						// 送信成功
						errflg_upload = 0;
					} else {
						// 送信失敗
						errflg_upload = 1;
					}
				} catch (Exception e) {
					// Network or URL errors also set the retry flag.
					errflg_upload = 1;
				} finally {
					// Disconnects and closes quietly; errors here are ignored.
					try {
						if (http != null) {
							http.disconnect();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	// クエリパラメータ用のURLエンコード
	private static String urlEncode(String value) {
		// UTF-8 is always supported by Java, so the raw fallback is not expected to run.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	// SDカードへの書き込み
	private void SDwrite() {
		// Appends one record per save in UTF-8, using the same fields as Upload.
		long sendtime = System.currentTimeMillis();
		String result_period = period_items[period];
		String result_homename = romhomename;
		String result_homescore = String.valueOf(scoreHome);
		String result_homescorepk = String.valueOf(scorePkHome);
		String result_homefoul = String.valueOf(foulHome);
		String result_hometimeout = String.valueOf(timeoutHome);
		String result_guestname = romguestname;
		String result_guestscore = String.valueOf(scoreGuest);
		String result_guestscorepk = String.valueOf(scorePkGuest);
		String result_guestfoul = String.valueOf(foulGuest);
		String result_guesttimeout = String.valueOf(timeoutGuest);
		String result_timer = dsptimer.getText().toString();
		String result_cchgflg = String.valueOf(cchgflg);

		// Time of day from the current calendar, appended after the locale's medium date.
		String strdate = (String) DateFormat.format(" kk:mm:ss", Calendar.getInstance());
		Date date = new Date(sendtime);
		strdate = DateFormat.getMediumDateFormat(this).format(date) + strdate;
		// One key=value per line with a blank line between records, e.g. HomeScore=3.
		String filedata = "Date=" + strdate + "\n" + "Period=" + result_period + "\n" + "Timer=" + result_timer + "\n" +
				"HomeName=" + result_homename + "\n" + "HomeScore=" + result_homescore + "\n" + "HomeFoul=" + result_homefoul + "\n" +
				"HomeTimeout=" + result_hometimeout + "\n" + "HomePK=" + result_homescorepk + "\n" + "GuestName=" + result_guestname + "\n" +
				"GuestScore=" + result_guestscore + "\n" + "GuestFoul=" + result_guestfoul + "\n" + "GuestTimeout=" + result_guesttimeout + "\n" +
				"GuestPK=" + result_guestscorepk + "\n" + "ChangeSides=" + result_cchgflg + "\n\n";

		// mkdir creates one level; a failure here shows up as the write exception below.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/");
		if (!dir.exists()) {
			dir.mkdir();
		}

		String filePath = Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.txt";

		File file = new File(filePath);
		file.getParentFile().mkdir();
		FileOutputStream fos = null;
		try {
			// true appends, so earlier results stay in the file.
			fos = new FileOutputStream(file, true);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(filedata);
			bw.flush();
			bw.close();
			// Reset only after the write and close succeed.
			errflg_sdcard = 0;
		} catch (Exception e) {
			// 保存失敗 再保存ダイアログはタイマー処理で表示
			errflg_sdcard = 1;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	// サーバーに接続エラーが出たときに
	private void ReUpload() {
		// Yes retries with the current state; No clears the flag. While the dialog is open the
		// flag stays 9 so the tick does not reopen it.
		new AlertDialog.Builder(fScoreBoard.this).setTitle(R.string.msg_errwebserver)
				.setMessage(R.string.msg_resave)
				.setCancelable(false)
				.setPositiveButton(R.string.Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Upload();
							}
						})
				.setNegativeButton(R.string.No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								errflg_upload = 0;
							}
						}).show();
	}

	// SDカードに書き込みエラーが出たときに
	private void ReSDwrite() {
		// Same retry pattern as ReUpload, for the file save.
		new AlertDialog.Builder(fScoreBoard.this).setTitle(R.string.msg_errsdcard)
				.setMessage(R.string.msg_resave)
				.setCancelable(false)
				.setPositiveButton(R.string.Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SDwrite();
							}
						})
				.setNegativeButton(R.string.No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								errflg_sdcard = 0;
							}
						}).show();
	}

	// バイブレーションを動作させる
	private void VibratorON() {
		Vibrator vibrator;
		// Vibrates for 3 s when enabled.
		if (RomVibrationFlg == 1) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(3000);
		}
	}

	// サウンドを鳴らす
	private void BeepGameEnd() {
		// Silent mode, or a silent or vibrate ringer, suppresses the buzzer.
		SilentCheck();
		if (RealSilentFlg != 1) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Current over maximum music volume, e.g. 9 of 15 gives 0.6 for both channels.
			float volumeRate = (float) currentVolume / maxVolume;
			int ringerMode = audioManager.getRingerMode();
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				// サイレントモード
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				// マナーモード（バイブ）
				break;
			default:
				// 通常モード
				sp.play(spbeepend, volumeRate, volumeRate, 1, 0, 1.0f);
				break;
			}
		}
	}

	// サウンドを鳴らす
	private void BeepOneLoop() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumeRate = (float) currentVolume / maxVolume;
		int ringerMode = audioManager.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			// サイレントモード
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// マナーモード（バイブ）
			break;
		// loop -1 repeats until stopped; BeepOnePause stops the stream.
		default:
			// 通常モード
			streambeep2 = sp.play(spbeepone, volumeRate, volumeRate, 1, -1, 1.0f);
			break;
		}
	}

	private void BeepOneResume() {
		sp.resume(streambeep2);
	}

	private void BeepOnePause() {
		sp.stop(streambeep2);
	}

	/**
	 * Set only by SilentCheck; callers run SilentCheck before reading it.
	 */
	int RealSilentFlg;
	/**
	 * Silent if manual silent is on, or if the daily window is on and the current time falls
	 * inside it.
	 */
	private void SilentCheck() {
		int SilentFlgTmp = 0; // 0=通常 1=サイレント
		if (RomSilentFlg == 1) {
			SilentFlgTmp = 1;
		}
		if (RomSilentTimesFlg == 1) {
			// サイレント時間内かどうかの判定
			Calendar cal = Calendar.getInstance();
			int RealHour = cal.get(Calendar.HOUR_OF_DAY);
			int RealMin = cal.get(Calendar.MINUTE);

			// Times as HHMM: 22:00 is 2200, 6:00 is 600.
			int RealHM = RealHour * 100 + RealMin;
			int SilentStartHM = RomSilentStartHour * 100 + RomSilentStartMin;
			int SilentEndHM = RomSilentEndHour * 100 + RomSilentEndMin;
			// Start 2200 and end 600 cross midnight, so 2315 and 530 are silent and 1200 is not;
			// equal start and end make an empty window.
			if (SilentStartHM <= SilentEndHM) {
				if (SilentStartHM <= RealHM && RealHM < SilentEndHM) {
					SilentFlgTmp = 1;
				}
			} else {
				// 日付をまたぐ設定
				if (SilentEndHM > RealHM || RealHM >= SilentStartHM) {
					SilentFlgTmp = 1;
				}
			}
		}
		RealSilentFlg = SilentFlgTmp;
	}

	// FONTAWESOME用文字サイズ自動調整オーバーロード
	public static float resizeButtonText(Button buttonText, float minTextSize, int fontNo) {
		// Fits the label to the button width starting from its height, then halves it for the icon
		// font.
		float textSize = getAdjustTextSize(buttonText.getWidth(), buttonText.getText().toString(),
				buttonText.getHeight(),
				minTextSize, fontNo);
		textSize = (float) (textSize * 0.5);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return textSize;
	}

	// TextView用文字サイズ自動調整オーバーロード
	public static float resizeTextView(TextView textView, float minTextSize, int fontNo) {
		// Starts from the view height, shrinks until the text fits the width, then takes 90%: a
		// fit at 100 px becomes 90 px.
		float textSize = getAdjustTextSize(textView.getWidth(), textView.getText().toString(),
				textView.getHeight(),
				minTextSize, fontNo);
		textSize = (float) (textSize * 0.9);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return textSize;
	}

	// 幅に収まるまで文字サイズを小さくする
	public static float getAdjustTextSize(int width, String text, float initTextSize,
			float minTextSize, int fontNo) {
		// Returns the largest size, stepping down 1 px at a time from initTextSize, at which the
		// text is no wider than width.
		Paint paint = new Paint();
		float textSize = initTextSize;
		// Unknown fontNo values measure with the Paint's default typeface.
		if (fontNo == 0) {
			paint.setTypeface(typefaceText);
		} else if (fontNo == 1) {
			paint.setTypeface(typefaceFoulIcon);
		} else if (fontNo == 2) {
			paint.setTypeface(typefaceButtonIcon);
		} else if (fontNo == 7) {
			paint.setTypeface(typefaceDigits);
		}
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(text);
		// Example: width 300, start 120, text 450 px wide at 120; it steps down until the measured
		// width is at most 300.
		while (width < textWidth) {
			textSize--;
			// With a positive minimum the size stops there even if the text is still too wide; a
			// minimum of 0 or less removes the floor.
			if (minTextSize > 0 && minTextSize >= textSize) {
				textSize = minTextSize;
				break;
			}
			paint.setTextSize(textSize);
			textWidth = paint.measureText(text);
		}
		return textSize;
	}

}
