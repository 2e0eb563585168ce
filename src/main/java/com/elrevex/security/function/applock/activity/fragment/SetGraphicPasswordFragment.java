/*
 * Runs a two-step pattern setup: draw a pattern, then redraw it to confirm. LockerGraphicPassword
 * hands each finished drawing to checkPassword, which compares its length and content and calls
 * setState. setState updates the message, the cancel button and isFirstInput. Error states post
 * resetTask on a main-looper handler shared by all instances. After 1 second it returns to step
 * one or to the redraw prompt, and every setState call first cancels any pending reset. A
 * confirmed match saves the pattern as lock mode 2 and finishes the host activity.
 */
package com.elrevex.security.function.applock.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.function.applock.view.widget.graphic.LockerGraphicPassword;

import unnamed.AppLockConfig;
import unnamed.AppLockManager;
import unnamed.LockerChangeListener;
import unnamed.ViewEffectUtil;

@SuppressLint("NewApi")
public class SetGraphicPasswordFragment extends Fragment implements LockerChangeListener {

    private static final int STATE_INITIALIZING = 0;
    private static final int STATE_SHORT_PATTERN = 1;
    private static final int STATE_CONFIRM_TOO_SHORT_PATTERN = 3;
    private static final int STATE_INCORRECT_PATTERN = 4;
    private static final int STATE_CONFIRM_MATCH = 5;
    private static final int STATE_REDRAW = 6;

    /**
     * The handler is static and shared, but resetTask is a per-instance object, so
     * removeCallbacks(resetTask) only drops this fragment's pending reset.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Cancel is shown only in step two. It returns to step one. firstPattern is not cleared; it is
     * overwritten by the next accepted first drawing.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == cancelButton) {
                // 步骤二，重新来
                setState(STATE_INITIALIZING);
            }
        }
    };
    private int state = STATE_INITIALIZING;
    private boolean isFirstInput = true;
    /**
     * The error state that posted this task chooses where it leads. STATE_SHORT_PATTERN sets
     * isFirstInput to true, so the task goes back to INITIALIZING. CONFIRM_TOO_SHORT and INCORRECT
     * set it to false, so the task goes to REDRAW.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            if (isFirstInput) {
                // 步骤一
                setState(STATE_INITIALIZING);
            } else {
                // 步骤二
                setState(STATE_REDRAW);
            }
        }
    };
    private String firstPattern;
    private LockerGraphicPassword graphicPassword;
    private TextView messageView;
    private Button cancelButton;

    private void setState(int state) {
        // Guards against a delayed resetTask, or a late callback, arriving after the fragment has
        // left its activity, when getResources and the views can no longer be used.
        if (!isAdded() || isRemoving() || isDetached())
            return;

        this.state = state;

        // Drops any reset still pending from an earlier error, so an old timer cannot overwrite
        // the state being set now.
        uiHandler.removeCallbacks(resetTask);

        switch (state) {
            case STATE_INITIALIZING: {
                isFirstInput = true;
                showMessage(R.string.set_graphic_password_message_draw, false);
                cancelButton.setVisibility(View.INVISIBLE);
                graphicPassword.postInvalidate();
                break;
            }
            case STATE_SHORT_PATTERN: {
                isFirstInput = true;
                showMessage(R.string.set_graphic_password_message_too_short, true);
                cancelButton.setVisibility(View.INVISIBLE);
                break;
            }
            case STATE_CONFIRM_TOO_SHORT_PATTERN: {
                isFirstInput = false;
                showMessage(R.string.set_graphic_password_message_too_short, true);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_INCORRECT_PATTERN: {
                isFirstInput = false;
                showMessage(R.string.set_graphic_password_message_wrong, true);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_CONFIRM_MATCH: {
                isFirstInput = false;
                showMessage(R.string.set_graphic_password_message_stored, false);
                cancelButton.setVisibility(View.VISIBLE);
                graphicPassword.postInvalidate();
                break;
            }
            case STATE_REDRAW: {
                isFirstInput = false;
                showMessage(R.string.set_graphic_password_message_redraw, false);
                cancelButton.setVisibility(View.VISIBLE);
                graphicPassword.postInvalidate();
                break;
            }
        }
    }

    private void showMessage(int stringId, boolean isError) {
        if (!isAdded() || isRemoving() || isDetached())
            return;

        messageView.setTextColor(getResources().getColor(isError ? R.color.set_graphic_password_message_text_color_warn : R.color.set_graphic_password_message_text_color));
        messageView.setText(stringId);

        // Only error messages schedule the 1000 ms reset. Neutral prompts stay until the next
        // drawing or click.
        if (isError) {
            uiHandler.postDelayed(resetTask, 1000);
        }
    }

    @Override
    public void onBackPressed(boolean isShortPassword) {

    }

    @Override
    public void onInputChanged(String password) {

    }

    @Override
    public boolean checkPassword(String password) {

        // Returns true only when a first pattern is accepted or the confirmation matches. Empty,
        // short and mismatched drawings return false.
        boolean shouldRun = false;

        if (isFirstInput) {
            // Example: a 3-character first drawing sets STATE_SHORT_PATTERN, and 1 s later the
            // screen returns to INITIALIZING. An empty drawing changes nothing and returns false.
            if (password.length() < 4) {
                if (password.length() > 0) {
                    // 第一次输入密码过短，1秒后恢复初始状态
                    setState(STATE_SHORT_PATTERN);
                }
            } else {
                // 进入步骤二，再次绘制确认
                setState(STATE_REDRAW);
                shouldRun = true;
                // Kept for the exact String.equals comparison in step two.
                firstPattern = password;
            }
        } else {
            // Example: in step two, "1234" against firstPattern "1235" gives
            // STATE_INCORRECT_PATTERN, then REDRAW after 1 s. "12" gives
            // STATE_CONFIRM_TOO_SHORT_PATTERN instead.
            if (password.length() < 4) {
                if (password.length() > 0) {
                    // 第二次输入密码过短，1秒后回到步骤二。给出取消选项。
                    setState(STATE_CONFIRM_TOO_SHORT_PATTERN);
                }
            } else if (!password.equals(firstPattern)) {
                // 第二次输入密码，两次密码不匹配，1秒后回到步骤二。给出取消选项。
                setState(STATE_INCORRECT_PATTERN);
            } else {
                // 第二次输入密码，两次密码匹配
                setState(STATE_CONFIRM_MATCH);
                // 保存密码
                AppLockManager.getInstance().savePassword(2, firstPattern);
                // 设置密码类型
                AppLockConfig.getInstance().setLockMode(2);
                // 关闭当前界面
                getActivity().finish();
                shouldRun = true;
            }
        }

        return shouldRun;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applock_fragment_set_graphic_password, container, false);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(R.string.set_graphic_password_message);
        ImageView indicator = (ImageView) view.findViewById(R.id.actionbar_indicator);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        indicator.setImageResource(R.drawable.actionbar_back);
        View actionBar = view.findViewById(R.id.action_bar);
        ViewEffectUtil.applyStyle(actionBar);
        ViewEffectUtil.applyInsets(actionBar);

        graphicPassword = (LockerGraphicPassword) view.findViewById(R.id.locker_pwd_graphic);
        messageView = (TextView) view.findViewById(R.id.message);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        graphicPassword.setOnLockerChangeListener(this);
        // Must come after the views above are assigned, because setState uses messageView,
        // cancelButton and graphicPassword.
        setState(STATE_INITIALIZING);


        return view;
    }
}
