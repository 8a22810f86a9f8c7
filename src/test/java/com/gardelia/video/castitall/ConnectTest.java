package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.control.DeviceItem;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.gardelia.video.castitall.host.AppHost;
import unnamed.RokuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppDialog;

/** The connect button lists the devices discovery finds, a Roku added by IP connects, and it disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // also lays out the lists
        }
    }

    /** As waitFor, the host also starting and ending the activities the app asks for; when it gives up, it fails with the screen. */
    static void waitFor(AppHost host, BooleanSupplier done) throws Exception {
        waitFor(() -> {
            try {
                host.settle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
        assertTrue(host.screen(), done.getAsBoolean());
    }

    /** A shown view under v with this text. */
    static View text(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The app from its start, with no device connected (the controller is process-wide, other tests may leave one). */
    static WebBrowser startDisconnected(AppHost host) throws Exception {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref.intro.shown", true);
        com.garvelin.utils.ads.GdprManager.markGdprConsentDone(RuntimeEnvironment.getApplication()); // consent given on an earlier run
        // Left connected by an earlier test (one process), the app would open the player as it starts.
        if (PlaybackController.getInstance(null).isDeviceConnected()) PlaybackController.getInstance(null).disconnect();
        WebBrowser browser = (WebBrowser) host.start();
        host.act("click Close");
        if (PlaybackController.getInstance(null).isDeviceConnected()) PlaybackController.getInstance(null).disconnect();
        return browser;
    }

    private static void addIp(AppHost host, String ip) throws Exception {
        ((RecyclerView) host.find("scan_configuration_device_list")).scrollToPosition(DeviceItem.Roku.ordinal());
        waitFor(() -> host.find("device_add_ip") != null);
        host.act("click device_add_ip");
        ((AppDialog) host.dialog()).getInputField().setText(ip);
        host.act("click Add");
    }

    /** From the start: the connect button, the Roku added by IP in the protocol settings, then chosen from the device list. */
    static WebBrowser connectRoku(AppHost host) throws Exception {
        RokuStandIn.get();
        WebBrowser browser = startDisconnected(host);
        host.act("click cast_icon");
        // The first time, the protocol settings open over the device list.
        Dialog connect = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        addIp(host, "not an address");
        assertNotNull(host.find("That is not a valid IP address."));
        host.act("click Close");
        addIp(host, "127.0.0.1");
        host.act("click Done");
        waitFor(() -> text(connect.getWindow().getDecorView(), "Test Roku") != null);
        View row = text(connect.getWindow().getDecorView(), "Test Roku");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        waitFor(PlaybackController.getInstance(null)::isDeviceConnected);
        assertTrue(PlaybackController.getInstance(null).isDeviceConnected());
        return browser;
    }

    @Test
    public void aRokuAddedByIpConnectsAndDisconnects() throws Exception {
        RokuStandIn roku = RokuStandIn.get();
        AppHost host = new AppHost();
        WebBrowser browser = connectRoku(host);
        assertTrue(roku.requests.stream().anyMatch(r -> r.startsWith("GET /input?cmd=deviceConnect&callback=")));
        assertTrue(((CheckableImageButton) browser.findViewById(R.id.cast_icon)).isChecked());
        host.act("click cast_icon");
        host.act("click Disconnect");
        waitFor(() -> !PlaybackController.getInstance(null).isDeviceConnected());
        assertFalse(PlaybackController.getInstance(null).isDeviceConnected());
        assertFalse(((CheckableImageButton) browser.findViewById(R.id.cast_icon)).isChecked());
    }

    /** A protocol turned off drops its device from the list; turned on again, scanning finds the device anew. */
    @Test
    public void aProtocolTurnedOffAndOnAgainFindsItsDeviceByScanning() throws Exception {
        RokuStandIn.get();
        AppHost host = new AppHost();
        startDisconnected(host);
        host.act("click cast_icon");
        Dialog connect = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        addIp(host, "127.0.0.1");
        host.act("click Done");
        for (boolean on : new boolean[]{false, true}) {
            waitFor(() -> (text(connect.getWindow().getDecorView(), "Test Roku") != null) != on);
            assertEquals(!on, text(connect.getWindow().getDecorView(), "Test Roku") != null); // listed while on, then gone
            host.act("click Change");
            host.act("click Roku");
            host.act("click Done");
        }
        host.act("click Scan again");
        waitFor(() -> text(connect.getWindow().getDecorView(), "Test Roku") != null);
        assertNotNull(text(connect.getWindow().getDecorView(), "Test Roku"));
    }

    /** Services reported to discovery become devices; DIAL entries are left out, the receivers go last, the rest by name; the troubleshooter. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void theDeviceListDropsDialAndPutsTheReceiversLast() throws Exception {
        AppPreferences.putBoolean(RuntimeEnvironment.getApplication(), "pref_cast_conf_shown", true);
        AppHost host = new AppHost();
        startDisconnected(host);
        DiscoveryManager manager = DiscoveryManager.getInstance();
        for (DiscoveryProvider provider : manager.getDiscoveryProviders()) {
            if (!(provider instanceof SSDPDiscoveryProvider)) continue;
            String[][] found = {{"Bedroom TV", "127.0.0.3", DLNAService.ID}, {"Dial stick", "127.0.0.4", DIALService.ID}, {"Attic TV", "127.0.0.5", DLNAService.ID}};
            for (String[] f : found) {
                ServiceDescription description = new ServiceDescription("ssdp", "uuid-" + f[1], f[1]);
                description.setServiceID(f[2]);
                description.setFriendlyName(f[0]);
                manager.onServiceAdded(provider, description);
            }
        }
        host.act("click cast_icon");
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            RecyclerView list = (RecyclerView) host.find("connect_dialog_device_list");
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.device_name);
                if (name != null) names.add(name.getText().toString());
            }
            return names.contains("TV App Receiver");
        });
        assertFalse(names.contains("Dial stick"));
        assertTrue(names.indexOf("Attic TV") >= 0 && names.indexOf("Attic TV") < names.indexOf("Bedroom TV"));
        assertEquals(Arrays.asList("Web Receiver", "TV App Receiver"), names.subList(names.size() - 2, names.size()));

        // Below the list, the troubleshooter asks what the device is and answers for it; Back returns to the question.
        host.act("click Troubleshoot");
        host.act("click Roku");
        assertNotNull(host.find("troubleshooting_answer_dialog_extra_details"));
        host.act("click Back");
        assertNotNull(host.find("What do you want to cast to?"));
    }

    /** A device that asks to pair gets a confirmation or a PIN dialog by its pairing type; the PIN goes to its services. */
    @Test
    public void pairingShowsAConfirmationOrAPinDialog() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = startDisconnected(host);
        List<String> keys = new ArrayList<>();
        ConnectableDevice tv = new ConnectableDevice("127.0.0.9");
        tv.addService(new DeviceService(new ServiceDescription("ssdp", "tv", "127.0.0.9"), new ServiceConfig("tv")) {
            @Override
            public void sendPairingKey(String key) {
                keys.add(key);
            }
        });
        PlaybackController controller = PlaybackController.getInstance(null);
        controller.showPairingDialog(browser, tv, DeviceService.PairingType.NONE);
        assertNull(host.dialog());
        controller.showPairingDialog(browser, tv, DeviceService.PairingType.FIRST_SCREEN);
        assertNotNull(host.find("Accept the connection on your TV."));
        host.act("click Done");
        controller.showPairingDialog(browser, tv, DeviceService.PairingType.PIN_CODE);
        assertNotNull(host.find("Enter the PIN shown on the TV"));
        EditText pin = (EditText) ((ViewGroup) host.find("Enter the PIN shown on the TV").getParent()).getChildAt(1);
        pin.setText(" 1234 ");
        host.act("click OK");
        assertEquals(Arrays.asList("1234"), keys);
    }
}
