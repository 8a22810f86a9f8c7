package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardelia.video.castitall.host.AppHost;
import unnamed.WebReceiverStandIn;
import com.garvelin.cast.util.connectsdkhelper.control.PhoneAudioPlayer;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlayingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's phone audio dialog plays the cast video's sound on the phone from where the TV is. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAudioTest {
    private WebReceiverStandIn receiver;

    @After
    public void tearDown() {
        if (receiver != null) receiver.stop();
        // the controller outlives the test: leave no device connected for the next one
        PlaybackController.getInstance(null).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneAudioPlayer.stop();
    }

    @Test
    public void theDialogStartsThePhonePlayerAtTheDevicesPositionAndKeepsItInSync() throws Exception {
        AppHost host = new AppHost();
        receiver = RemoteControlTest.castVideo(host);
        host.act("click mini_expand_arrow");
        assertEquals(PlayingActivity.class, host.current().getClass());
        PlaybackController pc = PlaybackController.getInstance(null);
        RemoteControlTest.await(host, () -> pc.getEstimatedPosition() >= 30000);

        host.act("click phone_audio_view");
        assertFalse(PhoneAudioPlayer.isPlayerActive());
        host.act("click on_switch");
        RemoteControlTest.await(host, PhoneAudioPlayer::isPlayerActive);
        assertEquals(pc.getEstimatedPosition(), PhoneAudioPlayer.getPosition(), 1000);

        // The phone's sound plays on with time. Two taps on + move it on by two steps of the
        // chosen 1 s, in one seek once the taps pause; "sync" puts it back where the TV is.
        long started = PhoneAudioPlayer.getPosition();
        long at = System.currentTimeMillis();
        java.util.function.LongSupplier ahead = () -> PhoneAudioPlayer.getPosition() - started - (System.currentTimeMillis() - at);
        host.act("click plus");
        host.act("click plus");
        RemoteControlTest.await(host, () -> ahead.getAsLong() > 1000);
        assertEquals(2000, ahead.getAsLong(), 100);
        host.act("click attempt_to_sync");
        assertEquals(pc.getEstimatedPosition(), PhoneAudioPlayer.getPosition(), 1000);

        // "Go to minute": the keyboard's key takes a number of minutes
        host.act("type manual_value abc");
        host.act("enter manual_value");
        assertTrue(host.screen(), host.screen().contains("Enter a number of minutes only"));
        host.act("type manual_value 2");
        host.act("enter manual_value");
        assertEquals(120000, PhoneAudioPlayer.getPosition(), 1000);

        host.act("click on_switch");
        assertFalse(PhoneAudioPlayer.isPlayerActive());
    }
}
