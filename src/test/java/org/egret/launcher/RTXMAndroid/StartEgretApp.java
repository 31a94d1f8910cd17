package org.egret.launcher.RTXMAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The Egret game app's start: MainActivity under Robolectric with the Egret and platform
 * stand-ins. Each line of the file given as -Dcalls ("interfaceName {json}") is a JS call; every
 * reply is printed by the Egret stand-in as it comes.
 *   mvn -q test -Dtest=StartEgretApp -Dcalls=examples/egret-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartEgretApp {
    @Test
    public void start() throws Exception {
        EgretHost host = new EgretHost();
        System.out.println("runtime: " + host.launcher.getEvents());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/egret-calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            System.out.println("JS -> " + line.trim());
            host.launcher.callJs(call[0], call.length > 1 ? call[1] : "");
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        host.stop();
    }
}
