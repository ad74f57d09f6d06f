/*
 * Builds MagicFoto objects from JSON and checks the display strings its getters return for dates,
 * days left and name.
 */
package com.talrinia.androidemotion.models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class MagicFotoTest {

    @Test
    public void datesShowWithoutSecondsAndDaysLeftTruncate() throws Exception {
        MagicFoto foto = new MagicFoto(new JSONObject(
                "{\"eMotionId\":\"1\",\"createdAt\":\"20260101120000\",\"expirationDate\":\"20260103000059\"}"));

        // The input is year, month, day, hour, minute and second digits; the expected text is
        // day/month/year hour:minute.
        assertEquals("01/01/2026 12:00", foto.getmCreateAt());
        // The 59 seconds are dropped, not rounded up to the next minute.
        assertEquals("03/01/2026 00:00", foto.getmExpirationDate());
        // Creation to expiry here is 1 day, 12 hours and 59 seconds, and the expected count keeps
        // whole days only.
        assertEquals("1", foto.getLeftDays());
        assertEquals("", foto.getmName());
    }

    @Test
    public void unparseableDateStaysAsItCameAndLeavesNoDays() throws Exception {
        MagicFoto foto = new MagicFoto(new JSONObject("{\"createdAt\":\"soon\",\"expirationDate\":\"20260103000000\"}"));

        assertEquals("soon", foto.getmCreateAt());
        // With no parseable creation time, days left is expected to be "0" even though the expiry
        // parses.
        assertEquals("0", foto.getLeftDays());
    }
}
