package com.gardelia.video.castitall.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): launches the app as Android would and takes the user's actions
 * from standard input, one a line, printing the screen after each. Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen where the drawer and the lists lay out
public class StartSession {
    @Test
    public void session() throws Exception {
        unnamed.SubtitleSitesStandIn.start(); // the subtitle sites, on this machine
        unnamed.DailymotionStandIn.start(); // Dailymotion's player metadata, on this machine
        unnamed.RokuStandIn.start(); // a Roku, found by discovery or added by IP 127.0.0.1
        new unnamed.WebReceiverStandIn(unnamed.StreamServer::getPort); // a TV's browser on the web receiver page
        System.setProperty("phone.media.dir", MediaStoreProvider.folder().getPath()); // the phone's storage
        AppHost host = new AppHost();
        host.realTime = true;
        try {
            host.start();
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + e.getMessage() + " is not in the build yet (README: files left out).");
            return;
        }
        System.out.print(host.screen());
        // The input is read on a thread of its own: between actions the main looper runs on.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end");
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll(100, TimeUnit.MILLISECONDS)) != end; ) {
            if (line == null) {
                host.settle();
                continue;
            }
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            System.out.print(host.act(line) ? host.screen() : "not understood or not found: " + line + "\n");
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
