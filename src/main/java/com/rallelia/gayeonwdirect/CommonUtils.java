package com.rallelia.gayeonwdirect;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Static helpers. Every preference lives in the private "config" file, which GCMIntentService also
 * writes REGID to.
 */
public class CommonUtils {
	
	/**
	 * Description : text가 빈값 또는 null 인 경우 체크
	 * @param s 체크할 text
	 * @return boolean 결과 return
	 */
	public static boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }
	
	/**
	 * Description : text를 shared preference에 set
	 * @param ma MainActivity
	 * @param key 셋팅할 preference key
	 * @param value 셋팅할 text
	 */	
	static void setSP(Activity ma, String key, String value){
		SharedPreferences prefs = ma.getSharedPreferences("config",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key,value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	/**
	 * Description : text를 shared preference에서 get
	 * @param ma MainActivity
	 * @param key preference에 유지되고 있는 key
	 * @param defaultText 기본 text
	 * @return text preference에 유지되고 있는 text
	 */
	static String getSP(Activity ma, String key,String defaultText){
		SharedPreferences prefs = ma.getSharedPreferences("config", Context.MODE_PRIVATE);	
		// defaultText is returned when the key has never been set or was removed.
		return prefs.getString(key,defaultText);
	}
	
	/**
	 * Description : shared preference 제거
	 * @param ma MainActivity
	 * @param key 제거할 preference key
	 */
	static void removeSP(Activity ma, String key){
		SharedPreferences pref = ma.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.remove(key); 
		editor.commit(); 	
	}
	
	/**
	 * Description : Toast 창 show
	 * @param a Context
	 * @param msg 출력 메시지
	 * @param time 시간 (사용하지 않음)
	 */
	static void ToastShow(Context a, String msg,int time) {		
		// Any exception is swallowed, so a failed toast never reaches the caller.
		try {
			LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.popup_toast,null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_message);
			// Padding spaces widen the message inside the custom layout.
			tv.setText("   "+msg+"   ");

			Toast toast = new Toast(a);
			// The time argument is ignored. The duration is always LENGTH_SHORT.
			toast.setGravity(Gravity.FILL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();

		} catch (Exception e) { }
	}
	
	/**
	 * Description : 구글 계정 유무 체크
	 * @param context Context
	 * @return boolean 결과 return
	 */
	public static boolean checkGoogle(Context context) {
	    AccountManager am = AccountManager.get(context);
	    Account accountArr[] = am.getAccounts();

	    for (Account account : accountArr) {
	      // Returns on the first Google-type account. With no accounts, the loop is skipped and
	      // the result is false.
	      if (account.type.equals("com.google")) {
	        return true;
	      }
	    }

	    return false;
	  }
	
	/**
	 * Description : 백그라운드 또는 포그라운드 유무 확인
	 * @param activity Context
	 * @return boolean 결과 return
	 */
	public static boolean isActivityAlive(Context activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        boolean isAlive = false;
        // True only when a process with exactly this name is at foreground importance.
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
      
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).processName
                .equals(activity.getPackageName())
            && list.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isAlive = true;
                break;
            }
        }

        return isAlive;
    }

}
