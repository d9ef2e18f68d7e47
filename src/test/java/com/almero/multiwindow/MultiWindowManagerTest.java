/*
 * Checks that MultiWindowManager.getInstance gives one shared, non-null manager even when no
 * service is registered, and that IMultiWindowManager.Stub.asInterface turns a null binder into
 * null.
 */
package com.almero.multiwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowManagerTest {
    @Test
    public void getInstanceKeepsOneManagerWithoutAService() {
        MultiWindowManager manager = MultiWindowManager.getInstance();
        assertNotNull(manager);
        assertSame(manager, MultiWindowManager.getInstance());
        assertNull(IMultiWindowManager.Stub.asInterface(null));
    }
}
