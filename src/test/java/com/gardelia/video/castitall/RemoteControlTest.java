package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.gardelia.video.castitall.host.AppHost;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import unnamed.WebReceiverStandIn;
import com.garvelin.cast.util.connectsdkhelper.control.MediaNotificationService;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.control.PlayingBroadcastReceiver;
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

import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;

import com.gardelia.video.castitall.db.CastDatabase;
import unnamed.DrawableResources2;
import unnamed.StreamServer;

/** Remote control of a video cast to the web receiver, whose TV page is played by a stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private WebReceiverStandIn receiver;

    @After
    public void tearDown() throws Exception {
        if (receiver != null) receiver.stop();
        // the controller outlives the test: leave no device connected for the next one,
        PlaybackController controller = PlaybackController.getInstance(null);
        controller.disconnect();
        // nor a position answer under way: the controller answers its position requests together, a second after the last, on
        // the main looper; the test's end drops the looper's waiting work, and once an answer is dropped the later ones wait
        // behind it for good (the next test's notification would never show its jump buttons)
        boolean[] answered = {false};
        MediaControl.PositionListener last = new MediaControl.PositionListener() {
            @Override
            public void onSuccess(Long position) {
                answered[0] = true;
            }

            @Override
            public void onError(ServiceCommandError error) {
                answered[0] = true;
            }
        };
        controller.requestPositionFromDevice(last);
        ConnectTest.waitFor(() -> answered[0]);
    }

    /** Waits (running the main looper) until the condition holds. */
    public static void await(AppHost host, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            host.settle();
        }
        assertTrue(host.screen(), done.getAsBoolean());
    }

    private static HttpServer origin;

    /** The address of a video on a server of this machine, as a user opens it in the browser. */
    public static synchronized String video() throws Exception {
        if (origin == null) origin = VideoFindTest.serve("/video.mp4", "video/mp4", "the video's bytes");
        return "http://127.0.0.1:" + origin.getAddress().getPort() + "/video.mp4";
    }

    /** The web receiver chosen in the connect button's device list (the app is started); the TV's page then polls the app's server. */
    static WebReceiverStandIn connectWebReceiver(AppHost host) throws Exception {
        host.act("click cast_icon");
        if (host.find("scan_configuration_device_list") != null) host.act("click Done"); // the first time, the protocol settings show over it
        int[] row = {0};
        ConnectTest.waitFor(() -> { // scrolled down row by row: the receivers are listed last
            RecyclerView list = (RecyclerView) host.find("connect_dialog_device_list");
            if (list != null && list.getAdapter() != null) list.scrollToPosition(row[0]++ % list.getAdapter().getItemCount());
            return host.find("Web Receiver") != null;
        });
        host.act("click Web Receiver");
        assertNotNull(host.screen(), host.find("tv_code")); // the address and code to open in the TV's browser
        host.act("click Close");
        WebReceiverStandIn receiver = new WebReceiverStandIn(StreamServer::getPort);
        await(host, PlaybackController.getInstance(null)::isDeviceConnected);
        return receiver;
    }

    /** From the start: the browser, the web receiver connected, and video() opened in the address bar, which casts it. */
    public static WebReceiverStandIn castVideo(AppHost host) throws Exception {
        WebBrowser browser = ConnectTest.startDisconnected(host);
        CastDatabase.clearPlayHistory(); // the database stays open across the tests of a class: no video played before
        WebReceiverStandIn receiver = connectWebReceiver(host);
        host.act("type address_bar " + video());
        host.act("enter address_bar");
        await(host, () -> "playing".equals(receiver.state));
        backToBrowser(host);
        await(host, () -> browser.findViewById(R.id.mini_controller_title).isShown());
        return receiver;
    }

    /** The player opens by itself once the device plays, with the loading notice that the browser showed: the user goes back to the browser. */
    static void backToBrowser(AppHost host) throws Exception {
        await(host, () -> host.current() instanceof PlayingActivity);
        for (int i = 0; i < 3 && !(host.current() instanceof WebBrowser); i++) host.act("back");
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
        String title = ((TextView) host.find("mini_controller_title")).getText().toString();
        assertNull(host.find("mini_battery_warning"));
        host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());
        assertEquals(title, ((TextView) host.find("playing_title")).getText().toString());
        await(host, () -> host.find("skip_forward") != null);

        host.act("click play_toggle");
        await(host, () -> "paused".equals(receiver.state));
        await(host, () -> shadowOf(((ImageView) host.find("play_toggle")).getDrawable()).getCreatedFromResId()
                == DrawableResources2.ic_play_arrow_black_24dp_vector);

        // Three quick taps on skip forward, back to back, make one seek, three steps ahead.
        long before = receiver.position;
        View skip = host.find("skip_forward");
        for (int i = 0; i < 3; i++) skip.performClick();
        host.settle();
        await(host, () -> count("positionSet") > 0);
        assertEquals(1, count("positionSet"));
        assertTrue(receiver.position >= before + 3 * AppSettings.getForwardSeconds() * 1000);

        host.act("click playback_speed");
        PopupMenu speeds = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(speeds).getOnMenuItemClickListener().onMenuItemClick(speeds.getMenu().findItem(R.id.r1_5));
        await(host, () -> count("speedSet") > 0);
        assertEquals(1.5, receiver.commands.stream().filter(c -> "speedSet".equals(c.optString("cmd"))).findFirst().get().getDouble("speed"), 0); // other commands may come after it

        host.act("click stop");
        await(host, () -> "idle".equals(receiver.state));
    }

    /** A headset's fast forward key moves the video on by one step, as the player's skip forward does. */
    @Test
    public void theFastForwardMediaKeyMovesOneStep() throws Exception {
        AppHost host = new AppHost();
        receiver = castVideo(host);
        PlaybackController controller = PlaybackController.getInstance(null);
        await(host, () -> controller.getEstimatedPosition() >= 0);
        long before = controller.getEstimatedPosition();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        new PlayingBroadcastReceiver().onReceive(host.current(), key);
        await(host, () -> count("positionSet") > 0);
        long step = controller.getFastForwardSeconds() * 1000L;
        assertEquals(before + step, receiver.position, 5000);
    }

    /** The player's position in seconds, once it shows one. */
    private static int shownSeconds(AppHost host) {
        String time = host.find("current_position") == null ? "" : ((TextView) host.find("current_position")).getText().toString();
        return time.matches("\\d\\d:\\d\\d") ? Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) : -1;
    }

    /** On the Roku, fast forward and rewind are its remote's keys: the paused channel's position moves, and the player shows it. */
    @Test
    public void fastForwardAndRewindMoveTheRokusPosition() throws Exception {
        AppHost host = new AppHost();
        ConnectTest.connectRoku(host);
        CastDatabase.clearPlayHistory();
        host.act("type address_bar " + video());
        host.act("enter address_bar");
        await(host, () -> host.current() instanceof PlayingActivity && PlaybackController.getInstance(null).isPlayingState());
        host.act("click play_toggle");
        await(host, () -> !PlaybackController.getInstance(null).isPlayingState() && shownSeconds(host) >= 0);
        int paused = shownSeconds(host);
        host.act("click fast_forward");
        await(host, () -> shownSeconds(host) >= paused + 9);
        host.act("click rewind");
        await(host, () -> shownSeconds(host) <= paused + 2);
    }

    /** The user taps the media notification's button labelled LABEL (string resource), once the shown notification has it. */
    private static void tap(AppHost host, int label) throws Exception {
        String title = RuntimeEnvironment.getApplication().getString(label);
        await(host, () -> host.screen().matches("(?s).*notification: [^\n]*buttons: [^\n]*" + title + ".*"));
        assertTrue(host.act("notification " + title));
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
        host.act("click mini_expand_arrow");
        await(host, () -> host.find("doze_warning") != null);
        host.act("click doze_warning");
        assertNotNull(host.find(started.getString(R.string.battery_optimization_warning_line_1)));
        host.act("click Ignore");
        assertNull(host.dialog());
        host.act("back"); // the user leaves the player (whose position polls would hold back the notification's position requests)
        // the controller and its notification keep the context they were first made with
        Application app = (Application) PlaybackController.getInstance(null).getContext();

        // The host starts the media service that the app asked for; it shows the notification.
        await(host, () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MediaNotificationService.class.getName(), service.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(host, R.string.button_label_play_pause);
        // the button toggles the state that the app last heard from the device: the second tap waits until it heard the pause
        await(host, () -> "paused".equals(receiver.state) && PlaybackController.getInstance(null).isPaused());
        tap(host, R.string.button_label_play_pause);
        await(host, () -> "playing".equals(receiver.state));

        // A ringing phone pauses only when the setting says so: off, the device plays on to the next command (a jump back).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // the phone tells its calls to an app that may read them
        host.act("call ringing");
        tap(host, R.string.button_label_jump_back); // shown once the device has told a position
        await(host, () -> count("positionSet") == 1);
        assertEquals("playing", receiver.state);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_pause_on_incoming_call), true).commit();
        AppSettings.loadSettings(app);
        host.act("call ringing");
        await(host, () -> "paused".equals(receiver.state));

        // The notification opens the player, where Repeat (playing the queue again) is hidden from an unpaid user: it is premium.
        assertEquals(((TextView) host.find("mini_controller_title")).getText().toString(), shadowOf(nm).getNotification(367).extras.getString(Notification.EXTRA_TITLE));
        host.act("notification " + ((TextView) host.find("mini_controller_title")).getText());
        assertEquals(PlayingActivity.class, host.current().getClass());
        assertNull(host.find("repeat"));

        // The notification's stop button stops the media on the device.
        tap(host, R.string.button_label_stop);
        await(host, () -> "idle".equals(receiver.state));
    }

    /** An image on the phone, cast from the local media's images, opens the image controller, whose buttons reach the TV. */
    @Test
    public void aCastImageOpensTheImageControllerWhoseButtonsRotateAndZoom() throws Exception {
        AppHost host = LocalMediaTest.openWithMedia(true);
        receiver = connectWebReceiver(host);
        host.act("click Images");
        host.act("click image_layout");
        await(host, () -> count("loadMedia") == 1 && host.current() instanceof ImageController); // it opens by itself
        host.act("click rotate_cw");
        host.act("click zoom_in");
        await(host, () -> count("rotateCW") == 1 && count("zoom") == 1);
    }
}
