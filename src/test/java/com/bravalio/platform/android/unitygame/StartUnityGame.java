package com.bravalio.platform.android.unitygame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The Unity bridge's start: the game's activity under Robolectric with the Unity and platform
 * stand-ins. Each line of the file given as -Dcalls ("methodName argument") is a UnityInterface
 * call, and "pick <image file>" plays the user on the picker the game opened last (picks the file,
 * presses Send); returned values, pages the game opens and the messages Unity receives are printed,
 * and at the end the FCM tokens the platform stand-in received.
 *   mvn -q test -Dtest=StartUnityGame -Dcalls=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartUnityGame {
    @Test
    public void start() throws Exception {
        UnityHost host = new UnityHost();
        Intent opened = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/unity-calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            if (call[0].equals("pick")) {
                System.out.println("user picks " + call[1] + " and presses Send");
                host.pick(opened, new File(call[1]));
            } else {
                System.out.println("Unity -> " + line.trim());
                String value = host.call(call[0], call.length > 1 ? call[1] : "");
                if (value != null) {
                    System.out.println("returns " + value);
                }
            }
            for (int i = 0; i < 20; i++) {
                UnityHost.idle();
            }
            Intent started = host.nextStarted();
            if (started != null) {
                opened = started;
                System.out.println("opens " + (started.getData() == null ? started.getAction() + " " + started.getType() : started.getDataString()));
                if (started.getData() != null && started.getDataString().startsWith(host.server.baseUrl() + "login/")) {
                    host.followBrowser(started);
                    for (int i = 0; i < 20; i++) {
                        UnityHost.idle();
                    }
                }
            }
        }
        System.out.println("platform received record_reg_id: " + host.server.received("record_reg_id"));
        host.stop();
    }
}
