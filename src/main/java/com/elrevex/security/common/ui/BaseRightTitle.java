/*
 * Provides a title bar whose inflated layout supplies a back area, an icon, a text, a container
 * for extra views on the right and two background layers. onFinishInflate looks up those children
 * by id, so the setters and addRightView work only after inflation has finished. It also routes
 * clicks on the title layout to the registered OnBackClickListener and tints the background from
 * the current skin, whose package name decides whether the extra background layer is shown.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.security.R;

import unnamed.AppComponents;
import unnamed.ThemeColorHelper;
import unnamed.ViewEffectUtil;

public class BaseRightTitle extends FrameLayout {
    private Context context;

    private View titleLayout;

    private ImageView backIcon;

    private TextView backText;

    private LinearLayout container;

    private View backgroundColorView;

    private View backgroundView;

    /**
     * Read on each click rather than captured, so a listener set or replaced after inflation still
     * takes effect; while it is null, clicks do nothing.
     */
    private OnBackClickListener backClickListener;

    public BaseRightTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Appends the view to the container found in onFinishInflate, after any views added earlier.
     */
    public void addRightView(View view) {
        container.addView(view);

        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleLayout = findViewById(R.id.common_base_right_title_layout);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != backClickListener) {
                    backClickListener.onBackClick();
                }
            }
        });

        backIcon = (ImageView) findViewById(R.id.common_base_right_title_img);
        backText = (TextView) findViewById(R.id.common_base_right_title_text);
        container = (LinearLayout) findViewById(R.id.common_base_right_title_container);
        backgroundColorView = findViewById(R.id.common_base_right_title_background_color);
        backgroundView = findViewById(R.id.common_base_right_title_background_background);

        String skinPackageName = AppComponents.getInstance().getSettings().getSkinPackageName();
        backgroundColorView.setBackgroundColor(ThemeColorHelper.getThemeBackgroundColor(context, skinPackageName));
        // The classic skin keeps the layer's layout-defined visibility, and so does any other
        // skin; only the simple skin forces it visible.
        if (skinPackageName.equals("com.elrevex.security.internal.classic")) {
        } else if (skinPackageName.equals("com.elrevex.security.internal.simple")) {
            backgroundView.setVisibility(View.VISIBLE);
        }

        // View effect configuration.
        ViewEffectUtil.applyStyle(this);
        // Insets are applied to the right-side container rather than to the whole bar.
        ViewEffectUtil.applyInsets(container);
    }

    public void setBackIconRes(int res) {
        backIcon.setImageResource(res);
    }

    public void setBackIconRes(Drawable drawable) {
        backIcon.setImageDrawable(drawable);
    }

    public void setBackText(int stringId) {
        backText.setText(stringId);
    }

    public void setBackText(String backStr) {
        backText.setText(backStr);
    }

    /**
     * INVISIBLE hides both background layers while keeping the space they take in the layout.
     */
    public void setBackgroundTransparent() {
        backgroundColorView.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(View.INVISIBLE);
    }

    /**
     * Set back click listener.
     * @param backClickListener back click listener.
     */
    public void setOnBackClickListener(OnBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Click event listener for back click event.
     */
    public interface OnBackClickListener {

        /**
         * Called when user click back.
         */
        void onBackClick();
    }
}
