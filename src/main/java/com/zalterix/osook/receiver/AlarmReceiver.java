/*
 * Reacts to the ALARM_CLOCK action by starting LoadVideoNameListIntentService with a clock extra
 * whose key and value are both KEY_CLOCK. Null intents and any other action are ignored.
 */
package com.zalterix.osook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalterix.osook.server.LoadVideoNameListIntentService;

public class AlarmReceiver  extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";
    public static final String ACTION = "yxt.action.ALARM_CLOCK";
    public static final String KEY_CLOCK = "clock";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                Intent clockIntent = new Intent(context, LoadVideoNameListIntentService.class);
                // The value equals the key, so a receiving service detects an alarm start by
                // comparing this extra to KEY_CLOCK, as DownLoadVideoService does.
                clockIntent.putExtra(KEY_CLOCK, KEY_CLOCK);
                context.startService(clockIntent);
            }
        }


    }
}
