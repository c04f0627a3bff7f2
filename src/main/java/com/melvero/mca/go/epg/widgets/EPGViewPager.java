/*
 * Horizontal pager of one channel's programs inside an EPG row, backed by an EpgChannelAdapter2
 * with one page per schedule. It claims horizontal drags from the parent list, lets the controller
 * move it to the program at a given timestamp, and after a user drag settles tells the controller
 * the selected program's start time and logs a browse event. The gesture listener and the page
 * listener both act on the controller stored by setFilterListener, so that call must happen before
 * paging starts.
 */
package com.melvero.mca.go.epg.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.animations.DurationScroller;
import com.melvero.mca.go.epg.adapter.EpgChannelAdapter2;
import com.melvero.mca.go.epg.controller.EPGController;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;

import java.lang.reflect.Field;

public class EPGViewPager extends ViewPager {
	private EPGController filterListener;
	private GestureDetector gestureDetector;
	private boolean interceptTouch = false;
	private boolean pagingEnabled;
	/**
	 * Shared by all instances and used as the deceleration factor of the replaced scroller's
	 * interpolator.
	 */
	private static float interpolatorFactor = 1f; 
	
	private static final String TAG = "EPGViewPager";
	
	public EPGViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        pagingEnabled = true;
        
        TypedValue outValue = new TypedValue();
        // Reads the float resource that sets how much slower or faster page scrolls run.
        context.getResources().getValue(R.dimen.scroll_duration_factor, outValue, true);
        float durationFactor = outValue.getFloat();
        
        // Reemplaza el scroller interno del ViewPager para ajustar la duracion del scroll
        try {
            // ViewPager keeps its scroller in a private field, so reflection is used to swap in a
            // DurationScroller with the resource's duration factor. If that fails, the exception
            // is swallowed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            DecelerateInterpolator interpolator = new DecelerateInterpolator(interpolatorFactor);
            DurationScroller ds = new DurationScroller(getContext(), interpolator);
            ds.scrollDurationFactor = durationFactor;
            scroller.set(this, ds);
        } catch (Exception e) {
        	e.getMessage();
        }
	}

   public void setFilterListener (EPGController listener) {
		filterListener = listener;
		// The page listener is attached only here, once the controller field is set, because its
		// callbacks read that field.
		this.setOnPageChangeListener(new PageChangeListener());
	}
   
   @Override
	public void setCurrentItem(int item) {
   			// Jumps made through the one-argument call never animate.
   			super.setCurrentItem(item, false);
   	}
   
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is disabled, the pager never steals touches from its children.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
	        // Once a horizontal scroll is detected, the gesture stays claimed until ACTION_UP or ACTION_CANCEL.
	        if (interceptTouch) {
	        	// Do nothing. Horizontal scrolling was already detected
	        } else {
	        	// The detector's onScroll result says whether this gesture is a mostly horizontal
	        	// drag.
	        	interceptTouch = gestureDetector.onTouchEvent( event );
	        }
	        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
	        	interceptTouch = false;
	        
	        // While a horizontal drag is claimed, the parent vertical list is told not to
	        // intercept, so the row pages instead of the list scrolling.
	        getParent().requestDisallowInterceptTouchEvent(interceptTouch);
	        return super.onTouchEvent(event);
		}
		// Returning false lets the touch pass through unconsumed while paging is off.
		return false;
	}
	
	public void setCurrentTimestamp(long newTimestamp, boolean animate) {
		
		// -1 means no timestamp, and findScheduleIndex also returns -1 when no schedule matches;
		// either way the current page stays.
		if (newTimestamp != -1) {
			/** Obtenemos el indice del schedule correspondiente al timestamp  */
			int position = ((EpgChannelAdapter2) this.getAdapter()).findScheduleIndex(newTimestamp);	
			
			if (position != -1)
				this.setCurrentItem(position, animate);
		}		
		
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
	
    final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A move counts as horizontal when its x distance beats its y distance; for example,
			// dx 12 and dy 5 count as horizontal.
			boolean horizontalScrolling = Math.abs(distanceX) > Math.abs(distanceY);
			
			if (horizontalScrolling) {
				EPGController controller = filterListener;
				EpgChannelAdapter2 adapter = (EpgChannelAdapter2) getAdapter();
				String message = "[setLastScrolledViewPager] " + adapter.getSchedule(0).channelId;
				// Records this pager's adapter on the controller as the one last scrolled by the
				// user.
				controller.adapter = adapter;
			}
			return horizontalScrolling;
        }
    }

    final class PageChangeListener implements OnPageChangeListener {
		private int selectedPage = 0;
    	/**
    	 * Set only by a user drag, so pages moved in code, such as through setCurrentTimestamp,
    	 * settle without reporting a selection.
    	 */
    	private volatile boolean dragged = false;
    
    	
		@Override
		public final void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING)
				dragged = true;
			else
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				if (dragged)
				{
					/** Disparamos el evento de programa seleccionado */
					EpgChannelAdapter2 adapter = (EpgChannelAdapter2) getAdapter();
					// selectedPage holds the last page reported by onPageSelected, which is the
					// page the drag settled on.
					LiveSchedule selectedProgram = adapter.getSchedule(selectedPage);
					if (filterListener != null && selectedProgram != null) {
						// Passes the program's start time to the controller so the other rows can
						// follow; the false argument is forwarded unchanged.
						filterListener.selectTimestamp(selectedProgram.startTime, false);
						
						// A minimal channel with only the id and name, using an empty name when
						// the adapter has no channel, is enough for the analytics event.
						LiveChannel channel = new LiveChannel();
						channel.id = ((EpgChannelAdapter2) getAdapter()).getChannelId();
						adapter = (EpgChannelAdapter2) getAdapter();
						channel.name = adapter.channel != null ? adapter.channel.name : "";
						AnalyticsTracker.trackLiveEvent(getContext(), channel, selectedProgram, PlayerEventType.BROWSE_EPG_PROGRAM, -1, ContentType.UNKNOWN);
					}
				}
				dragged = false;
			}

		}

		@Override
		public final void onPageSelected(int position) {
			this.selectedPage = position;
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The controller's destroyed flag is cleared on each scroll frame of this pager.
			filterListener.destroyed = false;
		}
    	
    }
    
}
