package com.bravalio.platform.android.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping against a host or the host of a URL, for network diagnostics. Blocks for
 * about count seconds, so it must run off the main thread.
 */
public class Ping {
    private static final Pattern IP = Pattern.compile("^PING \\S+ \\(([^)]+)\\)");
    private static final Pattern LOSS = Pattern.compile("([\\d.]+)% packet loss");
    // "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms" or busybox "round-trip min/avg/max = 1.1/2.2/3.3 ms"
    private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /**
     * Runs "ping -c count -W 1 host". Null when ping cannot run or prints no packet loss summary.
     */
    public static PingResult ping(String urlOrHost, int count) {
        String host = getHost(urlOrHost);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count), "-W", "1", host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String targetIp = host;
            Float lossRate = null;
            float averageDelay = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = IP.matcher(line);
                if (m.find()) {
                    targetIp = m.group(1);
                }
                m = LOSS.matcher(line);
                if (m.find()) {
                    lossRate = Float.parseFloat(m.group(1));
                }
                m = RTT.matcher(line);
                if (m.find()) {
                    averageDelay = Float.parseFloat(m.group(1));
                }
            }
            reader.close();
            return lossRate == null ? null : new PingResult(targetIp, lossRate, averageDelay);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** The resolved address of the host, or "" when it cannot be resolved. */
    public static String getTargetIP(String urlOrHost) {
        String host = getHost(urlOrHost);
        if (host == null || host.isEmpty()) {
            return "";
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** "https://a.example/x" gives "a.example"; a plain host is returned unchanged. */
    private static String getHost(String urlOrHost) {
        if (urlOrHost != null && urlOrHost.contains("://")) {
            try {
                return new URL(urlOrHost).getHost();
            } catch (Exception ignored) {
            }
        }
        return urlOrHost;
    }
}
