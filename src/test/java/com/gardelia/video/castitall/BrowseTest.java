package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.gardelia.video.castitall.ListScreens.openBrowser;
import static org.robolectric.Shadows.shadowOf;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gardelia.video.castitall.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: the address bar of the browser loads addresses and searches in the current tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void aTypedAddressLoadsInTheTabAndWordsGoToTheSearchEngine() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        host.act("type address_bar example.com/page");
        host.act("enter address_bar");
        assertEquals("http://example.com/page", browser.getCurrentTab().getCurrentUrl());

        host.act("type address_bar cast a video");
        host.act("enter address_bar");
        String engine = AppSettings.getSearchEngine() == null ? SearchEngine.GOOGLE.getUrlTemplate() : AppSettings.getSearchEngine().getUrlTemplate();
        assertEquals(String.format(engine, "cast+a+video"), browser.getCurrentTab().getCurrentUrl());
    }

    @Test
    public void theDrawerOpens() throws Exception {
        AppHost host = new AppHost();
        WebBrowser browser = openBrowser(host);
        DrawerLayout drawer = browser.findViewById(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
    }
}
