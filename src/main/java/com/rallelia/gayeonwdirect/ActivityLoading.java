/*
 * Splash screen that, after a short delay, asks for account and storage permissions on Android 6
 * and later. It then registers for GCM push when no id is stored, checks the app version against
 * the server, and opens ActivityMain after three seconds unless an update prompt is showing.
 * handlerLoad runs the permission step. doRun starts the version request and the timer.
 * handlerVersion handles the server reply and sets isUpdate, which handlerTimer reads. doRun runs
 * whether the permissions are granted or refused. Screen views and activity start and stop are
 * reported to Google Analytics.
 */
package com.rallelia.gayeonwdirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rallelia.gayeonwdirect.kakao.GlobalApplication;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActivityLoading extends Activity {
    /**
     * Built by doRun as maker_model_release_carrier, for example "maker_model_9_carrier".
     */
    String phoneinfo    	= "";
    /**
     * Set by handlerVersion when the server version is newer; it stops handlerTimer only if the
     * reply arrives within the three-second timer.
     */
    boolean isUpdate		= false;

    Handler handlerLoad = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Below API 23 permissions are granted at install, so the flow goes straight to doRun.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(ActivityLoading.this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ActivityLoading.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// Both branches request the same two permissions with code 100, and the answer
					// arrives in onRequestPermissionsResult.
					if(ActivityCompat.shouldShowRequestPermissionRationale(ActivityLoading.this, android.Manifest.permission.GET_ACCOUNTS) || ActivityCompat.shouldShowRequestPermissionRationale(ActivityLoading.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ActivityCompat.requestPermissions(ActivityLoading.this, new String[]{android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},  MY_PERMISSIONS_REQUEST_READ_CONTACTS);
					else {
						ActivityCompat.requestPermissions(ActivityLoading.this, new String[]{android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
					}
				} else
					doRun();
			} else
				doRun();
	    }
    };

    Handler handlerTimer = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    // While an update prompt is up, the timer does nothing and the dialog buttons decide
		    // how the screen ends.
		    if(!isUpdate) {
			    Intent intent =  new Intent(ActivityLoading.this.getApplicationContext(), ActivityMain.class);
				startActivity(intent);

				finish();
		    }
		}
    };

    Handler handlerVersion = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 1000 are handled, and the server's version string is read
			// from the Result key.
			if(msg.what == 1000){
				String strTemp 	= msg.getData().getString("Result");

				PackageManager packageManager   = getPackageManager();

				try {
					// Dots are removed from both versions and the results are compared as
					// integers: installed "1.2.3" becomes 123 and server "1.3.0" becomes 130, so
					// 123 < 130 shows the prompt.
					String info = packageManager.getPackageInfo("com.rallelia.gayeonwdirect", PackageManager.GET_META_DATA).versionName.replace(".","");
					String check = strTemp.replace(".","");

					int nInfo = Integer.parseInt(info);
					int nCheck = Integer.parseInt(check);

					if (nInfo < nCheck) {
						isUpdate = true;

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityLoading.this);
						alertBuilder.setTitle("최신버전이 업데이트되었습니다 \n 지금 설치하시겠습니까?");

						alertBuilder.setPositiveButton("바로설치",
								new DialogInterface.OnClickListener() {
									// 버튼 클릭시
									public void onClick(DialogInterface dialog, int whichButton) {

										Intent intent;

										// Opens this package's store page, then closes the loading
										// screen.
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rallelia.gayeonwdirect"));
										startActivity(intent);
										finish();
									}
								});
						alertBuilder.setNegativeButton("다음에",
								new DialogInterface.OnClickListener() {
									// 버튼 클릭시
									public void onClick(DialogInterface dialog, int whichButton) {
										// "Later" closes the loading screen without opening
										// ActivityMain.
										finish();
									}
								});

						AlertDialog alert = alertBuilder.create();
						alert.show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
    };

    @Override
    protected void onStop() {
    	super.onStop();

        // Paired with reportActivityStart in onStart so Analytics sees this activity's visible
        // period.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
	    super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Any refusal only shows a hint to enable permissions in settings; doRun still runs.
			case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
				if (!(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED )) {
					CommonUtils.ToastShow(this, "설정/권한에서 앱권한을 활성화해주세요.", Toast.LENGTH_LONG);
				}
				doRun();
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewloading);

		// 구글 테그
		Tracker 	mTracker 	= ((GlobalApplication)getApplication()).getDefaultTracker();
		// Sends one screen-view hit under this name each time the activity is created.
		mTracker.setScreenName("ActivityLoading");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	    // A 300 ms delay before the permission check.
	    handlerLoad.sendEmptyMessageDelayed(0, 300);
	}

    private void doRun() {
		String mobileModelName 		= android.os.Build.MODEL;
		String mobileManufacturer 	= android.os.Build.MANUFACTURER;

		String phoneVersion 		= android.os.Build.VERSION.RELEASE;

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String Carrior	=  tm.getNetworkOperatorName();

		phoneinfo = mobileManufacturer + "_" + mobileModelName + "_" + phoneVersion + "_" + Carrior;
		CommonUtils.checkGoogle(ActivityLoading.this);

		// Push registration is attempted only while no REGID is stored in preferences.
		if(CommonUtils.getSP(ActivityLoading.this, "REGID", "").equals("")) {
			try {
				GCMRegistrar.checkDevice(ActivityLoading.this);
				GCMRegistrar.checkManifest(ActivityLoading.this);

				final String regId = GCMRegistrar.getRegistrationId(ActivityLoading.this);
				// With no id yet, registration is requested from GCM; an existing id is saved to
				// preferences straight away.
				if (CommonUtils.isEmpty(regId)) {
					GCMRegistrar.register(ActivityLoading.this, Common.SENDER_ID);
				} else {
					CommonUtils.setSP(ActivityLoading.this, "REGID", regId);
				}
			} catch (Exception e) {
				Toast.makeText(this, "해당 기기는 푸쉬서비스를 받을수 없습니다", Toast.LENGTH_SHORT).show();
				// Without push the version check and the timer still run.
			}
		}

		// The reply is delivered to handlerVersion.
		DataRequest getData = new DataRequest(handlerVersion);
		// The version endpoint comes from a string resource, and "android" is sent as the
		// platform.
		getData.Setting(getString(R.string.version), "android", "");
		getData.start();

	    // A three-second wait before ActivityMain, giving the version reply time to set isUpdate.
	    handlerTimer.sendEmptyMessageDelayed(0, 3000);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
