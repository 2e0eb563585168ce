package com.evrotia.commerce.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppResources;

/**
 * The three charging stages under the battery percent: speed (below 80 %), continuous (80-99 %)
 * and trickle (full). The current stage shows its lit icon.
 */
public class SpeedTabView extends FrameLayout {

    private final TextView speedView;
    private final TextView continuousView;
    private final TextView trickleView;

    public SpeedTabView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppResources.Layout.cl_speed_tabview_layout, this);
        speedView = (TextView) findViewById(AppResources.Id.speed);
        continuousView = (TextView) findViewById(AppResources.Id.continuous);
        trickleView = (TextView) findViewById(AppResources.Id.trickle);
    }

    public void setChangeTab(int level) {
        setIcons(level < 80, level >= 80 && level < 100, level >= 100);
    }

    public void reset() {
        setIcons(false, false, false);
    }

    private void setIcons(boolean speed, boolean continuous, boolean trickle) {
        speedView.setCompoundDrawablesWithIntrinsicBounds(0, speed ? AppResources.Drawable2.cl_power_saving_speed_2
                : AppResources.Drawable2.cl_power_saving_speed, 0, 0);
        continuousView.setCompoundDrawablesWithIntrinsicBounds(0, continuous ? AppResources.Drawable2.cl_power_saving_contiuous_2
                : AppResources.Drawable2.cl_power_saving_contiuous, 0, 0);
        trickleView.setCompoundDrawablesWithIntrinsicBounds(0, trickle ? AppResources.Drawable2.cl_power_saving_trickle_2
                : AppResources.Drawable2.cl_power_saving_trickle, 0, 0);
        speedView.setSelected(speed);
        continuousView.setSelected(continuous);
        trickleView.setSelected(trickle);
    }
}
