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

/**
 * Tab strip whose tabs come from a custom layout and show one icon when the adapter is a
 * TabIconPagerAdapter.
 */
public class DecoratorPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public DecoratorPagerSlidingTabStrip(Context context) {
		super(context);
	}
	
	
	public DecoratorPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		// Passes 0 as defStyle, so no default style attribute is applied.
		super(context, attrs, 0);
	}
	
	
	public DecoratorPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * The tab at this position stays enabled even while the strip is disabled; see addTab.
	 */
	public void setProtectedPosition(int f)
	{
		this.f = f;
	}
	
	@Override
	public final void notifyDataSetChanged() {
	
		tabsContainer.removeAllViews();
		
		tabCount = pager.getAdapter().getCount();
		
		for (int i = 0; i < tabCount; i++) {
			// One adapter gives one icon resource, shared by all of its tabs.
			if (pager.getAdapter() instanceof TabIconPagerAdapter) {
				TabIconPagerAdapter b_tiAdapter = (TabIconPagerAdapter) pager.getAdapter();
				addTab(i, b_tiAdapter.getPageTitle(i).toString(), b_tiAdapter.getIconResId());
			} else {
				addTab(i, pager.getAdapter().getPageTitle(i).toString(), -1);
			}
        }
        
        // Runs once after the next layout, when the tab views exist; it removes itself first.
        // removeOnGlobalLayoutListener needs API 16, hence the lint suppression.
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
		View b_tabView = LayoutInflater.from(getContext()).inflate(R.layout.widget_smooth_viewpager_tab, null, false);
		b_tabView.setBackgroundResource(tabBackgroundResId);
		
        final TextView b_textView = (TextView) b_tabView.findViewById(R.id.title_tab);
        b_textView.setText(title);
        // The content description holds the tab index as text, e.g. "2" for the third tab.
        b_textView.setContentDescription(String.valueOf(position));

        // The size is used as raw pixels, with no sp scaling.
        b_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        b_textView.setTypeface(tabTypeface, tabTypefaceStyle);
        if (textAllCaps)
        {
        	b_textView.setAllCaps(true);
        }
        
        // While the strip is disabled, only the current and the protected tab stay enabled
        if ((position==currentPosition) || (position==f) || (isEnabled()))
        {
        	b_textView.setEnabled(true);
        	b_textView.setTextColor(tabTextColor);        	
        }
        else
        {
        	b_textView.setEnabled(false);
        	b_textView.setTextColor(j);
        }

        
        ImageView b_imageView = (ImageView) b_tabView.findViewById(R.id.image_tab);
        
        // -1 means no icon; the image view is then removed from the layout.
        if (iconResId != -1) {
            b_imageView.setBackgroundResource(iconResId);
            b_imageView.setVisibility(View.VISIBLE);
        } else {
        	b_imageView.setVisibility(View.GONE);
        }
        addTab(position, b_tabView);

    }
}
