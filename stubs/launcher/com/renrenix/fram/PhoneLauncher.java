/*
 * The phone's part for the README's start command: starts the stand-in shop server, points the app at
 * it with the JVM proxy setting and trusts its certificate, and runs the app from its launcher in its
 * host, Robolectric (PhoneRun).
 */
package com.renrenix.fram;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import shopserver.ShopServer;

public class PhoneLauncher {

    /** Points the app's http and https at the stand-in on this port, and trusts its certificate. */
    public static void reach(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", "stubs/shop-tls.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "farmshop");
    }

    public static void main(String[] args) {
        ShopServer server = ShopServer.start(0);
        reach(server.getPort());
        Result result = JUnitCore.runClasses(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
