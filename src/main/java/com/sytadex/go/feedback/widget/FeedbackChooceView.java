/*
 * One image slot with two faces: a show face holding a decoded image with a remove button, and an
 * add panel with an add button. onFinishInflate looks up the tagged child views, sets their
 * drawables and routes both the remove button and the add panel to onClick. onClick reports the
 * current state and image path to the listener unless the view is disabled. setImagePath decodes
 * the file at the current image size and switches to the show face, so setImageSize has to come
 * first.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.ChooceListener;
import unnamed.ChooceState;
import unnamed.ImageLoader;
import unnamed.SdCardBitmapLoader;
import unnamed.FeedbackResources;

public class FeedbackChooceView extends FrameLayout implements View.OnClickListener {

    private ChooceState state;
    // 显示图片状态视图
    private View showView;
    // 显示图片视图
    private ImageView imageView;
    // 删除图片按钮
    private ImageView removeButton;
    // 添加图片panel
    private View addPanel;
    // 添加图片按钮
    private ImageView addButton;
    // 图片地址
    private String imagePath;
    // 选择事件监听
    private ChooceListener listener;
    // 显示图片的大小
    private int imageSize;
    // 是否可用
    private boolean enabled = true;

    public FeedbackChooceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取图片的路径
     * 
     * @return
     */
    public final String getImagePath() {
        return imagePath;
    }

    /**
     * 设置图片的大小
     * 
     * @param imageSize
     */
    public final void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * 设置显示的状态
     * 
     * @param state
     */
    public final void setState(ChooceState state) {
        // Visibility is only changed when the state actually changes, so a repeated call does
        // nothing.
        if (this.state != state) {
            this.state = state;

            if (this.state == ChooceState.ADD) {
                this.showView.setVisibility(View.GONE);
                this.addPanel.setVisibility(View.VISIBLE);
            } else if (this.state == ChooceState.SHOW) {
                this.addPanel.setVisibility(View.GONE);
                this.showView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 获得当前状态
     * @return
     */
    public final ChooceState getState() {
        return this.state;
    }

    /**
     * 设置选择事件监听
     * 
     * @param listener
     */
    public final void setListener(ChooceListener listener) {
        this.listener = listener;
    }

    /**
     * 设置图片路径，对应的图片视图将显示出来
     * 
     * @param imagePath
     */
    public final void setImagePath(String imagePath) {
        // Passing the same string object again skips the decode; any other path decodes the file
        // at imageSize by imageSize and forces the show face.
        if (this.imagePath != imagePath) {
            this.imagePath = imagePath;
            Bitmap bitmap;
            bitmap = SdCardBitmapLoader.decodeFile(this.imagePath,
                    new ImageLoader.ImageSize(this.imageSize, this.imageSize, false));
            this.imageView.setImageBitmap(bitmap);
            setState(ChooceState.SHOW);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the flag is stored and the base view is not told, so a disabled slot looks the same
        // but its taps are ignored in onClick.
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            if (this.listener != null) {
                // The state tells the listener which control was tapped: SHOW means the remove
                // button and ADD means the add panel.
                this.listener.onChooceAction(this.state, this.imagePath);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The state starts as SHOW without any visibility change, so a first setState(SHOW) does
        // nothing and both faces stay as the layout declares them.
        this.state = ChooceState.SHOW;
        this.showView = findViewWithTag("feedback_chooce_show_view");
        this.imageView = (ImageView) findViewWithTag("feedback_chooce_image");
        ImageView remove = (ImageView) findViewWithTag("feedback_chooce_remove");
        remove.setImageDrawable(FeedbackResources.getDrawable("feedback_chooce_image_bg.9.png"));
        this.removeButton = (ImageView) findViewWithTag("feedback_chooce_remove");
        removeButton.setImageDrawable(FeedbackResources.getDrawable("feedback_chooce_image_closed.png"));
        removeButton.setOnClickListener(this);

        this.addPanel = findViewWithTag("feedback_chooce_add");
        this.addButton = (ImageView) findViewWithTag("feedback_chooce_add_btn");
        addButton.setImageDrawable(FeedbackResources.getDrawable("feedback_chooce_image_add.png"));
        addPanel.setOnClickListener(this);
    }

}
