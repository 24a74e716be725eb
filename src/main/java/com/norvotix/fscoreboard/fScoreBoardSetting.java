/*
 * Shows and edits the scoreboard's settings. It takes every current value as a string extra from
 * the launching Intent and, on save, hands the edited values back as string extras under the same
 * keys through setResult. onCreate looks up the views, sets fonts, parses the extras into int
 * fields that the listeners then change, and wires those listeners; the save listener reads the
 * fields and widgets back out. liner_color, which also calls text_color and set_background,
 * recolours the rows, labels and window whenever the theme or a colour spinner changes. Text sizes
 * come as pixel values in the extras and are applied once, on the first window focus change.
 */
package com.norvotix.fscoreboard;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Holds one field per widget, the extras as received, and int working copies that the listeners
 * edit. Nothing here writes to storage; the values only go back to the caller in the result
 * Intent.
 */
public class fScoreBoardSetting extends Activity {

	private TextView dsptitlesettings;
	private TextView dsptitlesettingsicon;
	private TextView dspversion;
	private TextView dsptimer;
	private TextView dspfoulmax;
	private TextView dsptimeoutmax;
	private TextView dsphomename;
	private TextView dspguestname;
	private TextView dspVibration;
	private TextView dspSilent;
	private TextView dspSilentTimes;
	private TextView dsptheme;
	private TextView dspcolor;
	private TextView dspcolorback;
	private TextView edittimer1m;
	private TextView edittimerkoron;
	private TextView edittimer1s;
	private TextView dspsave;
	private TextView dspurl;
	private TextView dspClient;
	private TextView btnsettingicon;
	private TextView btnsettingtext;
	private TextView btncancelicon;
	private TextView btncanceltext;
	private Button btnupdown;
	private Button btn45min;
	private Button btn20min;
	private Button btn07min;
	private Button btnfoulmax;
	private Button btntimeoutmax;
	private Button btnSilentStart;
	private Button btnSilentEnd;
	private Button btnminup;
	private Button btnmindown;
	private Button btnsecup;
	private Button btnsecdown;
	private EditText edithomename;
	private EditText editguestname;
	private CheckBox checkboxsdcard;
	private CheckBox checkboxupload;
	private CheckBox checkboxVibrationFlg;
	private CheckBox checkboxSilentFlg;
	private CheckBox checkboxSilentTimesFlg;
	private CheckBox checkboxClientOpe;
	private EditText editurl;
	private Spinner spntheme;
	private Spinner spncolor;
	private Spinner spncolorback;
	private LinearLayout btnsetting;
	private LinearLayout btncancel;

	private LinearLayout layouttimer;
	private LinearLayout layoutfoulmax;
	private LinearLayout layouttimeoutmax;
	private LinearLayout layouthome;
	private LinearLayout layoutguest;
	private LinearLayout layoutVibration;
	private LinearLayout layoutSilent;
	private LinearLayout layoutSilentTimes;
	private LinearLayout layouttheme;
	private LinearLayout layoutcolor;
	private LinearLayout layoutcolorback;
	private LinearLayout layoutsave;
	private LinearLayout layouturl;
	private LinearLayout layoutclient;

	/**
	 * Scratch pair for twodigit_conv: a caller puts the number in num, calls twodigit_conv, then
	 * reads the padded text from strnum. The step buttons share these fields, so the value is only
	 * valid straight after the call.
	 */
	int num = 0;
	String strnum;

	/**
	 * Values exactly as received from the Intent extras. The numeric ones must hold integer text,
	 * because onCreate parses them with Integer.parseInt, which throws on null or non-numeric
	 * text.
	 */
	String strromtimer1m;
	String strromtimer1s;
	String strromupdownflg;
	String strromfoulmax;
	String strromtimeoutmax;
	String strromhomename;
	String strromguestname;
	String strromcolorno;
	String strromcolorbackno;
	String strromsdcard;
	String strromupload;
	String strromurl;
	String strromskin;

	String strRomVibrationFlg;
	String strRomClientOpe;
	String strRomSilentFlg;
	String strRomSilentTimesFlg;
	String strRomSilentStartHour;
	String strRomSilentStartMin;
	String strRomSilentEndHour;
	String strRomSilentEndMin;

	/**
	 * Parsed working copies. The two time pickers update the four hour and minute fields, and the
	 * save listener writes them back as decimal strings. The flag fields are only read at startup;
	 * on save the checkbox states are sent instead.
	 */
	int RomVibrationFlg;
	int RomClientOpe;
	int RomSilentFlg;
	int RomSilentTimesFlg;
	int RomSilentStartHour; 
	int RomSilentStartMin; 
	int RomSilentEndHour; 
	int RomSilentEndMin; 

	/**
	 * Working values changed by the UP/DOWN, foul, timeout and colour controls and sent back on
	 * save. romcolorno and romcolorbackno are spinner positions from 0 to 4.
	 */
	int romupdownflg;
	int romfoulmax;
	int romtimeoutmax;
	int romcolorno;
	int romcolorbackno;

