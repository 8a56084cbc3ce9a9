/*
 * Shows an optional image from the "image" extra, loaded with Glide, and an optional message from
 * the "message" extra rendered as HTML; back simply finishes.
 */
package com.brirarel;

import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.root.bloglinkmaster.R;

public class WorkInProgressActivity extends BaseActivity {

    private static String TAG = WorkInProgressActivity.class.getSimpleName();

    private TextView messageView;
    private ImageView imageView;

    private void finishActivity() {
        finish();
    }

    private void bindViews() {
        imageView = findViewById(R.id.image_view);
        messageView = findViewById(R.id.txt_message);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working_progress);
        bindViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Each extra is handled on its own; when one is absent, that view keeps whatever the
        // layout defines.
        if (getIntent().hasExtra("image")) {
            Glide.with(this)
                    .load(getIntent().getStringExtra("image"))
                    .into(imageView);
        }

        if (getIntent().hasExtra("message")) {
            messageView.setText(Html.fromHtml(getIntent().getStringExtra("message")));
        }
    }
}
