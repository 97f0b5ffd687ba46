/*
 * A broadcast receiver that accepts each delivered intent and takes no action on it; it holds only
 * a fixed log-tag string.
 */
package kz.obrirex.locust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadReceiv extends BroadcastReceiver {
    final String LOG_TAG = "myLogs";

    public MyBroadReceiv() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
