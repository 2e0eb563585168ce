/*
 * Base for lock-screen password views that gathers typed input in a PasswordBuffer and reports
 * each change to a LockerChangeListener. The buffer is an inner class, so it reads changeListener
 * from its owning view at the moment of each change.
 */
package com.elrevex.security.function.applock.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.LockerChangeListener;
import unnamed.LockerListener;

/**
 * 
 * 装载密码相关的父类
 */
public abstract class LockerBasePassword extends LinearLayout implements LockerListener {
    /**
     * 密码缓存区 用来进行密码输入时的缓存处理
     */
    public LockerBasePassword.PasswordBuffer buffer = new LockerBasePassword.PasswordBuffer();
    /**
     * 锁屏状态改变监听器
     */
    public LockerChangeListener changeListener;

    public LockerBasePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* 
     * 锁屏状态改变时清空buffer的输入
     */
    public void onLockStateChanged(boolean showLockerType) {
        // Clearing also notifies the listener with an empty string.
        buffer.clear();
    }

    public void setVisible(int visibleType, int type) {

    }

    /**
     * 设置锁屏状态改变监听器
     * @param l
     */
    public void setOnLockerChangeListener(LockerChangeListener l) {
        changeListener = l;
    }

    /**
     * 密码输入缓存区 用来进行密码输入时的缓存处理
     */
    public class PasswordBuffer {
        /**
         * 密码字符型
         */
        private StringBuffer text = new StringBuffer();

        /**
         * 清空缓存
         */
        public void clear() {
            // Replaces the buffer rather than emptying it, and notifies even when the buffer was
            // already empty.
            text = new StringBuffer();
            if (changeListener != null) {
                changeListener.onInputChanged(text.toString());
            }
        }


        /**
         * 加入密码到缓存区
         * @param str "密码输入字"
         */
        public void append(String str) {
            text.append(str);
            if (changeListener != null) {
                changeListener.onInputChanged(text.toString());
            }
        }

        /**
         * 删除缓存区最后一位密码
         */
        public void deleteLast() {            
            // On an empty buffer nothing is removed and no notification is sent.
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
                if (changeListener != null) {
                    changeListener.onInputChanged(text.toString());
                }
            }
        }

        
        /**
         * 返回密码缓存区里的密码
         * @return
         */
        public String getText() {
            return text.toString();
        }

    }

}
