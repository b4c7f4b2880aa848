// The host's part, not the app's: stands in for a device that launches the app. It starts the stub servers,
// points the app's base-URL settings at them and runs one HostSession under Robolectric.
// Usage: AppHost [ActivityName] [tap:<id or text>] [type:<id>=<text>] [back] [location:<lat>,<lng>[,<m/s>]] [wait:<s>]
package com.almefen.gps.host;

import com.almefen.gps.host.server.StubServers;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppHost {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("java.vm.name", "Dalvik"); // as on the device: Retrofit answers on the main thread
        StubServers servers = StubServers.start();
        pointAppAt(servers);
        System.setProperty("host.args", String.join("\u001f", args));
        Thread exitReport = new Thread(() -> System.out.println("HOST: the app ended its process (System.exit); the host stops"));
        Runtime.getRuntime().addShutdownHook(exitReport);
        Result result = new JUnitCore().run(HostSession.class);
        Runtime.getRuntime().removeShutdownHook(exitReport);
        for (Failure failure : result.getFailures()) {
            System.out.println("HOST: the session failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        servers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The base-URL settings that comman/DRConstans reads. */
    public static void pointAppAt(StubServers servers) {
        System.setProperty("gps.mapbox.base", servers.baseUrl());
        System.setProperty("gps.weather.base", servers.baseUrl() + "/");
    }
}
