/*
 * Runs one screen with two parts: the current time shown next to a clock moved forward by a number
 * of minutes picked in a spinner, and two separate countdowns to a date and time the user picks,
 * each with an editable title. onCreate reads the spinner position, titles, dates and times back
 * from a named preferences store. It then starts a one-second Timer whose task posts to the UI
 * thread to redraw both clocks, and starts one CountDownTimer for each countdown. A countdown's
 * target exists only as text in its date and time views, so every recalculation parses those
 * views, and each picker rewrites the text, saves it and restarts the matching timer. An options
 * menu posts or removes a status-bar notification that reopens the activity, and shows a usage
 * dialog.
 */
package jp.co.pelrivio.userclockminuteago.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.pelrivio.userclockminuteago.R;
import jp.co.pelrivio.userclockminuteago.utils.CheckUtils;
import jp.co.pelrivio.userclockminuteago.utils.CommonUtils;

public class ClockMinuteAgoActivity extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener{

	//コンテキスト
	private Context context = null;

	//広告
	private AdView adView;
	
	//定数
	private static final int NOTIFICATION_ID = R.string.app_name;
	/**
	 * Item ids for the two options-menu entries; onOptionsItemSelected switches on these same
	 * values.
	 */
	private static final int MENU_SELECT_RESIDENT = 0;
	private static final int MENU_SELECT_HOW_TO_USE = 1;

	//選択する時間リスト
	private final String[] TIME_ARRAY = {"0","5","10","15","20","25","30","35","40","45","50","55",
	                                     "1時間0","1時間30","2時間0","2時間30","3時間0","3時間30","4時間0"};

	//選択する時間リスト
	private final int[] TIME_LONG_ARRAY = {0,5,10,15,20,25,30,35,40,45,50,55,60,90,120,150,180,210,240};

	//現在時刻
	Calendar cal = null;

	//ユーティルクラス
	CheckUtils	checkUtils	= null;
	CommonUtils commonUtils = null;

	//タイマー
	private Timer timer = null;
	/**
	 * Scheduled on timer once a second by onCreate; the Timer is cancelled in onDestroy.
	 */
	TimeTask	timeTask= null;

	//選択された時間
	private int selectedTime = 0;

	//タイマーのHandler
	public Handler handler = new Handler();

	//パワーマネージャー
	PowerManager	powerManager;
	/**
	 * Partial wake lock acquired in onCreate and released in onDestroy, so it is held for the
	 * activity's whole lifetime.
	 */
	PowerManager.WakeLock wakeLock;

	//クラスの変数
	private Spinner spinnerAgoTime = null;
	/**
	 * Shifted clock and true clock, both rewritten once a second by TimeTask.
	 */
	private TextView textViewDispAgoTime = null;
	private TextView textViewDispTime= null;

	/**
	 * Remaining hours:minutes for countdowns 0 and 1, written by processCountDownTimer.
	 */
	private TextView textViewCountdown0= null;
	private TextView textViewCountdown1= null;

	/**
	 * Editable countdown titles; their text is saved under COUNTDOWN_TITLE_0 and
	 * COUNTDOWN_TITLE_1.
	 */
	private TextView textViewCountdownMemo0= null;
	private TextView textViewCountdownMemo1= null;

	/**
	 * Target date as yyyy/MM/dd text; at runtime this text is where the target date lives, and
	 * getDiffTime parses it back.
	 */
	private TextView textViewCountdownDate0= null;
	private TextView textViewCountdownDate1= null;

	/**
	 * Target time as HH:mm text, parsed by getDiffTime together with the date.
	 */
	private TextView textViewCountdownTime0= null;
	private TextView textViewCountdownTime1= null;

	/**
	 * True while this activity has the status-bar notification posted; it survives recreation
	 * through the instance-state bundle, not the preferences store.
	 */
	private boolean isResident = false;

