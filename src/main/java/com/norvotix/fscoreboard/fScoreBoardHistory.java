/*
 * Shows a match history screen: on creation it reads score records from results.txt in the
 * fScoreBoard folder of external storage, turns each record into an HTML table, writes the page to
 * results.html beside it and loads that file into the WebView. The HtmlData field carries the page
 * text from SDread or NotFound404HtmlData to SDwriteHtmlData, so one of those two must fill it
 * before the write. Styling values (font sizes, background colour number, skin) arrive as string
 * extras on the starting Intent; colours and background are set in onCreate, while font sizes wait
 * for the first window focus change. The clear button deletes both files after a Yes/No dialog and
 * rebuilds the page, and the cancel button closes the activity.
 */
package com.norvotix.fscoreboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class fScoreBoardHistory extends Activity {
	private WebView HistoryView;
    private TextView dsptitlehistoryicon;		//History アイコンディスプレイ
    private TextView dsptitlehistory;			//History テキストディスプレイ
	private LinearLayout btnclearhistory;		//Clear Historyアイコンボタン領域のレニアレイアウト
	private TextView btnclearhistoryicon;		//Clear History アイコンディスプレイ
	private TextView btnclearhistorytext;		//Clear History テキストディスプレイ
	private LinearLayout btncancel;				//Cancel アイコンボタン領域のレニアレイアウト
	private TextView btncancelicon;				//Cancel アイコンディスプレイ
	private TextView btncanceltext;				//Cancel テキストディスプレイ

    /**
     * Set false in onCreate and true after the first pass of onWindowFocusChanged, so the font
     * sizes are applied only once per activity instance.
     */
    boolean		IsStarted;
    String		strromresizebtnicon;			//ROMﾘｻｲｽﾞ(ボタンアイコン)
    String		strromresizebtntext;			//ROMﾘｻｲｽﾞ(ボタンテキスト)
    String		strromresizetopicon;			//ROMﾘｻｲｽﾞ(タイトルアイコン)
    String		strromresizetitle;				//ROMﾘｻｲｽﾞ(タイトルテキスト)
    String		strromcolorno;					//ROMﾃﾞｰﾀｶﾗｰ定義No(文字色用)
    String		strromcolorbackno;				//ROMﾃﾞｰﾀｶﾗｰ定義No(背景色用)
    String		strromskin;						//ROMスキン
    int			romcolorno;						//ROMﾃﾞｰﾀｶﾗｰ定義No(文字色用)
    int			romcolorbackno;					//ROMﾃﾞｰﾀｶﾗｰ定義No(背景色用)
	/**
	 * 0 after a successful write of results.html, 1 after any exception during that write.
	 */
	int			errflg_sdcard;					//SDerrorflg
	/**
	 * Page text shared by SDread, NotFound404HtmlData and SDwriteHtmlData; SDread prepends each
	 * record's table to it, so it must be empty before the first read.
	 */
	String		HtmlData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//////////////////////////////////////////
		//ﾀｲﾄﾙﾊﾞｰを消去
		//////////////////////////////////////////
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	//ここでタイトルを消す Activityは、Title が出ますので、これで消してあります
		
		// Must be false before the first focus change, or the resize block in onWindowFocusChanged
		// is skipped.
		IsStarted = false;
		setContentView(R.layout.history);
		HtmlData = "";
		
		//////////////////////////////////////////
		//Resources 概要
		//////////////////////////////////////////
	    HistoryView = (WebView) findViewById(R.id.webView01);
	    dsptitlehistoryicon = (TextView) findViewById(R.id.textView10); 		//History アイコンディスプレイの設定
	    dsptitlehistory = (TextView) findViewById(R.id.textView11); 			//History テキストディスプレイの設定
	    btnclearhistory = (LinearLayout) findViewById(R.id.linearLayout_btnclearhistory); //Clear Historyアイコンボタン領域のレニアレイアウト設定
	    btnclearhistoryicon = (TextView) findViewById(R.id.TextView_btnclearhistory_icon); //Clear History アイコンディスプレイの設定
	    btnclearhistorytext = (TextView) findViewById(R.id.TextView_btnclearhistory_text); //Clear History テキストディスプレイの設定
	    btncancel = (LinearLayout) findViewById(R.id.linearLayout_btncancel);	//Cancel アイコンボタン領域のレニアレイアウト設定
	    btncancelicon = (TextView) findViewById(R.id.TextView_btncancel_icon); //Cancel アイコンディスプレイの設定
	    btncanceltext = (TextView) findViewById(R.id.TextView_btncancel_text); //Cancel テキストディスプレイの設定
	    
		//////////////////////////////////////////
		//Init概要
		//////////////////////////////////////////
	    Typeface textFont1 = Typeface.createFromAsset(getAssets(), "fonts/entsani.ttf");
	    // Each typeface is applied only to views that were found, so a layout without one of these
	    // ids does not throw here.
	    if(textFont1 != null && dsptitlehistory != null){
			dsptitlehistory.setTypeface(textFont1);
		}
	    if(textFont1 != null && btnclearhistorytext != null){
	    	btnclearhistorytext.setTypeface(textFont1);
		}
	    if(textFont1 != null && btncanceltext != null){
	    	btncanceltext.setTypeface(textFont1);
		}
	    Typeface textFont3 = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
	    if(textFont3 != null && dsptitlehistoryicon != null){
	    	dsptitlehistoryicon.setTypeface(textFont3);
		}
	    if(textFont3 != null && btnclearhistoryicon != null){
	    	btnclearhistoryicon.setTypeface(textFont3);
		}
	    if(textFont3 != null && btncancelicon != null){
	    	btncancelicon.setTypeface(textFont3);
		}
	     	    
		//////////////////////////////////////////
		//Intent概要
		//////////////////////////////////////////
        Intent intent = getIntent();
        //ﾘｻｲｽﾞ
	    strromresizebtnicon = intent.getStringExtra("strromresizebtnicon");
 	    strromresizebtntext = intent.getStringExtra("strromresizebtntext");
 	    strromresizetopicon = intent.getStringExtra("strromresizetopicon");
 	    strromresizetitle = intent.getStringExtra("strromresizetitle");
 	    strromcolorno = intent.getStringExtra("strromcolorno");
 	   	strromcolorbackno = intent.getStringExtra("strromcolorbackno");
 	   	strromskin = intent.getStringExtra("strromskin");
        //袈裟模様
        romcolorno = Integer.parseInt(strromcolorno);
        romcolorbackno = Integer.parseInt(strromcolorbackno);
		//ボタン 有効化
		btnclearhistory_enable();
		btncancel_enable();
		//袈裟模様
		set_background();
  		
  		//////////////////////////////////////////
		//HistoryViewの「初期表示」
		//////////////////////////////////////////
  		SDread();
  		HistoryView.loadUrl("file://" + Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.html");	// html を読み込む
  		
  		//////////////////////////////////////////
		//btncancelクリックで、アクティビティ終了
		//////////////////////////////////////////
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            finish();
	        }
	    });
			
  		//////////////////////////////////////////
		//btnclearhistoryクリックで、results.txt,results.htmlのファイル削除
		//////////////////////////////////////////
		btnclearhistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String dialogmsg = getString(R.string.msg_delete_sure);
				dialogmsg += "\n";
				dialogmsg += "\n" + "[SD Card]" + " /fScoreBoard/results.txt\n";
	            //Clearメッセージ Yes/No 選択肢 =>  SD/fScoreBoard/results.txt,results.html削除
	            new AlertDialog.Builder(fScoreBoardHistory.this)
	                .setTitle(R.string.msg_confirm)
	                .setMessage(dialogmsg)
	                .setCancelable(false)
	                .setPositiveButton(R.string.Yes,
	                    new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
			            	//SDファイル(/fScoreBoard/results.txt)の削除
			            	String filePath = Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.txt";
			            	File file = new File(filePath);
			            	file.delete();	
			            	//SDファイル(/fScoreBoard/results.html)の削除
			            	filePath = Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.html";
			            	File htmlFile = new File(filePath);
			            	htmlFile.delete();
			            	//SDファイル読込→HTML作成→HistoryView
			            	SDread();
			            	HistoryView.reload();
	                        dialog.cancel();
	                    }})
	                .setNegativeButton(R.string.No, 
	                    new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
		                }}).show();
			}
	    });
    }
	
	private void SDread(){
		String filePath = Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.txt";
		File file = new File(filePath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
	
			String s;
			// Per-record values, filled from key=value lines and cleared after each record is
			// turned into a table.
			String HtmlDateTime = "";String HtmlHalf = "";String HtmlPeriod = "";String HtmlTimer = "";
			String HtmlHomeName = "";String HtmlHomeScore = "";String HtmlHomeFoul = "";
			String HtmlHomeTimeout = "";String HtmlHomePK = "";String HtmlGuestName = "";
			String HtmlGuestScore = "";String HtmlGuestFoul = "";String HtmlGuestTimeout = "";
			String HtmlGuestPK = "";String HtmlChangeSides = "";
			// A record is emitted only when a line matches none of the keys, such as a blank
			// separator line, so the file's last record needs such a line after it to appear.
			while((s = br.readLine()) != null){
			    // split("=",2)[1] keeps the whole value after the first '=', also when it holds '='
			    // or is empty ("HomeName=").
			    if(s.matches("^Date=(.*)")){HtmlDateTime = s.split("=",2)[1];}
			    else if(s.matches("^Half=(.*)")){HtmlHalf = s.split("=",2)[1];}
			    else if(s.matches("^Period=(.*)")){HtmlPeriod = s.split("=",2)[1];}
			    else if(s.matches("^Timer=(.*)")){HtmlTimer = s.split("=",2)[1];}
			    else if(s.matches("^HomeName=(.*)")){HtmlHomeName = s.split("=",2)[1];}
			    else if(s.matches("^HomeScore=(.*)")){HtmlHomeScore = s.split("=",2)[1];}
			    else if(s.matches("^HomeFoul=(.*)")){HtmlHomeFoul = s.split("=",2)[1];}
			    else if(s.matches("^HomeTimeout=(.*)")){HtmlHomeTimeout = s.split("=",2)[1];}
			    else if(s.matches("^HomePK=(.*)")){HtmlHomePK = s.split("=",2)[1];}
			    else if(s.matches("^GuestName=(.*)")){HtmlGuestName = s.split("=",2)[1];}
			    else if(s.matches("^GuestScore=(.*)")){HtmlGuestScore = s.split("=",2)[1];}
			    else if(s.matches("^GuestFoul=(.*)")){HtmlGuestFoul = s.split("=",2)[1];}
			    else if(s.matches("^GuestTimeout=(.*)")){HtmlGuestTimeout = s.split("=",2)[1];}
			    else if(s.matches("^GuestPK=(.*)")){HtmlGuestPK = s.split("=",2)[1];}
			    else if(s.matches("^ChangeSides=(.*)")){HtmlChangeSides = s.split("=",2)[1];}
		        else {
		            //ハーフタイム
		    		if(HtmlPeriod == ""){
		    			HtmlPeriod = HtmlHalf;
		    		}
		    		//HTMLエスケープ
		    		HtmlDateTime = TextUtils.htmlEncode(HtmlDateTime);
		    		HtmlPeriod = TextUtils.htmlEncode(HtmlPeriod);
		    		HtmlTimer = TextUtils.htmlEncode(HtmlTimer);
		    		HtmlHomeName = TextUtils.htmlEncode(HtmlHomeName);
		    		HtmlHomeScore = TextUtils.htmlEncode(HtmlHomeScore);
		    		HtmlHomeFoul = TextUtils.htmlEncode(HtmlHomeFoul);
		    		HtmlHomeTimeout = TextUtils.htmlEncode(HtmlHomeTimeout);
		    		HtmlHomePK = TextUtils.htmlEncode(HtmlHomePK);
		    		HtmlGuestName = TextUtils.htmlEncode(HtmlGuestName);
		    		HtmlGuestScore = TextUtils.htmlEncode(HtmlGuestScore);
		    		HtmlGuestFoul = TextUtils.htmlEncode(HtmlGuestFoul);
		    		HtmlGuestTimeout = TextUtils.htmlEncode(HtmlGuestTimeout);
		    		HtmlGuestPK = TextUtils.htmlEncode(HtmlGuestPK);
		        	//表作成
		    		String HtmlDataTmp = "";
		    		HtmlDataTmp += "<table>\n";
		    		HtmlDataTmp += "<tr><td colspan=\"3\">" + HtmlDateTime + "</td></tr>\n";
		    		// Only the exact text "0" keeps home in the left column; "1", an empty value
		    		// or a record with no ChangeSides line swaps the columns so the guest is on
		    		// the left.
		    		if(HtmlChangeSides.equals("0")){
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlHomeName + "</td><td align=center>" + HtmlPeriod + "</td><td align=center>" + HtmlGuestName + "</td></tr>\n";
			    		HtmlDataTmp += "<td colspan=\"3\" align=center>" + HtmlTimer + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlHomeScore + "</td><td align=center>" + "Score" + "</td><td align=center>" + HtmlGuestScore + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlHomeFoul + "</td><td align=center>" + "Foul" + "</td><td align=center>" + HtmlGuestFoul + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlHomeTimeout + "</td><td align=center>" + "Timeout" + "</td><td align=center>" + HtmlGuestTimeout + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlHomePK + "</td><td align=center>" + "PK" + "</td><td align=center>" + HtmlGuestPK + "</td></tr>\n";
		    		}else{
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlGuestName + "</td><td align=center>" + HtmlPeriod + "</td><td align=center>" + HtmlHomeName + "</td></tr>\n";
			    		HtmlDataTmp += "<td colspan=\"3\" align=center>" + HtmlTimer + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlGuestScore + "</td><td align=center>" + "Score" + "</td><td align=center>" + HtmlHomeScore + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlGuestFoul + "</td><td align=center>" + "Foul" + "</td><td align=center>" + HtmlHomeFoul + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlGuestTimeout + "</td><td align=center>" + "Timeout" + "</td><td align=center>" + HtmlHomeTimeout + "</td></tr>\n";
			    		HtmlDataTmp += "<tr><td align=center>" + HtmlGuestPK + "</td><td align=center>" + "PK" + "</td><td align=center>" + HtmlHomePK + "</td></tr>\n";
		    		}
		    		HtmlDataTmp += "</table>\n";
		    		HtmlDataTmp += "<hr />\n";
		    		// Prepending puts the last record in the file at the top of the page, so the
		    		// newest result shows first when records are appended in time order.
		    		HtmlData = HtmlDataTmp + HtmlData;
		            //values clear
		            HtmlDateTime = "";HtmlHalf = "";HtmlPeriod = "";HtmlTimer = "";
		            HtmlHomeName = "";HtmlHomeScore = "";HtmlHomeFoul = "";
		            HtmlHomeTimeout = "";HtmlHomePK = "";HtmlGuestName = "";
		            HtmlGuestScore = "";HtmlGuestFoul = "";HtmlGuestTimeout = "";
		            HtmlGuestPK = "";HtmlChangeSides = "";
		        }
			}
			br.close();
			isr.close();
			fis.close();
			// The header and footer are added only after all records, because the loop builds the
			// body by prepending.
			HtmlData = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>History</title></head><body bgcolor=\"#000000\" text=\"#ffffff\">\n"
						+ "[SD Card] /fScoreBoard/results.txt" + "<hr />\n" + HtmlData;
			HtmlData += "</body></html>\n";
			SDwriteHtmlData();
		}
		catch (FileNotFoundException e) {
			// A missing results.txt still produces a results.html, with only the header line, so
			// the WebView has a page to load.
			NotFound404HtmlData();
		}
		catch (UnsupportedEncodingException e) {
			// On these read errors no page is written, so the WebView loads whatever results.html
			// was left from an earlier run, if any.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closes the stream on the error paths too; on success fis was already closed above
			// and closing it again does nothing.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	private void NotFound404HtmlData() {
		// Replaces HtmlData outright instead of prepending, so text left from an earlier read is
		// dropped.
		HtmlData = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>NotFound</title></head><body bgcolor=\"#000000\" text=\"#ffffff\">\n"
					+ "[SD Card] /fScoreBoard/results.txt" + "<hr />\n";
		HtmlData += "</body></html>\n";
		SDwriteHtmlData();
		return;		
	}
	
	private void SDwriteHtmlData() {
		//SDファイル(/fScoreBoard/results.html)の新規作成、上書き保存 全面クリアで上書き
    	String filePath = Environment.getExternalStorageDirectory().getPath() + "/fScoreBoard/results.html";
		File file = new File(filePath);
		file.delete();	
    	// mkdir creates only the last folder level; the external storage root above it is the
    	// parent.
    	file.getParentFile().mkdir();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file,true);
			OutputStreamWriter peraWriter = new OutputStreamWriter(fos,"UTF-8");
			BufferedWriter  bWriter = new BufferedWriter(peraWriter );  
			String logData = HtmlData;
			bWriter.write(logData);    	  
			bWriter.flush();
			bWriter.close();
			// Reached only when write, flush and close all succeed.
			errflg_sdcard = 0;  					    
		} catch (Exception e) {
			// Any failure, including a missing parent folder or no write permission, lands here,
			// and results.html may then be absent or partial.
			errflg_sdcard = 1;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void btnclearhistory_enable(){
		btnclearhistory.setBackgroundResource(R.drawable.button2bk);
		// 0xe0ffffff is ARGB white with alpha 0xe0 (224 of 255), so the icon and label are
		// slightly see-through.
		btnclearhistoryicon.setTextColor(0xe0ffffff);
		btnclearhistorytext.setTextColor(0xe0ffffff);
	}
	
	private void btncancel_enable(){
		btncancel.setBackgroundResource(R.drawable.button2bk);
		btncancelicon.setTextColor(0xe0ffffff);
		btncanceltext.setTextColor(0xe0ffffff);		
	}
	
	private void set_background() {
		//袈裟模様
		if (romcolorbackno==4){
			//黄
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_yellow);
		}else if (romcolorbackno==3){
			//青
	    	getWindow().setBackgroundDrawableResource(R.drawable.kabe_blue);
		}else if (romcolorbackno==2){
			//緑
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_green);
		}else if (romcolorbackno==1){
			//赤
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_red);
		}else{
			//黒
	    	getWindow().setBackgroundDrawableResource(R.drawable.kabe_metal1);
		}
		
		//スキン
		if (strromskin.equals("Brazil2014")){
			getWindow().setBackgroundDrawableResource(R.drawable.kabe_brazil2014);
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Later focus changes, such as returning from the clear dialog, skip this block, so sizes
		// are not reapplied.
		if (!IsStarted){
			//////////////////////////////////////////
			//フォントサイズ変更
			//////////////////////////////////////////
		    float textresize = Float.parseFloat(strromresizebtnicon);
		    // Each resize value is taken as raw pixels.
		    btnclearhistoryicon.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 				//Clear History アイコンのfont size変更
		    btncancelicon.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 					//Cancel アイコンのfont size変更
		    textresize = Float.parseFloat(strromresizebtntext);
		    btnclearhistorytext.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 				//Clear History テキストのfont size変更
		    btncanceltext.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 					//Cancel テキストのfont size変更
		    textresize = Float.parseFloat(strromresizetopicon);
		    dsptitlehistoryicon.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 				//History アイコンのfont size変更
		    textresize = Float.parseFloat(strromresizetitle);
		    dsptitlehistory.setTextSize(TypedValue.COMPLEX_UNIT_PX,textresize); 				//History テキストのfont size変更
		    // Set only after all four sizes are applied, so a parse failure above leaves the flag
		    // false.
		    IsStarted = true;
		}
	}
	
}