	/**
	 * False until onWindowFocusChanged has applied the text sizes. It then stays true, so later
	 * focus changes do not apply them again.
	 */
	boolean IsStarted;

	int textcolorargb; //SPの文字色
	String strromresizebtnicon; //アイコンリサイズ　ボタン
	String strromresizebtntext;
	String strromresizetopicon; //アイコンリサイズ　タイトル
	String strromresizetitle;
	String strromresizetimer; //アイコンリサイズ　タイマー

	String vername; //バージョン表示
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the screen has text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    IsStarted = false;
		this.setContentView(R.layout.setting);

		//TextView取得
		dsptitlesettingsicon = (TextView)findViewById(R.id.textView00);
		dsptitlesettings = (TextView)findViewById(R.id.textView01);
		dspversion = (TextView)findViewById(R.id.textView02);
 	 	dsptimer = (TextView)findViewById(R.id.textView21);
 	 	dspfoulmax = (TextView)findViewById(R.id.textView23);
 	 	dsptimeoutmax = (TextView)findViewById(R.id.textView231);

 	 	dsphomename = (TextView)findViewById(R.id.textView24);
 	 	dspguestname = (TextView)findViewById(R.id.textView25);
 	 	dspVibration = (TextView)findViewById(R.id.textView250);
 	 	dspSilent = (TextView)findViewById(R.id.textView251);
 	 	dspSilentTimes = (TextView)findViewById(R.id.textView252);
		dsptheme = (TextView)findViewById(R.id.textView255);
		dspcolor = (TextView)findViewById(R.id.textView26);
		dspcolorback = (TextView)findViewById(R.id.textView29);
		dspsave = (TextView)findViewById(R.id.textView27);
		dspurl = (TextView)findViewById(R.id.textView28);
		dspClient = (TextView)findViewById(R.id.textView40);

		edittimer1m = (TextView)findViewById(R.id.editText10);
 		edittimerkoron = (TextView)findViewById(R.id.editText12);
 	 	edittimer1s = (TextView)findViewById(R.id.editText11);
 		edithomename = (EditText)findViewById(R.id.editText30);
 		editguestname = (EditText)findViewById(R.id.editText31);
 	 	btnupdown = (Button)findViewById(R.id.Buttonupdown);

 	 	btn45min = (Button)findViewById(R.id.Button45min);
 	 	btn20min = (Button)findViewById(R.id.Button20min);
 	 	btn07min = (Button)findViewById(R.id.Button07min);
 	 	btnminup = (Button)findViewById(R.id.Button10up);
 	 	btnmindown = (Button)findViewById(R.id.Button10down);
 	 	btnsecup = (Button)findViewById(R.id.Button11up);
 	 	btnsecdown = (Button)findViewById(R.id.Button11down);
 	 	btnfoulmax = (Button)findViewById(R.id.Buttonfoulmax);
 	 	btntimeoutmax = (Button)findViewById(R.id.Buttontimeoutmax);
 	 	btnSilentStart = (Button)findViewById(R.id.ButtonSilentStart);
 	 	btnSilentEnd = (Button)findViewById(R.id.ButtonSilentEnd);

 	 	spntheme = (Spinner)findViewById(R.id.Spinner255);
 	 	spncolor = (Spinner)findViewById(R.id.Spinner26);
 	 	spncolorback = (Spinner)findViewById(R.id.Spinner29);

 	 	editurl = (EditText)findViewById(R.id.editText28);
		
		checkboxVibrationFlg = (CheckBox)findViewById(R.id.CheckBox250);
		checkboxSilentFlg = (CheckBox)findViewById(R.id.CheckBox251);
		checkboxSilentTimesFlg = (CheckBox)findViewById(R.id.CheckBox252);		
 	 	checkboxsdcard = (CheckBox)findViewById(R.id.CheckBox01);
 	 	checkboxupload = (CheckBox)findViewById(R.id.CheckBox02);
		checkboxClientOpe = (CheckBox)findViewById(R.id.CheckBox40);	

 	 	layouttimer = (LinearLayout)findViewById(R.id.linearLayout21);
 	 	layoutfoulmax = (LinearLayout)findViewById(R.id.linearLayout23);
 	 	layouttimeoutmax = (LinearLayout)findViewById(R.id.linearLayout231);

 	 	layouthome = (LinearLayout)findViewById(R.id.linearLayout24);
 	 	layoutguest = (LinearLayout)findViewById(R.id.linearLayout25);
 	 	layoutVibration = (LinearLayout)findViewById(R.id.linearLayout250);
 	 	layoutSilent = (LinearLayout)findViewById(R.id.linearLayout251);
 	 	layoutSilentTimes = (LinearLayout)findViewById(R.id.linearLayout252);
		layouttheme = (LinearLayout)findViewById(R.id.linearLayout255);
		layoutcolor = (LinearLayout)findViewById(R.id.linearLayout26);
		layoutcolorback = (LinearLayout)findViewById(R.id.linearLayout29);
		layoutsave = (LinearLayout)findViewById(R.id.linearLayout27);
		layouturl = (LinearLayout)findViewById(R.id.linearLayout28);
		layoutclient = (LinearLayout)findViewById(R.id.linearLayout40);

