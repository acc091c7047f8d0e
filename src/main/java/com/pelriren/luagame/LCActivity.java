/*
 * Base activity for the cocos2d-x game. It keeps a static reference to the live instance so static
 * helpers can reach it, supplies the GL view, and offers device queries, URL opening and
 * alarm-based local notifications. onCreate sets s_activity and calls OpenUDID_manager.sync;
 * onDestroy clears it and ends the process. Subclasses name the broadcast receiver for alarms
 * through getAlarmReceiverClass. dispatchEventEx moves events onto the GL thread before calling
 * the native dispatchEvent.
 */
package com.pelriren.luagame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class LCActivity extends Cocos2dxActivity{
	
	/**
	 * Set in onCreate and cleared in onDestroy; getAppName dereferences it, so that method only
	 * works while an instance is alive.
	 */
	private static LCActivity s_activity = null;
	
	public static LCActivity getActivity() {
		return s_activity;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_activity = this;
        OpenUDID_manager.sync(this);

        //setup to avoid idle screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        s_activity = null;

        // The whole process ends here, so subclass code placed after super.onDestroy() never runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    // (BACK) key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is dropped without reaching the base class and reports false; other keys get the
        // default handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    public static String getAppName() {
		PackageManager pm = null;
		ApplicationInfo applicationInfo = null;
    	try {
    		pm = s_activity.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(s_activity.getPackageName(), 0);
    	} catch (final PackageManager.NameNotFoundException e) {
    	}
        return (String)pm.getApplicationLabel(applicationInfo);
    }

	public static String getUdid() {
		// Relies on the sync started in onCreate.
		return OpenUDID_manager.getOpenUDID();
	}

	public static String getDeviceModel() {
		final String manufacturer = android.os.Build.MANUFACTURER;
    	final String model = android.os.Build.MODEL;
    	
    	// With MANUFACTURER "Foo", MODEL "Foo X1" is returned as is, while MODEL "X1" becomes "Foo
    	// X1".
    	if (model.startsWith(manufacturer)) {
    		return model;
    	}
    	else {
    		return manufacturer + " " + model;
    	}
	}
	
	public static int getSystemMemory() {
        int megabytes = 0;
        try {
            final FileReader fstream = new FileReader("/proc/meminfo");
            final BufferedReader in = new BufferedReader(fstream, 8192);
            // MemTotal:         515164 kB
            final String memoryLine = in.readLine();
            in.close();
            
            // Only the first line is read, e.g. "MemTotal:   515164 kB" splits into "MemTotal:",
            // "515164" and "kB".
            final String[] tokens = memoryLine.split("\\s+");
            
            // 515164 kB / 1024 gives 503 MB after integer division; an IOException leaves the
            // result at 0.
            megabytes = Integer.valueOf(tokens[1]) / 1024;
        } catch (final IOException ex) {
        }
        return megabytes;
	}

    public void openUrl(final String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public abstract Class getAlarmReceiverClass();
    public void addNotification(final int id, final String content, final float delay) {
        AlarmManager alarmService = (AlarmManager)getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, getAlarmReceiverClass());
        intent.putExtra("id", id);
        intent.putExtra("content", content);

        // The id is the request code, so each id owns its own alarm, and FLAG_UPDATE_CURRENT
        // replaces the extras when one already exists.
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // delay is in seconds as a float, so 2.5 schedules 2500 ms from now; RTC_WAKEUP wakes the
        // device when it fires.
        long toWake = System.currentTimeMillis() + (long)(1000 * delay);
        alarmService.set(AlarmManager.RTC_WAKEUP, toWake, sender);
    }

    public void removeNotification(final int id) {
        AlarmManager alarmService = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, getAlarmReceiverClass());
        // Built with the same receiver class and request code but no extras; PendingIntent
        // matching ignores extras, so this finds the one addNotification made for id.
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmService.cancel(sender);
    }

    public void bindAlias(String alias){
    }


    public void dispatchEventEx(final String name, final String data)
    {
        // queueEvent runs the native dispatch on the GL renderer thread instead of the caller's
        // thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(name, data);
            }
        });
    }

    public native static void dispatchEvent(final String name, final String data);

    static
	{
		// Loaded once when the class initialises, before any instance exists.
		System.loadLibrary("NativeCrash");
	}
}
