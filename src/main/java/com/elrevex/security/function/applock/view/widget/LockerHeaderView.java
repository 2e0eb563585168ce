/*
 * Draws the lock screen's title bar: the app icon and title, plus a title icon that opens a
 * drop-down menu with forget-password and switch-lock-type items. The constructor builds two 80 ms
 * scale animations and fetches the current skin. onFinishInflate then finds the child views, makes
 * this view their click listener and paints them from that skin. updateMenus chooses which menu
 * items appear, toggleContent and hideContent open and close the menu, and onClick routes item
 * taps to an OnLockerHeaderItemClickListener. The menu becomes GONE only in onAnimationEnd, after
 * the hide animation finishes.
 */
package com.elrevex.security.function.applock.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

import unnamed.LockerSkin;
import unnamed.SkinManager;

/**
 * 锁屏界面顶部的标题栏,带有找回密码和切换密码类型的菜单
 */
@SuppressLint("NewApi")
public class LockerHeaderView extends RelativeLayout implements android.view.View.OnClickListener, Animation.AnimationListener {

    private View contentBg = null;
    private View contentView = null;
    
    private View titleIconView = null;
    private ImageView titleIcon = null;
    private View titleLayout = null;
    private TextView appTitle = null;
    private ImageView appIcon = null;
    
    private View forgetPwdView = null;
    private View replaceNumberView = null;
    private View replaceGraphicView = null;

