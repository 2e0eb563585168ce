/*
 * Settings screen for intruder capture, with an on/off switch and a wrong-attempts item. onCreate
 * loads enabled and wrongTimes from AppLockConfig, and updateViews renders both. Toggling the
 * switch writes the new flag and, once, sets key_intruder_setting_changed. The wrong-attempts item
 * opens IntruderTipDialog only while capture is enabled. The activity subscribes itself to the
 * event bus so that a SettingChangedEvent reloads the count. Home, recent apps or screen lock
 * close the screen, and onDestroy unregisters both the bus subscription and the receiver.
 */
package com.elrevex.security.function.applock.intruder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.CommonTitle;

import unnamed.AppLockConfig;
import unnamed.ConfigManager;
import unnamed.HomeKeyListener;
import unnamed.IntruderTipDialog;
import unnamed.SettingChangedEvent;
import unnamed.SystemDialogReceiver;
import unnamed.AppComponents;

public class IntruderSingleSettingActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitle titleBar;

    private View revealItem;
    private View wrongTimesItem;
    private ImageView revealSwitch;
    private TextView wrongTimesTitle;
    private TextView wrongTimesStatus;

    /**
     * Local copies of the AppLockConfig values. enabled is changed here before it is written back.
     */
    private boolean enabled;
    private int wrongTimes;

    private SystemDialogReceiver helper = null;

    private void releaseHelper(boolean isFinish) {
        if ( null != helper ) {
            helper.unregister();
        }
        if ( isFinish ) {
            finish();
        }
    }

    /**
     * When disabled, the wrong-attempts row is greyed and loses its selector background. It still
     * gets clicks, but onClick ignores them while enabled is false.
     */
    private void updateViews() {
        if (enabled) {
            revealSwitch.setImageResource(R.drawable.security_settings_switch_on);
            wrongTimesItem.setBackgroundResource(R.drawable.common_dialog_btn_selector);
            wrongTimesTitle.setTextColor(Color.parseColor("#434A54"));
            wrongTimesStatus.setTextColor(Color.parseColor("#434A54"));
        } else {
            revealSwitch.setImageResource(R.drawable.security_settings_switch_off);
            wrongTimesTitle.setTextColor(Color.parseColor("#BEBEBE"));
            wrongTimesStatus.setTextColor(Color.parseColor("#BEBEBE"));
            wrongTimesItem.setBackgroundResource(0);
        }
        // Example: wrongTimes 2 uses the dedicated "twice" string. 3 produces "3 " followed by the
        // times string.
        String text = (2 == wrongTimes) ? getResources().getString(R.string.app_lock_setting_intruder_twice) :
                    wrongTimes + " " + getResources().getString(R.string.app_lock_setting_intruder_times);
        wrongTimesStatus.setText( text );
    }

    public void initHelper() {
        helper  = new SystemDialogReceiver( this, new HomeKeyListener()  {
            @Override
            public void onHomeKey()  {
                releaseHelper(true);
            }

            @Override
            public void onRecentApps() {
                releaseHelper(true);
            }

            @Override
            public void onLock() {
                releaseHelper(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(revealSwitch)) {
            // The view is refreshed before the value is persisted. Nothing rolls the view back if
            // the write has no effect.
            enabled = !enabled;
            updateViews();
            AppLockConfig.getInstance().setIntruderEnabled(enabled);

            ConfigManager prefs = AppComponents.getInstance().getConfigManager();
            // Only the first change flips the flag. Later toggles leave it true.
            if (!prefs.getBoolean("key_intruder_setting_changed", false)) {
                prefs.putBoolean("key_intruder_setting_changed", true);
            }
        }
        // A separate if rather than else-if. The two views are distinct, so one click matches at
        // most one branch.
        if (v.equals(wrongTimesItem) && enabled) {
            IntruderTipDialog dlg = new IntruderTipDialog(this);
            dlg.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_single_setting);
        titleBar = (CommonTitle) findViewById(R.id.intruder_single_setting_title);
        titleBar.setTitleName(R.string.app_lock_setting_intruder_setting);
        titleBar.setOnBackListener(new CommonTitle.OnBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });

        TextView intruder = (TextView)findViewById(R.id.security_setting_group_title);
        intruder.setText(R.string.app_lock_setting_intruder);

        revealItem = findViewById(R.id.intruder_single_setting_child_item1);
        TextView title = (TextView) revealItem.findViewById(R.id.title_setting_item);
        title.setText(R.string.app_lock_setting_reveal_intruder);
        revealSwitch = (ImageView) revealItem.findViewById(R.id.select_setting_item);
        revealSwitch.setOnClickListener(this);
        // Each setting row hides its radio control and reuses the same local variable.
        View bar = revealItem.findViewById(R.id.radio_setting_item);
        bar.setVisibility(View.GONE);

        wrongTimesItem = findViewById(R.id.intruder_single_setting_child_item2);
        wrongTimesItem.setOnClickListener(this);
        wrongTimesTitle = (TextView) wrongTimesItem.findViewById(R.id.title_setting_item);
        wrongTimesTitle.setText(R.string.app_lock_setting_intruder_wrong_times);
        bar = wrongTimesItem.findViewById(R.id.radio_setting_item);
        bar.setVisibility(View.GONE);
        wrongTimesStatus = (TextView) wrongTimesItem.findViewById(R.id.select_setting_statu);
        wrongTimesStatus.setVisibility(View.VISIBLE);

        enabled = AppLockConfig.getInstance().isIntruderEnabled();
        wrongTimes = AppLockConfig.getInstance().getIntruderWrongTimes();
        updateViews();

        // The activity itself is the subscriber, and events reach
        // onEventMainThread(SettingChangedEvent). It is unregistered in onDestroy.
        SecurityApplication.getEventBus().register(this);
        initHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
        releaseHelper(false);
    }

    /**
     * Only wrongTimes is reloaded. enabled keeps its local value.
     */
    public void onEventMainThread(SettingChangedEvent event) {
        wrongTimes = AppLockConfig.getInstance().getIntruderWrongTimes();
        updateViews();
    }

}
