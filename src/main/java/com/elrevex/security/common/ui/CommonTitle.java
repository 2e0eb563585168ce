package com.elrevex.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;

/**
 * Title bar with a back button, the screen title and an optional extra button on the right.
 */
public class CommonTitle extends FrameLayout {

    public interface OnBackListener {
        void onBack();
    }

    public interface OnHeadLayoutExtraBtnListener {
        void onExtraBtn();
    }

    private final TextView titleView;
    private final ImageView extraButton;
    private OnBackListener backListener;
    private OnHeadLayoutExtraBtnListener extraListener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title, this, true);
        titleView = (TextView) findViewById(R.id.common_title_name);
        extraButton = (ImageView) findViewById(R.id.common_title_extra);
        findViewById(R.id.common_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        extraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraListener != null) {
                    extraListener.onExtraBtn();
                }
            }
        });
    }

    public void setTitleName(int resId) {
        titleView.setText(resId);
    }

    public void setTitleName(String title) {
        titleView.setText(title);
    }

    /** Shows the extra button on the right with the given drawable. */
    public void setExtraBtn(int drawableRes) {
        extraButton.setImageResource(drawableRes);
        extraButton.setVisibility(VISIBLE);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public void setOnExtraListener(OnHeadLayoutExtraBtnListener listener) {
        this.extraListener = listener;
    }
}
