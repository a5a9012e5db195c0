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

    public static void main(String[] args) {
        ShopServer server = ShopServer.start(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
        System.setProperty("javax.net.ssl.trustStore", "stubs/shop-tls.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "farmshop");
        Result result = JUnitCore.runClasses(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
