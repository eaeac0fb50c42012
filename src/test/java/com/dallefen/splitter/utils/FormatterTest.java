/*
 * Checks the time, duration and file-name formatters against fixed inputs. The dates used are
 * today, yesterday and one fixed past date, each formatted both as a row and as a status. It also
 * checks the limit test at 59 and 61 minutes, the shape of the build-date string, and how
 * millisecond durations and media paths become text.
 */
package com.dallefen.splitter.utils;

import com.dallefen.splitter.AppTest;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormatterTest extends AppTest {

    @Test // a row shows the time today, "Yesterday", else the date; a status adds the time
    public void timeByDay() {
        Calendar c = Calendar.getInstance();
        // Setting 00:05 on the current day keeps the moment within today whenever the test runs,
        // and one day back it is yesterday. Seconds and milliseconds are left as they are, so the
        // expected text shows minutes only.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 5);
        assertEquals("00:05", TimeFormatter.formatTimestamp(c.getTimeInMillis()).toString());
        assertEquals("Today, 00:05", TimeFormatter.format(c.getTimeInMillis()));
        c.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday", TimeFormatter.formatTimestamp(c.getTimeInMillis()).toString());
        assertEquals("Yesterday, 00:05", TimeFormatter.format(c.getTimeInMillis()));
        // A fixed date far from now falls into the plain date form. The minute 5 shows up as 05,
        // so the expected time is zero-padded.
        c.set(2024, Calendar.JANUARY, 31, 14, 5);
        assertEquals("31/01/2024", TimeFormatter.formatTimestamp(c.getTimeInMillis()).toString());
        assertEquals("31/01/2024, 14:05", TimeFormatter.format(c.getTimeInMillis()));
        long now = System.currentTimeMillis();
        // Minutes are turned into milliseconds with 60000. A true result at 59 and a false one at
        // 61 put the limit between them.
        assertTrue(TimeFormatter.isWithinLimit(now, now - 59 * 60000));
        assertFalse(TimeFormatter.isWithinLimit(now, now - 61 * 60000));
        assertTrue(TimeFormatter.getVersionDate().matches("20\\d{6}"));
    }

    @Test // mm:ss under an hour, h:mm:ss above; media file names
    public void durationsAndFileNames() {
        // 999 ms expects 00:00, so a part second is dropped rather than rounded. 3725000 ms is 1 h
        // 2 min 5 s, which takes the h:mm:ss form.
        assertEquals("00:00", DurationFormatter.format(999));
        assertEquals("01:05", DurationFormatter.format(65000));
        assertEquals("1:02:05", DurationFormatter.format(3725000));
        assertEquals("c.jpg", DurationFormatter.getFileName("a/b/c.jpg"));
        assertEquals("jpg", DurationFormatter.getExtension("a/b/c.jpg"));
        // The expected name shows that the extension becomes mp4 and that the dot in the folder
        // x.y is not taken as an extension.
        assertEquals("clip.mp4", DurationFormatter.getVideoFileName("x.y/clip.3gp"));
    }
}
