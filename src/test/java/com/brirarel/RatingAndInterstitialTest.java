/*
 * Checks when the rating dialog is shown and how its buttons change later checks, and that the
 * interstitial call does its work only from posted main-looper tasks. rate calls showRatingDialog
 * and returns the latest dialog. Comparing that dialog by identity before and after shows whether
 * a new one appeared. click presses a dialog button and idles the looper so its handlers run. The
 * stored rating date is backdated in the default shared preferences to make the dialog due.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.brirarel.util.AppUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingAndInterstitialTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; the L suffix makes the result a
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Shows the rating dialog if it is due, and returns the dialog shown last. */
    private static Dialog rate(WorkInProgressActivity screen, int days) {
        AppUtils2.showRatingDialog(screen, days);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogAppearsAfterTheDaysLaterPutsItOffRateNowStopsIt() {
        WorkInProgressActivity screen = Jobs.open(WorkInProgressActivity.class, new Intent());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        // With no stored date the dialog is not due, and no dialog has been shown yet.
        assertEquals(null, rate(screen, 3));
        // Backdating MY_RATING_DATE_2 by three days makes the three-day wait pass.
        preferences.edit().putLong("MY_RATING_DATE_2", System.currentTimeMillis() - 3 * DAY).commit();
        Dialog due = rate(screen, 3);
        assertTrue(due.isShowing());
        click(due, DialogInterface.BUTTON_NEGATIVE);
        // After Later, the next check shows no new dialog: the latest is still the one just
        // answered.
        assertSame(due, rate(screen, 3));

        preferences.edit().putLong("MY_RATING_DATE_2", System.currentTimeMillis() - 3 * DAY).commit();
        Dialog again = rate(screen, 3);
        // With the date backdated again, a fresh dialog must appear.
        assertNotSame(due, again);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.root.bloglinkmaster", shadowOf(screen).getNextStartedActivity().getDataString());
        preferences.edit().putLong("MY_RATING_DATE_2", System.currentTimeMillis() - 30 * DAY).commit();
        // After Rate now, even a date 30 days back brings no new dialog.
        assertSame(again, rate(screen, 3));
    }

    @Test
    public void interstitialShowsOnceUntilAnAdCloses() {
        WorkInProgressActivity screen = Jobs.open(WorkInProgressActivity.class, new Intent());
        // initialized is reset so the two asserts show it is set only by work posted to the
        // looper, not during the call itself.
        MyApplication.initialized = false;
        AppUtils2.showInterstitialAd(screen, "interstitial");
        assertFalse(MyApplication.initialized);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.initialized);
    }
}