		btnsetting = (LinearLayout)findViewById(R.id.linearLayout_btnsetting);
		btnsettingicon = (TextView)findViewById(R.id.TextView_btnsetting_icon);
		btnsettingtext = (TextView)findViewById(R.id.TextView_btnsetting_text);
		btncancel = (LinearLayout)findViewById(R.id.linearLayout_btncancel);
		btncancelicon = (TextView)findViewById(R.id.TextView_btncancel_icon);
		btncanceltext = (TextView)findViewById(R.id.TextView_btncancel_text);		
		//フォント指定
		Typeface fontType1;
		// The same variable is reused for three asset fonts. The first goes to the timer minute,
		// colon and second fields, the second to the title and button captions, and the Font
		// Awesome icon font to the icon labels and the four step buttons.
		fontType1 = Typeface.createFromAsset(getAssets(), "fonts/7barsp.otf");
		if (fontType1 != null && edittimer1m != null){
			edittimer1m.setTypeface(fontType1);
		}
		if (fontType1 != null && edittimerkoron != null){
			edittimerkoron.setTypeface(fontType1);
		}
		if (fontType1 != null && edittimer1s != null){
			edittimer1s.setTypeface(fontType1);
		}
		fontType1 = Typeface.createFromAsset(getAssets(), "fonts/entsani.ttf");
		if (fontType1 != null && dsptitlesettings != null){
			dsptitlesettings.setTypeface(fontType1);
		}
		if (fontType1 != null && btnsetting != null){
			btnsettingtext.setTypeface(fontType1);
		}
		if (fontType1 != null && btncancel != null){
			btncanceltext.setTypeface(fontType1);
		}
		fontType1 = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		if (fontType1 != null && dsptitlesettingsicon != null){
			dsptitlesettingsicon.setTypeface(fontType1);
		}
		if (fontType1 != null && btnminup != null){
			btnminup.setTypeface(fontType1);
		}
		if (fontType1 != null && btnmindown != null){
			btnmindown.setTypeface(fontType1);
		}
		if (fontType1 != null && btnsecup != null){
			btnsecup.setTypeface(fontType1);
		}
		if (fontType1 != null && btnsecdown != null){
			btnsecdown.setTypeface(fontType1);
		}
		if (fontType1 != null && btnsettingicon != null){
			btnsettingicon.setTypeface(fontType1);
		}
		if (fontType1 != null && btncancelicon != null){
			btncancelicon.setTypeface(fontType1);
		}
		// Shows the installed versionName. If the package lookup throws NameNotFoundException, the
		// fixed text "Ver 0.0.0" is shown instead.
		try{
		// バージョン表示
			PackageManager pm=this.getPackageManager();
			String packegeName = this.getPackageName();		// パッケージ名称取得	
			PackageInfo packageinfo = pm.getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			vername = packageinfo.versionName;		// 取得したバージョン情報
			dspversion.setText("Ver "+vername);
		}catch (PackageManager.NameNotFoundException e){
			dspversion.setText("Ver 0.0.0");
		}
		
		//値取得
		Intent intent = getIntent();
		// getStringExtra returns null for a missing key, so the caller must supply every key read
		// here. Otherwise the parseInt, parseFloat and equals calls further on throw.
		strromtimer1m = intent.getStringExtra("strromtimer1m");
		strromtimer1s = intent.getStringExtra("strromtimer1s");
		strromupdownflg = intent.getStringExtra("strromupdownflg");						
		strromfoulmax = intent.getStringExtra("strromfoulmax");
		strromtimeoutmax = intent.getStringExtra("strromtimeoutmax");
		strromhomename = intent.getStringExtra("strromhomename");
		strromguestname = intent.getStringExtra("strromguestname");
		strromcolorno = intent.getStringExtra("strromcolorno");
		strromcolorbackno = intent.getStringExtra("strromcolorbackno");
		strromsdcard = intent.getStringExtra("strromsdcard");
		strromupload = intent.getStringExtra("strromupload");
		strromurl = intent.getStringExtra("strromurl");
		strromskin = intent.getStringExtra("strromskin");
		
		strRomVibrationFlg = intent.getStringExtra("strRomVibrationFlg");
		strRomClientOpe = intent.getStringExtra("strRomClientOpe");		
		strRomSilentFlg = intent.getStringExtra("strRomSilentFlg");
		strRomSilentTimesFlg = intent.getStringExtra("strRomSilentTimesFlg");
		strRomSilentStartHour = intent.getStringExtra("strRomSilentStartHour");		
		strRomSilentStartMin = intent.getStringExtra("strRomSilentStartMin");
		strRomSilentEndHour = intent.getStringExtra("strRomSilentEndHour");
		strRomSilentEndMin = intent.getStringExtra("strRomSilentEndMin");

