/*
 * Checks the profile photo on the login form and the profile screen: removing a photo stored on
 * the backend, and picking, cropping, showing, removing and uploading a new one. The helpers build
 * on each other. pickAndCrop answers the app's two requests, the chooser and then the crop, with
 * Robolectric results. confirmRemove taps the remove button and accepts its dialog, and
 * removeAndSave adds the submit and waits for the screen to finish. Native graphics mode makes the
 * 7×7 JPEG decode to its real size and lets the placeholder be compared by pixels.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirarel.util.AppPrefs;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.root.bloglinkmaster.R;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest extends BackendTest {

    /** Picks an image and crops it: the crop screen answers with a file of the app's cache. */
    private static void pickAndCrop(LoginActivity login, File cropped) {
        ShadowActivity screen = shadowOf(login);
        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        // The app must first start a chooser with request code 1001; its result carries a content
        // URI, after which a crop request must follow.
        assertEquals(1001, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        screen.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // Started-for-result intents are taken in order, so this one is the crop request that
        // followed the chooser result.
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop result points at the test's own file, which the screen is then expected to
        // show.
        screen.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    /** Taps the shown remove button and confirms its dialog. */
    private static void confirmRemove(Activity screen) {
        View remove = screen.findViewById(R.id.fab_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before callers check the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Removes the photo the screen shows, saves, and waits for the screen to close. */
    private static void removeAndSave(Activity screen) {
        confirmRemove(screen);
        screen.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor(screen::isFinishing);
    }

    @Test
    public void aPhotoOnTheServerIsRemovedFromTheLoginFormAndTheProfile() throws Exception {
        Jobs.login("Asha", "female");
        // put returns the JSONObject it was called on, so onServer is the backend's own profile
        // object and shows what the app's save writes into it.
        JSONObject onServer = backend.profiles.get(AppPrefs.getDeviceId()).put("profile_pic", "upload/profile/88_1.jpg");
        LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
        // The form first shows a dialog; the photo is touched only once it is hidden.
        Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        removeAndSave(login);
        assertEquals("", onServer.getString("profile_pic"));

        onServer.put("profile_pic", "upload/profile/88_1.jpg");
        Jobs.login("Asha", "female");
        removeAndSave(Jobs.open(ProfileActivity.class, new Intent()));
        assertEquals("", onServer.getString("profile_pic"));
    }

    @Test
    public void croppedPhotoIsShownSentAndRemovable() throws Exception {
        // A 7×7 JPEG in the app cache serves as the cropped image; the width of 7 asserted later
        // shows this file was loaded.
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpeg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
        Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView photo = login.findViewById(R.id.img_user);
        View remove = login.findViewById(R.id.fab_remove);
        ((android.widget.RadioButton) login.findViewById(R.id.radio_male)).setChecked(true);

        login.findViewById(R.id.fab_change).performClick();
        // Tapping change first asks for storage read permission; the grant and the callback with
        // code 101 are then given by hand, after which pickAndCrop expects the chooser.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        pickAndCrop(login, cropped);
        assertEquals(7, photo.getDrawable().getIntrinsicWidth());
        confirmRemove(login);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(
                ((BitmapDrawable) login.getDrawable(R.drawable.user_male)).getBitmap()));
        // With no photo left, the remove button is gone.
        assertEquals(View.GONE, remove.getVisibility());

        login.findViewById(R.id.fab_change).performClick();
        pickAndCrop(login, cropped);
        ((EditText) login.findViewById(R.id.edit_first_name)).setText("Ravi");
        ((EditText) login.findViewById(R.id.edit_last_name)).setText("Kumar");
        ((EditText) login.findViewById(R.id.edit_email)).setText("ravi@example.com");
        login.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor(login::isFinishing);
        // After submit the backend profile must hold an upload path for the sent photo.
        assertTrue(backend.profiles.get(AppPrefs.getDeviceId()).getString("profile_pic").contains("/upload/profile/"));

        // Both screens, opened fresh, must load the uploaded photo through Glide rather than show
        // a placeholder.
        for (Activity screen : new Activity[]{Jobs.open(LoginActivity.class, new Intent()), Jobs.open(ProfileActivity.class, new Intent())}) {
            ImageView shown = screen.findViewById(R.id.img_user);
            Jobs.waitFor(() -> shown.getDrawable() instanceof GlideDrawable);
        }
    }
}
