/*
 * Runs first-time password setup as a short wizard: enter a password, enter it again, then give a
 * recovery email. setStep drives everything: it switches the step image, the embedded
 * LockerViewGroup, the instruction text and the email form, and reports one statistics event per
 * call. nextStep and previousStep move within steps 1 to 3, while step 4, the mismatch screen, is
 * reached only by calling setStep(4). onFinishInflate prepares the password view, prefills any
 * stored recovery email and starts at step 1.
 */
package com.elrevex.security.function.applock.view.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

import unnamed.AppComponents;
import unnamed.LockerCredentials;
import unnamed.LockerChangeListener;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;

/**
 * 锁屏设置密码(初次)界面
 * 该界面是用于用户初次设置程序锁的密码的解锁密码设置界面,其包括"设置密码","再次核对密码","设置密保邮箱"等步骤
 */
public class LockerInitUserSecure extends RelativeLayout {

    /** 提示文字 **/
    private TextView instructionText = null;
    /** 提示文字的容器 **/
    private LinearLayout instructionContainer = null;
    /** 主体界面(密码输入显示主界面) **/
    private LockerViewGroup mainView = null;
    /** 邮箱输入 **/
    private LinearLayout emailLayout = null;
    /** 邮箱输入框 **/
    private EditText emailInput = null;
    /** 提交邮箱按钮 **/
    private RelativeLayout submitRipple = null;
    /** 导航条 **/
    private ImageView stepImage = null;
    /** 切换密码导航条的索引 **/
    private int step;
    /** 提交邮箱的回调接口 **/
    private OnEmailCommitListener emailCommitListener;
    /** 提交邮箱的文字 **/
    private TextView submitEmail;

    public LockerInitUserSecure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 清空邮箱
     */
    public void clearInput() {
        emailInput.setText("");
    }
    
    /**
     * 设置安全提示
     * @param res
     */
    public void showPrompt(String res) {
        // Passes the text straight to the locker view's onPackageChanged, which is how this screen
        // shows a prompt.
        mainView.onPackageChanged(res);
    }

    public void showLockerMain() {
        mainView.onLockStateChanged(true);
    }

    /**
     * 密码转向上一步
     */
    public void previousStep() {
        // Clamps at 1, so step 1 stays 1, and step 4 goes to 3.
        int nextStep = step-1>=1?step-1:1;
        setStep(nextStep);
    }
    /**
     * 密码转向下一步
     */
    public void nextStep() {
        // Clamps at 3, so steps 3 and 4 both lead to 3.
        int nextStep = step+1<=3?step+1:3;
        setStep(nextStep);
    }

    /**
     * 清空已输入的密码
     */
    public void resetLocker() {
        mainView.clearPassword();
    }

