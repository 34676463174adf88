package com.bellevik.pete.amc;

import static org.junit.Assert.assertEquals;

import com.bellevik.pete.amc.Service.NetworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The status is static, so a "Y" left by an earlier test would end the wait at once.
        NetworkService.networkStatus = "";
    }

    @After
    public void tearDown() {
        // Host keeps one server for the JVM, so maintenance left set would reach later tests.
        Host.server().setMaintenance(null);
    }

    @Test
    public void statusCheckReachesTheStandIn() {
        new NetworkService().checkNetwork(RuntimeEnvironment.getApplication());
        Host.waitFor(() -> "Y".equals(NetworkService.networkStatus));
    }

    @Test
    public void maintenanceIsToldWithItsMessage() {
        Host.server().setMaintenance("until noon");
        new NetworkService().checkNetwork(RuntimeEnvironment.getApplication());
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("伺服器維護中，請稍後再試until noon", ShadowToast.getTextOfLatestToast());
        assertEquals("", NetworkService.networkStatus);
    }
}
