/*
 * Drives AppActivity under Robolectric and checks, through log lines and shadow state, what
 * reaches the channel SDK, the WeChat and push stubs, the native side and the Android system
 * services. Each test starts from launch(), which builds, starts and resumes a fresh activity and
 * drains the main looper. Posted SDK answers have therefore arrived before the test body runs.
 * Most checks read ShadowLog by tag, so every expected string must match the exact message format
 * the stubs and the activity log. Static state that one test changes, the login guard and
 * ShadowLog.stream, is reset or restored so other tests do not depend on test order.
 */
package com.pelriren.yugioh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elvilix.jdzc.android.guopan.R;
import com.pelriren.luagame.ChannelActivity;
import com.pelriren.luagame.LCActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Runs the jobs from the start, AppActivity, as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Kept so a test can drive further lifecycle steps on the same activity that launch() set up.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /**
     * setup() runs create, start, postCreate, resume and visible. Idling the main looper
     * afterwards runs work posted during them, such as the answer OutFace.outInitLaunch posts,
     * which the first test expects before the SDK init. Without the guard reset, a login left open
     * by an earlier test would stop the dialog from opening, and the dialog counts would change
     * with test order.
     */
    @Before
    public void launch() {
        // The guard is static and outlives an activity, as it would in the game's process.
        ChannelActivity.s_loginActive = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the messages logged under one tag, in logging order. ShadowLog is reset between
     * tests, so only this test's lines appear unless the test clears them.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * The engine stub's onCreate sets the view from onCreateView() as content, so that view is the
     * first child.
     */
    @Test
    public void launchShowsEngineViewAndInitialisesSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, LCActivity.getActivity());
        assertTrue(logs("WXAPI").contains("registerApp " + ChannelActivity.WX_APP_ID));

        // Across all tags, the SDK init and initCallback must come after the launch answer.
        // indexOf gives -1 for a missing line, so with launched at 5 a missing init gives -1 > 5,
        // which fails.
        List<String> all = ShadowLog.getLogs().stream().map(item -> item.msg).toList();
        int launched = all.indexOf("lanch callback0 true");
        assertTrue(launched >= 0);
        assertTrue(all.indexOf("init YOUR_CP_ID YOUR_GAME_ID YOUR_GAME_KEY jdzc") > launched);
        assertTrue(all.indexOf("initCallback()") > launched);

        // The id comes from OpenUDID_manager, which keeps it in SharedPreferences. A second
        // activity built in the same test must therefore report the same value.
        String udid = LCActivity.getUdid();
        assertFalse(udid.isEmpty());
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(udid, LCActivity.getUdid());
    }

    @Test
    public void lifecycleReachesSdkAndDestroyEndsProcess() {
        // Walks every lifecycle step once so each OutFace hook logs its name.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("again"));
        activity.startActivityForResult(new Intent("pick"), 7);
        // receiveResult finds request code 7 from the matching started intent and delivers result
        // code 5, which is expected as "outActivityResult 7 5".
        shadowOf(activity).receiveResult(new Intent("pick"), 5, null);
        // Records whether the SDK's destroy hook ran while the process was still alive.
        boolean[] destroyedBeforeKill = new boolean[1];
        // While this stream is set, ShadowLog echoes each log line to it as tag-prefixed text.
        // endsWith sees "outDestroy" at the moment it is logged and records whether the process
        // had already been killed; |= keeps a true once seen.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                destroyedBeforeKill[0] |= line.endsWith("outDestroy") && !ShadowProcess.wasKilled(Process.myPid());
            }
        };
        controller.pause().stop().destroy();
        // ShadowLog.stream is static, so leaving this checker in place would route later logging
        // through it.
        ShadowLog.stream = null;

        // Fails if the process was killed before the SDK's destroy hook logged.
        assertTrue(destroyedBeforeKill[0]);
        List<String> sdk = logs("OutFace");
        for (String call : new String[] {"outOnCreate", "outOnStart", "outOnResume", "outOnPause", "outOnStop",
                "outRestart", "outNewIntent again", "outActivityResult 7 5"}) {
            // The call name is the failure message, so a failure names the hook that never logged.
            assertTrue(call, sdk.contains(call));
        }
        // Destroy must clear the activity LCActivity hands out and kill this process.
        assertNull(LCActivity.getActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backIsConsumedOnlyOnceTheSdkReportsAnExitBox() {
        // This activity is only created, without the rest of setup or the looper idle in launch(),
        // so it has taken no exit-box report yet and back must fall through.
        AppActivity fresh = Robolectric.buildActivity(AppActivity.class).create().get();
        assertFalse(fresh.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Other keys are not consumed and do not close the game.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
        // After launch, back is consumed and calls the SDK's exit box, which the stub confirms at
        // once by finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(logs("OutFace").contains("outQuit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        assertEquals(activity.getString(R.string.app_name), LCActivity.getAppName());

        // The model rule the assertions expect: a model that already starts with the manufacturer,
        // such as "Acme X1", is kept, while "Phone 2" gets the manufacturer prefixed, giving "Acme
        // Phone 2".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("Acme X1", LCActivity.getDeviceModel());
        ShadowBuild.setModel("Phone 2");
        assertEquals("Acme Phone 2", LCActivity.getDeviceModel());

        // Reads the host's /proc/meminfo, so this check needs a Linux host. A first line
        // "MemTotal: 16384000 kB" splits into three fields and is expected as 16384000 / 1024 =
        // 16000 MB.
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String[] memTotal = in.readLine().split("\\s+");
            assertEquals("MemTotal:", memTotal[0]);
            assertEquals(Long.parseLong(memTotal[1]) / 1024, LCActivity.getSystemMemory());
        }
    }

    @Test
    public void openUrlStartsViewIntent() {
        // The URL, query included, must reach the started ACTION_VIEW intent unchanged;
        // getNextStartedActivity removes the intent it returns.
        activity.openUrl("https://example.com/event?id=3");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/event?id=3"), started.getData());
    }

    @Test
    public void dispatchEventExReachesNativeSide() {
        // Both the event name and the JSON text must reach the native side unchanged.
        activity.dispatchEventEx("battleEnd", "{\"win\":1}");
        assertTrue(logs("native").contains("dispatchEvent(battleEnd, {\"win\":1})"));
    }

    /**
     * Each dialog opening logs one "login: launching" line, so this counts dialogs opened in this
     * test or since the last clear.
     */
    private int loginDialogs() {
        return (int) logs("ChannelActivity").stream().filter(m -> m.startsWith("login: launching")).count();
    }

    @Test
    public void loginPassesGuestToNativeSideAndOpensOneDialog() {
        // The GuoPanSDK stub answers during this call with a new guest uid and token and status
        // "0".
        activity.login();
        String loginback = logs("ChannelActivity").stream().filter(m -> m.startsWith("loginback")).findFirst().get();
        // The log line reads "loginback ----> uid = token = status". Cutting the prefix and
        // splitting on " = " gives, for example, ["ab12cd34", token, "0"], and the native side
        // must then get "uid:token".
        String[] answer = loginback.substring("loginback ----> ".length()).split(" = ");
        assertEquals("0", answer[2]);
        assertTrue(logs("native").contains("loginCallback(" + answer[0] + ":" + answer[1] + ")"));

        // A second login while signed in must not open another dialog, so the count stays 1.
        activity.login();
        assertEquals(1, loginDialogs());
    }

    @Test
    public void failedLoginSdkLogoutAndLogoutLetLoginOpenTheDialogAgain() throws Exception {
        activity.login();
        // Drives the SDK callback directly: status "2" must end the session on the native side and
        // free the guard, so the next login opens dialog 2.
        activity.callback.loginback("u1", "t1", "2", null);
        assertTrue(logs("native").contains("logoutCallback()"));
        activity.login();
        assertEquals(2, loginDialogs());

        // Status "1" gives loginCallback() with no arguments and also frees the guard, so dialog 3
        // opens.
        activity.callback.loginback("u1", "t1", "1", null);
        assertTrue(logs("native").contains("loginCallback()"));
        activity.login();
        assertEquals(3, loginDialogs());

        // Clearing the log resets the dialog count, so the dialog opened after logout counts as 1.
        ShadowLog.clear();
        activity.logout();
        assertTrue(logs("native").contains("logoutCallback()"));
        activity.login();
        assertEquals(1, loginDialogs());
    }

    @Test
    public void payHandsWholeYuanToSdkAndItsAnswerToNativeSide() throws Exception {
        // The price 6.99 reaches the SDK as "6", whole yuan with the fraction dropped. OutFace.pay
        // logs order, money, product, notify URL and ext in that order. The stub then answers
        // status "1", which is passed on as payCallback(1, order-17).
        activity.pay("order-17", "1", "Gems", 6.99f, "ext", "https://notify");
        assertTrue(logs("OutFace").contains("pay order-17 6 Gems https://notify ext"));
        assertTrue(logs("native").contains("payCallback(1, order-17)"));

        // Paid answers come only from the real SDK; here the test gives them.
        activity.callback.payback("order-18", "0", "", "6", "6", "sdk-1");
        activity.callback.payback("order-19", "2", "", "6", "6", "sdk-2");
        // Answers with status "0" and with status "2" must both reach the native side as
        // payCallback(0, ) with an empty order id, so two identical lines are expected.
        assertEquals(2, logs("native").stream().filter("payCallback(0, )"::equals).count());
    }

    @Test
    public void roleReportOfTypeOneIsFollowedByTypeZero() throws Exception {
        // The arguments are mapped by position into a JSON role. A report whose first argument is
        // "1" must be sent twice, with sceneValue "1" and then "0".
        activity.submitRoleInfo("1", "u9", "Ren", "30", "5", "1700000000", "s2", "Duel", "r1", "Clan",
                "120", "gems", "900");
        List<String> reports = logs("OutFace").stream().filter(m -> m.startsWith("outInGame ")).toList();
        assertEquals(2, reports.size());
        String[] scenes = {"1", "0"};
        for (int i = 0; i < 2; i++) {
            // Parses the JSON after the "outInGame " prefix. ingot, coin, experience and playerId
            // must match the arguments in both reports.
            JSONObject role = new JSONObject(reports.get(i).substring("outInGame ".length()));
            assertEquals(scenes[i], role.getString("sceneValue"));
            assertEquals("120", role.getString("ingot"));
            assertEquals("900", role.getString("experience"));
            assertEquals("gems", role.getString("coin"));
            assertEquals("u9", role.getString("playerId"));
        }

        ShadowLog.clear();
        // With first argument "2", exactly one OutFace line, a single report, must follow.
        activity.submitRoleInfo("2", "u9", "Ren", "31", "5", "1700000000", "s2", "Duel", "r1", "Clan",
                "120", "gems", "900");
        assertEquals(1, logs("OutFace").size());
    }

    @Test
    public void wxShareSendsWebPageWithIconThumbnail() {
        // The reference colour is the icon's pixel at (48, 48), compared below with the centre
        // (36, 36) of the 72 by 72 thumbnail.
        int iconCentre = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon).getPixel(48, 48);
        // Timeline shares must use scene 1 and chat shares scene 0, the values of WXSceneTimeline
        // and WXSceneSession. The last wxShare argument is not checked.
        for (boolean timeline : new boolean[] {true, false}) {
            activity.wxShare(timeline, "https://example.com/s", "Title", "Text", "ignored");
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            assertEquals("https://example.com/s", sent.getStringExtra("url"));
            assertEquals("Title", sent.getStringExtra("title"));
            assertEquals("Text", sent.getStringExtra("description"));
            assertEquals(timeline ? 1 : 0, sent.getIntExtra("scene", -1));
            // thumbData must be PNG-encoded, since a PNG file starts with byte 0x89 followed by
            // 'P'.
            byte[] png = sent.getByteArrayExtra("thumbData");
            assertEquals((byte) 0x89, png[0]);
            assertEquals('P', png[1]);
            Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(72, thumb.getWidth());
            assertEquals(72, thumb.getHeight());
            assertEquals(iconCentre, thumb.getPixel(36, 36));
            // Exactly one intent is sent per share, so the next loop pass sees only its own.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void bindAliasRegistersPushAccount() {
        activity.bindAlias("player-42");
        // The stub logs the package name with the account, so the alias must reach registerPush as
        // the account.
        assertTrue(logs("XGPushManager").contains("registerPush com.elvilix.jdzc.android.guopan account player-42"));
    }

    private AlarmManager alarms() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Fires the alarm's PendingIntent and idles the main looper so the broadcast is handled. It
     * then returns the notification posted under that id, or null if there is none.
     */
    private Notification fire(ScheduledAlarm alarm, int id) {
        shadowOf(alarms()).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void notificationAlarmPostsNotificationThatOpensTheGame() {
        long before = System.currentTimeMillis();
        // The delay is in seconds: 2.5 gives an RTC_WAKEUP alarm 2500 ms after the call, so the
        // trigger must lie between before + 2500 and after + 2500.
        activity.addNotification(7, "Energy is full", 2.5f);
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 2500 && alarm.getTriggerAtMs() <= after + 2500);

        Notification shown = fire(alarm, 7);
        assertNotNull(shown);
        assertEquals(R.drawable.push, shown.getSmallIcon().getResId());
        assertEquals(activity.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Energy is full", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification must open AppActivity as single top, which reuses an instance
        // already at the top instead of stacking another.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void sameIdReplacesAndRemoveCancelsOnlyItsAlarm() {
        // Adding again under id 7 must replace the pending alarm, so one alarm remains and firing
        // it shows the second text.
        activity.addNotification(7, "Energy is full", 60);
        activity.addNotification(7, "Shop has new cards", 60);
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        Notification shown = fire(shadowOf(alarms()).peekNextScheduledAlarm(), 7);
        assertEquals("Shop has new cards", shown.extras.getString(Notification.EXTRA_TEXT));

        activity.addNotification(7, "Energy is full", 60);
        activity.addNotification(8, "Daily duel", 90);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        // Removing id 7 must cancel only its own alarm, leaving the one for id 8.
        activity.removeNotification(7);
        List<ScheduledAlarm> left = shadowOf(alarms()).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("Daily duel", fire(left.get(0), 8).extras.getString(Notification.EXTRA_TEXT));
    }
}
