package com.melvero.mca.go.common.widgets.popup.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.widgets.popup.PopupBase;
import com.melvero.mca.go.common.widgets.fonts.FontStyle;

/**
 * Popover that has an arrow pointing to an anchor. */
public class Popover extends PopupBase implements PopupWindow.OnDismissListener
{
	protected static final String TAG = "b";

	protected ViewGroup itemContainer;
	protected int cachedWidth = 0;
	protected ImageView arrowUp;
	protected ImageView arrowDown;
	protected ScrollView scroller;
	protected boolean forceAbove = false;
	protected boolean itemClicked;
	private boolean centerAnchor = false; // center anchor behind arrow
	protected int positionMode;
	protected View rootView;
	protected LayoutInflater layoutInflater;
	protected DismissCallback dismissCallback;

	/**
	 * The popover layout is inflated once here and stays the content view for every show.
	 */
	public Popover(Context context)
	{
		super( context );

		this.layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.rootView = this.layoutInflater.inflate( R.layout.widget_popover, null );
		this.itemContainer = (ViewGroup) this.rootView.findViewById( R.id.tracks );
		this.arrowDown = (ImageView) this.rootView.findViewById( R.id.arrow_down );
		this.arrowUp = (ImageView) this.rootView.findViewById( R.id.arrow_up );
		this.scroller = (ScrollView) this.rootView.findViewById( R.id.scroller );
		this.rootView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		this.setContentView( this.rootView );
		// Mode 4 picks the animation from the anchor's horizontal position. 1, 2 and 3 force left,
		// right and centre. Any other value leaves the animation unchanged.
		this.positionMode = 4;
	}

	/**
	 * itemIndex is a child index of itemContainer. Rows without an icon, such as headers, are left
	 * unchanged.
	 */
	protected final void unhighlightItem( int itemIndex )
	{
		final View containers = this.itemContainer.getChildAt( itemIndex );
		final ImageView img = (ImageView) containers.findViewById(R.id.icon_popover);

		if( img == null )
		{
			return;
		}

		img.setVisibility( View.INVISIBLE );
		
		// A font failure only leaves the typeface unchanged; the icon is already hidden.
		try
		{
			Typeface font = FontUtils.getTypeface(context, FontStyle.LIGHT);

			if( font != null )
			{
				final TextView titleTextView = (TextView) containers.findViewById( R.id.title_action_popover ); 
				titleTextView.setTypeface( font );
			}
		}
		catch( Exception e )
		{
		}
	}

	protected final void highlightItem( int itemIndex )
	{
		final View containers = this.itemContainer.getChildAt( itemIndex );
		final ImageView img = (ImageView) containers.findViewById( R.id.icon_popover );

		if( img == null )
		{
			return;
		}

		img.setVisibility( View.VISIBLE );
		
		// A font failure only leaves the typeface unchanged; the icon is already visible.
		try
		{
			Typeface font = FontUtils.getTypeface(context, FontStyle.REGULAR);

			if( font != null )
			{
				final TextView titleTextView = (TextView) containers.findViewById( R.id.title_action_popover ); 
				titleTextView.setTypeface( font );
			}
		}
		catch( Exception e )
		{
		}
	}