		strromresizebtnicon = intent.getStringExtra("strromresizebtnicon");
		strromresizebtntext = intent.getStringExtra("strromresizebtntext");
		strromresizetopicon = intent.getStringExtra("strromresizetopicon");
		strromresizetitle = intent.getStringExtra("strromresizetitle");
		strromresizetimer = intent.getStringExtra("strromresizetimer");

		//値セット
		num = Integer.parseInt(strromtimer1m);
		twodigit_conv();
		edittimer1m.setText(strnum);
		num = Integer.parseInt(strromtimer1s);
		twodigit_conv();
		edittimer1s.setText(strnum);
		edithomename.setText(strromhomename);
		editguestname.setText(strromguestname);

		// 0 means DOWN and any other value shows UP. After startup the toggle only ever stores 0
		// or 1.
		romupdownflg = Integer.parseInt(strromupdownflg);
		if (romupdownflg == 0) {
			btnupdown.setText("DOWN");
		} else {
			btnupdown.setText(" UP ");
		}
		
		// The label helpers switch on the parsed int, so each parse has to come before its call.
		romfoulmax = Integer.parseInt(strromfoulmax);
		set_btnfoulmax_text();
		
		romtimeoutmax = Integer.parseInt(strromtimeoutmax);
		set_btntimeoutmax_text();

		// Only the value 1 checks a box; any other integer leaves the box as the layout sets it.
		RomVibrationFlg = Integer.parseInt(strRomVibrationFlg);
		if(RomVibrationFlg==1){checkboxVibrationFlg.setChecked(true); }
		RomSilentFlg = Integer.parseInt(strRomSilentFlg);
		if(RomSilentFlg==1){checkboxSilentFlg.setChecked(true); }
		RomSilentTimesFlg = Integer.parseInt(strRomSilentTimesFlg);
		if(RomSilentTimesFlg==1){checkboxSilentTimesFlg.setChecked(true); }	
		RomSilentStartHour = Integer.parseInt(strRomSilentStartHour);
		RomSilentStartMin = Integer.parseInt(strRomSilentStartMin);
		String btntxt;
		// For example, hour 7 and minute 5 give " 07:05 ". The surrounding spaces stay in the
		// button label.
		btntxt = String.format(" %02d:%02d ",RomSilentStartHour,RomSilentStartMin);
		btnSilentStart.setText(btntxt);				
		RomSilentEndHour = Integer.parseInt(strRomSilentEndHour);
		RomSilentEndMin = Integer.parseInt(strRomSilentEndMin);
		btntxt = String.format(" %02d:%02d ",RomSilentEndHour,RomSilentEndMin);
		btnSilentEnd.setText(btntxt);				

		// These indices have to be parsed before liner_color runs below, because text_color and
		// set_background read them. They also become the spinners' initial selections.
		romcolorno = Integer.parseInt(strromcolorno);
		romcolorbackno = Integer.parseInt(strromcolorbackno);

		// Only the exact text "yes" checks these boxes. The save handler writes "yes" or an empty
		// string, so the values round-trip.
		if(strromsdcard.equals("yes")){
			checkboxsdcard.setChecked(true);
		}
		if(strromupload.equals("yes")){
			checkboxupload.setChecked(true);
		}
		// Brings the URL field's enabled state in line with the upload box just set.
		editupload_slect();
		
		if(strromurl.equals("")){
			editurl.setText("http://");
		}else{
			editurl.setText(strromurl);	
		}

		RomClientOpe = Integer.parseInt(strRomClientOpe);
		if(RomClientOpe==1){checkboxClientOpe.setChecked(true); }
		
		// The button styling and the first theme pass run only after strromskin, romcolorno and
		// romcolorbackno are set, because liner_color reads all three.
		btnsetting_enable();
		btncancel_enable();

		liner_color();
		
		// スピナーの項目
		String[] theme_items = new String[] {
			getString(R.string.theme_non), 
			getString(R.string.theme_brazil2014)
		};
		
		// ArrayAdapter設定
		ArrayAdapter<String> adapter2
			= new ArrayAdapter<String>(this
					, android.R.layout.simple_spinner_item
					, theme_items);
		
		// Spinnerにアダプタ設定
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The theme list has two entries, and its position is chosen from the skin text below.
		spntheme.setAdapter(adapter2);
		
		// Spinnerのプロンプト設定
		spntheme.setPrompt("Select Theme");
		
		// デフォルト設定
		if(strromskin.equals("Brazil2014")) {
			// Only the exact skin name "Brazil2014" selects the second entry; any other value
			// selects the first.
			spntheme.setSelection(1);
		}else{
			spntheme.setSelection(0);
		}
		

		// スピナーの項目
		String[] color_items = new String[] {
			getString(R.string.color_white), 
			getString(R.string.color_blue), 
			getString(R.string.color_orange), 
			getString(R.string.color_green), 
			getString(R.string.color_pink)
		};
		
		// ArrayAdapter設定
		ArrayAdapter<String> adapter
			= new ArrayAdapter<String>(this
					, android.R.layout.simple_spinner_item
					, color_items);
		
