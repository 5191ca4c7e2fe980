/*
 * Checks that the Robolectric application is the app's singleton, that the API base URL points at
 * the in-process backend, and that the RSA transformation from Constants is one the platform
 * Cipher accepts.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.talrino.mobile.olivegarden.utils.Constants;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Application start-up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsPointedAtTheEndpointSetting() throws Exception {
        OliveGardenApplication app = (OliveGardenApplication) RuntimeEnvironment.getApplication();
        assertSame(app, OliveGardenApplication.getInstance());
        // The base URL is the backend's endpoint with /api/ appended.
        assertEquals(TestApplication.backend().endpoint() + "/api/", Constants.getApiBaseUrl());
        // The decoded transformation is one the platform knows (card data is encrypted with it).
        Cipher.getInstance(Constants.getRsaTransformation());
    }
}
