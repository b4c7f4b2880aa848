package com.almefen.gps;

import com.almefen.gps.host.server.StubServers;

import java.io.IOException;
import java.net.BindException;

/** Starts the stub servers once per test JVM on the port that the build reserved (the app's base URLs point there). */
public final class TestServers {
    private TestServers() {
    }

    public static void ensureStarted() {
        try {
            StubServers.start(Integer.getInteger("stubs.port"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
