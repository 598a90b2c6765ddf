package com.example.tcpdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 8: PermissionsChecker with one permission granted (fine location, which the manifest
 * asks for) and one denied (the camera, which it doesn't).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckerTest {
    /**
     * The call reports true when any one of its permissions is denied, so the granted location
     * permission does not save the pair with the denied camera.
     */
    @Test
    public void lacksAnyPermissionThatIsDenied() {
        PermissionsChecker checker = new PermissionsChecker(RuntimeEnvironment.getApplication());
        assertFalse(checker.lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(checker.lacksPermissions(Manifest.permission.CAMERA));
        assertTrue(checker.lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA));
    }
}