    /**
     * Both animations scale around the menu's top-right corner (pivot x 1.0, y 0.0 relative to
     * itself), so it grows from that corner and shrinks back into it.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    private OnLockerHeaderItemClickListener itemClickListener;
    private LockerSkin skin = null;

    public LockerHeaderView(final Context context,
                            final AttributeSet attrs) {
        super(context, attrs);
        showAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0F);
        showAnimation.setInterpolator(new AccelerateInterpolator());
        showAnimation.setDuration(80);

        hideAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0F);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        // Only the hide animation has this view as its listener, which is what lets onAnimationEnd
        // set the menu to GONE once it has shrunk.
        hideAnimation.setAnimationListener(this);
        hideAnimation.setDuration(80);
        // The skin is read once here and used later by onFinishInflate, so a later skin change
        // does not reach this view.
        skin = SkinManager.getInstance().getSkin();
    }

    /**
     * 隐藏菜单
     */
    public void hideContent() {
        // The menu stays visible while the hide animation runs and is set to GONE when it ends.
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.startAnimation(hideAnimation);
        }
    }
    
    /**
     * true shows only the switch-to-graphic item; false shows only the switch-to-number item.
     */
    public void setReplaceMenu(boolean graphic) {
        if(graphic) {
            replaceNumberView.setVisibility(View.GONE);
            replaceGraphicView.setVisibility(View.VISIBLE);
        } else {
            replaceNumberView.setVisibility(View.VISIBLE);
            replaceGraphicView.setVisibility(View.GONE);
        }
    }

    /**
     * 调整头部界面
     * 
     * @param showForgetPwd 是否显示找回锁屏
     * @param graphic 是否显示切换为图案密码的菜单
     * @param step 是否显示修改锁屏类型
     */
    public void updateMenus(boolean showForgetPwd, boolean graphic, boolean step) {
        if (showForgetPwd) {
            forgetPwdView.setVisibility(View.VISIBLE);
        } else {
            forgetPwdView.setVisibility(View.GONE);
        }

        setReplaceMenu(graphic);

        // A false step hides both switch items whatever graphic was, overriding setReplaceMenu.
        if (!step) {
            replaceNumberView.setVisibility(View.GONE);
            replaceGraphicView.setVisibility(View.GONE);
        }

        // The menu is closed without animation whenever the items change.
        contentView.setVisibility(View.GONE);
        // With no item visible, the title icon is made invisible and zero wide so it takes no
        // space. For example, showForgetPwd false and step false reach this branch whatever
        // graphic is.
        if (forgetPwdView.getVisibility() == View.GONE
                && replaceNumberView.getVisibility() == View.GONE
                && replaceGraphicView.getVisibility() == View.GONE) {
            titleIcon.setVisibility(View.INVISIBLE);
            android.view.ViewGroup.LayoutParams layoutParams = titleIcon
                    .getLayoutParams();
            layoutParams.width = 0;
            titleIcon.setLayoutParams(layoutParams);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams layoutParams = titleIcon
                    .getLayoutParams();
            // Otherwise the icon gets its width back from the menu item height dimension.
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.locker_header_menu_item_height);
            titleIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * 切换菜单显示状态
     */
    public void toggleContent() {
        // An INVISIBLE menu matches neither branch and is left as it is.
        int visibility = contentView.getVisibility();
        if (visibility == View.VISIBLE) {
            contentView.startAnimation(hideAnimation);
        } else if (visibility == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
            // The menu must be VISIBLE before the show animation starts, or nothing would be
            // drawn.
            contentView.startAnimation(showAnimation);
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation == hideAnimation) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }

    public ImageView getAppIcon() {
        return appIcon;
    }

    public TextView getAppTitle() {
        return appTitle;
    }
    
    /**
     * The alpha is read from the app icon alone, and is 0 when no icon view was found.
     */
    public float getContentAlpha() {
        if (appIcon != null) {
            return appIcon.getAlpha();
        }
        
        return 0.0f;
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // The listener hears a title tap only when the menu is about to open, not when the tap
        // closes it.
        if (id == R.id.locker_header_title_icon) {
            if(!(contentView.getVisibility() == View.VISIBLE)) {
                if (itemClickListener != null) {
                    itemClickListener.onTitleIconClick();
                }
            }
            toggleContent();
        } else if (id == R.id.locker_header_content
                || id == R.id.locker_header_title_layout) {
            hideContent();
        } else if (id == R.id.locker_header_forget_pwd) {
            // Each menu item closes the menu before calling its own callback.
            hideContent();
            if (itemClickListener != null) {
                itemClickListener.onForgetPwd();
            }
        } else if (id == R.id.locker_header_replace_number_locker) {
            hideContent();
            if (itemClickListener != null) {
                itemClickListener.onReplaceNumberLocker();
            }
        }  else if (id == R.id.locker_header_replace_graphic_locker) {
            hideContent();
            if (itemClickListener != null) {
                itemClickListener.onReplaceGraphicLocker();
            }
        } 
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // titleIconView and titleIcon are the same view. It is kept once as a View for clicks and
        // background, and once as an ImageView for its image.
        this.titleIconView = findViewById(R.id.locker_header_title_icon);
        this.titleIconView.setOnClickListener(this);
        this.titleIcon = (ImageView) findViewById(R.id.locker_header_title_icon);
        
        this.titleLayout = findViewById(R.id.locker_header_title_layout);
        this.titleLayout.setOnClickListener(this);
        
        this.contentView = findViewById(R.id.locker_header_content);
        this.contentView.setOnClickListener(this);
        this.contentBg = findViewById(R.id.locker_header_content_bg);

        this.forgetPwdView = findViewById(R.id.locker_header_forget_pwd);
        this.forgetPwdView.setOnClickListener(this);
        this.replaceNumberView = findViewById(R.id.locker_header_replace_number_locker);
        this.replaceNumberView.setOnClickListener(this);
        this.replaceGraphicView = findViewById(R.id.locker_header_replace_graphic_locker);
        this.replaceGraphicView.setOnClickListener(this);

        // All three menu items share the skin's item background drawable.
        this.titleIconView.setBackgroundDrawable(skin.getTitleIconBackground());
        this.titleIcon.setImageDrawable(skin.getTitleIcon());
        this.contentBg.setBackgroundDrawable(skin.getContentBackground());
        this.forgetPwdView.setBackgroundDrawable(skin.getItemBackground());
        this.replaceNumberView.setBackgroundDrawable(skin.getItemBackground());
        this.replaceGraphicView.setBackgroundDrawable(skin.getItemBackground());
        // findViewById may return null for these ids, which is why their setters and
        // getContentAlpha check for null.
        this.appIcon = (ImageView) findViewById(R.id.app_icon);
        this.appTitle = (TextView) findViewById(R.id.app_title);
    }

    public void setAppIcon(Drawable icon) {
        if (appIcon != null) {
            appIcon.setImageDrawable(icon);
        }
    }

    public void setAppTitle(String title) {
        if (appTitle != null) {
            appTitle.setText(title);
        }
    }

    /**
     * Fades the app icon and title together; the menu and title icon keep their alpha.
     */
    public void setContentAlpha(float alpha) {
        if (appIcon != null) {
            appIcon.setAlpha(alpha);
        }
        
        if (appTitle != null) {
            appTitle.setAlpha(alpha);
        }
    }

    /**
     * 设置item点击监听器
     * 
     * @param itemClickListener
     */
    public void setOnLockerHeaderItemClickListener(final OnLockerHeaderItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 顶部菜单项的点击回调
     */
    public static interface OnLockerHeaderItemClickListener {
        /**
         * 头标签点击回调
         */
        void onTitleIconClick();

        /**
         * 找回密码的回调
         */
        void onForgetPwd();

        /**
         * 切换到数字密码的回调
         */
        void onReplaceNumberLocker();
        
        /**
         * 切换到图案密码的回调
         */
        void onReplaceGraphicLocker();
    }

}
