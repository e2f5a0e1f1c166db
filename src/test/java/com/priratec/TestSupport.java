package com.priratec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/** Starts the stand-in servers once and waits for work that crosses threads. */
public final class TestSupport {

    private static HttpServer server;

    private TestSupport() {
    }

    /** Starts the stand-in servers (once per run) and points the app's address settings at them. */
    public static synchronized HttpServer servers() throws IOException {
        if (server == null) {
            server = StubServers.start(0);
        }
        StubServers.pointAppAt(StubServers.baseUrl(server));
        return server;
    }

    /** Points the app's address settings at a port where nothing listens. */
    public static void serversDown() {
        StubServers.pointAppAt("http://127.0.0.1:9/");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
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
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
