/*
 * Runs a JUnit rule that starts a BackendServer before each test and stops it afterwards.
 */
package com.zenlavo.thepathfinders;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Runs the server stand-in around each test. */
class BackendRule extends ExternalResource {
    BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
    }

    @Override
    protected void after() {
        // Tests may stop the server and null this field themselves, and this check keeps after()
        // from stopping it a second time.
        if (server != null) {
            server.stop();
        }
    }
}
