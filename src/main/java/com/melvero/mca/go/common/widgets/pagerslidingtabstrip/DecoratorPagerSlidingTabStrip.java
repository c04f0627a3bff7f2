/*
 * Extends PagerSlidingTabStrip so that tabs are inflated from a custom layout with an optional
 * icon and can be shown disabled. notifyDataSetChanged rebuilds every tab from the pager's adapter
 * through addTab. It then waits for the next layout pass to scroll to the pager's current item.
 * setProtectedPosition writes f, which addTab compares with each position, so it must be called
 * before notifyDataSetChanged to affect the rebuilt tabs.
 */
package com.melvero.mca.go.common.widgets.pagerslidingtabstrip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.astuetz.PagerSlidingTabStrip;

import com.melvero.mca.go.common.widgets.pagerslidingtabstrip.adapter.TabIconPagerAdapter;

public class DecoratorPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public DecoratorPagerSlidingTabStrip(Context context) {
		super(context);
	}
	
	
	public DecoratorPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	
	public DecoratorPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setProtectedPosition(int position)
	{
		f = position;
	}
	
	/**
	 * Requires a pager with an adapter, and a null page title at any position throws
	 * NullPointerException on toString. With a TabIconPagerAdapter every tab gets the same icon,
	 * because getIconResId takes no position.
	 */
	@Override
	public final void notifyDataSetChanged() {
	
		tabsContainer.removeAllViews();
		
		tabCount = pager.getAdapter().getCount();
		
		for (int i = 0; i < tabCount; i++) {
			if (pager.getAdapter() instanceof TabIconPagerAdapter) {
				TabIconPagerAdapter iconAdapter = (TabIconPagerAdapter) pager.getAdapter();
				addTab(i, iconAdapter.getPageTitle(i).toString(), iconAdapter.getIconResId());
			} else {
				addTab(i, pager.getAdapter().getPageTitle(i).toString(), -1);
			}
        }
        
        // Scrolling waits for layout because the new tab widths are not measured yet. The listener
        // removes itself, so it runs once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
            	// We determine the current position
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
	}
	
	
	
	
	private void addTab(final int position, String title, int iconResId) {
		View tabView = LayoutInflater.from(getContext()).inflate(R.layout.widget_smooth_viewpager_tab, null, false);
		tabView.setBackgroundResource(tabBackgroundResId);
		
        final TextView titleView = tabView.findViewById(R.id.title_tab);
        titleView.setText(title);
        // The content description is the tab index as text, e.g. "2" for the third tab.
        titleView.setContentDescription(String.valueOf(position));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        titleView.setTypeface(tabTypeface, tabTypefaceStyle);
        if (textAllCaps)
        {
        	titleView.setAllCaps(true);
        }
        
        // While the strip is disabled, only the current and the protected tab stay enabled
        if ((position==currentPosition) || (position==f) || (isEnabled()))
        {
        	// During a rebuild, currentPosition still holds the value from before it, because
        	// notifyDataSetChanged refreshes it only in its layout listener. Enabled tabs use
        	// tabTextColor.
        	titleView.setEnabled(true);
        	titleView.setTextColor(tabTextColor);        	
        }
        else
        {
        	titleView.setEnabled(false);
        	titleView.setTextColor(j);
        }

        
        ImageView iconView = tabView.findViewById(R.id.image_tab);
        
        // -1 means no icon, and the icon view is set to GONE so it takes no space.
        if (iconResId != -1) {
            iconView.setBackgroundResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
        	iconView.setVisibility(View.GONE);
        }
        addTab(position, tabView);

    }
}
