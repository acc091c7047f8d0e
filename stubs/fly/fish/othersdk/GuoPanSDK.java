/*
 * Answers inside loginSDK itself, with an 8-character uid and status "0"; OutFace.callBack must
 * have run first.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import fly.fish.aidl.OutFace;

import java.util.UUID;

/**
 * Stand-in for the channel SDK's login dialog (sign-in service, not here): it signs in a local
 * guest with a new uid and token and answers through the FlyFishSDK registered with OutFace.
 */
public class GuoPanSDK {

    private static final String TAG = "GuoPanSDK";

    public static void loginSDK(Activity activity, String ext) {
        String uid = UUID.randomUUID().toString().substring(0, 8);
        String token = UUID.randomUUID().toString();
        Log.d(TAG, "login dialog: guest " + uid);
        try {
            OutFace.getInstance(activity).getCallBack().loginback(uid, token, "0", ext);
        } catch (RemoteException e) {
            Log.e(TAG, "loginback", e);
        }
    }
}
