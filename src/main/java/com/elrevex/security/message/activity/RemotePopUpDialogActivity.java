/*
 * Shows a remote pop-up dialog built from the Bundle passed under the extra dialog_data. Styles 1
 * and 2 use the text layout with a title and description. Any other style uses the image layout
 * with a picture decoded from a file path. Styles 1 and 3 hide the close button. The OK button
 * reports a click statistic with entrance "1", starts a service built from the dialog's action and
 * URL, and finishes at once. Close and back report entrance "2" and fade the background out before
 * finishing.
 */
package com.elrevex.security.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;

import unnamed.PlatformConfig;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.TransitHelper;

public class RemotePopUpDialogActivity extends Activity {

    /**
     * Set in onCreate from the intent and read by setupViews and every click handler, which expect
     * it to be non-null.
     */
    private Bundle dialogData;
    private View backgroundView;

    private TextView titleView;
    private ImageView imageView;
    private TextView descView;
    private TextView closeButton;
    private TextView okButton;
    /**
     * Kept only so onDestroy can recycle the decoded image.
     */
    private Bitmap bitmap;

    private void setupViews() {
        backgroundView = findViewById(R.id.remote_pop_up_bg);
        // Example: style 2 gives the text layout with a working close button, style 1 the text
        // layout without one.
        if (dialogData.getInt("dialog_style") == 1
                || dialogData.getInt("dialog_style") == 2) {
            findViewById(R.id.remote_pop_up_text_dialog).setVisibility(View.VISIBLE);
            findViewById(R.id.remote_pop_up_img_dialog).setVisibility(View.GONE);

            titleView = (TextView) findViewById(R.id.remote_pop_up_text_title);
            descView = (TextView) findViewById(R.id.remote_pop_up_text_desc);
            closeButton = (TextView) findViewById(R.id.remote_pop_up_text_btn_CLOSE);
            okButton = (TextView) findViewById(R.id.remote_pop_up_text_btn_ok);
            String okBtnName = dialogData.getString("dialog_ok_btn_name");
            // A missing or empty name keeps the button label from the layout.
            if (!TextUtils.isEmpty(okBtnName)) {
                okButton.setText(okBtnName);
            }

            titleView.setText(dialogData.getString("dialog_title"));
            descView.setText(dialogData.getString("dialog_desc_text"));
            if (dialogData.getInt("dialog_style") == 1) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWithAnimation();
                    }
                });
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics101Bean bean = Statistics101Bean.create();
                    bean.operateId = "wec_pop_cli";
                    bean.entrance = "1";
                    bean.tab = dialogData.getString("dialog_id");
                    StatisticsReporter.report(bean);

                    // The built intent is started as a service, not an activity, and the dialog
                    // closes without the fade.
                    Intent i = TransitHelper.buildIntent(RemotePopUpDialogActivity.this,
                            dialogData.getInt("dialog_action"),
                            -1,
                            dialogData.getString("dialog_action_url"));
                    startService(i);
                    finish();
                }
            });
        }
        else {
            findViewById(R.id.remote_pop_up_img_dialog).setVisibility(View.VISIBLE);
            findViewById(R.id.remote_pop_up_text_dialog).setVisibility(View.GONE);
            titleView = (TextView) findViewById(R.id.remote_pop_up_img_title);
            imageView = (ImageView) findViewById(R.id.remote_pop_up_img_desc);
            closeButton = (TextView) findViewById(R.id.remote_pop_up_img_btn_CLOSE);
            okButton = (TextView) findViewById(R.id.remote_pop_up_img_btn_ok);
            String okBtnName = dialogData.getString("dialog_ok_btn_name");
            if (!TextUtils.isEmpty(okBtnName)) {
                okButton.setText(okBtnName);
            }

            titleView.setText(dialogData.getString("dialog_title"));
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, and the image
            // view is then left empty.
            bitmap = BitmapFactory.decodeFile(dialogData.getString("dialog_img_path"));
            imageView.setImageBitmap(bitmap);

            // Only style 3 hides close here; any other non-text style, such as 4, wires the close
            // button.
            if (dialogData.getInt("dialog_style") == 3) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dismissWithAnimation();
                    }
                });
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics101Bean bean = Statistics101Bean.create();
                    bean.operateId = "wec_pop_cli";
                    bean.entrance = "1";
                    bean.tab = dialogData.getString("dialog_id");
                    StatisticsReporter.report(bean);

                    Intent i = TransitHelper.buildIntent(RemotePopUpDialogActivity.this,
                            dialogData.getInt("dialog_action"),
                            -1,
                            dialogData.getString("dialog_action_url"));
                    startService(i);
                    finish();
                }
            });
        }
    }

    private void dismissWithAnimation() {
        // With no background view the dialog neither reports nor closes.
        if (backgroundView != null) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "wec_pop_cli";
            bean.entrance = "2";
            bean.tab = dialogData.getString("dialog_id");
            StatisticsReporter.report(bean);

            // Fades from opaque to transparent over 150 ms; fill-after keeps the view transparent
            // until finish, so it does not flash back.
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(150);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Finishing waits for the fade to end.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            backgroundView.startAnimation(alphaAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as close, reporting entrance "2" and fading instead of
        // finishing at once.
        dismissWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogData = getIntent().getBundleExtra("dialog_data");
        // The translucent status and navigation flags are added before the layout is set.
        if (PlatformConfig.translucentBarsSupported){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.dialog_remote_pop_up);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps the bitmap from being recycled twice and frees its pixel
        // memory when the dialog goes away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
