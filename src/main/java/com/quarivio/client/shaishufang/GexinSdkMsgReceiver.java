/*
 * Receives broadcasts that carry a byte-array "payload" extra and keeps it as a string in
 * pendingPayload. Each receive also stores the context and the saved NAME, and builds a handler
 * whose only handled message, toastWhat, shows its string obj as a short toast.
 */
package com.quarivio.client.shaishufang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

	/** The payload of the last message, which HomeActivity opens on its next start. */
	public static String pendingPayload;

	Context context;



	String userName;

	private final int defaultWhat = 1;

	private final int toastWhat = 2;


	protected Handler handler;


	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getExtras().getByteArray("payload");
		if (payload != null) {
			// Decoded with the platform default charset. A missing payload leaves the previous
			// pendingPayload in place.
			pendingPayload = new String(payload);
		}
		this.context = context;

		userName = AppPrefs.getString(context, "NAME", null);



		// Replaced on every broadcast. Its toast uses the context stored by the latest onReceive.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
	
				case toastWhat: {
					Toast.makeText(GexinSdkMsgReceiver.this.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				}
			}
		};
	}


}
