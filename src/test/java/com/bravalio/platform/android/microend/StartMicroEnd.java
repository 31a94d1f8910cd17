package com.bravalio.platform.android.microend;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The web-game kit's start: the example host activity under Robolectric with the platform
 * stand-in. It plays the page: each line of the file given as -Dcalls ("bridgeMethod {json}") is
 * a call of the JS bridge androidApp; every onAppCallback reply is printed as it comes, and a
 * browser sign-in the app opens is played through.
 *   mvn -q test -Dtest=StartMicroEnd -Dcalls=examples/microend-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicroEndHost.PageShadow.class)
public class StartMicroEnd {
    @Test
    public void start() throws Exception {
        MicroEndHost.PageShadow.print = true;
        MicroEndHost host = new MicroEndHost();
        System.out.println("page: " + host.loadedUrl());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/microend-calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            System.out.println("JS -> " + line.trim());
            host.send(call[0], call.length > 1 ? call[1] : "{}");
            for (int i = 0; i < 20; i++) {
                Intent started = Shadows.shadowOf(host.activity).getNextStartedActivity();
                if (started != null && !host.followBrowser(started, false)) {
                    System.out.println("app opens: " + started.getAction() + " " + started.getDataString());
                }
                MicroEndHost.sleep();
            }
        }
        MicroEndHost.PageShadow.print = false;
        host.stop();
    }
}