		// Spinnerにアダプタ設定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The five colour items are in the same order as the checks in text_color. Position 1
		// gives 0xffaaeeff, position 4 gives 0xffffccff, and position 0 or any unmatched value
		// gives opaque white.
		spncolor.setAdapter(adapter);
		
		// Spinnerのプロンプト設定
		spncolor.setPrompt("Select Color");
		
		// デフォルト設定
		spncolor.setSelection(romcolorno);
		
		// スピナーの項目
		String[] colorback_items = new String[] {
			getString(R.string.color_gray), 
			getString(R.string.color_red), 
			getString(R.string.color_green), 
			getString(R.string.color_blue), 
			getString(R.string.color_yellow)
		};
		
		// ArrayAdapter設定
		ArrayAdapter<String> adapter1
			= new ArrayAdapter<String>(this
					, android.R.layout.simple_spinner_item
					, colorback_items);
		
		// Spinnerにアダプタ設定
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The item order matches set_background: position 1 picks kabe_red, 3 picks kabe_blue, 4
		// picks kabe_yellow, and 0 falls through to kabe_metal1.
		spncolorback.setAdapter(adapter1);
		
		// Spinnerのプロンプト設定
		spncolorback.setPrompt("Select Color");
		
		// デフォルト設定
		spncolorback.setSelection(romcolorbackno);

		
		//リスナー登録
		//テーマ選択
		spntheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// The skin becomes the selected item's display text, not a fixed key. liner_color,
				// text_color and set_background compare that text, and the save handler sends it.
				Spinner spinner = (Spinner)parent;
				String item = spinner.getSelectedItem().toString();
				strromskin = item;
				// Every spinner change re-runs the styling helpers, so the screen shows the new
				// choice at once.
				btnsetting_enable();
				btncancel_enable();
				liner_color();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//表示色選択
		spncolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				Spinner spinner = (Spinner)parent;
				String item = spinner.getSelectedItem().toString();
				// Finds the index by comparing the selected item with each array entry. The
				// adapter hands back the same String objects it was built from, so the identity
				// test matches the chosen entry.
				for(int i=0;i<color_items.length;i++){
					if(color_items[i]==item){
						romcolorno = i;
					}
				}
				btnsetting_enable();
				btncancel_enable();
				liner_color();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//背景色選択
		spncolorback.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				Spinner spinner = (Spinner)parent;
				String item = spinner.getSelectedItem().toString();
				for(int i=0;i<colorback_items.length;i++){
					if(colorback_items[i]==item){
						romcolorbackno = i;
					}
				}
				btnsetting_enable();
				btncancel_enable();
				liner_color();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//UPDOWN
		btnupdown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Toggles between 0 (DOWN) and 1 (UP), and the label always follows the stored
				// flag.
				if(romupdownflg==0){
					romupdownflg = 1;
					btnupdown.setText(" UP ");
				}else{
					romupdownflg = 0;
					btnupdown.setText("DOWN");
				}
			}
		});

		//45分
		btn45min.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The presets write two-digit text directly, so the fields stay parseable by the
				// step buttons.
				edittimer1m.setText("45");
				edittimer1s.setText("00");
			}
		});
		//20分
		btn20min.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				edittimer1m.setText("20");
				edittimer1s.setText("00");
			}
		});
		//07分
		btn07min.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				edittimer1m.setText("07");
				edittimer1s.setText("00");
			}
		});

		//分UP
		btnminup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Reads the displayed text back, so the field must hold integer text. Minutes wrap
				// from 99 to 0 and otherwise go up by one; for example, "45" becomes "46".
				String edittmp = edittimer1m.getText().toString();
				num = Integer.parseInt(edittmp);
				if( num >= 99) {
					num = 0;
				}else{
					num += 1;
				}
				twodigit_conv();
				edittimer1m.setText(strnum);
			}
		});
		//分DOWN
		btnmindown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String edittmp = edittimer1m.getText().toString();
				num = Integer.parseInt(edittmp);
				// At 0 or below the value wraps to 99, so "00" becomes "99".
				if( num <= 0) {
					num = 99;
				}else{
					num -= 1;
				}
				twodigit_conv();
				edittimer1m.setText(strnum);
			}
		});
		//秒UP
		btnsecup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String edittmp = edittimer1s.getText().toString();
				num = Integer.parseInt(edittmp);
				// Seconds stay within 0 to 59: "59" becomes "00", and "08" becomes "09".
				if( num >= 59) {
					num = 0;
				}else{
					num += 1;
				}
				twodigit_conv();
				edittimer1s.setText(strnum);
			}
		});
		//秒DOWN
		btnsecdown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String edittmp = edittimer1s.getText().toString();
				num = Integer.parseInt(edittmp);
				// Counting down below zero wraps, so "00" becomes "59".
				if( num <= 0) {
					num = 59;
				}else{
					num -= 1;
				}
				twodigit_conv();
				edittimer1s.setText(strnum);
			}
		});
		//ファウル最大
		btnfoulmax.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Cycles 5, 4, 3, 2, 1 and back to 5. Any value outside 2 to 5, such as 1, 0 or 7,
				// resets to 5.
				if (romfoulmax <= 5 && romfoulmax > 1) {
					romfoulmax--;
				} else {
					romfoulmax = 5;
				}
				set_btnfoulmax_text();
			}
		});
		//タイムアウト最大
		btntimeoutmax.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Uses the same cycle as the foul limit: 2 becomes 1, and 1 becomes 5.
				if (romtimeoutmax <= 5 && romtimeoutmax > 1) {
					romtimeoutmax--;
				} else {
					romtimeoutmax = 5;
				}
				set_btntimeoutmax_text();
			}
		});

		//SilentStart
		btnSilentStart.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				// The dialog opens at the current start time in 24-hour mode. The fields and label
				// change only in onTimeSet, so cancelling the dialog keeps the old time.
				TimePickerDialog dialog = new TimePickerDialog(
				fScoreBoardSetting.this,
				// コールバックとして、無名のクラスを指定
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						RomSilentStartHour = hourOfDay;
						RomSilentStartMin = minute;
						String btntxt;
						btntxt = String.format(" %02d:%02d ",RomSilentStartHour,RomSilentStartMin);
						btnSilentStart.setText(btntxt);				
					}
				}, //コールバック関数
				RomSilentStartHour, // 初期値
				RomSilentStartMin, // 初期値
				true); // 24時間表記にするか否か
				dialog.show();
			}
		});
		//SilentEnd
		btnSilentEnd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				// Works the same way as the start picker but for the end time, seeded with the
				// current end hour and minute.
				TimePickerDialog dialog = new TimePickerDialog(
				fScoreBoardSetting.this,
				// コールバックとして、無名のクラスを指定
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						RomSilentEndHour = hourOfDay;
						RomSilentEndMin = minute;
						String btntxt;
						btntxt = String.format(" %02d:%02d ",RomSilentEndHour,RomSilentEndMin);
						btnSilentEnd.setText(btntxt);				
					}
				}, //コールバック関数
				RomSilentEndHour, // 初期値
				RomSilentEndMin, // 初期値
				true); // 24時間表記にするか否か

				dialog.show();
			}
		});

		//checkboxupload
		checkboxupload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Re-evaluated on each click, so the URL field is enabled only while uploads are
				// checked.
				editupload_slect();
			}
		});

		//btnsetting
		btnsetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Builds the result with the same keys that onCreate read, so the caller can parse
				// it the same way it filled the Intent.
				Intent data = new Intent();
				String puttmp;
				// The timer text goes back as displayed, e.g. "07" rather than "7".
				puttmp = edittimer1m.getText().toString();
				data.putExtra("strromtimer1m", puttmp);
				puttmp = edittimer1s.getText().toString();
				data.putExtra("strromtimer1s", puttmp);
				puttmp = String.valueOf(romupdownflg);
				data.putExtra("strromupdownflg", puttmp);
				puttmp = String.valueOf(romfoulmax);
				data.putExtra("strromfoulmax", puttmp);
				puttmp = String.valueOf(romtimeoutmax);
				data.putExtra("strromtimeoutmax", puttmp);
				puttmp = edithomename.getText().toString();
				data.putExtra("strromhomename", puttmp);
				puttmp = editguestname.getText().toString();
				data.putExtra("strromguestname", puttmp);
				
				// Flags are sent as "1" or "0" from the checkbox states, not from the flag ints
				// parsed at startup.
				if(checkboxVibrationFlg.isChecked()){puttmp = "1";}else{puttmp = "0";}
				data.putExtra("strRomVibrationFlg", puttmp);
				if(checkboxClientOpe.isChecked()){puttmp = "1";}else{puttmp = "0";}
				data.putExtra("strRomClientOpe", puttmp);
				if(checkboxSilentFlg.isChecked()){puttmp = "1";}else{puttmp = "0";}
				data.putExtra("strRomSilentFlg", puttmp);
				if(checkboxSilentTimesFlg.isChecked()){puttmp = "1";}else{puttmp = "0";}
				data.putExtra("strRomSilentTimesFlg", puttmp);

				puttmp = String.valueOf(RomSilentStartHour);
				data.putExtra("strRomSilentStartHour", puttmp);
				puttmp = String.valueOf(RomSilentStartMin);
				data.putExtra("strRomSilentStartMin", puttmp);
				puttmp = String.valueOf(RomSilentEndHour);
				data.putExtra("strRomSilentEndHour", puttmp);
				puttmp = String.valueOf(RomSilentEndMin);
				data.putExtra("strRomSilentEndMin", puttmp);

				puttmp = String.valueOf(romcolorno);
				data.putExtra("strromcolorno", puttmp);
				puttmp = String.valueOf(romcolorbackno);
				data.putExtra("strromcolorbackno", puttmp);
				// These two use "yes" or an empty string, matching the equals("yes") checks in
				// onCreate.
				if(checkboxsdcard.isChecked()){puttmp = "yes";}else{puttmp = "";}
				data.putExtra("strromsdcard", puttmp);
				if(checkboxupload.isChecked()){puttmp = "yes";}else{puttmp = "";}
				data.putExtra("strromupload", puttmp);
				puttmp = editurl.getText().toString();
				if(puttmp.equals("http://")){puttmp = "";}
				data.putExtra("strromurl", puttmp);
				// Holds the intent's skin value until the theme spinner reports a selection, and
				// the selected item's display text after that.
				puttmp = strromskin;
				data.putExtra("strromskin", puttmp);
				
				// 呼び出し側に結果を返す
				setResult(RESULT_OK, data);
				// Activityの終了
				finish();
			}
		});
		//btncancel
		btncancel.setOnClickListener(new View.OnClickListener(){
			// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
			// receives no data.
			public void onClick(View v){
				// 呼び出し側に結果を返さない
				// Activityの終了
				finish();
			}
		});
	}

	/**
	 * Pads num to two characters: 7 gives "07" and 45 stays "45". Only the first two characters
	 * are kept, so 123 would give "12". The step handlers keep minutes within 0 to 99 and seconds
	 * within 0 to 59.
	 */
	private void twodigit_conv()
	{
		StringBuffer strbuftmp2 = new StringBuffer();
		if( num < 10) {
			strbuftmp2.append("0");
		}
		strbuftmp2.append(num);
		strnum = strbuftmp2.substring(0,2);
	}

	//ボタンアクティブ
	private void btnsetting_enable()
	{
		// Called from onCreate and after every spinner change. It sets the button2bk background
		// and a partly translucent white (alpha 0xe0) for the icon and text.
		btnsetting.setBackgroundResource(R.drawable.button2bk);
		btnsettingicon.setTextColor(0xe0ffffff);			
		btnsettingtext.setTextColor(0xe0ffffff);			
	}
	//ボタンアクティブ
	private void btncancel_enable()
	{
		btncancel.setBackgroundResource(R.drawable.button2bk);
		btncancelicon.setTextColor(0xe0ffffff);			
		btncanceltext.setTextColor(0xe0ffffff);			
	}
	//スキンによるリナーカラー変更
	private void liner_color()
	{
		// The Brazil2014 skin swaps every row's background; any other skin uses liner1bk.
		// text_color and set_background follow, so a skin change also updates the label colours
		// and the window.
		if(strromskin.equals("Brazil2014")){
			layouttimer.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutfoulmax.setBackgroundResource(R.drawable.liner1brazil2014);
			layouttimeoutmax.setBackgroundResource(R.drawable.liner1brazil2014);
			layouthome.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutguest.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutVibration.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutSilent.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutSilentTimes.setBackgroundResource(R.drawable.liner1brazil2014);
			layouttheme.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutcolor.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutcolorback.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutsave.setBackgroundResource(R.drawable.liner1brazil2014);
			layouturl.setBackgroundResource(R.drawable.liner1brazil2014);
			layoutclient.setBackgroundResource(R.drawable.liner1brazil2014);
		}else{
			layouttimer.setBackgroundResource(R.drawable.liner1bk);
			layoutfoulmax.setBackgroundResource(R.drawable.liner1bk);
			layouttimeoutmax.setBackgroundResource(R.drawable.liner1bk);
			layouthome.setBackgroundResource(R.drawable.liner1bk);
			layoutguest.setBackgroundResource(R.drawable.liner1bk);
			layoutVibration.setBackgroundResource(R.drawable.liner1bk);
			layoutSilent.setBackgroundResource(R.drawable.liner1bk);
			layoutSilentTimes.setBackgroundResource(R.drawable.liner1bk);
			layouttheme.setBackgroundResource(R.drawable.liner1bk);
			layoutcolor.setBackgroundResource(R.drawable.liner1bk);
			layoutcolorback.setBackgroundResource(R.drawable.liner1bk);
			layoutsave.setBackgroundResource(R.drawable.liner1bk);
			layouturl.setBackgroundResource(R.drawable.liner1bk);
			layoutclient.setBackgroundResource(R.drawable.liner1bk);
		}
		text_color();
		set_background();
	}
	//URL編集の有効無効
	private void editupload_slect() {
		if(checkboxupload.isChecked()){
			editurl.setEnabled(true);
		}else{
			editurl.setEnabled(false);
		}
		
	}
	//SPの文字色
	private void text_color() {

		dsptitlesettings.setTextColor(0xffffffff);			
		// Maps the colour position to the label colour: 1 gives 0xffaaeeff, 2 gives 0xffff9911, 3
		// gives 0xffccff44, 4 gives 0xffffccff, and anything else gives white.
		if(romcolorno==4){
			textcolorargb = 0xffffccff;
		}else if(romcolorno==3){
			textcolorargb = 0xffccff44;
		}else if(romcolorno==2){
			textcolorargb = 0xffff9911;
		}else if(romcolorno==1){
			textcolorargb = 0xffaaeeff;
		}else {
			textcolorargb = 0xffffffff;
		}
		// The Brazil2014 skin overrides the chosen colour, so the colour spinner has no visible
		// effect on these labels while that skin is selected.
		if(strromskin.equals("Brazil2014")){
			textcolorargb = 0xff3333ff;
		}
 	 	dsptimer.setTextColor(textcolorargb);
 	 	dspfoulmax.setTextColor(textcolorargb);
 	 	dsptimeoutmax.setTextColor(textcolorargb);
 	 	dsphomename.setTextColor(textcolorargb);
 	 	dspguestname.setTextColor(textcolorargb);
 	 	dspVibration.setTextColor(textcolorargb);
 	 	dspSilent.setTextColor(textcolorargb);
 	 	dspSilentTimes.setTextColor(textcolorargb);
		dsptheme.setTextColor(textcolorargb);
		dspcolor.setTextColor(textcolorargb);
		dspcolorback.setTextColor(textcolorargb);
		edittimer1m.setTextColor(textcolorargb);
		edittimerkoron.setTextColor(textcolorargb);
		edittimer1s.setTextColor(textcolorargb);
		dspsave.setTextColor(textcolorargb);
		dspurl.setTextColor(textcolorargb);
		dspClient.setTextColor(textcolorargb);
	}

	//スキンによる背景変更
	private void set_background() {
		// romcolorbackno picks the window drawable, and 0 or any unmatched value gives
		// kabe_metal1.
		if(romcolorbackno==4){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_yellow);
		}else if(romcolorbackno==3){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_blue);
		}else if(romcolorbackno==2){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_green);
		}else if(romcolorbackno==1){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_red);
		}else {
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_metal1);
		}
		// Checked last, so the Brazil2014 background replaces whichever colour background was set
		// above.
		if(strromskin.equals("Brazil2014")){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_brazil2014);
		}
	}
	//ファウルボタン
	private void set_btnfoulmax_text() {
		// Shows all five choices with the current one in parentheses. The default branch covers 5
		// and any out-of-range value, so 0 is displayed as "(5)" while the field still holds 0
		// until the button is pressed.
		switch (romfoulmax) {
		case 1:
			btnfoulmax.setText("  5  4  3  2 (1) ");
			break;
		case 2:
			btnfoulmax.setText("  5  4  3 (2) 1  ");
			break;
		case 3:
			btnfoulmax.setText("  5  4 (3) 2  1  ");
			break;
		case 4:
			btnfoulmax.setText("  5 (4) 3  2  1  ");
			break;
		default:
			btnfoulmax.setText(" (5) 4  3  2  1  ");
			break;
		}
	}
	//タイムアウトボタン
	private void set_btntimeoutmax_text() {
		// Uses the same label layout as the foul limit, driven by romtimeoutmax.
		switch (romtimeoutmax) {
		case 1:
			btntimeoutmax.setText("  5  4  3  2 (1) ");
			break;
		case 2:
			btntimeoutmax.setText("  5  4  3 (2) 1  ");
			break;
		case 3:
			btntimeoutmax.setText("  5  4 (3) 2  1  ");
			break;
		case 4:
			btntimeoutmax.setText("  5 (4) 3  2  1  ");
			break;
		default:
			btntimeoutmax.setText(" (5) 4  3  2  1  ");
			break;
		}
	}

	//解像度リサイズ
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The IsStarted flag limits this block to the first focus change, so returning from a time
		// picker dialog does not apply the sizes again.
		if(!IsStarted){
			float textresize;
		
			//ボタンアイコン
			textresize = Float.parseFloat(strromresizebtnicon);
			btnsettingicon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btncancelicon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	

			//ボタンテキスト
			textresize = Float.parseFloat(strromresizebtntext);
			btnsettingtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btncanceltext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnupdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
		 	btn45min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		btn20min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		btn07min.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnfoulmax.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btntimeoutmax.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnSilentStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnSilentEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnminup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnmindown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnsecup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			btnsecdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	

			//チェックボックス
			checkboxVibrationFlg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			checkboxSilentFlg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			checkboxSilentTimesFlg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			checkboxsdcard.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			checkboxupload.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			
			//バージョン
			dspversion.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			
			//TextView 設定リスト
 	 		dsptimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dspfoulmax.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dsptimeoutmax.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dsphomename.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dspguestname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dspVibration.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dspSilent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
 	 		dspSilentTimes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dsptheme.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dspcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dspcolorback.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dspsave.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dspurl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			dspClient.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	

			//アイコン
			textresize = Float.parseFloat(strromresizetopicon);
			dsptitlesettingsicon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			
			//タイトル
			textresize = Float.parseFloat(strromresizetitle);
			dsptitlesettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	

			//タイマー
			textresize = (float) (Float.parseFloat(strromresizetimer) * 0.5);
			edittimer1m.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			edittimerkoron.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	
			edittimer1s.setTextSize(TypedValue.COMPLEX_UNIT_PX, textresize);	

			IsStarted = true;
		}


	}
	
}
