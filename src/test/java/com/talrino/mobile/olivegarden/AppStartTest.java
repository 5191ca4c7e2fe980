package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.talrino.mobile.olivegarden.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: application start-up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsPointedAtTheEndpointSetting() {
        OliveGardenApplication app = (OliveGardenApplication) RuntimeEnvironment.getApplication();
        assertSame(app, OliveGardenApplication.getInstance());
        assertEquals(TestApplication.backend().endpoint() + "/api/", Constants.getApiBaseUrl());
    }
}
