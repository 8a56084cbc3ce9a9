/*
 * Checks editing the profile of a logged-in user. The form comes filled from the saved profile. A
 * bad last name is refused on the screen, and a good one is sent, saved locally and on the
 * backend, and closes the screen. Cancelling the progress dialog while the backend is held stops
 * the update. Before each test, openProfile logs in as Asha Tester and opens ProfileActivity.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brirarel.library.ccp.CountryCodePicker;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends BackendTest {

    private ProfileActivity profile;

    @Before
    public void openProfile() throws Exception {
        Jobs.login("Asha", "female");
        profile = Jobs.open(ProfileActivity.class, new Intent());
    }

    @Test
    public void formIsFilledValidatedSentSavedAndClosed() throws Exception {
        EditText lastName = profile.findViewById(R.id.edit_last_name);
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.edit_first_name)).getText().toString());
        assertEquals("Tester", lastName.getText().toString());
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_female)).isChecked());
        assertEquals("IN", ((CountryCodePicker) profile.findViewById(R.id.ccp)).getSelectedCountryNameCode());

        // R4o is refused with the last-name error and no progress dialog, while Rao below passes,
        // so nothing is sent for the first submit.
        lastName.setText("R4o");
        profile.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.text_last_name_error).getVisibility());
        // Passes both when no dialog was ever created and when the latest one exists but is
        // hidden.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        lastName.setText("Rao");
        profile.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor(profile::isFinishing);
        assertEquals(profile.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Rao", UserPrefs.getLastName());
        assertEquals("Rao", backend.profiles.get(AppPrefs.getDeviceId()).getString("last_name"));
    }

    @Test
    public void cancellingTheProgressCancelsTheRequest() throws Exception {
        ((EditText) profile.findViewById(R.id.edit_last_name)).setText("Rao");
        synchronized (backend) { // holds the backend's reply until the request is cancelled
            profile.findViewById(R.id.btn_submit).performClick();
            // Cancelling must re-enable submit while the backend is still held, so no reply can
            // have arrived before the wait succeeds.
            ShadowDialog.getLatestDialog().cancel();
            Jobs.waitFor(() -> profile.findViewById(R.id.btn_submit).isEnabled());
        }
        // After the lock is released a late reply may still come. The sleep and main-looper idle
        // give it time to be handled, yet the screen must stay open and the last name stay Tester.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.isFinishing());
        assertEquals("Tester", UserPrefs.getLastName());
    }
}
