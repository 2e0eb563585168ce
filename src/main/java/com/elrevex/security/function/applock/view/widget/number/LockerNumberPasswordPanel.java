package com.elrevex.security.function.applock.view.widget.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.function.applock.view.widget.LockerBasePassword;

import unnamed.LockerSkin;
import unnamed.SkinManager;

/**
 * The 4-digit number keypad of the lock screen: a prompt line, the typed digits shown as dots,
 * ten digit keys and a back key that deletes the last digit. Every change of the input goes to
 * the LockerChangeListener, which shows it back through onPackageChanged.
 */
public class LockerNumberPasswordPanel extends LockerBasePassword implements
        LockerNumberPasswordCell.OnCellSelectListener {
    private static final int MAX_LENGTH = 4;
    private static final int[] CELL_IDS = {
            R.id.locker_number_0, R.id.locker_number_1, R.id.locker_number_2, R.id.locker_number_3,
            R.id.locker_number_4, R.id.locker_number_5, R.id.locker_number_6, R.id.locker_number_7,
            R.id.locker_number_8, R.id.locker_number_9
    };

    private TextView promptView;
    private TextView inputView;
    private int promptResId = 0;

    public LockerNumberPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        promptView = (TextView) findViewById(R.id.locker_number_pwd_prompt);
        inputView = (TextView) findViewById(R.id.locker_number_pwd_input);
        LockerSkin skin = SkinManager.getInstance().getSkin();
        for (int i = 0; i < CELL_IDS.length; i++) {
            ((LockerNumberPasswordCell) findViewById(CELL_IDS[i])).setRes(this, skin.getBackNormal(),
                    skin.getBackPressed(), skin.getBackFocused(), i, skin.getBackTextColor());
        }
        ((LockerNumberPasswordCell) findViewById(R.id.back)).setRes(this, skin.getBackNormal(),
                skin.getBackPressed(), skin.getBackFocused(), -1, skin.getBackTextColor());
    }

    @Override
    public void onCellSelected(int value) {
        if (value < 0) {
            buffer.deleteLast();
        } else if (buffer.getText().length() < MAX_LENGTH) {
            buffer.append(String.valueOf(value));
        }
    }

    public void setPromptResId(int resId) {
        promptResId = resId;
        promptView.setVisibility(VISIBLE);
        promptView.setText(resId);
    }

    /**
     * Shows the typed input, masked.
     */
    public void onPackageChanged(String input) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; input != null && i < input.length(); i++) {
            dots.append('\u25CF');
        }
        inputView.setText(dots.toString());
    }

    @Override
    public void onLockStateChanged(boolean showLockerType) {
        super.onLockStateChanged(showLockerType);
        inputView.setText("");
    }

    public void clearPanel() {
        buffer.clear();
        inputView.setText("");
    }

    /**
     * Back to the idle keypad: no digits and the last prompt set.
     */
    public void hidePanel() {
        clearPanel();
        if (promptResId != 0) {
            promptView.setText(promptResId);
        }
    }

    @Override
    public void setVisible(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
