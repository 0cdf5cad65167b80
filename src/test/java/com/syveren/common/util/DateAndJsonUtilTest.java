/*
 * Checks DateUtil parsing, reformatting and timestamp formatting, and JsonUtil model parsing,
 * under a fixed UTC default zone so expected epoch values stay the same on any machine. Each
 * helper gets a good input plus null, empty or malformed ones, pinning which cases return null,
 * which return an empty string and which throw.
 */
package com.syveren.common.util;

import com.google.gson.JsonSyntaxException;
import com.talleto.iot.camera.main.model.MsgUnreadVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The date and JSON rules that the screens rest on: parsing, reformatting, timestamps, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class DateAndJsonUtilTest {

    /**
     * Zone in force before the test, put back in restore so later tests in the same JVM keep it.
     */
    private TimeZone saved;

    @Before
    public void utc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void parsesDatesAndRejectsEmptyOrMalformedInput() {
        Date d = DateUtil.getDate("2024-03-05 06:07:08");
        // Worked check: 2024-03-05 00:00 UTC is 1709596800 s, and adding 6 h 7 min 8 s (22,028 s)
        // gives 1709618828 s, shown here in milliseconds.
        assertEquals(1709618828000L, d.getTime());
        // A null pattern falls back to the same full date-time pattern as the one-argument form.
        assertEquals(d, DateUtil.getDate("2024-03-05 06:07:08", null));
        assertEquals(1709596800000L, DateUtil.getDate("2024-03-05", DateUtil.YMD).getTime());
        // Empty and unparseable text yield null instead of an exception.
        assertNull(DateUtil.getDate(""));
        assertNull(DateUtil.getDate("yesterday", DateUtil.YMD));
        // The comparison is strict: one second later is true, the same instant is false.
        assertTrue(DateUtil.dateAfterDate1(DateUtil.getDate("2024-03-05 06:07:09"), d));
        assertFalse(DateUtil.dateAfterDate1(d, d));
    }

    @Test
    public void reformatsDateStringsAndGivesEmptyTextOnBadInput() {
        assertEquals("03-05 06:07", DateUtil.getDateStr("2024-03-05 06:07:08", DateUtil.MDHM));
        assertEquals("2024-03-05 06:07:08", DateUtil.getDateStr("2024-03-05 06:07:08", (String) null));
        assertEquals("2024/03/05", DateUtil.getDateStr("20240305", "yyyyMMdd", DateUtil.YMD1));
        // Null, wrongly shaped and empty inputs all give an empty string.
        assertEquals("", DateUtil.getDateStr((String) null, DateUtil.MDHM));
        assertEquals("", DateUtil.getDateStr("05.03.2024", DateUtil.MDHM));
        assertEquals("", DateUtil.getDateStr("", DateUtil.YMD, DateUtil.YMD1));
    }

    @Test
    public void formatsSecondAndMillisecondTimestamps() {
        // getFormatYMD takes milliseconds, while getFormatSDate and timeStamp2Date take seconds,
        // all here for the same instant.
        assertEquals("2024-03-05", DateUtil.getFormatYMD(1709618828000L));
        assertEquals("06:07:08", DateUtil.getFormatYMD(1709618828000L, DateUtil.HMS));
        assertEquals("2024-03-05 06:07", DateUtil.getFormatSDate(1709618828L, DateUtil.YMDHM));
        assertEquals("2024/03/05 06:07", DateUtil.timeStamp2Date("1709618828", null));
        assertEquals("06:07:08", DateUtil.timeStamp2Date("1709618828", DateUtil.HMS));
        // The literal text null is treated like a missing value.
        assertEquals("", DateUtil.timeStamp2Date("null", DateUtil.HMS));
        assertEquals("", DateUtil.timeStamp2Date(null, DateUtil.HMS));
    }

    @Test
    public void parsesModelsWithEmptyInputAsDefaultsAndRejectsMalformedJson() {
        MsgUnreadVo vo = JsonUtil.getModelFromJSON("{\"sum\":7,\"warning\":3}", MsgUnreadVo.class);
        assertEquals(7, vo.getSum());
        assertEquals(3, vo.getWarning());
        // Null input gives a default object with zero fields rather than null.
        MsgUnreadVo empty = JsonUtil.getModelFromJSON((String) null, MsgUnreadVo.class);
        assertNotNull(empty);
        assertEquals(0, empty.getSum());
        try {
            JsonUtil.getModelFromJSON("{sum:", MsgUnreadVo.class);
            // Reached only if no exception was thrown, which fails the test.
            throw new AssertionError("malformed JSON was accepted");
        } catch (JsonSyntaxException expected) {
            // the callers guard with TextUtils.isEmpty only; malformed text is an error
        }
    }
}
