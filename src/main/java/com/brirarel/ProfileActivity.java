/*
 * Lets a signed-in user edit their profile: first and last name, email, country, gender and
 * profile picture. onCreate fills the form from UserPrefs. A new picture goes from permission
 * check to gallery pick to UCrop crop, and ends up in imageFile. imageFile, imagePath and
 * removePicFlag together decide which avatar is shown, whether the remove button appears, and
 * whether submitProfile sends a multipart upload or a plain form post. Once the user has pressed
 * submit, every later text edit re-runs validateForm. A successful server response saves the
 * profile and closes the screen.
 */
package com.brirarel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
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
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private static String logTag = "ProfileActivity";
    private Context context;
    private MyCircleImageView profileImage;
    private ScrollView scrollView;
    private FloatingActionButton changeFab, removeFab;
    private EditText firstNameField, lastNameField, emailField;
    private CountryCodePicker countryPicker;
    private TextView firstNameError, lastNameError, emailError;
    private RadioButton maleRadio, femaleRadio;
    private Button submitButton;
    /**
     * Non-null only after a crop succeeds; when set, submitProfile sends the multipart request
     * that carries this file.
     */
    private File imageFile = null;
    /**
     * removePicFlag becomes true only when the user removes a picture that came from stored prefs.
     * formSubmitted stays false until the first submit press, which keeps afterTextChanged from
     * validating while onCreate pre-fills the fields.
     */
    private Boolean removePicFlag = false, formSubmitted = false;
    /**
     * Stored profile picture location from UserPrefs; the empty string means there is no stored
     * picture.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;

        // Must run before any listener is attached below, because every view field is null until
        // bindViews assigns it.
        bindViews();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.profile));
        }

        // Keeps the keyboard closed on entry even though the text fields are focusable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        changeFab.setOnClickListener(this);
        removeFab.setOnClickListener(this);
        // Both radios call refreshAvatar, so one gender switch calls it twice (one radio unchecks,
        // the other checks); the repeat is harmless because refreshAvatar only sets a drawable.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshAvatar();
            }
        });
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshAvatar();
            }
        });

        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before validating so that later edits re-validate live through
                // afterTextChanged.
                formSubmitted = true;
                if (validateForm())
                    submitProfile();
            }
        });

        AppUtils2.setupHideKeyboardOnTouch(context, scrollView);

        // Sets the default avatar first. If a stored picture exists, Glide then replaces it, using
        // the same gender drawable as its placeholder.
        if (UserPrefs.getGender().equals("male"))
            profileImage.setImageResource(R.drawable.user_male);
        else
            profileImage.setImageResource(R.drawable.user_female);

        if (!UserPrefs.getProfilePic().equals("")) {
            imagePath = UserPrefs.getProfilePic();
            com.bumptech.glide.Glide.with(context).load(imagePath).placeholder(UserPrefs.getGender().equals("male") ?
                    ContextCompat.getDrawable(context, R.drawable.user_male) :
                    ContextCompat.getDrawable(context, R.drawable.user_female)).dontAnimate().into(profileImage);

            updateRemoveButton();
        }

        // These setText calls fire afterTextChanged, but formSubmitted is still false here, so no
        // error messages show on open.
        firstNameField.setText(UserPrefs.getFirstName());
        lastNameField.setText(UserPrefs.getLastName());
        emailField.setText(UserPrefs.getEmail());

        countryPicker.setCountryForNameCode(UserPrefs.getCountryNameCode());

        // Checking a radio here triggers refreshAvatar. That call only changes the image when
        // imagePath is empty, so a stored picture loaded above is kept.
        if (UserPrefs.getGender().equals("male"))
            maleRadio.setChecked(true);
        else
            femaleRadio.setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels any pending update request before finishing. The call then still falls
                // through to super with the same item.
                closeActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {

            switch (requestCode) {
                // 101 is the request code that openGallery passes to requestPermission; once
                // granted, the picker is reopened without a second tap.
                case 101:
                    // An empty grantResults array throws here and is swallowed by the surrounding
                    // catch.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // Switches on resultCode first: RESULT_OK is then split by request code, while
            // UCrop.RESULT_ERROR goes straight to the crop error handler.
            switch (resultCode) {
                case Activity.RESULT_OK:

                    switch (requestCode) {
                        // 1001 matches the code openGallery gives the image picker; the picked Uri
                        // goes to AppUtils.startCrop, whose result comes back as
                        // UCrop.REQUEST_CROP.
                        case 1001:

                            if (data.getData() != null)
                                AppUtils.startCrop(context, data.getData());
                            else
                                AppUtils2.showToast(getString(R.string.cannot_retrieve_selected_image));
                            break;
                        case UCrop.REQUEST_CROP:

                            handleCropResult(data);
                            break;
                    }
                    break;
                case UCrop.RESULT_ERROR:

                    handleCropError(data);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the cropped image at once and keeps it as a File, so the next submit takes the
     * multipart path. If UCrop gives no usable Uri or path, imageFile keeps its old value and a
     * toast is shown.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);

        if (resultUri != null && resultUri.getPath() != null) {
            AppUtils2.logDebug(logTag, "resultUri = " + resultUri);

            profileImage.setImageURI(resultUri);
            imageFile = new File(resultUri.getPath());

            updateRemoveButton();
        }
        else
            AppUtils2.showToast(getString(R.string.cannot_retrieve_cropped_image));
    }

    /**
     * Shows UCrop's error message when one exists, otherwise a generic unexpected-error toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);

        if (cropError != null)
            AppUtils2.showToast(cropError.getMessage());
        else
            AppUtils2.showToast(getString(R.string.unexpected_error));
    }

    @SuppressLint("RestrictedApi")
    private void updateRemoveButton() {
        if (imageFile == null && imagePath.equals(""))
            removeFab.setVisibility(View.GONE);
        else
            removeFab.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the gender default avatar only when no picture exists, so a chosen or stored picture
     * is never replaced by a gender switch.
     */
    private void refreshAvatar() {

        if (imageFile == null && imagePath.equals(""))
            if (maleRadio.isChecked())
                profileImage.setImageResource(R.drawable.user_male);
            else
                profileImage.setImageResource(R.drawable.user_female);
    }

    /**
     * Checks all three fields, not just up to the first failure, so every error shows at once.
     * Each pass first resets every error view and field background, so a fixed field loses its
     * error state.
     */
    private boolean validateForm() {
        boolean validated = true;

        firstNameError.setVisibility(View.GONE);
        lastNameError.setVisibility(View.GONE);
        emailError.setVisibility(View.GONE);

        firstNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded);
        lastNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded);
        emailField.setBackgroundResource(R.drawable.style_edt_primary_rounded);

        // First name must be non-empty after trimming, at least 3 characters, and pass
        // AppUtils2.isAlphabetic. For example, "Al" is non-empty but has length 2, so it gets the
        // at-least-3-characters message.
        if (firstNameField.getText().toString().trim().equals("") || firstNameField.getText().toString().trim().length() < 3 ||
                !AppUtils2.isAlphabetic(firstNameField.getText().toString().trim())) {

            if (firstNameField.getText().toString().trim().equals(""))
                firstNameError.setText(R.string.enter_first_name);
            else if (firstNameField.getText().toString().trim().length() < 3)
                firstNameError.setText(R.string.enter_at_least_3_characters);
            else
                firstNameError.setText(R.string.enter_valid_first_name);

            firstNameError.setVisibility(View.VISIBLE);
            firstNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);
            validated = false;
        }

        // Last name has no minimum length, only the empty and alphabetic checks.
        if (lastNameField.getText().toString().trim().equals("") ||
                !AppUtils2.isAlphabetic(lastNameField.getText().toString().trim())) {

            if (lastNameField.getText().toString().trim().equals(""))
                lastNameError.setText(R.string.enter_last_name);
            else
                lastNameError.setText(R.string.enter_valid_last_name);

            lastNameError.setVisibility(View.VISIBLE);
            lastNameField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);
            validated = false;
        }

        // An empty email fails the pattern too; the inner check only picks which message to show.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {

            if (emailField.getText().toString().trim().equals(""))
                emailError.setText(R.string.enter_email);
            else
                emailError.setText(R.string.enter_valid_email);

            emailError.setVisibility(View.VISIBLE);
            emailField.setBackgroundResource(R.drawable.style_edt_primary_rounded_error);
            validated = false;
        }

        return validated;
    }

    private void closeActivity() {
        // Cancels any pending request tagged with the update URL
        com.androidnetworking.AndroidNetworking.cancel("https://api.example/ws/update_profile");
        finish();
    }

    /**
     * Does nothing when checkConnectivity returns false. Otherwise it disables submit and shows a
     * cancelable progress dialog, whose cancel aborts the request through the shared URL tag. Both
     * callbacks re-enable the button and dismiss the dialog.
     */
    private void submitProfile() {
        if (NetworkUtils.checkConnectivity(context)) {

            submitButton.setEnabled(false);
            showProgressWithCancel(getString(R.string.please_wait), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    com.androidnetworking.AndroidNetworking.cancel("https://api.example/ws/update_profile");
                }
            });

            StringRequestListener request = new StringRequestListener() {
                @Override
                public void onError(com.androidnetworking.error.ANError response) {

                    // An error code of 0 produces no toast, but the button and dialog are still
                    // restored.
                    if (response.getErrorCode() != 0)
                        AppUtils2.showToast(getString(R.string.server_error));

                    submitButton.setEnabled(true);
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(String response) {

                    // Restores the UI before parsing, so a malformed response cannot leave the
                    // button disabled.
                    submitButton.setEnabled(true);
                    dismissProgressDialog();

                    try {

                        AppUtils2.logDebug(logTag, response);
                        JSONObject js = new JSONObject(response);

                        // The code and settings are handled before success is checked, so they
                        // apply to failed responses as well.
                        AppUtils.checkUnauthorized(context, js.get("code"));
                        MyApplication.applySettings(context, js, false);

                        // On success the returned data object replaces the saved profile and the
                        // screen closes. On failure, handleServiceUnavailable gets first chance to
                        // handle the response, and the generic toast shows only when it returns
                        // false.
                        if (js.getBoolean("success")) {
                            MyApplication.saveProfile(js.getJSONObject("data"), false);

                            AppUtils2.showToast(getString(R.string.profile_updated_successfully));
                            closeActivity();
                        } else if (!MyApplication.handleServiceUnavailable(context, js))
                            AppUtils2.showToast(getString(R.string.something_went_wrong));

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any JSON parse or missing-key exception in the block above ends here as
                        // a server-error toast.
                        AppUtils2.showToast(getString(R.string.server_error));
                    }
                }
            };

            // Both branches send the same header and fields with the same tag and listener. They
            // differ only in multipart encoding with the profile_pic file versus a form body, and
            // in how remove_profile_pic is set.
            if (imageFile != null) // Post with image file
                com.androidnetworking.AndroidNetworking.upload("https://api.example/ws/update_profile")
                        .addHeaders("User-Authorization", UserPrefs.getUserToken())
                        .addMultipartParameter("device_id", AppPrefs.getDeviceId())
                        .addMultipartParameter("app_version", AppPrefs.getAppVersion())
                        .addMultipartParameter("fcm_token", AppPrefs.getFcmToken())
                        .addMultipartFile("profile_pic", imageFile)
                        .addMultipartParameter("remove_profile_pic", "1")
                        .addMultipartParameter("first_name", firstNameField.getText().toString().trim())
                        .addMultipartParameter("last_name", lastNameField.getText().toString().trim())
                        .addMultipartParameter("email", emailField.getText().toString().trim())
                        .addMultipartParameter("country_name", countryPicker.getSelectedCountryName())
                        .addMultipartParameter("country_name_code", countryPicker.getSelectedCountryNameCode())
                        .addMultipartParameter("gender", maleRadio.isChecked() ? "male" : "female")
                        .setTag("https://api.example/ws/update_profile")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(request);
            else // Post without image file
                com.androidnetworking.AndroidNetworking.post("https://api.example/ws/update_profile")
                        .addHeaders("User-Authorization", UserPrefs.getUserToken())
                        .addBodyParameter("device_id", AppPrefs.getDeviceId())
                        .addBodyParameter("app_version", AppPrefs.getAppVersion())
                        .addBodyParameter("fcm_token", AppPrefs.getFcmToken())
                        .addBodyParameter("remove_profile_pic", removePicFlag ? "1" : "0")
                        .addBodyParameter("first_name", firstNameField.getText().toString().trim())
                        .addBodyParameter("last_name", lastNameField.getText().toString().trim())
                        .addBodyParameter("email", emailField.getText().toString().trim())
                        .addBodyParameter("country_name", countryPicker.getSelectedCountryName())
                        .addBodyParameter("country_name_code", countryPicker.getSelectedCountryNameCode())
                        .addBodyParameter("gender", maleRadio.isChecked() ? "male" : "female")
                        .setTag("https://api.example/ws/update_profile")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(request);
        }
    }

    /**
     * When requestPermission returns true, the picker opens right away with code 1001. Otherwise
     * the answer comes back through onRequestPermissionsResult with code 101.
     */
    private void openGallery() {

        if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101, getString(R.string.enable_permissions),
                getString(R.string.please_allow_storage_media_permission))) {
            AppUtils2.openImagePicker(context, 1001);
        }

    }

    private void showRemoveDialog() {
        showAlertDialog(null, getString(R.string.remove_profile_picture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The server is told to delete a picture only if one came from prefs; removing a
                // picture that was only cropped locally just drops the local file.
                if (!imagePath.equals(""))
                    removePicFlag = true;

                // Clearing both sources before the two refresh calls hides the remove button and
                // brings back the gender default avatar.
                imageFile = null;
                imagePath = "";

                updateRemoveButton();
                refreshAvatar();

                dialog.dismiss();
            }
        }, getString(R.string.remove_c), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, getString(R.string.cancel_c));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Live validation starts only after the first submit, so errors do not appear while the
        // user first types.
        if (formSubmitted)
            validateForm();
    }

    @Override
    public void onClick(View v) {

        // Both FABs share this listener; their ids choose between picking a new picture and
        // confirming removal.
        switch (v.getId()) {
            case R.id.fab_change:

                openGallery();
                break;
            case R.id.fab_remove:

                showRemoveDialog();
                break;
        }

    }

    /**
     * Looks up every view by its layout id; the casts must match the widget types declared in
     * activity_profile.
     */
    private void bindViews() {
        profileImage = (MyCircleImageView) findViewById(R.id.img_user);
        changeFab = (FloatingActionButton) findViewById(R.id.fab_change);
        removeFab = (FloatingActionButton) findViewById(R.id.fab_remove);
        firstNameField = (EditText) findViewById(R.id.edit_first_name);
        lastNameField = (EditText) findViewById(R.id.edit_last_name);
        emailField = (EditText) findViewById(R.id.edit_email);
        countryPicker = (CountryCodePicker) findViewById(R.id.ccp);
        firstNameError = (TextView) findViewById(R.id.text_first_name_error);
        lastNameError = (TextView) findViewById(R.id.text_last_name_error);
        emailError = (TextView) findViewById(R.id.text_email_error);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        submitButton = (Button) findViewById(R.id.btn_submit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }
}
