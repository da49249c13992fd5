/*
 * Runs the home screen: a status-icon grid, a scrolling flash message, a city calendar panel and
 * three buttons that play the live stream, open MainActivity or open the system TV settings.
 * Network and calendar loads run on plain threads and post a Message to mHandler, which switches
 * on what (0 flash text, 1 calendar list, 2 live URL) and updates views on the main thread. The
 * calendar reloads at start, then every two hours, and whenever a city is picked in CityDialog;
 * the chosen city and index are kept in shared preferences. onNetChange and the USB-disk broadcast
 * receiver both rebuild the status grid.
 */
package com.zalterix.osook.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.osook.LoadStatusData;
import com.zalterix.osook.MainActivity;
import com.zalterix.osook.R;
import com.zalterix.osook.adapter.LocalAdapter;
import com.zalterix.osook.server.LoadVideoNameListIntentService;
import com.zalterix.osook.utils.CityDialog;
import com.zalterix.osook.utils.CommonUtil;
import com.zalterix.osook.utils.DocumentUtil;
import com.zalterix.osook.utils.RegularUtil;
import com.zalterix.osook.utils.SharePreferenceUtils;
import com.zalterix.osook.widget.ScrollTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 直播、文件播放功能
 */
public class LiveActivity extends NetworkActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "LiveActivity";
    private static final String URL_LIVE_TXT = "http://stream.example/APK/LIVE_24_24.txt";
    private static final String URL_LIVE_VIDEO = "http://live.example";

    private boolean isShowFloatTxtView = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null check there covers a destroy
     * before registration.
     */
    private MessageReceiver messageReceiver;
    /**
     * Must exist before clickListener fires, because the chosen index is looked up in its cityUrl
     * array.
     */
    private CityDialog cityDialog;
    private ScrollTextView scrollTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initView();
        initStatusBar();
        initCityDialog();
        initCalendarView();
        getFlashMessage();
        initMessageReceiver();
        // The first run of refreshCalendarRunnable loads the calendar now and schedules the next
        // load two hours later.
        mHandler.post(refreshCalendarRunnable);
        // Playback starts as soon as the screen opens: the live URL is queued behind the calendar
        // runnable and handled on the next pass of the main looper.
        getLiveUrl();
    }


    private void startIntentService() {
        startService(new Intent(LiveActivity.this, LoadVideoNameListIntentService.class));
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ImageButton ib_live = findViewById(R.id.ib_live);
        ib_live.setOnClickListener(this);
        ib_live.setOnFocusChangeListener(this);
        ImageButton ib_normal = findViewById(R.id.ib_normal);
        ib_normal.setOnClickListener(this);
        ib_normal.setOnFocusChangeListener(this);
        ImageButton ib_live_setting = findViewById(R.id.ib_live_setting);
        ib_live_setting.setOnClickListener(this);
        ib_live_setting.setOnFocusChangeListener(this);

        requestFocus(ib_live);
        Log.d(TAG, "initView: isInTouchMode=" + ib_live.isInTouchMode());

    }

    private void requestFocus(final View view) {
        if (view != null) {
            // The 500 ms delay lets the layout finish before focus is taken; requestFocusFromTouch
            // also takes focus when the device is in touch mode.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    view.requestFocusFromTouch();
                }
            }, 500);
        }
    }


    /**
     * 加载状态栏数据
     */
    private void initStatusBar() {
        // Called again on network changes and USB broadcasts, so each call builds a new adapter
        // from fresh LoadStatusData.
        GridView gridView = findViewById(R.id.grid_view_status);
        LoadStatusData statusData = new LoadStatusData(this);
        LocalAdapter localAdapter = new LocalAdapter(this,
                statusData.getStatusData(), R.layout.item_image, new String[]{"item_icon"}, new int[]{R.id.iv});
        gridView.setAdapter(localAdapter);
        // Not focusable, so D-pad navigation skips the grid and stays on the buttons and calendar
        // panel.
        gridView.setFocusable(false);
    }


    /**
     * 悬浮字体
     */
    private void floatTextView(String content) {
        scrollTextView = findViewById(R.id.live_flash);
        // A failed fetch that yields null clears the text instead of showing "null".
        scrollTextView.setText(content == null ? "" : content);
        Log.d(TAG, "floatTextView: content=" + content);
    }

    /**
     * 获取滚动信息
     */
    private void getFlashMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread; the result goes back as what 0 so
                // floatTextView touches the view only on the main thread.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = DocumentUtil.getFlashMessage("http://message.example/");
                mHandler.sendMessage(message);
            }
        }).start();
    }

    private void initCalendarView() {
        LinearLayout ll_calendar = findViewById(R.id.ll_calendar);
        final TextView tv10 = findViewById(R.id.tv10);
        ll_calendar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // tv10's background doubles as the focus highlight for the whole calendar
                    // panel.
                    tv10.setBackgroundColor(getResources().getColor(R.color.text_white));
                } else {
                    tv10.setBackgroundColor(getResources().getColor(R.color.item_select));
                }
            }
        });

        ll_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: =========");
                if (cityDialog != null) {
                    cityDialog.show();
                }
            }
        });
    }

    /**
     * 加载显示日历
     */
    private void initCalendar() {
        // Reads the last city and index saved by loadCalendarInfoData; on first launch the given
        // defaults are used.
        final String city = (String) SharePreferenceUtils.getParam(this, "key_city_calendar", "run_prt");
        final int position = (Integer) SharePreferenceUtils.getParam(this, "key_position", 0);

        loadCalendarInfoData(city, position);
    }

    /**
     * 初始化City Dialog
     */
    private void initCityDialog() {
        cityDialog = new CityDialog(this, clickListener);
    }

    private void showCalendar(List<String> dataList) {
        // Only a list of exactly eight entries is shown; null or any other size leaves the
        // previous texts in place. Entries 0 to 7 go to tv1 to tv8 in order.
        if (dataList == null || dataList.size() != 8) {
            return;
        }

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


    /**
     * 加载日历
     */
    private void loadCalendarInfoData(final String cityUrl, final int position) {
        // With no city value nothing is fetched and nothing is saved.
        if (cityUrl == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> calendarInfo = DocumentUtil.getCalendarInfo(cityUrl, position);
                Log.d(TAG, "====calendarInfo=" + calendarInfo);
                Message message = Message.obtain();
                message.obj = calendarInfo;
                message.what = 1;
                mHandler.sendMessage(message);
                // The city and index are saved after the result is posted, whether or not the
                // fetch returned data, so the next timed refresh reuses this choice.
                SharePreferenceUtils.setParam(LiveActivity.this, "key_city_calendar", cityUrl);
                SharePreferenceUtils.setParam(LiveActivity.this, "key_position", position);
            }
        }).start();
    }


    @Override
    public void onNetChange(boolean netWorkState, int type) {
        // The status grid is rebuilt on every change; flash text, calendar and the video-name
        // service run only when the network is up.
        super.onNetChange(netWorkState, type);
        initStatusBar();
        if (netWorkState) {
            getFlashMessage();
            initCalendar();
            startIntentService();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shared by the three image buttons, so the selection shape marks whichever one has focus.
        if (hasFocus) {
            v.setBackground(getResources().getDrawable(R.drawable.shape_item_select));
        } else {
            v.setBackground(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_live:
                getLiveUrl();
                break;
            case R.id.ib_normal:
                CommonUtil.startActivity(this, MainActivity.class, null);
                break;
            case R.id.ib_live_setting:
                CommonUtil.startApp(this, "com.android.tv.settings/com.android.tv.settings.MainSettings");
                break;
        }
    }

    private void getLiveUrl() {
        // No network call is made here: the fixed live URL goes through mHandler as what 2 so
        // playback always starts from the main thread.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = URL_LIVE_VIDEO;
        mHandler.sendMessage(message);
    }

    private void playLiveVideo(final String liveUrl) {
        // Only an http URL is played. It is also passed as a one-item playlist, so in the player
        // next and previous stay on the same stream, and completion restarts it.
        if (RegularUtil.isHttpUrl(liveUrl)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(liveUrl);
            CommonUtil.skipToMediaPlayerActivity(this, liveUrl, list);
        } else {
            Toast.makeText(this, "unknown error.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity, the
     * main thread; worker threads hand their results back through it.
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
                    // Unchecked cast: what 1 is only sent from loadCalendarInfoData, with an
                    // ArrayList<String> or whatever getCalendarInfo returned.
                    showCalendar((List<String>) msg.obj);
                    break;
                case 2:
                    playLiveVideo((String) msg.obj);
                    break;
            }
        }
    };


    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d(TAG, "onClick: which=" + which);
            dialog.dismiss();
            if (cityDialog == null) {
                return;
            }
            // which is used both to pick the city URL and as the stored position, e.g. the third
            // row gives cityUrl[2] and position 2.
            loadCalendarInfoData(cityDialog.cityUrl[which], which);
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two-hour loop, which would otherwise keep re-posting itself after the activity
        // is gone.
        mHandler.removeCallbacks(refreshCalendarRunnable);
        unRegisterMessageReceiver();
    }

    private Runnable refreshCalendarRunnable = new Runnable() {
        @Override
        public void run() {
            initCalendar();
            // 2 * 3600 * 1000 = 7,200,000 ms, so the calendar is reloaded every two hours while
            // the activity lives.
            mHandler.postDelayed(this, 2 * 3600 * 1000);
        }
    };

    private void initMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageReceiver.ACTION_USB_DISK_STATUS);
        messageReceiver = new MessageReceiver();
        registerReceiver(messageReceiver, intentFilter);
    }

    private void unRegisterMessageReceiver() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    public class MessageReceiver extends BroadcastReceiver {

        public static final String ACTION_USB_DISK_STATUS = "yxt.action.USB_DISK_STATUS";
        public static final String USBDISKSTATUS = "usbDiskStatus";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_DISK_STATUS.equals(intent.getAction())) {
                // The extra is only logged; the status grid is rebuilt whatever its value.
                boolean usbDiskStatus = intent.getBooleanExtra(USBDISKSTATUS, false);
                Log.d(TAG, "MessageReceiver to judge usb disk is on or off. booleanExtra=" + usbDiskStatus);
                // 更新USB状态
                initStatusBar();
            }
        }
    }
}
