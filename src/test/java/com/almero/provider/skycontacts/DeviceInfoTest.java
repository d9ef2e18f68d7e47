/*
 * Pins what DeviceInfo reports when the product property is unset, as on Robolectric's device, so
 * that the model, operator and group checks all run against its default.
 */
package com.almero.provider.skycontacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void unsetProductFallsBackToTheDefaultModel() {
        // Robolectric's device has no ro.build.product: the model is EF63S, SKT's, group 63.
        assertTrue(DeviceInfo.equalsModel("ef63s"));
        assertTrue(DeviceInfo.equalsGroupOperator(DeviceInfo.SKT, DeviceInfo.EF63));
        // Against that default, EF65 counts as a previous group and EF55 does not.
        assertTrue(DeviceInfo.isPreviousGroup(DeviceInfo.EF65));
        assertFalse(DeviceInfo.isPreviousGroup(DeviceInfo.EF55));
        // An empty operator name matches no operator.
        assertFalse(DeviceInfo.equalsOperator(""));
    }
}
