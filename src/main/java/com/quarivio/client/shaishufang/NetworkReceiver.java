/*
 * Keeps the app's view of network connectivity in two static fields that the broadcast callback
 * and the static query methods both read and write. refreshNetworkState polls ConnectivityManager
 * through the application instance and prefers Wi-Fi over mobile. onReceive makes the same
 * decision on each connectivity broadcast and also shows a toast when a connection is up.
 * networkType is "WIFI", "MOBILE" or empty, and the empty value also means the state has not been
 * worked out yet.
 */
package com.quarivio.client.shaishufang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.util.ToastUtils;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts as true, so callers see a connection until a check says otherwise.
     */
    private static boolean connected = true;
    private static String networkType = "";
    public static boolean isConnected(){
        // An empty type covers both a state that was never checked and the no-network state, so
        // while offline every call polls the system again; once a type is set, the cached flag is
        // returned without a new check.
        if(networkType.equals("")){
            refreshNetworkState();
        }
        return connected;
    }
    public static boolean isWifi(){
        return networkType.equals("WIFI");
    }

    public static void refreshNetworkState(){
        ConnectivityManager conn = (ConnectivityManager) SSFApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // When a network reports isConnected but its state is not CONNECTED, only a toast is shown
        // and both fields keep their previous values.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
                networkType = "WIFI";
            } else {
                ToastUtils.showToast("Wifi已连接，不可用");
            }
        } else if(mobNetworkInfo != null && mobNetworkInfo.isConnected()){
            if(mobNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
                connected = true;
                networkType = "MOBILE";
            }else{
                ToastUtils.showToast("移动数据已连接，不可用");
            }
        } else {
            connected = false;
            networkType = "";
            ToastUtils.showToast("无可用网络，请检查网络设置");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                ToastUtils.showToast("Wifi已连接");
                connected = true;
                networkType = "WIFI";
            } else {
                ToastUtils.showToast("Wifi已连接，不可用");
            }
        } else if(mobNetworkInfo != null && mobNetworkInfo.isConnected()){
            if(mobNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
                ToastUtils.showToast("移动数据已连接");
                connected = true;
                networkType = "MOBILE";
            }else{
                ToastUtils.showToast("移动数据已连接，不可用");
            }
        } else {
            connected = false;
            networkType = "";
            ToastUtils.showToast("无可用网络，请检查网络设置");
        }
    }
}
