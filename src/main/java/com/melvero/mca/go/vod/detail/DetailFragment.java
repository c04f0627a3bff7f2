/*
 * Abstract base for detail screens that sizes its video and content areas from the screen width.
 * It maps pause, resume and visibility-hint events onto the onShow and onHide hooks that
 * subclasses implement.
 */
package com.melvero.mca.go.vod.detail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * DetailFragment
 */

public abstract class DetailFragment extends BaseFragment {

    private static final String TAG = "b";

    protected int videoHeight;
    protected int contentHeight;
    protected int screenWidth;
    protected int paddingDetail;

    /**
     * Koin resolves the Send2TV manager only when its value is first read, not when the fragment
     * is constructed.
     */
    protected Lazy<Send2TVPlayerManager> send2TVPlayerManager = KoinJavaComponent.inject(Send2TVPlayerManager.class);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // isTablet is set first so that updateDimensions receives the current device class.
        isTablet = DeviceUtils.isTablet(getActivity());
        updateDimensions(isTablet);
    }

    protected void updateDimensions(boolean isTablet) {

        screenWidth = DeviceUtils.getScreenWidth(getActivity());
        // Example: a width of 1080 gives 1080 / 1.78 = 606.7, which is truncated to 606.
        videoHeight = (int) (screenWidth / 1.78);
        paddingDetail = getResources().getDimensionPixelSize(R.dimen.padding_detail) / 2;

        if (isTablet) {
            contentHeight = (int) (screenWidth * 0.38);

        } else {
            // Phones use a taller ratio: a width of 1080 gives 885 here, against 410 on a tablet.
            contentHeight = (int) (screenWidth * 0.82);
        }
    }

    @Override
    public void onPause() {
        onHide();
        super.onPause();

    }

    @Override
    public void setUserVisibleHint(boolean visible) {

        super.setUserVisibleHint(visible);
        // onShow and onHide can fire both here and from onResume or onPause, so subclasses may
        // receive repeated calls.
        if (visible) {
            onShow();
        } else {
            onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    protected abstract void onShow();

    protected abstract void onHide();
}
