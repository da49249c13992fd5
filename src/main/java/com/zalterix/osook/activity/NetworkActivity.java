/*
 * Registers a NetworkReceiver for connectivity-change broadcasts when created, subscribes itself
 * as that receiver's listener, and unregisters it on destroy. Each reported change with a false
 * state shows a short "Network error." toast. isNetWork offers an on-demand check through
 * NetworkUtil with the same toast.
 */
package com.zalterix.osook.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalterix.osook.receiver.NetworkReceiver;
import com.zalterix.osook.utils.NetworkUtil;

public class NetworkActivity extends AppCompatActivity implements NetworkReceiver.NetworkChangeListener {
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerNetworkChangeReceiver();
    }

    private void registerNetworkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered at runtime, so it only hears this broadcast while the
        // activity is alive.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        networkReceiver.addListeners(this);
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unRegisterNetworkChangeReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // only a created receiver is removed.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterNetworkChangeReceiver();
    }

    @Override
    public void onNetChange(boolean netWorkState, int type) {
        // The type argument is ignored, and only loss of connectivity is reported.
        if (!netWorkState) {
            Toast.makeText(this, "Network error.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the current connectivity and warns the user when there is none.
     */
    public boolean isNetWork() {
        boolean isNetWork = NetworkUtil.isNetworkConnect(this);
        if (!isNetWork) {
            Toast.makeText(this, "Network error.", Toast.LENGTH_SHORT).show();
        }
        return isNetWork;
    }
}