	public final void showAtAnchor( View anchor )
	{
		// initialize
		this.prepare();
		// Reset on every show so that a close without an item click reaches the DismissCallback.
		this.itemClicked = false;
		
		// get anchor view location in screen
		int[] location = new int[ 2 ];
		anchor.getLocationOnScreen( location );

		// set anchor view rect area
		Rect anchorRect = new Rect( location[ 0 ], location[ 1 ], location[ 0 ] + anchor.getWidth(),
				location[ 1 ] + anchor.getHeight() );

		// measure content view
		this.rootView.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

		// get its measures
		int width = this.rootView.getMeasuredWidth();
		int height = this.rootView.getMeasuredHeight();

		// cache popup width (if not cached so far)
		if( this.cachedWidth == 0 )
		{
			// Only the first measured width is kept, so rows added after the first show do not
			// change horizontal placement.
			this.cachedWidth = width;
		}

		// screen measures
		int screenWidth = DeviceUtils.getScreenWidth( context );
		int screenHeight = DeviceUtils.getScreenHeight( context );

		// Position the popover (x,y coords)
		int xPos;

		// does popover overflow the right edge of the screen?
		if( ( anchorRect.left + this.cachedWidth ) > screenWidth )
		{
			// set xPos based on overlapping measures
			xPos = anchorRect.left - ( this.cachedWidth - anchor.getWidth() );
			// The popover is right-aligned with the anchor's right edge and clamped at 0. Example:
			// screen 1080, anchor left 900 and width 100, popover 300 gives 900 - (300 - 100) =
			// 700, so the popover ends at 1000, the anchor's right edge.
			xPos = ( xPos < 0 ) ? 0 : xPos;
		}
		else
		{
			// if anchor is bigger than popover, OR is set to center position
			if( anchor.getWidth() > this.cachedWidth || this.centerAnchor )
			{
				// align to anchor's center
				xPos = anchorRect.centerX() - ( this.cachedWidth / 2 );
			}
			else
			{
				// align to anchor's left corner
				xPos = anchorRect.left;
			}
		}

		// calculate arrow offset
		int arrowPos = anchorRect.centerX() - xPos;

		// calculate where the menu will be placed
		// on the side with more room, unless forced above
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// Ties go below the anchor.
		boolean onTop = ( dyTop > dyBottom ) ? true : false;
		
		// forceAbove can only force the popover above; it never forces it below.
		if( this.forceAbove )
		{
			onTop = this.forceAbove;
		}

		int yPos;

		if( onTop )
		{
			// menu is taller than the room above: pin it near the top and shrink the scroller
			if( height > dyTop )
			{
				// Pinned 15 px from the top, with the scroller cut to the room above minus the
				// anchor height.
				yPos = 15; // padding
				this.scroller.getLayoutParams().height = dyTop - anchor.getHeight();
			}
			else
			{
				// The popover's bottom edge touches the anchor's top edge.
				yPos = anchorRect.top - height;
			}
		}
		else
		{
			// The popover's top edge touches the anchor's bottom edge.
			yPos = anchorRect.bottom;

			// menu is taller than the room below: shrink the scroller
			if( height > dyBottom )
			{
				this.scroller.getLayoutParams().height = dyBottom;
			}
		}

		// toggle which arrow to show
		int arrowToShow = ( onTop ) ? R.id.arrow_down : R.id.arrow_up;
		// Above the anchor the down arrow is shown, pointing at it; below, the up arrow.
		View showArrow = ( arrowToShow == R.id.arrow_up ) ? this.arrowUp : this.arrowDown;
		View hideArrow = ( arrowToShow == R.id.arrow_up ) ? this.arrowDown : this.arrowUp;

		// align arrowPos putting the arrow in the center of its ImageView
		final int arrowWidth = this.arrowUp.getMeasuredWidth();
		showArrow.setVisibility( View.VISIBLE );

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// Centres the arrow over the anchor. Example: anchor centre 800, xPos 700 and arrow width
		// 40 give a margin of 100 - 20 = 80.
		param.leftMargin = arrowPos - ( arrowWidth / 2 );

		// hide other ImageView
		hideArrow.setVisibility( View.INVISIBLE );

		// Determine horizontal position to decide on right or left animation
		// -1 means left quarter of the screen
		// 1 means right quarter of the screen
		int horizontalPosition = 0;
		// Example: a 1080 px screen gives 270. An anchor point at or below 270 counts as left, at
		// or above 810 as right, and anything else as centre.
		int threshold = screenWidth / 4;

		// find centerX of anchor
		final int anchorCenterX = anchorRect.centerX() - ( this.arrowUp.getMeasuredWidth() / 2 );

		if( anchorCenterX <= threshold )
		{
			horizontalPosition = -1;
		}
		else if( anchorCenterX >= ( threshold * 3 ) )
		{
			horizontalPosition = 1;
		}

		int normalFromLeftAnim = R.style.Animations_PopUpMenu_Left;
		int normalFromRightAnim = R.style.Animations_PopUpMenu_Right;
		int normalFromLeftDownAnim = R.style.Animations_PopDownMenu_Left;
		int normalFromRightDownAnim = R.style.Animations_PopDownMenu_Right;
		int centeredFromAbove = R.style.Animations_PopUpMenu_Center;
		int centeredFromBelow = R.style.Animations_PopDownMenu_Center;

		// Determine animation based on user-defined position mode
		switch( this.positionMode )
		{
		case 1: // always from left

			this.popupWindow.setAnimationStyle( ( onTop ) ? normalFromLeftAnim : normalFromLeftDownAnim );
			break;

		case 2: // always from right

			this.popupWindow.setAnimationStyle( ( onTop ) ? normalFromRightAnim : normalFromRightDownAnim );
			break;

		case 3: // always centered

			this.popupWindow.setAnimationStyle( ( onTop ) ? centeredFromAbove : centeredFromBelow );
			break;

		case 4: // depending on the anchor's horizontal position

			switch( horizontalPosition )
			{
			case -1:

				this.popupWindow.setAnimationStyle( ( onTop ) ? normalFromLeftAnim : normalFromLeftDownAnim );
				break;

			case 1:

				this.popupWindow.setAnimationStyle( ( onTop ) ? normalFromRightAnim : normalFromRightDownAnim );
				break;

			default:

				this.popupWindow.setAnimationStyle( ( onTop ) ? centeredFromAbove : centeredFromBelow );
				break;
			}

			break;

		default:
			break;
		}

		// Screen coordinates measured from the top-left, since NO_GRAVITY is used.
		final int pos[] =  { xPos, yPos };

		// show popup
		this.popupWindow.showAtLocation( anchor, Gravity.NO_GRAVITY, pos[ 0 ], pos[ 1 ] );
	}

	/**
	 * Set a DismissCallback to the Popover
	 */
	public final void setDismissCallback(DismissCallback dismissCallback)
	{
		// Registers this popover as the window's dismiss listener. This replaces any listener set
		// through setOnDismissListener, and a later call there would cut off the callback.
		this.setOnDismissListener(this);
		this.dismissCallback = dismissCallback;
	}

	/**
	 * Callback interface
	 */
	public interface DismissCallback
	{
		public void onDismissed();
	}

	/**
	 * Will be called when Popover is dismissed
	 */
	@Override
	public void onDismiss()
	{
		// Fires only when the popover closes without an item click, for example from an outside
		// touch or a direct dismiss().
		if ( !this.itemClicked && this.dismissCallback != null )
		{
			this.dismissCallback.onDismissed();
		}
	}

	/**
	 * Will always show Popover above anchor
	 */
	public final void setForceAbove()
	{
		// Nothing here clears the flag, so every later show goes above the anchor.
		this.forceAbove = true;
	}
}
