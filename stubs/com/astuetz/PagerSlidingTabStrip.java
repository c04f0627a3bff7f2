/*
 * Stand-in for com.astuetz.PagerSlidingTabStrip: the library is served only on the old support
 * library, which is not served. A row of tabs, one per page of an androidx ViewPager, that scrolls
 * sideways and underlines the current tab; a tap on a tab shows its page. Members the app's subclass
 * DecoratorPagerSlidingTabStrip uses bear the library's names; f and j, which the library lacks,
 * keep the one-letter names the subclass uses.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** The row that holds the tab views. */
	protected final LinearLayout tabsContainer;
	/** The pager whose pages the tabs show. */
	protected ViewPager pager;
	/** Number of tabs. */
	protected int tabCount;
	/** Position of the current page. */
	protected int currentPosition;
	/** A tab that subclasses keep enabled while the strip is disabled; -1 for none. */
	protected int f = -1;
	/** Whether tab titles are shown in capitals. */
	protected boolean textAllCaps = true;
	/** Tab text size in pixels. */
	protected int tabTextSize;
	/** Text colour of an enabled tab. */
	protected int tabTextColor = 0xFF666666;
	/** Text colour of a disabled tab. */
	protected int j = 0xFFBBBBBB;
	/** Tab typeface and its style. */
	protected Typeface tabTypeface;
	protected int tabTypefaceStyle = Typeface.BOLD;
	/** Background resource of each tab; 0 for none. */
	protected int tabBackgroundResId;

	private float offset;
	private boolean shouldExpand;
	private boolean tabSelectionActive = true;
	private int tabPadding;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private ViewPager.OnPageChangeListener delegate;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			offset = positionOffset;
			if (tabsContainer.getChildCount() > position) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegate != null) delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			if (delegate != null) delegate.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) scrollToChild(pager.getCurrentItem(), 0);
			if (delegate != null) delegate.onPageScrollStateChanged(state);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (24 * density);
		indicatorPaint.setColor(0xFF666666);
	}

	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		this.pager = pager;
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int position = 0; position < tabCount; position++) {
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(position);
			tab.setText(title == null ? "" : (textAllCaps ? title.toString().toUpperCase() : title));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTypeface(tabTypeface, tabTypefaceStyle);
			tab.setTextColor(isEnabled() || position == currentPosition || position == f ? tabTextColor : j);
			if (tabBackgroundResId != 0) tab.setBackgroundResource(tabBackgroundResId);
			addTab(position, tab);
		}
		currentPosition = pager.getCurrentItem();
		scrollToChild(currentPosition, 0);
	}

	/** Adds a tab view at the given position; a tap on it shows that page. */
	protected void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabSelectionActive && pager != null) pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		LinearLayout.LayoutParams params = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, params);
	}

	/** Scrolls so that the tab at the position, moved by offset pixels, is in view. */
	protected void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) return;
		scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) return;
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		if (offset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = offset * next.getLeft() + (1f - offset) * left;
			right = offset * next.getRight() + (1f - offset) * right;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	/** Rebuilds the tabs, e.g. after the enabled state changed. */
	public void refreshTabs() {
		if (pager != null) notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	/** While inactive, a tap on a tab does not change the page. */
	public void setOnTabSelectedListenerActive(boolean active) {
		tabSelectionActive = active;
	}

	public void setTypeface(Typeface typeface, int style) {
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		refreshTabs();
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		refreshTabs();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		refreshTabs();
	}

	public void setAllCaps(boolean allCaps) {
		textAllCaps = allCaps;
		refreshTabs();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		refreshTabs();
	}

	public void setIndicatorColorResource(int colorResId) {
		indicatorPaint.setColor(getResources().getColor(colorResId));
		invalidate();
	}
}
