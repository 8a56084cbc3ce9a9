/*
 * Checks the formatting and parsing helpers in AppUtils and AppUtils2 and the ad-type rotation in
 * AppUtils.nextAdType. The date tests fix the default zone to one with a constant offset so the
 * local output is predictable, and relative-time inputs are built from the current clock in UTC.
 * The zone and the static ad state in MyApplication are restored after each test so later tests
 * see the defaults.
 */
package com.brirarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirarel.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30, no daylight saving
    }

    @After
    public void restoreZoneAndAdState() {
        TimeZone.setDefault(savedZone);
        MyApplication.lastAdType = MyApplication.adTypeNone;
        MyApplication.defaultAdType = 0;
    }

    private static String utcSecondsAgo(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A negative count gives a time in the future.
        return f.format(new Date(new Date().getTime() - seconds * 1000));
    }

    @Test
    public void formatNumberCompactsFromOneThousand() {
        assertEquals("999", AppUtils.formatNumber(999));
        assertEquals("-5000", AppUtils.formatNumber(-5000));
        // Numbers below 1000, and negatives, are left as they are; larger ones get a k or m
        // suffix, so 1234 becomes 1.2k and 123456 becomes 123k.
        assertEquals("1.2k", AppUtils.formatNumber(1234));
        assertEquals("2k", AppUtils.formatNumber(2000));
        assertEquals("123k", AppUtils.formatNumber(123456));
        assertEquals("1.5m", AppUtils.formatNumber(1500000));
    }

    @Test
    public void formatDateConvertsUtcToLocalOrGivesEmpty() {
        // Input is read as UTC and printed in the zone set above, 5 hours 30 ahead: 03:04 becomes
        // 08:34 AM, 20:00 rolls over to 01:30 AM the next day, and text in another format gives an
        // empty string.
        assertEquals("02-01-2024 08:34 AM", AppUtils.formatDate("2024-01-02 03:04:05"));
        assertEquals("03-01-2024 01:30 AM", AppUtils.formatDate("2024-01-02 20:00:00"));
        assertEquals("02-01-2024 06:00 PM", AppUtils.formatDate("2024-01-02 12:30:00"));
        assertEquals("", AppUtils.formatDate("02/01/2024"));
    }

    @Test
    public void timeAgoPicksUnitAndNumber() {
        Context c = RuntimeEnvironment.getApplication();
        long day = 86400;
        // A time an hour in the future still reads as a few seconds ago.
        assertEquals("few seconds ago", AppUtils.timeAgo(c, utcSecondsAgo(-3600)));
        // Thirty seconds can tick over to 31 while the call runs, hence the pattern.
        assertTrue(AppUtils.timeAgo(c, utcSecondsAgo(30)).matches("3[01] seconds ago"));
        assertEquals("1 minute ago", AppUtils.timeAgo(c, utcSecondsAgo(60)));
        assertEquals("2 minutes ago", AppUtils.timeAgo(c, utcSecondsAgo(120)));
        assertEquals("1 hour ago", AppUtils.timeAgo(c, utcSecondsAgo(3600)));
        assertEquals("2 hours ago", AppUtils.timeAgo(c, utcSecondsAgo(7200)));
        assertEquals("1 day ago", AppUtils.timeAgo(c, utcSecondsAgo(day)));
        assertEquals("30 days ago", AppUtils.timeAgo(c, utcSecondsAgo(30 * day)));
        // Day counts go up to 30; from 31 days on months are shown, up to 11 at 364 days, and
        // years start at 365.
        assertEquals("1 month ago", AppUtils.timeAgo(c, utcSecondsAgo(31 * day)));
        assertEquals("2 months ago", AppUtils.timeAgo(c, utcSecondsAgo(62 * day)));
        assertEquals("11 months ago", AppUtils.timeAgo(c, utcSecondsAgo(364 * day)));
        assertEquals("1 year ago", AppUtils.timeAgo(c, utcSecondsAgo(365 * day)));
        assertEquals("2 years ago", AppUtils.timeAgo(c, utcSecondsAgo(730 * day)));
        assertEquals("", AppUtils.timeAgo(c, "yesterday"));
    }

    @Test
    public void dateToMillisParsesUtcOrFallsBackToNow() {
        // The text is read as UTC whatever the default zone is, so the epoch milliseconds are
        // fixed.
        assertEquals(1704164645000L, (long) AppUtils2.dateToMillis("2024-01-02 03:04:05"));
        long now = new Date().getTime();
        // Text that does not parse falls back to the current time, checked to within five seconds.
        assertTrue(Math.abs(AppUtils2.dateToMillis("not a date") - now) < 5000);
    }

    @Test
    public void isAlphabeticAcceptsOnlyAsciiLetters() {
        assertTrue(AppUtils2.isAlphabetic("John"));
        assertFalse(AppUtils2.isAlphabetic(""));
        assertFalse(AppUtils2.isAlphabetic("   "));
        assertFalse(AppUtils2.isAlphabetic("Jo1"));
        assertFalse(AppUtils2.isAlphabetic("Jo hn"));
        // Non-ASCII letters, digits, inner spaces, and empty or blank strings are all rejected.
        assertFalse(AppUtils2.isAlphabetic("Zoë"));
    }

    private static int[] nextAdTypes(int calls) {
        int[] types = new int[calls];
        for (int i = 0; i < calls; i++) types[i] = AppUtils.nextAdType();
        return types;
    }

    /**
     * Clears the static ad state and sets each ad type's enable flag and count in AppPrefs.
     */
    private static void resetAds(boolean fb, int fbCount, boolean ap, int apCount) {
        MyApplication.lastAdType = MyApplication.adTypeNone;
        MyApplication.defaultAdType = 0;
        AppPrefs.setFbDisplayInterstitial(fb);
        AppPrefs.setFbInterstitialCount(fbCount);
        AppPrefs.setApDisplayInterstitial(ap);
        AppPrefs.setApInterstitialCount(apCount);
    }

    @Test
    public void nextAdTypeServesFacebookEveryNthPageAndAlternatesWithAirPush() {
        resetAds(true, 3, false, 0);
        // With only type 1 enabled and a count of 3, every third call gives 1 and the others give
        // 0.
        assertEquals("[0, 0, 1, 0, 0, 1]", java.util.Arrays.toString(nextAdTypes(6)));

        resetAds(true, 2, true, 3);
        // With both enabled, at counts 2 and 3, the calls that give an ad take turns between type
        // 1 and type 2, with 0 in between.
        assertEquals("[0, 1, 0, 0, 2, 0, 1]", java.util.Arrays.toString(nextAdTypes(7)));
    }

    @Test
    public void nextAdTypeGivesNoAdWhenDisabledOrCountIsZero() {
        resetAds(true, 0, false, 0);
        // A count of 0 gives no ad even though the type is enabled.
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(nextAdTypes(3)));

        resetAds(true, 1, true, 1);
        assertEquals(1, (int) AppUtils.nextAdType());
        // Turning both off after an ad has been served gives 0 from then on and sets lastAdType
        // back to adTypeNone.
        AppPrefs.setFbDisplayInterstitial(false);
        AppPrefs.setApDisplayInterstitial(false);
        assertEquals("[0, 0]", java.util.Arrays.toString(nextAdTypes(2)));
        assertEquals(MyApplication.adTypeNone, MyApplication.lastAdType);
    }
}
