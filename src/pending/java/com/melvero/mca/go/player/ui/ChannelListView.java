/*
 * A channel list that sits in a FrameLayout and animates between a narrow closed strip and a wide
 * opened panel, changing the background, title colour, channel-name visibility and divider as it
 * goes. setListSize computes both widths and must run before open or close, which animate between
 * them with ColorWidthAnimation. Open and close are guarded by the package-private isOpened,
 * isAnimating and isClosing flags, which other classes in this package can also set. The adapter
 * starts empty and is filled by setChannels, and selectChannel, nextChannel and previousChannel
 * all work from its selected position. Static helpers send a channel to ChannelEventDispatcher and
 * schedule the hide runnable on the main-thread handler.
 */
package com.melvero.mca.go.player.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.animation.ColorWidthAnimation;
import com.melvero.mca.go.player.adapters.ChannelListAdapter;
import com.melvero.mca.go.player.controller.events.ChannelEventDispatcher;
import com.melvero.mca.gvpclient.model.LiveChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelListView extends ListView
{

	static final String TAG = ChannelListView.class.getSimpleName();
	
	/**
	 * Colours read once in each constructor: opened and closed are the list backgrounds, and
	 * titleOn and titleOff are the title colours passed to the open and close animations.
	 */
	private final int openedColor;
	private final int closedColor;
	
	private final int titleOnColor;
	private final int titleOffColor;

	/**
	 * Bound to the main looper, so the hide runnable posted by postHideRunnable runs on the UI
	 * thread whichever thread posts it.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	
	Context context = null;
	
	/**
	 * Closed and opened widths in pixels. Both stay -1 until setListSize runs, so open and close
	 * would animate towards -1 before that.
	 */
	private int itemWidth = -1;
	private int openedWidth = -1;
	/**
	 * Package-private so helper classes in this package, such as the animation and touch
	 * listeners, can reach them. open checks isOpened and isAnimating, and close checks isOpened
	 * and isClosing.
	 */
	boolean isOpened = false;	
	boolean isAnimating = false;
	boolean isClosing = false;

    protected ChannelGestureListener channelGestureListener;
    public GestureDetector gestureDetector;

	public ChannelListView(Context context) {
		super(context);
		
		// The colours are resolved before init because the fields are final. Each cast needs the
		// resource to be a plain colour, which getDrawable returns as a ColorDrawable.
		Resources res = getResources();
		openedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_opened)).getColor();
		closedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_closed)).getColor();
		titleOnColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_on)).getColor();
		titleOffColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_off)).getColor();
		
		init(context);		
	}

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
		openedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_opened)).getColor();
		closedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_closed)).getColor();
		titleOnColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_on)).getColor();
		titleOffColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_off)).getColor();
			
		init(context);
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        openedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_opened)).getColor();
		closedColor = ((ColorDrawable)res.getDrawable(R.color.background_channel_list_closed)).getColor();
		titleOnColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_on)).getColor();
		titleOffColor = ((ColorDrawable)res.getDrawable(R.color.textcolor_title_item_channel_list_off)).getColor();
		
        init(context);
    }
    
	/**
	 * Shared setup for all three constructors. The gesture listener is created before the detector
	 * because the detector wraps it. The list starts with an empty ChannelListAdapter, which
	 * setChannels later fills.
	 */
	private void init(Context context) {
		
		this.context = context;
		channelGestureListener = createGestureListener();
		gestureDetector = createGestureDetector(channelGestureListener);
		
		ChannelItemClickListener clickListener = new ChannelItemClickListener(this);
		
		// Establecemos un selector invisible para anular el que viene por defecto en el list.
		this.setSelector(R.color.transparent);
		// Escuchamos su touch
		this.setOnTouchListener(new ChannelTouchListener(this));			
		// Controlamos el evento click sobre el item de la lista
		this.setOnItemClickListener(clickListener);			
		// Asignamos el nuevo adapter
		this.setAdapter(new ChannelListAdapter(this.context, new ArrayList<LiveChannel>()));	
	}

    private ChannelGestureListener createGestureListener() {
        return new ChannelGestureListener(this);
    }

    private GestureDetector createGestureDetector(ChannelGestureListener listener) {
        return new GestureDetector(context, listener);
    }
    
	/**
	 * Throws ClassCastException if any adapter other than a ChannelListAdapter has been set.
	 */
	public final ChannelListAdapter getChannelAdapter(){
		return (ChannelListAdapter)super.getAdapter();
	}
	
	/**
	 * The closed width is the left margin plus 1.84 image sizes, and the opened width is 45% of
	 * the screen width. With a 20 px margin, a 100 px image and a 1080 px screen, itemWidth is 20
	 * + 184 = 204 and openedWidth is 486.
	 */
	public void setListSize(int height){
		
		//Obtenemos el ancho del cuadrado miniguide
		int imageSize = getResources().getDimensionPixelSize(R.dimen.size_image_miniguide);
		//El ancho cerrado es el margen izquierdo mas 1.84 veces el cuadrado
		itemWidth = (int)(getResources().getDimensionPixelSize(R.dimen.margin_left_image_miniguide_on_now) + imageSize * 1.84);
		// En apertura debe tener un ancho fijo
		openedWidth = (int)(ScreenUtils.getScreenWidth(getContext()) * 0.45f);

		// The cast requires the parent to be a FrameLayout. If the view has no layout params yet,
		// the widths are still stored but the height and width are not applied.
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) getLayoutParams();
		if (layoutparams != null) {
			layoutparams.height = height;
			layoutparams.width = itemWidth;
			setLayoutParams(layoutparams);				
		}
	}
	
	/**
	 * A null list is ignored, leaving the current channels in place.
	 */
	public final void setChannels(List<LiveChannel> channels){
		if (channels != null) {
			((ChannelListAdapter)this.getAdapter()).setChannels(channels);
		}
	}
	
	public final void selectChannel(long channelId){
		// -1 means there is no channel to select, so nothing changes.
		if (channelId != -1) {
			((ChannelListAdapter)this.getAdapter()).selectChannel(channelId);
			((ChannelListAdapter)this.getAdapter()).notifyDataSetChanged();
			
			// Mover el scroll si fuera necesario
			int selectedPosition = ((ChannelListAdapter)this.getAdapter()).getSelectedPosition();
			// Scrolls when the selection is at or beyond either edge of the visible range,
			// including the first and last visible rows, which may be cut off. With rows 3 to 9
			// visible, selecting 9 or 12 scrolls and selecting 6 does not.
			if (selectedPosition <= getFirstVisiblePosition() || selectedPosition >= getLastVisiblePosition()) {
				smoothScrollToPosition(selectedPosition); 
			}
		}
	}
	
	public final void open(){
		// Ignored while already open or while an animation is flagged. isOpened is not set here;
		// setIsOpened is how other code marks the list open.
		if(!isOpened && !isAnimating){
			
			// Analytics
			AnalyticsTracker.track(context, AnalyticsEventType.BROWSE_LIVE_CHANNELLIST);
			
			ColorWidthAnimation widthAnim = new ColorWidthAnimation(this, openedWidth, 0.8f, openedColor, titleOnColor);				
			ChannelOpenAnimationListener listener = new ChannelOpenAnimationListener(this);
			widthAnim.setAnimationListener(listener);
			widthAnim.setDuration(500);
			setAnimation(widthAnim);
			startAnimation(widthAnim);
			// Names become visible at the start of the widening rather than at its end.
			updateItemVisibility(true);
		}
	}
	
	public void setIsOpened(boolean isOpened){
		this.isOpened = isOpened;
	}
	
	/**
	 * Only the current child rows are touched, so with no children neither the names nor the
	 * divider change.
	 */
	private void updateItemVisibility(boolean visible){
		
		for (int i=0;i<getChildCount();i++) {
			// Each row layout must contain text_channel_name, otherwise text is null.
			TextView text = (TextView)getChildAt(i).findViewById(R.id.text_channel_name);
			if (visible){
				text.setVisibility(View.VISIBLE);	
				setDividerColor(R.color.divider_channel_list);
				
			} else {
				text.setVisibility(View.GONE);
				setDividerColor(R.color.background_channel_list_closed);
			}
		}
	}
	
	/**
	 * setDivider takes its height from the drawable, and a ColorDrawable has no intrinsic height,
	 * so the height is set again after it.
	 */
	private void setDividerColor(int colorId) {
		setDivider(new ColorDrawable(getResources().getColor(colorId)));
		setDividerHeight(getResources().getDimensionPixelSize(R.dimen.height_divider_channellist));
	}

	public final void close(){
		// isOpened is cleared at once rather than when the animation ends, so a second close
		// during the animation is stopped by the isOpened check.
		if(isOpened && !isClosing){
			ColorWidthAnimation widthAnim = new ColorWidthAnimation(this, itemWidth, 0.6f, closedColor, titleOffColor);				
			widthAnim.setDuration(500);
			ChannelCloseAnimationListener listener = new ChannelCloseAnimationListener(this);
			widthAnim.setAnimationListener(listener);
			startAnimation(widthAnim);
			updateItemVisibility(false);
			setIsOpened(false);
		}	
	}
	
	/**
	 * The single runnable instance that postHideRunnable schedules for this view.
	 */
	Runnable hideRunnable = new ChannelHideRunnable(this);
	
	/**
	 * Replaces the listener built in init; setGestureDetector below does the same for the
	 * detector.
	 */
	public void setChannelListGestureDetector(ChannelGestureListener pChannelListGestureDetector) {
		channelGestureListener = pChannelListGestureDetector;
	}
	
	public void setGestureDetector(GestureDetector pGestureDetector) {
		gestureDetector = pGestureDetector;
	}
	
	/**
	 * Devuelve el siguiente canal de la lista.
	 * 
	 * @return el canal siguiente
	 */
	public final LiveChannel nextChannel() {
		// Wraps from the last item to the first. With 5 channels, a selected position of 2 gives
		// item 3 and 4 gives item 0. An empty adapter returns null, and the selection itself is
		// not changed here.
		LiveChannel newChannel = null;
		int position;
		int itemCount;		
		ChannelListAdapter adapter = (ChannelListAdapter)this.getAdapter();
		
		position = adapter.getSelectedPosition();
		itemCount = adapter.getCount();		
		if( itemCount > 0 ){
			if( position < (itemCount - 1) ){
				position++;
			}
			else{
				// Ultimo canal
				position = 0;
			}
			newChannel = ((ChannelListAdapter)this.getAdapter()).getItem(position);				
		}	
		return newChannel;
	}
	
	/**
	 * Devuelve el canal anterior de la lista.
	 * 
	 * @return el canal anterior
	 */
	public final LiveChannel previousChannel() {
		// Wraps from the first item to the last. With 5 channels, position 3 gives item 2, and any
		// position of 0 or less gives item 4. An empty adapter returns null.
		LiveChannel newChannel = null;
		int position;
		int itemCount;

		ChannelListAdapter adapter = this.getChannelAdapter();
		
		position = adapter.getSelectedPosition();
		itemCount = adapter.getCount();		
		if( itemCount > 0 ){
			if( position > 0 ){
				position--;
			}
			else{
				// Si estamos en el primer canal, nos vamos el ultimo
				position = adapter.getCount() - 1;
			}
			newChannel = adapter.getItem(position);				
		}	
		return newChannel;
	}

	// Envia el canal indicado si existe
	static void dispatchChannel(LiveChannel channel) {
		// Null channels, such as the result of nextChannel on an empty list, are not dispatched.
		if (channel != null) {
			ChannelEventDispatcher.dispatch(channel);
		}
	}

	// Programa el runnable de ocultacion tras 3,5 segundos
	static void postHideRunnable(ChannelListView view) {
		// The delay is 3500 ms. Each call queues another run of the same runnable and does not
		// remove earlier ones.
		view.handler.postDelayed(view.hideRunnable, 3500L);
	}

}
