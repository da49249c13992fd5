/*
 * Runs the home screen: a grid of fifteen image buttons, a status bar, a scrolling flash message,
 * a calendar panel and a city picker. onCreate builds the views, then starts worker threads that
 * fetch the flash text, the calendar lines and a link list. The first two hand their results to
 * mHandler, which updates the views on the main thread. Button clicks lead to video screens (only
 * when the disk check passes), audio screens, a directory browser, the fetched links or other
 * apps. Network changes and a USB status broadcast rebuild the status bar. A city chosen in the
 * dialog reloads the calendar and saves the choice, which initCalendar reads back on the next
 * start.
 */
package com.zalterix.osook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.osook.activity.AudioActivity;
import com.zalterix.osook.activity.DirActivity;
import com.zalterix.osook.activity.NetworkActivity;
import com.zalterix.osook.activity.VideoActivity;
import com.zalterix.osook.activity.WebViewActivity;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.server.LoadVideoNameListIntentService;
import com.zalterix.osook.utils.AlarmClockUtil;
import com.zalterix.osook.utils.AnimationUtil;
import com.zalterix.osook.utils.CityDialog;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.SharePreferenceUtils;
import com.zalterix.osook.utils.UsbDisk;
import com.zalterix.osook.widget.ScrollTextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NetworkActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "MainActivity";

    public static final String URL_FLASH_MESSAGE = "http://apkmessage.tvportal.example/";
    public static final String URL_LINKS_LOGO = "http://media.tvportal.example/APK/youtube_links.txt";

    public static final String KEY_CITY_CALENDAR = "key_city_calendar";
    public static final String KEY_POSITION = "key_position";
    public static final String COMPONENT_MUSIC = "com.baidu.bvideoviewsample1/.TVMainActivity";
    public static final String COMPONENT_SETTING = "com.android.tv.settings/com.android.tv.settings.MainSettings";

    private MessageReceiver messageReceiver;

    /**
     * Limits the refetch in onNetChange to the first change that reports a connection. Once it is
     * false it stays false for the life of this activity.
     */
    private boolean isFirstNetworkConnect = true;
    /**
     * Read in onBackPressed to decide whether the scrolling text is stopped before leaving.
     */
    private boolean isShowFloatTxtView = true;

    private ScrollTextView scrollTextView;
    private CityDialog cityDialog;

    private AnimationUtil animationUtil = new AnimationUtil();
    /**
     * Assigned by the worker thread in initLiens and null until that fetch returns;
     * skipToMediaPlayerActivity treats null like an empty list.
     */
    private ArrayList<String> audioList;// Linkes audio list.
    private List<ArrayMap<String, String>> arrayMapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the init calls below, because each of them, and the later handler
        // updates, finds its views by id in this layout.
        setContentView(R.layout.activity_main);
        initView();
        getFlashMessage();
        initCalendar();
        initMessageReceiver();
        initLiens();
        startAlarmClock();
        test();

    }

    private void test() {

    }

    private void skipWebViewActivity() {
        Intent skipIntent = new Intent(MainActivity.this, WebViewActivity.class);
        startActivity(skipIntent);
    }


    private void startAlarmClock() {
        AlarmClockUtil alarmClockUtil = new AlarmClockUtil(this);
        alarmClockUtil.setClock();
    }

    private void startIntentService() {
        Intent intent = new Intent(this, LoadVideoNameListIntentService.class);
        startService(intent);
    }

    /**
     * Restores the city and list position that loadCalendarInfoData saved after its last fetch,
     * with fixed defaults on first run. The casts hold because the same keys are stored as a
     * String and an int.
     */
    private void initCalendar() {
        String city = (String) SharePreferenceUtils.getParam(this, KEY_CITY_CALENDAR, "run_prt");
        int position = (int) SharePreferenceUtils.getParam(this, KEY_POSITION, 0);
        loadCalendarInfoData(city, position);
    }

    private void initView() {
        initStatusBar();
        initImageButton();
        initCalendarView();
        initCityDialog();
    }


    /**
     * Sets the activity as the click and focus listener of every button. onClick then dispatches
     * by view id, and onFocusChange draws the selection background.
     */
    private void initImageButton() {
        ImageButton ib1 = findViewById(R.id.ib_khojatv);
        ImageButton ib2 = findViewById(R.id.ib_french);
        ImageButton ib3 = findViewById(R.id.ib_english);
        ImageButton ib4 = findViewById(R.id.ib_kids);
        ImageButton ib5 = findViewById(R.id.ib_cuisine);
        ImageButton ib6 = findViewById(R.id.ib_majalis);
        ImageButton ib7 = findViewById(R.id.ib_ziarat);
        ImageButton ib8 = findViewById(R.id.ib_madressa);
        ImageButton ib9 = findViewById(R.id.ib_sports);
        ImageButton ib10 = findViewById(R.id.ib_radios);
        ImageButton ib11 = findViewById(R.id.ib_webtv);
        ImageButton ib12 = findViewById(R.id.ib_photos);
        ImageButton ib13 = findViewById(R.id.ib_liens);
        ImageButton ib14 = findViewById(R.id.ib_coran);
        ImageButton ib15 = findViewById(R.id.ib_setting);

        ib1.setOnClickListener(this);
        ib2.setOnClickListener(this);
        ib3.setOnClickListener(this);
        ib4.setOnClickListener(this);
        ib5.setOnClickListener(this);
        ib6.setOnClickListener(this);
        ib7.setOnClickListener(this);
        ib8.setOnClickListener(this);
        ib9.setOnClickListener(this);
        ib10.setOnClickListener(this);
        ib11.setOnClickListener(this);
        ib12.setOnClickListener(this);
        ib13.setOnClickListener(this);
        ib14.setOnClickListener(this);
        ib15.setOnClickListener(this);

        ib1.setOnFocusChangeListener(this);
        ib2.setOnFocusChangeListener(this);
        ib3.setOnFocusChangeListener(this);
        ib4.setOnFocusChangeListener(this);
        ib5.setOnFocusChangeListener(this);
        ib6.setOnFocusChangeListener(this);
        ib7.setOnFocusChangeListener(this);
        ib8.setOnFocusChangeListener(this);
        ib9.setOnFocusChangeListener(this);
        ib10.setOnFocusChangeListener(this);
        ib11.setOnFocusChangeListener(this);
        ib12.setOnFocusChangeListener(this);
        ib13.setOnFocusChangeListener(this);
        ib14.setOnFocusChangeListener(this);
        ib15.setOnFocusChangeListener(this);
        // Gives the first button focus at start, which through onFocusChange draws the highlight
        // on it.
        ib1.requestFocus();

    }

    /**
     * Shows a toast when no disk is found; callers go on only when this returns true.
     */
    private boolean isExistUsb() {
        boolean existUsbDisk = UsbDisk.isExistUsbDisk();
        if (!existUsbDisk) {
            showToast("No TF card.");
        }
        return existUsbDisk;
    }

    /**
     * The status bar is rebuilt on every change. The flash message and calendar are fetched again
     * only for the first change that reports a connection.
     */
    @Override
    public void onNetChange(boolean isConnected, int status) {
        super.onNetChange(isConnected, status);
        initStatusBar();
        if (isConnected && isFirstNetworkConnect) {
            isFirstNetworkConnect = false;
            getFlashMessage();
            initCalendar();
        }
    }


    /**
     * The receiver listens for the USB disk status action only, and onDestroy unregisters it.
     */
    private void initMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageReceiver.ACTION_USB_DISK_STATUS);
        messageReceiver = new MessageReceiver();
        this.registerReceiver(messageReceiver, filter);
    }

    private void unRegisterMessageReceiver() {
        // The null check covers a destroy that happens before initMessageReceiver has run.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    /**
     * The nine video buttons pass a type string to VideoActivity behind the disk check. The two
     * audio buttons pass a type to AudioActivity without that check. The last four open the
     * directory browser, the fetched link list, another app by package name, or the settings
     * component.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_khojatv:
                skipToVideoActivity("khojatv1");
                break;
            case R.id.ib_french:
                skipToVideoActivity("french");
                break;
            case R.id.ib_english:
                skipToVideoActivity("english");
                break;
            case R.id.ib_kids:
                skipToVideoActivity("children");
                break;
            case R.id.ib_cuisine:
                skipToVideoActivity("recette");
                break;
            case R.id.ib_majalis:
                skipToVideoActivity("majalis");
                break;
            case R.id.ib_ziarat:
                skipToVideoActivity("ziarat");
                break;
            case R.id.ib_madressa:
                skipToVideoActivity("madressa");
                break;
            case R.id.ib_sports:
                skipToVideoActivity("sport");
                break;
            case R.id.ib_radios:
                skipToAudioActivity("KHOJARADIO");
                break;
            case R.id.ib_webtv:
                skipToAudioActivity("WEBTV");
                break;
            case R.id.ib_photos:
                CommonUtil.startActivity(this, DirActivity.class, null);
                break;
            case R.id.ib_liens:
                skipToMediaPlayerActivity(audioList);
                break;
            case R.id.ib_coran:
                CommonUtil.startAppByPackage(this, "com.baidu.bvideoviewsample1");
                break;
            case R.id.ib_setting:
                CommonUtil.startApp(this, COMPONENT_SETTING);
                break;
        }
    }

    /**
     * The type goes into the bundle under the key "type". These strings match the folder names
     * that VideoPath appends to the disk root, for example "sport" and "/sport/".
     */
    private void skipToVideoActivity(String type) {
        if (isExistUsb()) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            CommonUtil.startActivity(this, VideoActivity.class, bundle);
        }
    }

    private void skipToAudioActivity(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        CommonUtil.startActivity(this, AudioActivity.class, bundle);
    }

    /**
     * Plays the first entry and passes the whole list as the playlist. A null list, which is the
     * case until initLiens finishes, or an empty list only shows a toast.
     */
    private void skipToMediaPlayerActivity(ArrayList<String> audioList) {
        if (audioList != null && audioList.size() > 0) {
            CommonUtil.skipToMediaPlayerActivity(this, audioList.get(0), audioList);
        } else {
            showToast("No video found.");
        }
    }

    private void showToast(String str) {
        Toast.makeText(this, str + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setBackground(getResources().getDrawable(R.drawable.shape_item_select));
        } else {
            view.setBackground(null);
        }
    }

    /**
     * Rebuilds the status bar when the USB disk status broadcast arrives. The boolean extra, false
     * when it is absent, is only logged, and the refresh does not use it.
     */
    public class MessageReceiver extends BroadcastReceiver {
        public static final String ACTION_USB_DISK_STATUS = "yxt.action.USB_DISK_STATUS";
        public static final String USBDISKSTATUS = "usbDiskStatus";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_DISK_STATUS.equals(intent.getAction())) {
                boolean booleanExtra = intent.getBooleanExtra(USBDISKSTATUS, false);
                Log.d(TAG, "MessageReceiver to judge usb disk is on or off. booleanExtra=" + booleanExtra);
                initStatusBar();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so worker threads can post results to it. A what of 0 carries the flash text as a
     * String; a what of 1 carries the calendar list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    floatTextView((String) msg.obj);
                    break;
                case 1:
                    showCalendar((List<String>) msg.obj);
                    break;
            }
        }
    };

    private void floatTextView(String content) {
        scrollTextView = findViewById(R.id.flash);
        // Null content is shown as empty text instead.
        scrollTextView.setText(content != null ? content : "");
        Log.d(TAG, "floatTextView: content=" + content);
    }

    /**
     * The fetch runs on a new thread because Android does not allow network access on the main
     * thread. The result comes back through mHandler with a what of 0.
     */
    private void getFlashMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = DocumentUtil.getFlashMessage(URL_FLASH_MESSAGE);
                mHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterMessageReceiver();
    }

    /**
     * Each call creates a new adapter from freshly loaded status data, which is how network and
     * disk changes reach the screen. The grid is made unfocusable so focus navigation passes over
     * it.
     */
    private void initStatusBar() {
        GridView gridView = findViewById(R.id.grid_view_status);
        LocalAdapter localAdapter = new LocalAdapter(this, new LoadStatusData(this).getStatusData(), R.layout.item_image,
                new String[]{"item_icon"},
                new int[]{R.id.iv});
        gridView.setAdapter(localAdapter);
        gridView.setFocusable(false);
    }

    //==========calendar=================
    private void loadCalendarInfoData(final String city, final int position) {
        // A null city skips both the fetch and the saving of the choice.
        if (city == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> calendarInfo = DocumentUtil.getCalendarInfo(city, position);
                Log.d(TAG, "====calendarInfo=" + calendarInfo);
                Message message = Message.obtain();
                message.obj = calendarInfo;
                message.what = 1;
                mHandler.sendMessage(message);
                // City and position are saved only after the fetch returns, on this worker thread,
                // for initCalendar to read on the next start.
                SharePreferenceUtils.setParam(MainActivity.this, KEY_CITY_CALENDAR, city);
                SharePreferenceUtils.setParam(MainActivity.this, KEY_POSITION, position);
            }
        }).start();
    }

    private void showCalendar(List<String> dataList) {
        // Only a list of exactly eight entries is shown, filling tv1 to tv8 in order. A list of
        // any other size, or null, leaves the earlier text in place.
        if (dataList != null && dataList.size() == 8) {
            TextView tv1 = findViewById(R.id.tv1);
            TextView tv2 = findViewById(R.id.tv2);
            TextView tv3 = findViewById(R.id.tv3);

            TextView tv4 = findViewById(R.id.tv4);
            TextView tv5 = findViewById(R.id.tv5);
            TextView tv6 = findViewById(R.id.tv6);

            TextView tv7 = findViewById(R.id.tv7);
            TextView tv8 = findViewById(R.id.tv8);
            TextView tv9 = findViewById(R.id.tv9);

            tv1.setText(dataList.get(0));
            tv2.setText(dataList.get(1));
            tv3.setText(dataList.get(2));
            tv4.setText(dataList.get(3));
            tv5.setText(dataList.get(4));
            tv6.setText(dataList.get(5));
            tv7.setText(dataList.get(6));
            tv8.setText(dataList.get(7));
        }

    }


    /**
     * which is the index of the chosen item. It picks the matching entry of cityDialog.cityUrl and
     * is also stored as the position; choosing the third item, for example, loads cityUrl[2] and
     * saves 2.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "onClick: which=" + which);
            dialog.dismiss();
            if (cityDialog != null) {
                loadCalendarInfoData(cityDialog.cityUrl[which], which);
            }
        }
    };

    /**
     * The calendar block switches tv10 between two background colors as it gains or loses focus,
     * and a click on it opens the city dialog.
     */
    private void initCalendarView() {
        LinearLayout ll_calendar = findViewById(R.id.ll_calendar);
        final TextView tv10 = findViewById(R.id.tv10);
        ll_calendar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    tv10.setBackgroundColor(getResources().getColor(R.color.text_white));
                } else {
                    tv10.setBackgroundColor(getResources().getColor(R.color.item_select));
                }
            }
        });
        ll_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: =========");
                // cityDialog is set by initCityDialog, which initView calls right after this
                // method, so the null check only matters for a click that arrives before that.
                if (cityDialog != null) {
                    cityDialog.show();
                }
            }
        });
    }

    private void initCityDialog() {
        cityDialog = new CityDialog(this, clickListener);
    }

    //=======liens==================
    private void initLiens() {
        // audioList is written on this worker thread and read on the main thread in onClick. A
        // click on the links button before the fetch ends therefore sees null and gets the toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioList = DocumentUtil.getAudioListForLin(MainActivity.URL_LINKS_LOGO);
                Log.d(TAG, "run: ----------audioList=" + audioList);

            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // scrollTextView is set only once the flash message has arrived, hence the null check.
        // Setting its speed to zero stops the scrolling before the activity leaves.
        if (scrollTextView != null && isShowFloatTxtView) {
            scrollTextView.setSpeed(0);
        }
        super.onBackPressed();
    }
}