	/**
	 * Platform line separator used to break lines in dialog messages.
	 */
	private final String KAIGYO_CODE = System.getProperty("line.separator");

	//環境設定ファイル保存名
	private final String PREFERENCES_NAME = "CLOCK_MINUTE_AGO_PARAMETER";


	/**
	 * onCreate処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clock_minute_ago);
		this.context = this;

		// A recreated activity takes back the notification flag, so the next menu tap removes the
		// notification instead of posting it again.
		if(savedInstanceState != null){
			isResident = savedInstanceState.getBoolean("IS_RESIDENT");
		}

		checkUtils	= new CheckUtils();
		commonUtils	= new CommonUtils();
		
		// The ad view is paused, resumed and destroyed in step with the activity's lifecycle
		// callbacks below.
		adView = (AdView)this.findViewById(R.id.adViewClockMinuteAgo);
		adView.loadAd(new AdRequest.Builder().build());

		//カウントダウン関連
		textViewCountdownDate0 = (TextView)this.findViewById(R.id.textViewCountdownDate0);
		textViewCountdownDate1 = (TextView)this.findViewById(R.id.textViewCountdownDate1);

		textViewCountdownTime0 = (TextView)this.findViewById(R.id.textViewCountdownTime0);
		textViewCountdownTime1 = (TextView)this.findViewById(R.id.textViewCountdownTime1);

		textViewCountdown0 = (TextView)this.findViewById(R.id.textViewCountdown0);
		textViewCountdown1 = (TextView)this.findViewById(R.id.textViewCountdown1);

		textViewCountdownMemo0 = (TextView)this.findViewById(R.id.textViewCountdownMemo0);
		textViewCountdownMemo1 = (TextView)this.findViewById(R.id.textViewCountdownMemo1);

		//現在時刻・時間前関連
		textViewDispAgoTime = (TextView)this.findViewById(R.id.textViewDispAgoTime);
		textViewDispTime= (TextView)this.findViewById(R.id.textViewDispTime);
		spinnerAgoTime = (Spinner)this.findViewById(R.id.spinnerAgoTime);

		// The adapter shows TIME_ARRAY labels; each position matches the same index in
		// TIME_LONG_ARRAY, which holds the same 19 entries as minute counts.
		ArrayAdapter<String> arrayAdapter =
             new ArrayAdapter<String>(context,R.layout.spinner_item,TIME_ARRAY);
		spinnerAgoTime.setAdapter(arrayAdapter);
		spinnerAgoTime.setOnItemSelectedListener(this);

		// 環境設定ファイル読み込みを行う
		Map<String, String> prefKeyMap = new HashMap<String, String>();
		// The keys put here are the ones read back from the loaded map below.
		Map<String, String> prefValueMap = new HashMap<String, String>();
		prefKeyMap.put("SELECTED_TIME_ID", "");
		prefKeyMap.put("COUNTDOWN_TITLE_0", "");
		prefKeyMap.put("COUNTDOWN_TITLE_1", "");
		prefKeyMap.put("COUNTDOWN_DATE_0", "");
		prefKeyMap.put("COUNTDOWN_DATE_1", "");
		prefKeyMap.put("COUNTDOWN_TIME_0", "");
		prefKeyMap.put("COUNTDOWN_TIME_1", "");
		prefValueMap = commonUtils.loadPreferences(context, PREFERENCES_NAME, prefKeyMap);

		//スピナーの時間の設定
		if(!checkUtils.isEmpty(prefValueMap.get("SELECTED_TIME_ID"))){
			spinnerAgoTime.setSelection(Integer.parseInt(prefValueMap.get("SELECTED_TIME_ID")),false);
		}

		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_TITLE_0"))){
			textViewCountdownMemo0.setText(prefValueMap.get("COUNTDOWN_TITLE_0"));
		}

		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_TITLE_1"))){
			textViewCountdownMemo1.setText(prefValueMap.get("COUNTDOWN_TITLE_1"));
		}

		// A missing date or time falls back to the current date or time, so each countdown view
		// has text before the timers start below.
		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_DATE_0"))){
			textViewCountdownDate0.setText(prefValueMap.get("COUNTDOWN_DATE_0"));
		}else{
			textViewCountdownDate0.setText(getCountdownDate());
		}

		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_DATE_1"))){
			textViewCountdownDate1.setText(prefValueMap.get("COUNTDOWN_DATE_1"));
		}else{
			textViewCountdownDate1.setText(getCountdownDate());
		}

		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_TIME_0"))){
			textViewCountdownTime0.setText(prefValueMap.get("COUNTDOWN_TIME_0"));
		}else{
			textViewCountdownTime0.setText(getCountdownTime());
		}

		if(!checkUtils.isEmpty(prefValueMap.get("COUNTDOWN_TIME_1"))){
			textViewCountdownTime1.setText(prefValueMap.get("COUNTDOWN_TIME_1"));
		}else{
			textViewCountdownTime1.setText(getCountdownTime());
		}

		/** タイマーをする **/
		//タイマーの宣言
		timer = new Timer();
		//やることの宣言
		timeTask = new TimeTask();
		//やること、開始、間隔
		timer.schedule(timeTask,0,1000);//1秒間隔
		//パワーマネージャーの設定
		powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running, so the one-second Timer can keep firing while
		// the screen is off.
		wakeLock     = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		//WakeLockの獲得
		wakeLock.acquire();

