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
    public void pointAtServer() {
        host = new AppHost();
        host.realMillisPerStep = 10;
        Servers.use(host.app, server.baseUrl());
    }
}