    /**
     * 获得当前密码输入所在的步骤
     * @return 密码输入所在的步骤
     */
    public int getStep() {
        return step;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stepImage = (ImageView) findViewById(R.id.password_step);
        mainView = (LockerViewGroup) findViewById(R.id.widget_locker_main);
        // The embedded locker starts with its type switch shown, its header view gone and its back
        // view invisible.
        mainView.setShowLockerType(true);
        mainView.getHeaderView().setVisibility(View.GONE);
        mainView.setVisible(R.id.back, View.INVISIBLE);
        emailLayout = (LinearLayout) findViewById(R.id.widget_init_email);
        emailInput = (EditText) findViewById(R.id.locker_number_show);
        submitRipple = (RelativeLayout) findViewById(R.id.submit_email_ripple);
        submitEmail =  (TextView) findViewById(R.id.submit_email);
        instructionContainer = (LinearLayout) findViewById(R.id.layout_instruction_text_container);
        instructionText = (TextView) findViewById(R.id.layout_instruction_text);
        submitRipple.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is handed over unchanged, even if empty; no check is made
                // here.
                if (emailCommitListener != null) {
                    emailCommitListener.onEmailCommit(emailInput.getText().toString());
                }
            }
        });

        // A stored recovery email, if there is one, is put into the field before the wizard starts
        // at step 1.
        String email = new LockerCredentials(getContext(),
                    AppComponents.getInstance().getAppStore()).getSecureEmail();
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
        setStep(1);
    }

    /**
     * 设置应用的图标 随之而变
     * @param lockerapp
     */
    public void setLockerIcon(String lockerapp) {
        mainView.setLockerApp(lockerapp); 
    }

    public void setLockerType(LockerChangeListener listener) {
        mainView.setOnLockerChangeListener(listener);
    }

    /**
     *  设置邮箱的输入完成的的回调
     * @param l
     */
    public void setOnEmailCommit(OnEmailCommitListener l) {
        emailCommitListener = l;
    }

    /**
     * Also turns the type switch back on, unlike setLockerType, which only sets the listener.
     */
    public void setOnLockerChangeListener(LockerChangeListener l) {
        mainView.setOnLockerChangeListener(l);
        mainView.setShowLockerType(true);
    }

    /**
     * 显示导航条
     * @param step 指向密码输入的步骤
     */
    public void setStep(int step) {
        // step is stored before the switch, so any value, even one with no case, becomes the
        // current step and still produces a report.
        this.step = step;
        Statistics101Bean statistics101Bean = new Statistics101Bean();
        statistics101Bean.operateId = "lock_set_pop";
        switch (step) {
        case 1:// 第一步
            stepImage.setImageResource(R.drawable.step_1);
            mainView.setVisibility(View.VISIBLE);
            mainView.setPromptResId(R.string.initializationpassword_frist_prompt);
            emailLayout.setVisibility(View.GONE);
            instructionContainer.setVisibility(View.VISIBLE);
            instructionText.setText(R.string.lokcer_init_instruction_first);
            statistics101Bean.entrance = "2";
            break;
        case 2:// 第二步
            // The second prompt replaces the first only after 800 ms. The Handler is bound to the
            // calling thread's Looper, so this must run on a thread that has one, such as the UI
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mainView.setPromptResId(R.string.initializationpassword_second_prompt);
                }
            }, 800);
            stepImage.setImageResource(R.drawable.step_2);
            mainView.setVisibility(View.VISIBLE);
            showLockerMain();
            emailLayout.setVisibility(View.GONE);
            instructionContainer.setVisibility(View.VISIBLE);
            instructionText.setText(R.string.lokcer_init_instruction_second);
            statistics101Bean.entrance = "3";
            break;
        case 3:// 第三步
            // Step 3 hides the password view entirely and shows only the email form. Its
            // instruction text is hidden rather than changed.
            mainView.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            stepImage.setImageResource(R.drawable.step_3);
            instructionContainer.setVisibility(View.GONE);
            statistics101Bean.entrance = "4";
            break;
        // Step 4 looks like step 1, but it reports entrance 3 like step 2 and shows the mismatch
        // prompt after the same 800 ms delay.
        case 4:// 两次密码不一致,回到第一步
            stepImage.setImageResource(R.drawable.step_1);
            mainView.setVisibility(View.VISIBLE);
            Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                public void run() {
                    mainView.setPromptResId(R.string.initializationpassword_pwd_not_equals);
                }
            }, 800);
            emailLayout.setVisibility(View.GONE);

            instructionContainer.setVisibility(View.VISIBLE);
            instructionText.setText(R.string.lokcer_init_instruction_first);
            statistics101Bean.entrance = "3";
            break;
        }
        // Every call reports lock_set_pop. The entrance is 2, 3, 4 or 3 for steps 1 to 4, and is
        // left unset for other values.
        StatisticsReporter.report(statistics101Bean);// 上报统计
    }

    /**
     * 更改导航条的可见性
     * @param v 可见性
     */
    public void setStepVisible(int v) {
        stepImage.setVisibility(v);
    }

    /**
     * 提交邮箱的回调
     */
    public static interface OnEmailCommitListener {
        void onEmailCommit(String email);
    }
}
