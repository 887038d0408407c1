/*
 * Loads the test configuration, then builds and sends a user-login event for the Login screen. It
 * then waits until the backend's recorded stats events include a v3 user-login one whose third
 * field contains the "ai" key.
 */
package com.ixrerel.blu.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import lorravia.statsv3.model.UserLogin;

/** A stats v3 event, built on the shared base that App sets up, is posted to the stats server. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void anEventOfTheScreenIsPostedToTheStatsServer() {
        AppTestSupport.loadConfig();
        new UserLogin.Builder().setScreenName("Login").build().sendUserLogin();
        AppTestSupport.await(() -> BackendServer.get().statsEvents().stream()
                .anyMatch(e -> e[0].equals("v3") && e[1].equals("user-login") && e[2].contains("\"ai\"")));
    }
}