		// Countdowns start only after the date and time views are filled, because getDiffTime
		// reads the target from their text.
		startCountDownTimer0(textViewCountdownDate0,textViewCountdownTime0);

		startCountDownTimer1(textViewCountdownDate1,textViewCountdownTime1);


	}

	/**
	 * onPause(一時停止) 処理
	 */
	@Override
	protected void onPause() {
		// Only the ad is paused; the clock Timer and both countdowns keep running while the
		// activity is in the background.
		super.onPause();

		//一時停止は、AdViewの呼び出しで可能
		adView.pause();

	}

	/**
	 * onResume(再開) 処理
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//再開は、AdViewの呼び出しで可能
		adView.resume();

	}

	/**
	 * onDestroy(破棄) 処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//破棄は、AdViewの呼び出しで可能
		adView.destroy();

		//WakeLockの解除
		wakeLock.release();

		//タイマーの停止
		timer.cancel();
		// Both countdown fields are non-null here because onCreate starts both.
		countDownTimer0.cancel();
		countDownTimer1.cancel();

	}

	/**
	 * 状態保存処理
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the notification flag goes into the bundle; the other settings are written to the
		// preferences store each time they change.
		outState.putBoolean("IS_RESIDENT", isResident);

	}

    /**
     * Spinnerの選択変更時
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

		// 環境設定ファイル保存を行う
		Map<String, String> prefValueMap = new HashMap<String, String>();

		// The position indexes TIME_LONG_ARRAY; position 13, for example, reads 90, so the shifted
		// clock runs an hour and a half ahead.
		int selectedPosition = parent.getSelectedItemPosition();

    	if(parent.getId() == spinnerAgoTime.getId()){
    		this.selectedTime = TIME_LONG_ARRAY[selectedPosition];
    		// The position is saved rather than the minutes, so onCreate can pass it straight back
    		// to setSelection.
    		prefValueMap.put("SELECTED_TIME_ID",String.valueOf(selectedPosition));
    	}

		// 環境設定ファイル保存
		commonUtils.savePreferences(context, PREFERENCES_NAME, prefValueMap);

    }

    /**
     * リスナー
     *
     * @param parent
     */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	/**
	 * オプションメニュー作成時処理
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean status = super.onCreateOptionsMenu(menu);

		// The item ids given here are the ones matched in onOptionsItemSelected.
		MenuItem menuItem0 = menu.add(Menu.NONE,
                                      MENU_SELECT_RESIDENT,
                                      Menu.NONE,
                                      "ステータスバーに表示/解除")
										.setIcon(R.drawable.action_bar);

		MenuItemCompat.setShowAsAction(menuItem0,MenuItem.SHOW_AS_ACTION_IF_ROOM);


		MenuItem menuItem1 = menu.add(Menu.NONE,
                									  MENU_SELECT_HOW_TO_USE,
                								      Menu.NONE,
                								      "使い方")
													.setIcon(android.R.drawable.ic_menu_info_details);

		MenuItemCompat.setShowAsAction(menuItem1,MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return status;
	}

	/**
	 * メニュー選択時処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Every selection returns true, including ids that neither case handles.
		switch(menuItem.getItemId()){
			case MENU_SELECT_RESIDENT:		//ステータスバー表示の切り替え
				// The flag is flipped together with posting or cancelling, so it matches the
				// notification state the user just chose.
				if(isResident){
					isResident = false;
					cancelNotification();
				}else{
					isResident = true;
					sendNotification();
				}
				break;

			case MENU_SELECT_HOW_TO_USE:		//使い方

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_menu_info_details);
				builder.setTitle("使い方");
				builder.setMessage("当アプリには以下の機能があります。"
								 + KAIGYO_CODE
								 + KAIGYO_CODE
								 + "[カウントダウン機能]"
								 + KAIGYO_CODE
								 + "・日付、時間をそれぞれタッチし指定することでその期日までの残り時間を表示する機能です。カウントダウンの名称をタッチすることで名称の指定もできます。機能は2つまで設定が可能です。"
								 + KAIGYO_CODE
								 + "※99時間以上前の時間はカウントできません。(4日前程度からとなります。)"
								 + KAIGYO_CODE
								 + KAIGYO_CODE
								 + "[x分前時計機能]"
								 + KAIGYO_CODE
								 + "・選択した分数分先に時計を進めることができる機能です。"
								 + KAIGYO_CODE
								 + KAIGYO_CODE
								 + "[その他]"
								 + KAIGYO_CODE
								 + "・右上のアイコンをタッチすることでステータスバーへの表示・非表示の切り替えをすることができます。表示に設定するとステータスバーから当アプリを呼び出すことができるようになります。"
								 + KAIGYO_CODE);
				// The OK listener is empty; the button only closes the dialog.
				builder.setPositiveButton("OK" ,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();

				break;

		}
		return true;
	}

	private void sendNotification(){

		// Tapping the notification starts this same activity; FLAG_UPDATE_CURRENT with request
		// code 0 means a repeat post updates the existing PendingIntent rather than adding
		// another.
		Intent intent = new Intent(this,ClockMinuteAgoActivity.class);
		//PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		//タッチ時のIntent
		builder.setContentIntent(contentIntent);
		//ステータスバーに表示される文字列
		builder.setTicker("ステータスバーに表示しました。");
		//アイコン
		builder.setSmallIcon(R.drawable.notification);
		//タイトル
		builder.setContentTitle(this.getString(R.string.app_name));
		//文字列
		builder.setContentText("ここから起動することができます。");
		//時刻
		builder.setWhen(System.currentTimeMillis());
		//自動的に消すかどうか
		builder.setAutoCancel(false);

		//通知の表示
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id NOTIFICATION_ID must match the one in cancelNotification; that is the only link
		// between posting and removing this notification.
		notificationManager.notify(NOTIFICATION_ID,builder.build());

	}

	/**
	 * Removes the notification that sendNotification posted, found by the shared id.
	 */
	private void cancelNotification(){

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(NOTIFICATION_ID);

	}

    /**
     * カウントダウンメモタイトル0クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownMemo0(View view){

    	// Both title handlers pass their own title view to one dialog method, which uses it to
    	// decide which title and key to write.
    	this.onClickTextViewCountdownMemo(textViewCountdownMemo0);

    }

    /**
     * カウントダウンメモタイトル1クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownMemo1(View view){

    	this.onClickTextViewCountdownMemo(textViewCountdownMemo1);

    }

    /**
     * カウントダウンメモタイトルクリック時処理
     *
     * @param textViewCountdownMemo
     */
    private void onClickTextViewCountdownMemo(final TextView textViewCountdownMemo) {

		// テキスト入力を受け付けるビューを作成
		final EditText editView = new EditText(context);
		// The dialog opens with the current title, so editing starts from it.
		editView.setText(textViewCountdownMemo.getText().toString());

		new AlertDialog.Builder(context).
            setIcon(android.R.drawable.ic_menu_info_details).
            setTitle("カウントダウンタイトル").
            setMessage("カウントダウンタイトルを入力してください。"
	                     + KAIGYO_CODE +
            		     KAIGYO_CODE+
						 "例) 期日まで あと"+KAIGYO_CODE).
           setView(editView).
           setPositiveButton("設定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{

				String countdownTitle = editView.getText().toString();
				// An empty entry shows a toast and saves nothing, so this dialog cannot clear a
				// title to blank.
				if(!checkUtils.isEmpty(countdownTitle)){

					Map<String, String> prefValueMap = new HashMap<String, String>();

					// The passed view is matched by id to choose which title field and which
					// preference key to write.
					if(textViewCountdownMemo0.getId() == textViewCountdownMemo.getId()){
						textViewCountdownMemo0.setText(countdownTitle);
						prefValueMap.put("COUNTDOWN_TITLE_0",countdownTitle);
					}else if(textViewCountdownMemo1.getId() == textViewCountdownMemo.getId()){
						textViewCountdownMemo1.setText(countdownTitle);
						prefValueMap.put("COUNTDOWN_TITLE_1",countdownTitle);
					}

					// 環境設定ファイル保存
					commonUtils.savePreferences(context, PREFERENCES_NAME, prefValueMap);
				}else{
					Toast.makeText(context,"カウントダウンタイトルを入力してください。",Toast.LENGTH_SHORT).show();
				}
			}}).
           setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}}).show();

    }

    /**
     * 日付0クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownDate0(View view){

    	// The picker dialog returns at once, so this restart still uses the old text; the picker's
    	// listener restarts the timer again once a date is chosen.
    	this.onClickTextViewCountdownDate(textViewCountdownDate0);

    	startCountDownTimer0(textViewCountdownDate0,textViewCountdownTime0);

    }

    /**
     * 日付1クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownDate1(View view){

    	this.onClickTextViewCountdownDate(textViewCountdownDate1);

    	startCountDownTimer1(textViewCountdownDate1,textViewCountdownTime1);

    }

    /**
     * 時間0クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownTime0(View view){

    	// As with the date, the time picker's listener does the restart that picks up a new value.
    	this.onClickTextViewCountdownTime(textViewCountdownTime0);

    	startCountDownTimer0(textViewCountdownDate0,textViewCountdownTime0);

    }

    /**
     * 時間1クリック時処理
     *
     * @param view
     */
    public void onClickTextViewCountdownTime1(View view){

    	this.onClickTextViewCountdownTime(textViewCountdownTime1);

    	startCountDownTimer1(textViewCountdownDate1,textViewCountdownTime1);

    }

    /**
     * 日付クリック時処理
     *
     * @param textViewCountdownDate
     */
    private void onClickTextViewCountdownDate(final TextView textViewCountdownDate) {

        // Today's date is the fallback when the view text is empty or does not parse; fields
        // parsed before a failure keep their parsed values.
        Calendar calCountdownDate = Calendar.getInstance();
        int year  = calCountdownDate.get(Calendar.YEAR);
        int month = calCountdownDate.get(Calendar.MONTH);
        int day   = calCountdownDate.get(Calendar.DAY_OF_MONTH);

		if(!checkUtils.isEmpty(textViewCountdownDate.getText().toString())){
			String countdownDateArr[] = textViewCountdownDate.getText().toString().split("/");
			try{
				year  = Integer.parseInt(countdownDateArr[0]);
				// The text holds a 1-based month, for example 03 for March; the picker below is
				// given month - 1.
				month = Integer.parseInt(countdownDateArr[1]);
				day   = Integer.parseInt(countdownDateArr[2]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		//リスナー
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
			// monthOfYear arrives 0-based, hence the + 1 before padding it to two digits.
			public void onDateSet(DatePicker view,int year, int monthOfYear,int dayOfMonth){

				// 環境設定ファイル保存を行う
				Map<String, String> prefValueMap = new HashMap<String, String>();

				//ビルダーの宣言
				StringBuilder date = new StringBuilder();
				date.append(year);
				date.append("/");
				date.append(zeroPadding(String.valueOf(monthOfYear + 1),2));
				date.append("/");
				date.append(zeroPadding(String.valueOf(dayOfMonth),2));

				// The view the dialog was opened for picks which slot's text, preference key and
				// timer to update.
				if(textViewCountdownDate0.getId() == textViewCountdownDate.getId()){
					textViewCountdownDate0.setText(date.toString());
					prefValueMap.put("COUNTDOWN_DATE_0",date.toString());
					startCountDownTimer0(textViewCountdownDate0,textViewCountdownTime0);
				}else if(textViewCountdownDate1.getId() == textViewCountdownDate.getId()){
					textViewCountdownDate1.setText(date.toString());
					prefValueMap.put("COUNTDOWN_DATE_1",date.toString());
					startCountDownTimer1(textViewCountdownDate1,textViewCountdownTime1);
				}

				// 環境設定ファイル保存
				commonUtils.savePreferences(context, PREFERENCES_NAME, prefValueMap);
			}
		};

		// DatePickerDialog takes a 0-based month, so a stored month of 3 opens on index 2, which
		// is March.
		DatePickerDialog dialog = new DatePickerDialog(this,mDateSetListener,year,month - 1,day);
		dialog.show();

    }

    /**
     * 時間クリック時処理
     *
     * @param textViewCountdownTime
     */
    private void onClickTextViewCountdownTime(final TextView textViewCountdownTime) {


    	// The current hour and minute are the fallback when the view text is empty or does not
    	// parse.
    	Calendar calCountdownTime = Calendar.getInstance();
        int hour  	= calCountdownTime.get(Calendar.HOUR_OF_DAY);
        int minute  = calCountdownTime.get(Calendar.MINUTE);

		if(!checkUtils.isEmpty(textViewCountdownTime.getText().toString())){
			String countdownTimeArr[] = textViewCountdownTime.getText().toString().split(":");
			try{
				hour   = Integer.parseInt(countdownTimeArr[0]);
				minute = Integer.parseInt(countdownTimeArr[1]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// TimePickerDialog
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			// hourOfDay is in 24-hour form because the dialog is built with is24HourView set to
			// true below.
			@Override
		    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				Map<String, String> prefValueMap = new HashMap<String, String>();

				//ビルダーの宣言
				StringBuilder time = new StringBuilder();
				// Hours and minutes are padded to two digits to give the HH:mm form that
				// getDiffTime splits on ':'.
				time.append(zeroPadding(String.valueOf(hourOfDay),2));
				time.append(":");
				time.append(zeroPadding(String.valueOf(minute),2));
				if(textViewCountdownTime0.getId() == textViewCountdownTime.getId()){
					textViewCountdownTime0.setText(time.toString());
					prefValueMap.put("COUNTDOWN_TIME_0",time.toString());
					startCountDownTimer0(textViewCountdownDate0,textViewCountdownTime0);
				}else if(textViewCountdownTime1.getId() == textViewCountdownTime.getId()){
					textViewCountdownTime1.setText(time.toString());
					prefValueMap.put("COUNTDOWN_TIME_1",time.toString());
					startCountDownTimer1(textViewCountdownDate1,textViewCountdownTime1);
				}

				// 環境設定ファイル保存
				commonUtils.savePreferences(context, PREFERENCES_NAME, prefValueMap);
			}
		}, hour, minute, true);
		timePickerDialog.show();

    }

    /**
     * Builds today's date in the same yyyy/MM/dd form that the date picker writes and getDiffTime
     * parses.
     */
    private String getCountdownDate(){
    	Calendar calCountdownDate = Calendar.getInstance();
        //ビルダーの宣言
        StringBuilder date = new StringBuilder();
        date.append(calCountdownDate.get(Calendar.YEAR));
        date.append("/");
        date.append(zeroPadding(String.valueOf(calCountdownDate.get(Calendar.MONTH) + 1),2));
        date.append("/");
        date.append(zeroPadding(String.valueOf(calCountdownDate.get(Calendar.DAY_OF_MONTH)),2));

        return date.toString();

    }

    /**
     * Builds the current time as HH:mm, used as the default target time.
     */
    private String getCountdownTime(){
    	Calendar calCountdownTime = Calendar.getInstance();
        //ビルダーの宣言
        StringBuilder time = new StringBuilder();
        time.append(zeroPadding(String.valueOf(calCountdownTime.get(Calendar.HOUR_OF_DAY)),2));
        time.append(":");
        time.append(zeroPadding(String.valueOf(calCountdownTime.get(Calendar.MINUTE)),2));

        return time.toString();

    }

    /**
     * Returns target minus now in milliseconds, negative once the target has passed. The target's
     * seconds and milliseconds are never set, so they keep the values from the moment of the call
     * and cancel out: a 13:30 target read at 12:00:20 gives about 90 minutes.
     */
    private long getDiffTime(TextView textViewCountdownDate,TextView textViewCountdownTime){

        //日付の処理
        String[] countdownDateArr  = textViewCountdownDate.getText().toString().split("/");
        String[] countdownTimeArr = textViewCountdownTime.getText().toString().split(":");

        Calendar calCountdownSys = Calendar.getInstance();
        Calendar calCountdownSet = Calendar.getInstance();
        // If a part does not parse, the target fields not yet set keep their current-time values.
        try{
        	calCountdownSet.set(Calendar.YEAR, Integer.parseInt(countdownDateArr[0]));
        	// Stored months are 1-based, while Calendar.MONTH is 0-based.
        	calCountdownSet.set(Calendar.MONTH, Integer.parseInt(countdownDateArr[1]) - 1);
        	calCountdownSet.set(Calendar.DATE, Integer.parseInt(countdownDateArr[2]));
        	calCountdownSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(countdownTimeArr[0]));
        	calCountdownSet.set(Calendar.MINUTE, Integer.parseInt(countdownTimeArr[1]));
        }catch(Exception e){
        	e.printStackTrace();
        }

        return (calCountdownSet.getTimeInMillis() - calCountdownSys.getTimeInMillis());

    }

   /**
    * Recalculates the time left from the clock on every tick instead of using the timer's own
    * remaining count.
    */
   private void processCountDownTimer(TextView textViewCountdownDate,TextView textViewCountdownTime,long millisUntilFinished){
    	long diffTime = getDiffTime(textViewCountdownDate,textViewCountdownTime);
    	// Whole minutes are split into hours and minutes: 5,430,000 ms is 90 minutes, which is 1
    	// hour and 30, shown as 01:30.
    	int  diffHour    = (int)((diffTime / (60 * 1000))/60);
    	int  diffMinute  = (int)(((diffTime / (60 * 1000)))%60);
        StringBuilder msInStr = new StringBuilder();
        // zeroPadding keeps two digits, so hours read correctly only up to 99, the limit the usage
        // dialog states; 123 hours would show as 23.
        msInStr.append(zeroPadding(String.valueOf(diffHour),2));
        msInStr.append(":");
        msInStr.append(zeroPadding(String.valueOf(diffMinute),2));

        // Both timers share this method, so the date view decides which countdown text to write.
        if(textViewCountdownDate0.getId() == textViewCountdownDate.getId()){
        	textViewCountdown0.setText(msInStr.toString());
        }else if(textViewCountdownDate1.getId() == textViewCountdownDate.getId()){
        	textViewCountdown1.setText(msInStr.toString());
        }
    }

	/**
	 * Countdown timer for slot 0; it is replaced on each restart, and its length is fixed at the
	 * difference computed when it is created.
	 */
	CountDownTimer countDownTimer0 = null;

    private void startCountDownTimer0(final TextView textViewCountdownDate,final TextView textViewCountdownTime){

    	// The previous timer is cancelled first so an old and a new timer do not both tick into
    	// the same view.
    	if(countDownTimer0 != null){
    		countDownTimer0.cancel();
    	}

    	countDownTimer0 =
    			new CountDownTimer(getDiffTime(textViewCountdownDate,textViewCountdownTime), 1000){
            @Override
			public void onTick(long millisUntilFinished){
                //処理
            	processCountDownTimer(textViewCountdownDate,textViewCountdownTime,millisUntilFinished);
            }
            @Override
			public void onFinish(){
                //最後の処理
            	countDownTimer0.cancel();
            }
        };

        //開始
        countDownTimer0.start();

    }

	/**
	 * Works like slot 0 for the second countdown, with its own field so the two restart
	 * independently.
	 */
	CountDownTimer countDownTimer1 = null;

    private void startCountDownTimer1(final TextView textViewCountdownDate,final TextView textViewCountdownTime){

    	if(countDownTimer1 != null){
    		countDownTimer1.cancel();
    	}

    	countDownTimer1 =
    			new CountDownTimer(getDiffTime(textViewCountdownDate,textViewCountdownTime), 1000){
            @Override
			public void onTick(long millisUntilFinished){
                //処理
            	processCountDownTimer(textViewCountdownDate,textViewCountdownTime,millisUntilFinished);
            }
            @Override
			public void onFinish(){
                //最後の処理
            	countDownTimer1.cancel();
            }
        };

        //開始
        countDownTimer1.start();

    }

	/**
	 * ゼロ埋め処理
	 *
	 * @param s
	 * @param len
	 * @return
	 */
	private String zeroPadding(String s, int len)
	{
		// Puts len + 1 zeros before s and keeps the last len characters: for s = 7 and len = 2,
		// 0007 becomes 07, and a longer s such as 123 is cut to 23.
		StringBuilder builder = new StringBuilder();
		for (int i= 0; i <= len; i++){
			builder.append("0");
		}
		builder.append(s);
		return builder.toString().substring(builder.toString().length() - len);
	}

    /**
     * TimerTaskクラス
     *
     *
     */
	class TimeTask extends TimerTask{
		/**
		 * Runs on the Timer's background thread each second and only posts work through handler,
		 * which was created on the UI thread, because views may be changed only there.
		 */
		@Override
		public void run(){
			//UIスレッドで実行
			handler.post(new Runnable(){
				@Override
				public void run(){
					//時間処理
					cal = Calendar.getInstance();
					//SimpleDateFormatのフォーマットに従い、日付返却
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					// The true time is formatted before cal is moved, because add changes cal in
					// place.
					String timeText = sdf.format(cal.getTime());
                    textViewDispTime.setText("正しい時間:"+timeText);
					// Adds the chosen offset; 90 minutes turns 23:00:00 into 00:30:00 on the
					// shifted clock. selectedTime is read here on the UI thread, the same thread
					// where onItemSelected writes it.
					cal.add(Calendar.MINUTE, selectedTime);
                    sdf = new SimpleDateFormat("HH:mm:ss");
                    textViewDispAgoTime.setText(sdf.format(cal.getTime()));
				}
			});
		}
	}

}
