/*
 * Loads the user's profile from the backend, lets the user edit name, email, country, gender and
 * photo, checks the form and sends it to the login endpoint. onCreate binds the views, wires the
 * listeners and fetches the profile to fill the fields. A photo change runs pickImage, then the
 * image picker (code 1001), then onActivityResult, the crop screen and handleCropResult, which
 * stores a local file; removal clears the photo state instead. profileImageFile, profilePicUrl and
 * removeProfilePicture together decide which avatar shows, whether the remove button is visible
 * and which request submitProfile sends. After the first submit tap, every text change checks the
 * form again.
 */
package com.brirarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.brirarel.library.MyCircleImageView;
import com.brirarel.library.ccp.CountryCodePicker;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.AppUtils;
import com.brirarel.util.AppUtils2;
import com.brirarel.util.NetworkUtils;
import com.root.bloglinkmaster.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.json.JSONObject;

/**
 * The activity is the click listener for the two photo buttons and the text watcher for the three
 * text fields.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private static String TAG = LoginActivity.class.getSimpleName();

    private Context context;
    // views
    private MyCircleImageView profileImage;
    private FloatingActionButton changePhotoButton, removePhotoButton;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;

    private CountryCodePicker countryCodePicker;

    private TextView firstNameError;
    private TextView lastNameError;
    private TextView emailError;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Button submitButton;

    private ScrollView scrollView;

    /**
     * Cropped photo picked in this session, or null when none is waiting; when it is non-null,
     * submitProfile sends a multipart upload instead of a plain form post.
     */
    private File profileImageFile = null;
    /**
     * Set only when removal is confirmed while a server photo URL was loaded; the non-upload
     * request sends it as remove_profile_pic, and nothing resets it.
     */
    private Boolean removeProfilePicture = false;
    /**
     * Photo URL from the profile fetch; the empty string means there is no server photo, and
     * removal sets it back to empty.
     */
    private String profilePicUrl = "";
    /**
     * Turns true on the first submit tap and stays true, so afterTextChanged checks the fields
     * live from then on.
     */
    private Boolean formSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        // hide soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initialize views
        bindViews();

        // configure views
        changePhotoButton.setOnClickListener(this);
        removePhotoButton.setOnClickListener(this);

        // Both radio listeners call showDefaultAvatar so the placeholder avatar follows the chosen
        // gender; it leaves the image alone while a cropped file or a server URL exists.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showDefaultAvatar();
            }
        });
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showDefaultAvatar();
            }
        });
        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before checking the form, so even a failed check turns on live checking of
                // the fields.
                formSubmitted = true;
                if (validateInputs()) {
                    submitProfile();
                }
            }
        });

        AppUtils2.setupHideKeyboardOnTouch(context, scrollView);

        // fetch profile details
        if (NetworkUtils.isConnected(context)) {
            // Without a connection no fetch is made and the form starts empty.
            showProgress(getString(R.string.please_wait), false);

            // Sends the stored hash key as the User-Authorization header, plus the app version and
            // device id as form fields; the request tag is the URL itself.
            com.androidnetworking.AndroidNetworking.post("https://backend.example/ws/get_profile").addHeaders("User-Authorization", AppPrefs.getHashKey())
                    .addBodyParameter("app_version", AppPrefs.getAppVersion()).addBodyParameter("device_id", AppPrefs.getDeviceId()).setTag("https://backend.example/ws/get_profile")
                    .setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onError(com.androidnetworking.error.ANError response) {
                    // On a network error only the dialog is closed; the fields stay empty and no
                    // message is shown.
                    AppUtils2.logDebug(TAG, "error " + response.getErrorCode() + " & " + response.getErrorDetail());
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(String result) {
                    AppUtils2.logDebug(TAG, "success");
                    dismissProgressDialog();

                    try {
                        AppUtils2.logDebug(TAG, result);
                        JSONObject response = new JSONObject(result);

                        // Settings are applied before the success flag is read, so they are
                        // applied whether or not the fetch succeeded.
                        MyApplication.applySettings(context, response, false);

                        if (response.getBoolean("success")) {
                            // show profile data

                            JSONObject profile = response.getJSONObject("data");

                            // An empty profile_pic leaves profilePicUrl empty, so the gender
                            // avatar shows instead. The placeholder drawable is chosen by gender,
                            // and any value other than "male" gets the female drawable.
                            if (!profile.getString("profile_pic").equals("")) {
                                profilePicUrl = profile.getString("profile_pic");
                                com.bumptech.glide.Glide.with(context).load(profilePicUrl).placeholder(profile.getString("gender").equals("male")
                                        ? android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.user_male) : android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.user_female))
                                        .dontAnimate().into(profileImage);

                                // profilePicUrl is non-empty here, so this makes the remove button
                                // visible.
                                updateRemoveButton();
                            }

                            // These setText calls fire afterTextChanged, but formSubmitted is
                            // still false at this point, so no error messages appear.
                            firstNameField.setText(profile.getString("first_name"));
                            lastNameField.setText(profile.getString("last_name"));
                            emailField.setText(profile.getString("email"));

                            countryCodePicker.setCountryForNameCode(profile.getString("country_name_code"));

                            // Any gender value other than "male" checks the female radio. The
                            // check fires the radio listeners, which show the gender avatar only
                            // when no photo URL was set above.
                            if (profile.getString("gender").equals("male")) {
                                maleRadio.setChecked(true);
                            } else {
                                femaleRadio.setChecked(true);
                            }

                        } else {
                            // The response goes to handleServiceUnavailable, and its return value
                            // is ignored here.
                            MyApplication.handleServiceUnavailable(context, response);
                        }
                    } catch (Exception e) {
                        // A missing key or bad JSON is only printed; fields filled before the
                        // failure keep their values.
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the two photo buttons are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.fab_change: {
                pickImage();
                break;
            }
            case R.id.fab_remove: {
                confirmRemoveProfilePicture();
                break;
            }
        }
    }

    private void pickImage() {
        // When requestPermission returns false the picker is not opened here; once the permission
        // is granted, onRequestPermissionsResult for code 101 calls pickImage again.
        if (requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, 101, getString(R.string.enable_permissions),
                getString(R.string.please_allow_storage_media_permission))) {
            // 1001 is the request code that onActivityResult matches to start cropping.
            AppUtils2.openImagePicker(context, 1001);
        }
    }

    // open picked image in uCrop
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Crop errors are matched by result code alone, whatever the request code. Exceptions,
        // such as a null data intent on the picker result, are printed and swallowed.
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1001) {
                    // A picker result without a URI shows a toast and does not start cropping.
                    if (data.getData() != null) {
                        // proceed to crop
                        AppUtils.startCrop(context, data.getData());
                    } else {
                        AppUtils2.showToast(getString(R.string.cannot_retrieve_selected_image));
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    // cropped
                    handleCropResult(data);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // cannot crop
                handleCropError(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCropResult(Intent data) {
        // UCrop.getOutput reads the URI of the cropped image from the result intent.
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null && resultUri.getPath() != null) {
            AppUtils2.logDebug(TAG, "resultUri = " + resultUri);
            profileImage.setImageURI(resultUri);
            // This file is what submitProfile uploads; it replaces any earlier crop and does not
            // touch profilePicUrl.
            profileImageFile = new File(resultUri.getPath());

            updateRemoveButton();

        } else {
            AppUtils2.showToast(getString(R.string.cannot_retrieve_cropped_image));
        }
    }

    /**
     * Silences the lint restricted-API warning raised by setVisibility on a FloatingActionButton.
     */
    @SuppressLint("RestrictedApi")
    private void updateRemoveButton() {
        // The button is hidden only when there is neither a local crop nor a server URL.
        if (profileImageFile == null && profilePicUrl.equals("")) {
            removePhotoButton.setVisibility(View.GONE);
        } else {
            removePhotoButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDefaultAvatar() {
        // The default avatar is drawn only when both photo sources are empty. For example, after
        // removal both are cleared, so switching gender swaps the placeholder, while with a loaded
        // URL it stays put.
        if (profileImageFile == null) {
            if (profilePicUrl.equals("")) {

                profileImage.setImageResource(maleRadio.isChecked() ? R.drawable.user_male : R.drawable.user_female);

            }
        }
    }

    private void handleCropError(Intent data) {
        // Uses the crop library's own error message and falls back to a generic string when none
        // is given.
        final Throwable cropError = UCrop.getError(data);
        AppUtils2.showToast(cropError != null ? cropError.getMessage() : getString(R.string.unexpected_error));
    }

    private void confirmRemoveProfilePicture() {
        showAlertDialog(null, getString(R.string.remove_profile_picture),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The removal flag is set only when a server photo existed; removing a
                        // crop that was never uploaded leaves it false.
                        if (!profilePicUrl.equals("")) {

                            removeProfilePicture = true;

                        }

                        // Both photo sources are cleared first, because updateRemoveButton and
                        // showDefaultAvatar read them to hide the button and restore the gender
                        // avatar.
                        profileImageFile = null;
                        profilePicUrl = "";
                        updateRemoveButton();
                        showDefaultAvatar();
                        dialogInterface.dismiss();

                    }
                }, getString(R.string.remove_c),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, getString(R.string.cancel_c));
    }

    private void bindViews() {
        profileImage = findViewById(R.id.img_user);
        changePhotoButton = findViewById(R.id.fab_change);
        removePhotoButton = findViewById(R.id.fab_remove);

        firstNameField = findViewById(R.id.edit_first_name);
        lastNameField = findViewById(R.id.edit_last_name);
        emailField = findViewById(R.id.edit_email);

        countryCodePicker = findViewById(R.id.ccp);

        firstNameError = findViewById(R.id.text_first_name_error);
        lastNameError = findViewById(R.id.text_last_name_error);
        emailError = findViewById(R.id.text_email_error);

        maleRadio = findViewById(R.id.radio_male);
        femaleRadio = findViewById(R.id.radio_female);
        submitButton = findViewById(R.id.btn_submit);

        scrollView = findViewById(com.yalantis.ucrop.R.id.scrollView);
    }

    private void submitProfile() {
        // When the connectivity check fails, nothing is sent and the button stays enabled.
        if (NetworkUtils.checkConnectivity(context)) {

            // Disabled to block double submits; the error callback and the response callback turn
            // it back on.
            submitButton.setEnabled(false);
            showProgress(getString(R.string.please_wait), false);

            StringRequestListener responseCallback = new StringRequestListener() {
                @Override
                public void onError(com.androidnetworking.error.ANError response) {
                    dismissProgressDialog();

                    // Error code 0 shows no toast; every other code shows the server error
                    // message.
                    if (response.getErrorCode() != 0) {
                        AppUtils2.showToast(getString(R.string.server_error));
                    }

                    submitButton.setEnabled(true);
                }

                @Override
                public void onResponse(String result) {
                    // Turned back on for every response, including success, where the activity
                    // then finishes.
                    submitButton.setEnabled(true);

                    try {
                        AppUtils2.logDebug(TAG, result);
                        JSONObject response = new JSONObject(result);

                        // check service
                        AppUtils.checkUnauthorized(context, response.get("code"));

                        MyApplication.applySettings(context, response, false);

                        // On success the returned data is saved, MainActivity is started and this
                        // screen finishes; the progress dialog is not closed in this branch.
                        if (response.getBoolean("success")) {

                            // save profile
                            MyApplication.saveProfile(response.getJSONObject("data"), true);

                            // success
                            Intent intent = new Intent(context, MainActivity.class);
                            // Passes the notification extras on to MainActivity only when the
                            // launching intent set is_notification.
                            if (getIntent().getBooleanExtra("is_notification", false)) {
                                intent.putExtra("is_notification", true);
                                intent.putExtra("notification_data", getIntent().getStringExtra("notification_data"));
                            }
                            startActivity(intent);
                            finish();

                        } else {
                            dismissProgressDialog();

                            // A false return means the response was not handled there, so a
                            // generic message is shown.
                            if (!MyApplication.handleServiceUnavailable(context, response)) {
                                // unexpected error
                                AppUtils2.showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    } catch (Exception e) {
                        dismissProgressDialog();

                        e.printStackTrace();
                        AppUtils2.showToast(getString(R.string.server_error));
                    }
                }

            };

            // request api
            if (profileImageFile != null) {
                // create request
                com.androidnetworking.AndroidNetworking.upload("https://backend.example/ws/login").addHeaders("User-Authorization", AppPrefs.getHashKey())
                        .addMultipartParameter("device_id", AppPrefs.getDeviceId()).addMultipartParameter("app_version", AppPrefs.getAppVersion()).addMultipartParameter("fcm_token", AppPrefs.getFcmToken()).addMultipartFile("profile_pic", profileImageFile)
                        .addMultipartParameter("remove_profile_pic", "1").addMultipartParameter("first_name", firstNameField.getText().toString().trim())
                        .addMultipartParameter("last_name", lastNameField.getText().toString().trim()).addMultipartParameter("email", emailField.getText().toString().trim())
                        .addMultipartParameter("country_name", countryCodePicker.getSelectedCountryName())
                        .addMultipartParameter("country_name_code", countryCodePicker.getSelectedCountryNameCode())
                        .addMultipartParameter("gender", maleRadio.isChecked() ? "male" : "female").setTag("https://backend.example/ws/login")
                        .setPriority(Priority.HIGH).build().getAsString(responseCallback);
            } else {
                // create request
                com.androidnetworking.AndroidNetworking.post("https://backend.example/ws/login").addHeaders("User-Authorization", AppPrefs.getHashKey())
                        .addBodyParameter("device_id", AppPrefs.getDeviceId()).addBodyParameter("app_version", AppPrefs.getAppVersion()).addBodyParameter("fcm_token", AppPrefs.getFcmToken())
                        .addBodyParameter("remove_profile_pic", removeProfilePicture ? "1" : "0")
                        .addBodyParameter("first_name", firstNameField.getText().toString().trim()).addBodyParameter("last_name", lastNameField.getText().toString().trim())
                        .addBodyParameter("email", emailField.getText().toString().trim()).addBodyParameter("country_name", countryCodePicker.getSelectedCountryName())
                        .addBodyParameter("country_name_code", countryCodePicker.getSelectedCountryNameCode())
                        .addBodyParameter("gender", maleRadio.isChecked() ? "male" : "female").setTag("https://backend.example/ws/login")
                        .setPriority(Priority.HIGH).build().getAsString(responseCallback);
            }

        }
    }

    private boolean validateInputs() {
        // Clears all error views and field styles first, then checks each field on its own, so
        // every failing field shows its error at the same time.
        boolean valid = true;
        firstNameError.setVisibility(View.GONE);
        lastNameError.setVisibility(View.GONE);
        emailError.setVisibility(View.GONE);

        firstNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded);
        lastNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded);
        emailField.setBackgroundResource(R.drawable.style_edt_primary_rounded);

        // The first name fails when it is empty, under three characters after trimming, or not
        // alphabetic, and the message follows that order. For example, "Al" gets the
        // three-character message and "Alex1" gets the invalid-name message.
        if (firstNameField.getText().toString().trim().equals("") || firstNameField.getText().toString().trim().length() < 3
                || !AppUtils2.isAlphabetic(firstNameField.getText().toString().trim())) {
            firstNameError.setText(firstNameField.getText().toString().trim().equals("") ?
                    R.string.enter_first_name : firstNameField.getText().toString().trim().length() < 3 ?
                    R.string.enter_at_least_3_characters : R.string.enter_valid_first_name);

            firstNameError.setVisibility(View.VISIBLE);

            firstNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);

            valid = false;
        }
        // The last name has no minimum length; it needs only to be non-empty and alphabetic.
        if (lastNameField.getText().toString().trim().equals("") || !AppUtils2.isAlphabetic(lastNameField.getText().toString().trim())) {
            lastNameError.setText(lastNameField.getText().toString().trim().equals("") ?
                    R.string.enter_last_name : R.string.enter_valid_last_name);

            lastNameError.setVisibility(View.VISIBLE);

            lastNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);

            valid = false;
        }
        // An empty email also fails the pattern, so the ternary picks the enter_email message for
        // it and enter_valid_email for any other failing value.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            emailError.setText(emailField.getText().toString().trim().equals("") ?
                    R.string.enter_email : R.string.enter_valid_email);

            emailError.setVisibility(View.VISIBLE);

            emailField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);

            valid = false;
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // Code 101 matches pickImage. When the request is cancelled, indexing the empty
            // grantResults throws, the outer catch swallows it and the picker does not open.
            switch (requestCode) {
                case 101: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickImage();
                    }
                    break;
                }
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * beforeTextChanged and onTextChanged are empty because TextWatcher requires them; only
     * afterTextChanged does work.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Once submitted, each edit checks all three fields again, so errors clear as the user
        // corrects them.
        if (formSubmitted) {
            validateInputs();
        }
    }

}
