/*
 * Turns connectivity broadcasts into a connected flag plus the raw status from NetworkUtil and
 * passes both to every registered listener. Listeners are kept in a plain list in the order they
 * were added. Adding the same one twice makes it notified twice, and none are ever removed.
 */
package com.zalterix.osook.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalterix.osook.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_CHANGE="android.net.conn.CONNECTIVITY_CHANGE";
    private List<NetworkChangeListener> listeners=new ArrayList<>();

    public void addListeners(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyListener(boolean isConnected,int type) {
        for (NetworkChangeListener listener : listeners) {
            listener.onNetChange(isConnected,type);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the connectivity action is handled; broadcasts with any other action do nothing.
        if (ACTION_NETWORK_CHANGE.equals(intent.getAction())) {
            int status = NetworkUtil.getNetworkStatus(context);
            // NETWORK_NONE means no connection. The raw status is still passed on as the type.
            if (NetworkUtil.NETWORK_NONE == status) {
                notifyListener(false,status);
            } else {
                notifyListener(true, status);
            }
        }

    }

    public interface NetworkChangeListener {
        /**
         *  通知网络状态变化
         * @param isConnected
         * @param type
         */
        public void onNetChange(boolean isConnected,int type);
    }
}
