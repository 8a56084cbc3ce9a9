/*
 * Base activity that shows and tracks an alert dialog and a progress dialog for its subclasses,
 * and dismisses both in onDestroy. Each dialog field holds the most recently shown instance.
 * showProgress and showProgressWithCancel both go through showProgressDialog. requestPermission
 * returns true only when the permission is already granted. Otherwise it shows a rationale dialog
 * that links to the app's settings screen, or it starts the system permission request, whose
 * result arrives later in the activity's permission callback.
 */
package com.brirarel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.brirarel.util.AppUtils2;
import com.root.bloglinkmaster.R;

public class BaseActivity extends AppCompatActivity {

    private String logTag = BaseActivity.class.getSimpleName();

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    protected void showProgress(String message, Boolean cancelable) {
        showProgressDialog(null, message, cancelable, null);
    }

    protected void showProgressWithCancel(String message, Boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showProgressDialog(null, message, cancelable, cancelListener);
    }

    /**
     * The title and launcher icon are set only for a non-null, non-empty title. The shown dialog
     * replaces the stored reference, so dismissAlertDialog reaches only the latest alert.
     */
    protected void showAlertDialog(String title, String subject,
                                   DialogInterface.OnClickListener okListener, String okCaption,
                                   DialogInterface.OnClickListener cancelListener, String cancelCaption) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
        // title
        if (title != null && !title.equals("")) {
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        }
        // set dialog message
        alertDialogBuilder.setMessage(subject)
                .setPositiveButton(okCaption, okListener)
                .setNegativeButton(cancelCaption, cancelListener);
        // create alert dialog
        alertDialog = alertDialogBuilder.show();
    }

    protected void showProgressDialog(String title, String message, Boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first means repeated calls don't stack progress dialogs, and the field keeps
        // pointing at the one on screen.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(BaseActivity.this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // A touch outside the dialog never cancels it, even when cancelable is true. Only the back
        // key can, and then cancelListener runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }


    /*  Check If Permission Already Re Fused   */
    protected boolean requestPermission(String permission, int requestCode, String title, String message) {
        // This is true when the user has denied the permission before. The user is then asked to
        // grant it by hand in settings instead of being shown the system prompt again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission)) {
            //Turn On Manually
            /** show alert Dailog  need to show explanation why the permission is needed  */
            showAlertDialog(title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // This opens the system's app details page for this package, where
                            // permissions can be switched on.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, getString(R.string.enable_c),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.cancel_c));
            return false;
        } else if (ActivityCompat.checkSelfPermission(BaseActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            //Request For Permission
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[]{permission},
                    requestCode);
            // False means the permission is not granted yet. The outcome is delivered to
            // onRequestPermissionsResult with this requestCode.
            return false;
        }
        return true;
    }

    protected void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils2.logDebug(logTag, "onDestroy");
        // The dialogs belong to this activity's window, so they are closed before super.onDestroy
        // tears it down.
        dismissAlertDialog();
        dismissProgressDialog();
        super.onDestroy();
    }
}
