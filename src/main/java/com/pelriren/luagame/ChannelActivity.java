/*
 * Connects the game's native layer to a channel SDK reached through the OutFace singleton, and
 * adds a share API and push registration. onCreate runs initSdk and then wxInit, so out and api
 * are set before any lifecycle hook or share call uses them. Each lifecycle override forwards to
 * out after the base call, except onDestroy. Login, pay and role reports go from game code to out
 * or GuoPanSDK. The SDK answers through the callback object, whose methods turn status strings
 * into calls on the native methods initCallback, loginCallback, logoutCallback and payCallback,
 * while the static s_loginActive flag is shared by login, logout and loginback.
 */
package com.pelriren.luagame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;
import fly.fish.othersdk.GuoPanSDK;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public abstract class ChannelActivity extends LCActivity

{
	/**
	 * Static guard so repeated login calls open only one dialog. logout clears it, and so does a
	 * login answer other than success (a failed login or a logout reported by the SDK).
	 */
	public static boolean s_loginActive;
	/**
	 * Set from the launch callback's returnValue; while it is false, onKeyDown ignores the back
	 * key.
	 */
	private boolean hasExitBox = false;
	/**
	 * cpid, gameid, gamekey and gamename are passed to out.init once the launch callback fires;
	 * gamekey also goes to callBack and to every pay call.
	 */
	private String cpid = "YOUR_CP_ID";
	private String gameid = "YOUR_GAME_ID";
	private String gamekey = "YOUR_GAME_KEY";
	private String gamename = "jdzc";
	private String userIsAdult = "";
	private String userAge = "";
	private String userCallbackId = "";
	/**
	 * SDK facade assigned in initSdk; every lifecycle override dereferences it, so initSdk must
	 * already have run during onCreate.
	 */
	private OutFace out;
	private static final String TAG = "ChannelActivity";
	
	private IWXAPI api;
	public static final String WX_APP_ID = "";  // TODO: wexin app id
	/**
	 * Must run before wxShare, which sends through api; onCreate calls it right after initSdk.
	 */
	private void wxInit(){
	    api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
	    api.registerApp(WX_APP_ID);

	}
	/**
	 * toTimeline true posts to the timeline, false sends to a chat session. The app icon is scaled
	 * to a 72x72 PNG for the thumbnail.
	 */
	public void wxShare(boolean toTimeline, String url, String shareTitle, String shareText, String shareExtInfo) {  //ignore shareExtInfo
		System.out.println("------------wxShare---------------");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareText;
		int iconId = getResources().getIdentifier("icon" , "drawable", getPackageName());
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), iconId);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 72, 72, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		msg.thumbData = baos.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with the current time in milliseconds as its transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		req.message = msg;
		api.sendReq(req);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk();
        wxInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key is handled, and only when the SDK reported an exit box: out.outQuit
    	// starts the quit flow and true consumes the key. Every other key returns false without
    	// reaching the base class.
    	boolean bResult = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK && (hasExitBox)) {
    		out.outQuit(this);
    		bResult = true;
    	}
    	return bResult;
    } 
    
    @Override
    protected void onResume() {
        super.onResume();
        out.outOnResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        out.outOnStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        out.outOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        out.outOnStop(this);
    }

    @Override
	protected void onDestroy() {
        // The SDK hook runs first: the base onDestroy ends the process.
        out.outDestroy(this);
        super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        out.outNewIntent(this, intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        out.outRestart(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("------------onActivityResult---------------");
        out.outActivityResult(this, requestCode, resultCode, data);
    }

    //初始化SDK
    public void initSdk() {
        // Order matters: the launch callback later calls out.init with the ids, outOnCreate
        // forwards creation, and callBack registers the callback object so later login, pay and
        // init results reach it.
        out = OutFace.getInstance(this);
        out.setDebug(false);
        out.outInitLaunch(this, true, new CallBackListener() {
        	
            @Override
            public void callback(int position, boolean returnValue) {
            	Log.d(TAG, "lanch callback" + position + " " + returnValue);
            	// The SDK's answer decides whether the back key opens its quit flow.
            	hasExitBox = returnValue;
            	out.init(cpid, gameid, gamekey, gamename);
            }
        });
        out.outOnCreate(this);
        out.callBack(callback, gamekey);
    }

    //登陆
    public void login() {
        // Only the first call opens the dialog. Later calls do nothing until logout, a failed
        // login or a logout reported by the SDK resets the flag.
        if(!s_loginActive) {
            // Set before posting to the UI thread, so a second call that arrives before the dialog
            // opens is already ignored.
            s_loginActive = true;
            ChannelActivity.this.runOnUiThread(new Runnable() {
                public void run() {
        		Log.d(TAG, "login: launching custom private login dialog directly");
        		// The dialog is opened on the UI thread because login may be called from the
        		// game's own thread.
        		GuoPanSDK.loginSDK(ChannelActivity.this, null);
            }});

        }
    }

    //注销
    public void logout() {
        s_loginActive = false;
        // The native side is told at once, and the cleared flag lets the next login call open the
        // dialog again.
        logoutCallback();
    }
    
    //支付
    public void pay(String ordernum, String paytype, String productName,
                         float amount, String extensions, String notify) {
        ChannelActivity.this.runOnUiThread(new Runnable() {
            public void run() {
            	Log.d(TAG, "pay");
            	// The cast truncates toward zero, so amount 6.99 becomes "6" and 0.5 becomes "0".
            	String payValue = String.format("%d", (int)amount);
            	System.out.println("------------productName---------------" + productName);
            	out.pay(ChannelActivity.this, ordernum, notify, payValue, productName, extensions, gamekey);
            }
        });

    }
    
    //上报角色信息
    public void submitRoleInfo(
            String infoType, String userId, String userName, String userLevel, String vipLevel,
            String roleCTime, String serverId, String serverName, String roleId, String partyName,
                                  String virtualCurrency, String virtualCurrencyName, String gold) {
    	//传递角色信息 Json
        String strRole = "{\"ingot\":\"" + virtualCurrency
                + "\",\"playerId\":\"" + userId
                + "\",\"factionName\":" + JSONObject.quote(partyName)
                + ",\"vipLevel\":\"" + vipLevel
                + "\",\"serverName\":\"" + serverName
                + "\",\"playerLevel\":\"" + userLevel
                + "\",\"serverId\":\"" + serverId
                + "\",\"playerName\":" + JSONObject.quote(userName)
                + ",\"roleCTime\":\"" + roleCTime
                + "\",\"campId\":\"0\",\"roleSex\":\"0"
                + "\",\"careerId\":\"0\",\"experience\":\"" + gold
                + "\",\"coin\":\"" + virtualCurrencyName
                + "\",\"payment\":\"0\",\"sceneValue\":\""+ infoType + "\"}";
        // Player and faction names are escaped; the other values are inserted verbatim, so they must
        // contain no double quotes or backslashes to keep valid JSON. virtualCurrency is sent as
        // ingot, gold as experience and virtualCurrencyName as coin. campId, roleSex, careerId and
        // payment are always "0".
        Log.d(TAG, strRole);
        // A report with infoType "1" is sent and then sent once more with "0"; the "0" call does
        // not match, which ends the recursion.
        out.outInGame(strRole);
        if ("1".equals(infoType)){
        	this.submitRoleInfo("0", userId, userName, userLevel, vipLevel, roleCTime, serverId, serverName, roleId, partyName, virtualCurrency, virtualCurrencyName, gold);
        }
    }

    //获取用户信息
    public String getUserIsAdult(){
        return userIsAdult;
    }

    public String getUserAge(){
        return userAge;
    }
	
	public OutFace.FlyFishSDK callback = new OutFace.FlyFishSDK() {
		
		@Override
		public void loginback(String uid, String token, String status, String extStr)
				throws RemoteException {
        	Log.d(TAG, "loginback ----> " + uid + " = " + token + " = " + status + " = " + extStr);
        	// Only status "0" leaves the guard set; any other answer lets login open the dialog
        	// again.
        	s_loginActive = "0".equals(status);
        	if("0".equals(status)) {
        		// On success the native side gets uid and token joined by a colon, so uid 42 and
        		// token abc give "42:abc". Status "2" goes to logoutCallback, and any other status
        		// goes to loginCallback with an empty string.
        		loginCallback(uid + ":" + token);
        	} else if("2".equals(status)){
        		logoutCallback();
        	} else {
        		loginCallback("");
        	}

		}
		
		@Override
		public void payback(String cporderid, String status, String paycode,
                            String amount, String money, String orderid)
				throws RemoteException {
        	Log.d(TAG, "payback ----> " + cporderid + " = " + status + " = " + paycode + "=" + amount  + " = " + money + " = " + orderid); 
        	// Status "0" or "2" reports success with an empty order id; every other status reports
        	// failure with result 1 and the game's order id cporderid.
        	if("0".equals(status)||"2".equals(status))
            {
                 //支付成功
                 payCallback(0, "");
            }
            else
            {
                //支付失败
                payCallback(1, cporderid);
            }
		}
		
		@Override
		public void queryback(String outTradeNo, String tradeNo, String tradeState,
                              String subject) throws RemoteException {
               	// Query results are only logged; nothing reaches the native side.
               	Log.d(TAG, "queryback ----> " + outTradeNo + " = " + tradeNo + "=" + tradeState  + " = " + subject); 

		}
		
		// 初始化回调
		@Override
		public void initback(String result) 
		{	
           Log.d(TAG, "initback ----> " + result);
           // Tells the native side that SDK initialisation finished, whatever result string was
           // logged.
           initCallback();

		}
	};
    /**
     * Bodies are native; the callback methods above call all four, and logout also calls
     * logoutCallback directly.
     */
    native static public void initCallback();
	native static public void loginCallback(String result);
	native static public void logoutCallback();
	native static public void payCallback(int result, String cporderid);

    public void bindAlias(String alias)
    {
        // Overrides the empty base method to register this device for push messages under the
        // given alias.
        XGPushManager.registerPush(getApplicationContext(), alias);
    }
}
