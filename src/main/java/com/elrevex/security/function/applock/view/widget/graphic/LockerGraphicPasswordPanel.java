/*
 * Holds the graphic password view, a prompt line and a back button, and forwards the change
 * listener to the password view. The panel is the back button's select listener; a press calls
 * onBackPressed(true) on the listener after 500 ms.
 */
package com.elrevex.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.function.applock.view.widget.number.LockerNumberPasswordCell;

import unnamed.LockerChangeListener;
import unnamed.LockerListener;
import unnamed.LockerSkin;
import unnamed.SkinManager;

public class LockerGraphicPasswordPanel extends LinearLayout implements LockerNumberPasswordCell.OnCellSelectListener,
        LockerListener {
    private TextView promptView;
    private LockerNumberPasswordCell backButton;
    private LockerGraphicPassword passwordView;

    public LockerChangeListener changeListener;

    public LockerGraphicPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passwordView = (LockerGraphicPassword) findViewById(R.id.locker_pwd_graphic);
        promptView = (TextView) findViewById(R.id.locker_graphic_pwd_prompt);
        backButton = (LockerNumberPasswordCell) findViewById(R.id.graphic_back);
        LockerSkin skin = SkinManager.getInstance().getSkin();
        // This panel is registered as the back button's select listener, which routes presses to
        // onCellSelected.
        backButton.setRes(this, skin.getBackNormal(),
                skin.getBackPressed(), skin.getBackFocused(), -1, skin.getBackTextColor());
    }

    @Override
    public void onCellSelected(int cellIndex) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.onBackPressed(true);
                }
            }
        }, 500);
    }

    /**
     * passwordView is used directly, so this must run after inflation.
     */
    public void setOnLockerChangeListener(LockerChangeListener changeListener) {
        this.changeListener = changeListener;
        passwordView.setOnLockerChangeListener(changeListener);
    }

    /**
     * Once set, the prompt stays visible; nothing in this panel hides it again.
     */
    public void setPromptResId(int resId) {
        if (promptView != null) {
            promptView.setVisibility(VISIBLE);
            promptView.setText(resId);
        }
    }

    public void setVisible(int keyguardHiddenState, int forcePrivateLockedState) {

    }

    public void hidePanel() {

    }

    public void clearPanel() {

    }

    public void onPackageChanged(String packageName) {

    }

    public void onLockStateChanged(boolean isPwdRight) {

    }
}
