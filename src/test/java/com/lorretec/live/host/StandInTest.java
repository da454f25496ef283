package com.lorretec.live.host;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server: one server per test class, and
 * a host whose settings point at it.
 */
public abstract class StandInTest {
    protected static StandInServer server;
    protected AppHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws InterruptedException {
        // The bar shows a programme only with a next one; the day's last starts at 23:59.
        while (new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()).equals("23:59")) {
            Thread.sleep(1000);
        }
        // A new host per test gives a fresh decoder reset and network, as a new process would.
        host = new AppHost();
        // 10 real ms for each 100 ms of looper time: a tenth of the default pace, still leaving
        // the server's threads time to answer.
        host.realMillisPerStep = 10;
        Servers.use(host.app, server.baseUrl());
    }
}
