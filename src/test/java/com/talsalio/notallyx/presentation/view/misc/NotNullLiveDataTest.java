/*
 * Checks that NotNullLiveData returns a set value and that a null, which setValue accepts,
 * surfaces only on read as an IllegalArgumentException.
 */
package com.talsalio.notallyx.presentation.view.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotNullLiveDataTest {

    @Test
    public void returnsItsValueAndThrowsOnceNull() {
        NotNullLiveData liveData = new NotNullLiveData(3);
        assertEquals(3, liveData.getValue());

        // No exception here; the failure is deferred to getValue.
        liveData.setValue(null);
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, liveData::getValue);
        assertEquals("NotNullLiveData value is null", thrown.getMessage());
    }
}
