package org.egret.launcher.RTXMAndroid;

import com.bravalio.platform.android.TrackingSdkShadows.ShadowFacebookGraph;
import com.bravalio.platform.android.TrackingSdkShadows.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Egret game app's start: MainActivity under Robolectric, on a device with Google Play
 * services, with the Egret and platform stand-ins. Each line of the file given as -Dcalls
 * ("interfaceName {json}") is a JS call, and "pay" pays the last store order at the platform
 * stand-in, as the player would; every reply is printed by the Egret stand-in as it comes, and
 * at the end the Facebook event uploads.
 *   mvn -q test -Dtest=StartEgretApp -Dcalls=examples/egret-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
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
            if (call[0].equals("pay")) {
                List<String> orders = host.server.storeOrders();
                String orderSn = orders.get(orders.size() - 1);
                System.out.println("player pays " + orderSn);
                host.server.payOrder(orderSn);
            } else {
                System.out.println("JS -> " + line.trim());
                host.launcher.callJs(call[0], call.length > 1 ? call[1] : "");
            }
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        System.out.println("Facebook received: " + ShadowFacebookGraph.requests.stream().filter(r -> r.contains("/activities ")).collect(Collectors.toList()));
        host.stop();
    }
}
