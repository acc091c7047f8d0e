/*
 * Keeps one instance, made by the first getInstance whatever the context, plus one stored
 * FlyFishSDK. callBack must run before init, pay or GuoPanSDK.loginSDK, because they call the
 * stored FlyFishSDK directly and answer before returning. outInitLaunch instead posts its answer
 * to the main looper, so the answer arrives only once that looper runs.
 */
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the channel SDK (sign-in and billing service, not here). Lifecycle calls only
 * report that they were reached; the SDK's answers go to the FlyFishSDK given to callBack. The
 * billing stand-in always answers unpaid.
 */
public class OutFace {

    public interface FlyFishSDK {
        void loginback(String uid, String token, String status, String extStr) throws RemoteException;

        void payback(String cporderid, String status, String paycode, String amount, String money,
                     String orderid) throws RemoteException;

        void queryback(String outTradeNo, String tradeNo, String tradeState, String subject)
                throws RemoteException;

        void initback(String result);
    }

    private static final String TAG = "OutFace";
    private static OutFace s_instance;
    private FlyFishSDK sdk;

    public static OutFace getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new OutFace();
        }
        return s_instance;
    }

    public FlyFishSDK getCallBack() {
        return sdk;
    }

    public void setDebug(boolean debug) {
    }

    /** Answers the listener once the launch screen is over, reporting that the SDK has an exit box. */
    public void outInitLaunch(Activity activity, boolean showLaunch, final CallBackListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.callback(0, true);
            }
        });
    }

    public void callBack(FlyFishSDK sdk, String key) {
        this.sdk = sdk;
    }

    public void init(String cpid, String gameid, String gamekey, String gamename) {
        Log.d(TAG, "init " + cpid + " " + gameid + " " + gamekey + " " + gamename);
        sdk.initback("init " + gamename);
    }

    /** The SDK's exit box: the player confirms at once and the activity finishes. */
    public void outQuit(Activity activity) {
        Log.d(TAG, "outQuit");
        activity.finish();
    }

    public void pay(Activity activity, String cporderid, String notify, String money, String productName,
                    String ext, String key) {
        Log.d(TAG, "pay " + cporderid + " " + money + " " + productName + " " + notify + " " + ext);
        try {
            sdk.payback(cporderid, "1", "", money, money, "");
        } catch (RemoteException e) {
            Log.e(TAG, "payback", e);
        }
    }

    public void outInGame(String role) {
        Log.d(TAG, "outInGame " + role);
    }

    public void outOnCreate(Activity activity) {
        Log.d(TAG, "outOnCreate");
    }

    public void outOnStart(Activity activity) {
        Log.d(TAG, "outOnStart");
    }

    public void outOnResume(Activity activity) {
        Log.d(TAG, "outOnResume");
    }

    public void outOnPause(Activity activity) {
        Log.d(TAG, "outOnPause");
    }

    public void outOnStop(Activity activity) {
        Log.d(TAG, "outOnStop");
    }

    public void outRestart(Activity activity) {
        Log.d(TAG, "outRestart");
    }

    public void outDestroy(Activity activity) {
        Log.d(TAG, "outDestroy");
    }

    public void outNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "outNewIntent " + intent.getAction());
    }

    public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "outActivityResult " + requestCode + " " + resultCode);
    }
}
