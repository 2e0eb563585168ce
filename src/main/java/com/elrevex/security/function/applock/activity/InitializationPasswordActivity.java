/*
 * Collects a four-digit lock password and a recovery email through a LockerInitUserSecure view
 * whose step number drives the flow: 1 is first entry, 2 confirmation, 3 email and 4 re-entry. The
 * "data" extra picks the mode. "reset" saves the confirmed password and finishes, while
 * "reset_email" starts at the email step and saves only the email. With neither, first-time setup
 * runs: it continues to the email step, saves both, starts GuardService and returns a result. The
 * static starters launch the reset modes from the application context.
 */
package com.elrevex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.view.widget.LockerInitUserSecure;
import com.elrevex.security.service.GuardService;

import java.util.regex.Pattern;

import unnamed.LockerChangeListener;
import unnamed.AppLockManager;
import unnamed.ViewEffectUtil;

public class InitializationPasswordActivity extends AppLockerBaseActivity implements
        LockerInitUserSecure.OnEmailCommitListener, LockerChangeListener {

    private LockerInitUserSecure lockerView;
    private boolean isEmailResetMode;
    private String firstPassword;
    private boolean isResetMode;
    private AppLockManager passwordManager = null;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InitializationPasswordActivity.class);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Email-only mode simply finishes on back. Otherwise back walks the steps: confirmation
        // returns to first entry, first entry closes the screen, and the email step returns to the
        // password pad at step 1 with its default background.
        if (isEmailResetMode) {
            super.onBackPressed();
        } else {
            switch (lockerView.getStep()) {
                case 2:
                    lockerView.previousStep();
                    break;
                case 1:
                    finish();
                    break;
                case 3:
                    findViewById(R.id.root_container).setBackgroundResource(R.drawable.locker_default_bg);
                    lockerView.showLockerMain();
                    lockerView.setStep(1);
                    break;
                default:
                    lockerView.previousStep();
                    break;
            }
        }
    }

    public static void startResetPassword() {
        Context c = SecurityApplication.getAppContext();
        Intent intent = new Intent(c,
                InitializationPasswordActivity.class);
        intent.putExtra("data", "reset");
        if (!(c instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    private boolean isValidEmail(CharSequence paramCharSequence) {
        return (paramCharSequence != null)
                && (Pattern.matches("^\\w+([-|\\.]\\w+)*@\\w+(\\.\\w+)+$",
                paramCharSequence));
    }

    public static void startResetNumberPassword() {
        Context c = SecurityApplication.getAppContext();
        Intent intent = new Intent(c,
                InitializationPasswordActivity.class);
        intent.putExtra("data", "reset");
        intent.putExtra("isNumber", true);
        if (!(c instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    public static void startResetEmail() {
        Context c = SecurityApplication.getAppContext();
        Intent intent = new Intent(c,
                InitializationPasswordActivity.class);
        intent.putExtra("data", "reset_email");
        if (!(c instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    @Override
    public void onEmailCommit(String email) {
        // In email-only mode an invalid address is ignored without a prompt; the toast appears
        // only during first-time setup.
        if (isEmailResetMode) {
            if (isValidEmail(email)) {
                passwordManager.saveEmail(email);
                finish();
            }
        } else if (isValidEmail(email)) {
            // In setup mode the email step is reached only after the step-2 match, so
            // firstPassword holds the confirmed code. Both values are saved, GuardService receives
            // command 5, and the caller gets RESULT_OK with intent_extra_has_password.
            passwordManager.savePassword(1, firstPassword);
            passwordManager.saveEmail(email);
            // 提交密码邮箱上锁
            Context c = SecurityApplication.getAppContext();
            c.startService(GuardService.newCommandIntent(c, 5, null));

            Intent intent = new Intent();
            intent.putExtra("intent_extra_has_password", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(InitializationPasswordActivity.this, R.string.init_email_prompt1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordManager = AppLockManager.getInstance();
        setContentView(R.layout.applock_activity_initialization_password);
        lockerView = (LockerInitUserSecure)findViewById(R.id.locker_init_user_secure);

        ViewEffectUtil.applyInsets(lockerView);

        lockerView.setLockerIcon(getPackageName());
        lockerView.setLockerType(this);
        lockerView.setOnEmailCommit(this);
        lockerView.setOnLockerChangeListener(this);
        // Every mode starts at step 1 except email-only, which moves on to step 3 and clears the
        // input.
        lockerView.setStep(1);
        if ("reset".equals(getIntent().getStringExtra("data"))) {
            lockerView.setStepVisible(4);
            isResetMode = true;
        } else if ("reset_email".equals(getIntent().getStringExtra("data"))) {
            lockerView.setStepVisible(4);
            lockerView.setStep(3);
            lockerView.clearInput();
            isEmailResetMode = true;
        } else {
            lockerView.setStepVisible(0);
            isResetMode = false;
        }
    }

    @Override
    public boolean checkPassword(String password) {
        return false;
    }

    @Override
    public void onBackPressed(boolean isVibrator) {
    }

    @Override
    public void onInputChanged(final String password) {
        lockerView.showPrompt(password);

        // Input is acted on only once it has four characters; shorter input just updates the
        // prompt. For example, at step 1 "1234" is stored as firstPassword and the pad advances
        // 200 ms later.
        if (password.length() != 4) return;

        switch (lockerView.getStep()) {
            case 1:
                firstPassword = password;
                SecurityApplication.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lockerView.nextStep();
                    }
                }, 200);

                break;
            case 2:
                // On a match, after 500 ms, reset mode saves the password with type 1 and
                // finishes. Setup mode instead moves to the email step, focuses the email field
                // and opens the soft keyboard.
                if (password.equals(firstPassword)) {

                    SecurityApplication.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isResetMode) {
                                passwordManager.savePassword(1, firstPassword);
                                Toast.makeText(InitializationPasswordActivity.this,
                                        R.string.forget_reset_pwd_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                lockerView.nextStep();
                                findViewById(R.id.root_container).setBackgroundResource(R.color.start_set_bg);
                                TextView textView = (TextView) findViewById(R.id.locker_number_show);
                                textView.setSelectAllOnFocus(true);
                                textView.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(textView, 0);
                            }
                        }
                    }, 500);
                } else {
                    // A mismatch sends the user to step 4 to enter a new first password, which
                    // then returns to step 2 for confirmation.
                    lockerView.showLockerMain();
                    lockerView.setStep(4);
                }
                break;
            case 4://重新设置密码
                firstPassword = password;
                SecurityApplication.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lockerView.setStep(2);
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clears the pad each time the window regains focus.
        if (hasFocus) {
            lockerView.resetLocker();
        }
    }

}
