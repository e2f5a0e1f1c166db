/*
 * Shared Robolectric helpers: a single stub HTTP server per JVM that the app is pointed at, a
 * switch that points the app at a local address for tests expecting network failure, and a polling
 * wait that drains the main looper.
 */
package com.priratec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

public final class TestSupport {

    private static HttpServer server;

    public static synchronized void servers() throws IOException {
        if (server == null) {
            server = StubServers.start(0);
        }
        StubServers.pointAppAt(StubServers.baseUrl(server));
    }

    public static void serversDown() {
        StubServers.pointAppAt("http://127.0.0.1:9/");
    }

    /**
     * Polls every 20 ms for up to ten seconds and idles the main looper before each check. Returns
     * false on timeout or interruption.
     */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
