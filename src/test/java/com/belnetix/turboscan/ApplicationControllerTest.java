/*
 * Checks that the Application Robolectric builds is the one getInstance returns, which needs
 * onCreate to have stored it.
 */
package com.belnetix.turboscan;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {
    @Test
    public void theManifestApplicationIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationController.getInstance());
    }
}
