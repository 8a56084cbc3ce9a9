/*
 * Checks a device whose profile is on the backend but whose local login was cleared. Jobs.login
 * sets up the profile and UserPrefs.clearPrefs drops the local state. The login form must then
 * prefill from that profile, and submitting it with an edited first name must log in. After submit
 * the test expects MainActivity next, a non-empty stored token, and the new name both in UserPrefs
 * and in the backend profile keyed by the device id.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brirarel.library.ccp.CountryCodePicker;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    @Test
    public void knownDeviceFindsItsProfileAndLogsInWithTheEditedForm() throws Exception {
        Jobs.login("Asha", "female");
        // Only the local prefs are cleared; the backend profile for this device id stays, and the
        // form is expected to refill from it.
        UserPrefs.clearPrefs();
        LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
        EditText firstName = login.findViewById(R.id.edit_first_name);
        Jobs.waitFor(() -> firstName.getText().toString().equals("Asha"));
        assertTrue(((RadioButton) login.findViewById(R.id.radio_female)).isChecked());
        assertEquals("IN", ((CountryCodePicker) login.findViewById(R.id.ccp)).getSelectedCountryNameCode());

        firstName.setText("Mira");
        login.findViewById(R.id.btn_submit).performClick();
        // The started activity is checked only once the login screen is finishing, so the submit
        // reply has been handled.
        Jobs.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserPrefs.isLoggedIn());
        assertFalse(UserPrefs.getUserToken().isEmpty());
        assertEquals("Mira", UserPrefs.getFirstName());
        assertEquals("Mira", backend.profiles.get(AppPrefs.getDeviceId()).getString("first_name"));
    }
}
