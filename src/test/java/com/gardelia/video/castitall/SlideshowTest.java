package com.gardelia.video.castitall;

import static org.junit.Assert.assertTrue;

import com.gardelia.video.castitall.host.AppHost;
import com.garvelin.cast.util.connectsdkhelper.ui.ImageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.WebReceiverStandIn;

/**
 * A playlist's images on the TV move on by themselves only once the image controller's slideshow is turned on.
 * A class of its own, so its JVM's process-wide controller is made with this test's application, where the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    @Test
    public void aPlaylistsImagesMoveOnOnlyOnceTheSlideshowIsOn() throws Exception {
        OnDeviceTest.playlist(false, ".jpg", "first", "second");
        AppHost host = new AppHost();
        WebReceiverStandIn receiver = OnDeviceTest.playFirst(host);
        try {
            RemoteControlTest.await(host, () -> host.current() instanceof ImageController); // it opens by itself
            ConnectTest.waitFor(() -> OnDeviceTest.loaded(receiver).contains("second")); // ten seconds: the slideshow check runs every five
            assertTrue(OnDeviceTest.loaded(receiver), OnDeviceTest.loaded(receiver).contains("first"));
            host.act("click slideshowDialogButton");
            host.act("click 3 seconds");
            host.act("click Close");
            ConnectTest.waitFor(() -> OnDeviceTest.loaded(receiver).contains("second"));
            assertTrue(OnDeviceTest.loaded(receiver), OnDeviceTest.loaded(receiver).contains("second"));
        } finally {
            receiver.stop();
        }
    }
}
