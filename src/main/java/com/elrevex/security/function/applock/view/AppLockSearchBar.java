/*
 * Provides the app-lock search bar: a back button, a search field and a themed background.
 * onFinishInflate looks up the child views, wires the back button to the registered listener and
 * colours the background from the current skin. clearText, showKeyboard and
 * setOnTextChangeListener therefore work only after inflation has finished.
 */
package com.elrevex.security.function.applock.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrevex.security.R;

import unnamed.AppComponents;
import unnamed.SystemUtils;
import unnamed.ThemeColorHelper;
import unnamed.ViewEffectUtil;

/**
 * 应用锁中使用的SearchBar
 */
public class AppLockSearchBar extends RelativeLayout{

    private ImageView backButton = null;//返回按钮
    private EditText searchEditText = null;//搜索框Edittext
    private View backgroundColorView = null;//底边颜色
    private View backgroundDrawableView = null;//底部图片
    private RelativeLayout container = null;//整个控件边距
    /**
     * May be set before or after inflation. The click handler reads it at click time and ignores
     * clicks while it is null.
     */
    private OnBackClickListener backListener;//回调接口

    public AppLockSearchBar(Context context) {
        super(context);
    }

    public AppLockSearchBar(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public AppLockSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 清空EditText
     */
    public void clearText() {
        searchEditText.setText("");
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(){
        SystemUtils.showSoftInput(searchEditText.getContext(), searchEditText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backgroundColorView = findViewById(R.id.background_color);
        backgroundDrawableView = findViewById(R.id.background_drawable);
        backButton = (ImageView) findViewById(R.id.back_btn);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        container = (RelativeLayout) findViewById(R.id.container);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(backListener != null) {
                    backListener.onBackClick();
                }
            }
        });


        // The background colour comes from the skin package name. For the two named skins the
        // drawable layer is hidden or shown; for any other skin it keeps its inflated visibility.
        String skinName = AppComponents.getInstance().getSettings().getSkinPackageName();
        int bgColor = ThemeColorHelper.getThemeBackgroundColor(getContext(), skinName);

        backgroundColorView.setBackgroundColor(bgColor);
        if(skinName.equals("com.elrevex.security.internal.classic")){
            backgroundDrawableView.setVisibility(GONE);
        }else if(skinName.equals("com.elrevex.security.internal.simple")){
            backgroundDrawableView.setVisibility(VISIBLE);
        }

        ViewEffectUtil.applyStyle(this);
        // Insets go on the inner container, not on the bar itself.
        ViewEffectUtil.applyInsets(container);
    }

    public void setOnBackClickListener(OnBackClickListener l) {
        backListener = l;
    }

    public static interface OnBackClickListener {
        public void onBackClick();
    }

    /**
     * Adds to the field's watchers rather than replacing them, so each call registers one more
     * TextWatcher.
     */
    public void setOnTextChangeListener(TextWatcher l) {
        searchEditText.addTextChangedListener(l);
    }
}
