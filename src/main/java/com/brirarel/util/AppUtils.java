/*
 * Collects static helpers used across screens: square cropping through UCrop, alternation between
 * two interstitial ad kinds, compact number and relative-time text, sharing, and a redirect to
 * login. nextAdType reads and writes MyApplication.defaultAdType and MyApplication.lastAdType, so
 * its result depends on every earlier call. The date helpers read "yyyy-MM-dd HH:mm:ss" text as
 * UTC, show it in the device zone, and return "" when parsing fails.
 */
package com.brirarel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brirarel.LoginActivity;
import com.brirarel.MyApplication;
import com.root.bloglinkmaster.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Holds the suffix for each thousand step, indexed by how many times formatCompact has scaled.
     * Integer.MAX_VALUE comes out as "2.1b", so calls from formatNumber never reach 't'.
     */
    private static char[] SUFFIXES = new char[]{
            'k', 'm', 'b', 't'
    };

    /**
     * Forces a fixed 1:1 frame and writes a JPEG at quality 50, no larger than 500x500 pixels,
     * with the bars tinted from the app colours.
     */
    private static UCrop applyCropOptions(Context context, UCrop of) {
        of = of.withAspectRatio(1, 1);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.withMaxResultSize(500, 500);
        options.setCompressionQuality(50);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        return of.withOptions(options);
    }

    /**
     * Names the output after the current millisecond, so two crops started in the same millisecond
     * would share a file.
     */
    private static String generateFileName() {
        String fileName = String.valueOf(new Date().getTime()) + "_" + "SampleCropImage" + ".jpeg";
        AppUtils2.logDebug(TAG, "getFileName = " + fileName);
        return fileName;
    }

    /**
     * Each call counts one page in defaultAdType and returns the kind to show now, or 0 for none.
     * The network in lastAdType fires when the counter is a multiple of its AppPrefs count; then
     * the counter restarts and lastAdType moves to the other network if it is enabled. For
     * example, with a Facebook count of 3, calls one and two return 0 and call three returns
     * adTypeInterstitial.
     */
    public static Integer nextAdType() {
        Integer adType = 0;
        MyApplication.defaultAdType = MyApplication.defaultAdType + 1;
        AppUtils2.logDebug(TAG, "AD_PAGE_COUNT = " + MyApplication.defaultAdType);

        // With no current network, Facebook wins when both are enabled. If neither is enabled, the
        // call returns 0.
        if (MyApplication.lastAdType.equals(MyApplication.adTypeNone)) {
            //From Facebook
            if (AppPrefs.getFbDisplayInterstitial()) {
                MyApplication.lastAdType = MyApplication.adTypeInterstitial;
            }
            //From Airpush
            else if (AppPrefs.getApDisplayInterstitial()) {
                MyApplication.lastAdType = MyApplication.adTypeSmartWall;
            }
        } else {
            if (!AppPrefs.getFbDisplayInterstitial() && !AppPrefs.getApDisplayInterstitial()) {
                MyApplication.lastAdType = MyApplication.adTypeNone;
            }
        }

        if (MyApplication.lastAdType.equals(MyApplication.adTypeInterstitial)) {
            Integer fbInterstitialCount = AppPrefs.getFbInterstitialCount();
            // A count of 0 never fires, so the counter is never reset and keeps growing.
            if (fbInterstitialCount != 0 && MyApplication.defaultAdType % fbInterstitialCount == 0) {
                MyApplication.defaultAdType = 0;
                adType = MyApplication.adTypeInterstitial;

                // If the other network is disabled, the same one stays current and waits another
                // full count.
                if (AppPrefs.getApDisplayInterstitial()) {
                    MyApplication.lastAdType = MyApplication.adTypeSmartWall;
                }
            }
        } else if (MyApplication.lastAdType.equals(MyApplication.adTypeSmartWall)) {
            Integer apInterstitialCount = AppPrefs.getApInterstitialCount();
            if (apInterstitialCount != 0 && MyApplication.defaultAdType % apInterstitialCount == 0) {
                MyApplication.defaultAdType = 0;
                adType = MyApplication.adTypeSmartWall;

                if (AppPrefs.getFbDisplayInterstitial()) {
                    MyApplication.lastAdType = MyApplication.adTypeInterstitial;
                }
            }
        }
        return adType;
    }

    private static String formatCompact(double d, int count) {
        // Truncating to a long, dividing by 100 and then by 10.0 scales by a thousand and keeps
        // one truncated decimal: 1234 becomes 1.2 and 1999 becomes 1.9.
        d = ((long) d / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;
        // Values of 100 and over, and round values, print as an int: 150000 gives "150k", 1000
        // gives "1k" and 1234 gives "1.2k". Anything still at or above 1000 is scaled again with
        // the next suffix, so 1234567 becomes 1234.5, then 1.2, and prints "1.2m".
        if (d < 1000)
            return (d > 99.9 || isRound ? (int) d * 10 / 10 : d + "") + "" + SUFFIXES[count];
        else
            return formatCompact(d, ++count);
    }

    /**
     * Builds text such as "2 hours ago" from string resources, using the singular unit when the
     * count is 1. Months are fixed at 31 days and years at 365, and all division is integer: 90
     * seconds gives 1 minute, 7200 gives 2 hours and 40 days gives 1 month.
     */
    public static String timeAgo(Context context, String postCreateTime) {
        String postTime = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(postCreateTime);
            sdf.setTimeZone(TimeZone.getDefault());

            Calendar currentTime = Calendar.getInstance();
            Calendar previousTime = Calendar.getInstance();
            // Formatting in the device zone and parsing the text back in that same zone returns
            // the parsed instant at whole-second precision.
            previousTime.setTime(sdf.parse(sdf.format(date)));
            long seconds = (currentTime.getTimeInMillis() - previousTime.getTimeInMillis()) / 1000;

            // Timestamps at or after the device clock show the "few seconds" text instead of a
            // zero or negative count.
            if (seconds <= 0) {
                postTime = String.format(Locale.getDefault(), "%s %s %s",
                        context.getString(R.string.few), context.getString(R.string.seconds),
                        context.getString(R.string.ago));
            } else if (seconds < 60) {
                if (seconds <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds, context.getString(R.string.second), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds, context.getString(R.string.seconds), context.getString(R.string.ago));
            } else if (seconds < 60 * 60) {
                if (seconds / 60 <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 60, context.getString(R.string.minute), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 60, context.getString(R.string.minutes), context.getString(R.string.ago));
            } else if (seconds < 24 * 60 * 60) {
                if (seconds / 3600 <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 3600, context.getString(R.string.hour), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 3600, context.getString(R.string.hours), context.getString(R.string.ago));
            } else if (seconds < 31 * 24 * 60 * 60) {
                if (seconds / 86400 <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 86400, context.getString(R.string.day), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / 86400, context.getString(R.string.days), context.getString(R.string.ago));
            } else if (seconds < 365 * 24 * 60 * 60) {
                if (seconds / (31 * 24 * 60 * 60) <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / (31 * 24 * 60 * 60), context.getString(R.string.month), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / (31 * 24 * 60 * 60), context.getString(R.string.months), context.getString(R.string.ago));
            } else {
                if (seconds / (365 * 24 * 60 * 60) <= 1)
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / (365 * 24 * 60 * 60), context.getString(R.string.year), context.getString(R.string.ago));
                else
                    postTime = String.format(Locale.getDefault(), "%d %s %s",
                            seconds / (365 * 24 * 60 * 60), context.getString(R.string.years), context.getString(R.string.ago));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postTime;
    }

    public static String formatNumber(Integer count) {
        // Values below 1000, including negatives, are shown as plain digits. A null count throws
        // on unboxing.
        if (count >= 1000) return formatCompact(count, 0);
        return String.valueOf(count);
    }

    public static String formatDate(String date) {
        String post_date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date cDate = sdf.parse(date);
            sdf.setTimeZone(TimeZone.getDefault());
            String times = sdf.format(cDate);
            Date d = sdf.parse(times);
            // Uses day-month-year order and a 12-hour clock with an English AM/PM marker.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
            post_date = format.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return post_date;
    }

    public static void startCrop(Context context, Uri imageUri) {
        // The context must be an Activity, because the cast fails otherwise. The cropped file goes
        // to the cache directory.
        applyCropOptions(context, UCrop.of(imageUri, Uri.fromFile(new File(context.getCacheDir(), generateFileName()))))
                .start((Activity) context);
    }

    /**
     * Holds the animation's end state, then clears it after 250 ms. new Handler() binds to the
     * calling thread's Looper, so the caller's thread needs one.
     */
    public static void zoomImage(Context context, ImageView imageView) {
        Animation imageAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_animation);
        imageAnimation.setInterpolator(new AccelerateInterpolator());
        imageAnimation.setFillAfter(true);
        imageView.startAnimation(imageAnimation);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageView.clearAnimation();
            }
        }, 250);
    }

    /**
     * Null or empty text shares only the Play Store link. Otherwise the text is cut to 1500
     * characters plus "..." and followed by the share line.
     */
    public static void shareText(Context context, String text, Integer activity) {
        String msgText = "";
        if (text != null && !text.equals("")) {
            if (text.length() > 1500) text = text.substring(0, 1500).concat("...");
            msgText = text + "\n\n";
            msgText += context.getString(R.string.share_text) + "\n";
        }
        msgText += "https://play.google.com/store/apps/details?id=" + AppPrefs.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name) + " " + context.getString(R.string.share_string));
        sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
        sendIntent.setType("text/plain");
        // A non-null activity becomes the request code for startActivityForResult, and this path
        // requires an Activity context.
        if (activity != null)
            ((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, context.getString(R.string.share_via)), activity);
        else
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    /**
     * On a "401" message with a non-null context, calls SessionManager.logout(), wipes UserPrefs,
     * shows a toast, opens the login screen and returns false so the caller stops. Every other
     * case returns true. The message must be non-null whenever the context is.
     */
    public static boolean checkUnauthorized(Context context, Object message) {
        if (context != null && message.toString().equals("401")) {
            com.thirdparty.session.SessionManager.logout();
            UserPrefs.clearPrefs();
            AppUtils2.showToast(context.getString(R.string.unauthorized));
            // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to earlier
            // screens.
            context.startActivity(new Intent(context, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            ((Activity) context).finish();
            return false;
        } else {
            return true;
        }
    }
}
