/*
 * Handles GCM callbacks. Registration saves the ID in the "config" preferences, and unregistration
 * posts the saved ID to the push_del URL on a DataRequest thread. Incoming messages read
 * MSGCONTENT and LINKURL. When the app is not in the foreground, the link goes into
 * Common.EventLinkUrl and a notification that opens ActivityLoading is shown.
 */
package com.rallelia.gayeonwdirect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {

	public SharedPreferences mConfig;
	private NotificationManager notif;
    private Notification mNoti;
    /**
     * Receives DataRequest's result message and ignores it, so the unregister request's outcome is
     * never checked.
     */
    Handler handlerNothing = new Handler() {
        public void handleMessage(Message msg) {
            
    	}
    };

	/**
	 * Android instantiates services through this no-argument constructor, which passes
	 * Common.SENDER_ID to the base class.
	 */
	public GCMIntentService() {
		this(Common.SENDER_ID);
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onError(Context context, String errorId) {

		Log.d("GCMBaseIntentService", "onError. errorId : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Set<String> keySet = extras.keySet();
		Iterator<String> it = keySet.iterator();

		while (it.hasNext()) {
			String key = it.next();
			Log.d(Common.TAG, "onMessage. " + key + " : " + extras.get(key).toString());
		}

		// Only the GCM receive action builds a notification; other actions are only logged above.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			
			String msgContent = "";
			String eventUrl = "";	

			try {
				eventUrl = intent.getStringExtra("LINKURL");
				
				msgContent = intent.getExtras().getString("MSGCONTENT");
				// MSGCONTENT arrives URL-encoded: for example "a+b%21" decodes to "a b!".
				msgContent = URLDecoder.decode(msgContent, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			try {
				// A notification is posted only when no foreground process matches this package;
				// otherwise the message produces nothing beyond the log.
				boolean checkActivity = CommonUtils.isActivityAlive(getApplicationContext());
				
				if(!checkActivity)
				{
					// An empty or missing link leaves any earlier EventLinkUrl in place.
					if(eventUrl != null && !eventUrl.equals("")){
						Common.EventLinkUrl = eventUrl;
					}
					Intent intent_ = new Intent(getApplicationContext(), ActivityLoading.class).addFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates
					// it on each message.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							getApplicationContext(),
							0, intent_, PendingIntent.FLAG_UPDATE_CURRENT);
					
					notif = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					
					
					NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
			        .setContentTitle("Example Bridal")
			        .setContentText(msgContent)
			        .setAutoCancel(true)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentIntent(pendingIntent)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgContent))
			        .setDefaults(19);
					
					mNoti = builder.build();
			        mNoti.defaults |= Notification.DEFAULT_SOUND;
			        mNoti.defaults |= Notification.DEFAULT_VIBRATE;
			        // The fixed id makes each new message replace the previous notification
			        // instead of adding another.
			        notif.notify(5005678, mNoti);		        
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(Common.TAG, "regId 등록 : " + regId);
		SharedPreferences mConfig;
		// Saved under "REGID" in the same "config" file that CommonUtils' preference helpers use
		// and that onUnregistered reads back.
		mConfig = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = mConfig.edit();	
		editor.putString("REGID", regId);
		editor.commit();	 
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		// The application context is not an Activity, so read the preference directly
		String registerID = getApplicationContext().getSharedPreferences("config", MODE_PRIVATE).getString("REGID", "");
    	// Sends the stored REGID, not the regId argument, with an empty second parameter.
    	DataRequest delCampThread = new DataRequest(handlerNothing);
    	delCampThread.Setting(getString(R.string.push_del), registerID,"");
    	delCampThread.start();
		Log.d(Common.TAG, "onUnregistered. regId : " + regId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		
		Log.d(Common.TAG, "onRecoverableError. errorId : " + errorId);
		return super.onRecoverableError(context, errorId);
	}
}
