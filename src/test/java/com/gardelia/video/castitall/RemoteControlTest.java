package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.gardelia.video.castitall.host.AppHost;
import unnamed.WebReceiverStandIn;
import com.garvelin.cast.util.connectsdkhelper.control.MediaNotificationService;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.ImageController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlayingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.DrawableResources2;
import unnamed.StreamServer;

/** J7: remote control of a video cast to the web receiver, whose TV page is played by a stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private WebReceiverStandIn receiver;

    @After
    public void tearDown() {
        if (receiver != null) receiver.stop();
        // the controller outlives the test: leave no device connected for the next one
        PlaybackController.getInstance(null).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main looper) until the condition holds. */
    public static void await(AppHost host, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            host.settle();
        }
        assertTrue(host.screen(), done.getAsBoolean());
    }

    /** The web receiver connected through PlaybackController (the app is started). */
    static WebReceiverStandIn connectWebReceiver(AppHost host) throws Exception {
        PlaybackController pc = PlaybackController.getInstance(null);
        for (ConnectableDevice d : pc.getDiscoveryManager().getAllDevices().values()) {
            if (pc.isWebReceiver(d)) d.connect();
        }
        // the TV's page polls the app's server, which the app started at its start
        WebReceiverStandIn receiver = new WebReceiverStandIn(StreamServer::getPort);
        await(host, pc::isDeviceConnected);
        return receiver;
    }

    /** From the start: the browser, the web receiver connected through PlaybackController, a video cast to it. */
    public static WebReceiverStandIn castVideo(AppHost host) throws Exception {
        WebBrowser browser = ConnectTest.startDisconnected(host);
        WebReceiverStandIn receiver = connectWebReceiver(host);
        PlaybackController.getInstance(null).playMedia(new ExtraInfoMediaInfo(null, "http://127.0.0.1:9/video.mp4", "video/mp4", MediaInfo.MediaType.VIDEO,
                "A video", null, new ArrayList<ImageInfo>(), -1, null, null), 0, -1, 0);
        TextView title = browser.findViewById(R.id.mini_controller_title);
        await(host, () -> title.isShown() && "A video".contentEquals(title.getText()));
        // the browser may open the player by itself once the device plays; the user goes back to the mini controller
        if (host.current() instanceof PlayingActivity) host.act("back");
        return receiver;
    }

    private int count(String name) {
        int n = 0;
        for (JSONObject c : receiver.commands) if (name.equals(c.optString("cmd"))) n++;
        return n;
    }

    @Test
    public void theMiniControllerOpensThePlayerWhoseControlsReachTheDevice() throws Exception {
        AppHost host = new AppHost();
        receiver = castVideo(host);
        assertEquals("A video", ((TextView) host.find("mini_controller_title")).getText().toString());
        assertNull(host.find("mini_battery_warning"));
        host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());
        assertEquals("A video", ((TextView) host.find("playing_title")).getText().toString());
        await(host, () -> host.find("skip_forward") != null);

        host.act("click play_toggle");
        await(host, () -> "paused".equals(receiver.state));
        await(host, () -> shadowOf(((ImageView) host.find("play_toggle")).getDrawable()).getCreatedFromResId()
                == DrawableResources2.ic_play_arrow_black_24dp_vector);

        // Three quick taps on skip forward make one seek, three steps ahead.
        long before = receiver.position;
        for (int i = 0; i < 3; i++) host.act("click skip_forward");
        await(host, () -> count("positionSet") > 0);
        Thread.sleep(600);
        host.settle();
        assertEquals(1, count("positionSet"));
        assertTrue(receiver.position >= before + 3 * AppSettings.getForwardSeconds() * 1000);

        host.act("click playback_speed");
        PopupMenu speeds = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(speeds).getOnMenuItemClickListener().onMenuItemClick(speeds.getMenu().findItem(R.id.r1_5));
        await(host, () -> count("speedSet") > 0);
        assertEquals(1.5, receiver.commands.get(receiver.commands.size() - 1).getDouble("speed"), 0);

        host.act("click stop");
        await(host, () -> "idle".equals(receiver.state));
    }

    @Test
    public void keepAliveTheNotificationButtonsAPhoneCallAndRepeat() throws Exception {
        // Keep-alive set: playing takes a wake lock and the player warns that battery saving may stop it.
        Application started = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(started).edit().putBoolean(started.getString(R.string.pref_key_wake_lock), true).commit();
        AppSettings.loadSettings(started);
        AppHost host = new AppHost();
        receiver = castVideo(host);
        await(host, () -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
        // With doze, playing also watches for it (DeviceIdleMonitor, once the queue answers whether a playlist plays).
        await(host, () -> shadowOf(started).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)));
        if (!(host.current() instanceof PlayingActivity)) host.act("click mini_expand_arrow");
        await(host, () -> host.find("doze_warning") != null);
        host.act("click doze_warning");
        assertNotNull(host.find(started.getString(R.string.battery_optimization_warning_line_1)));
        host.act("click Ignore");
        assertNull(host.dialog());
        // the controller and its notification keep the context they were first made with
        Application app = (Application) PlaybackController.getInstance(null).getContext();

        // The host starts the media service that the app asked for; it shows the notification.
        await(host, () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MediaNotificationService.class.getName(), service.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(host, () -> shadowOf(nm).getNotification(367) != null && shadowOf(nm).getNotification(367).actions != null
                && shadowOf(nm).getNotification(367).actions.length == 4);
        Notification n = shadowOf(nm).getNotification(367);
        assertEquals("A video", n.extras.getString(Notification.EXTRA_TITLE));
        // jump back, play/pause, skip forward, stop: play/pause pauses the device
        n.actions[1].actionIntent.send();
        await(host, () -> "paused".equals(receiver.state));
        n.actions[0].actionIntent.send();
        await(host, () -> count("positionSet") == 1);

        // A ringing phone pauses only when the setting says so.
        n.actions[1].actionIntent.send();
        await(host, () -> "playing".equals(receiver.state));
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(ringing);
        host.settle();
        Thread.sleep(300);
        host.settle();
        assertEquals("playing", receiver.state);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_pause_on_incoming_call), true).commit();
        AppSettings.loadSettings(app);
        app.sendBroadcast(ringing);
        await(host, () -> "paused".equals(receiver.state));

        // Repeat plays the queue again: a premium feature, so an unpaid user's player hides it.
        if (!(host.current() instanceof PlayingActivity)) host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());
        assertNull(host.find("repeat"));

        // The notification's stop button stops the media on the device.
        n.actions[3].actionIntent.send();
        await(host, () -> "idle".equals(receiver.state));
        assertNotNull(n.contentIntent);
    }

    @Test
    public void aCastImageOpensTheImageControllerWhoseButtonsRotateAndZoom() throws Exception {
        AppHost host = new AppHost();
        receiver = castVideo(host);
        PlaybackController.getInstance(null).playMedia(new ExtraInfoMediaInfo(null, "http://127.0.0.1:9/photo.jpg", "image/jpeg",
                MediaInfo.MediaType.IMAGE, "A photo", null, new ArrayList<ImageInfo>(), -1, null, null), 0, -1, 0);
        await(host, () -> count("loadMedia") == 2 && host.find("A photo") != null);
        host.act("click mini_expand_arrow");
        assertEquals(ImageController.class, host.current().getClass());
        host.act("click rotate_cw");
        host.act("click zoom_in");
        await(host, () -> count("rotateCW") == 1 && count("zoom") == 1);
    }
}
