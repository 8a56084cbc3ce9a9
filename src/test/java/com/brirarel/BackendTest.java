package com.brirarel;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

/** A test against the backend stand-in, started on a free loopback port before each test. */
public abstract class BackendTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.startLocal();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
