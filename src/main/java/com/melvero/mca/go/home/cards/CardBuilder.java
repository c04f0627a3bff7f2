/*
 * Builds home-screen card views by inflating a shared card shell with header, content and footer
 * containers, then filling the content with a layout chosen per card type. The constructor
 * computes every size once from the screen width, using separate tablet and phone ratios.
 * createCard dispatches on CardType to private templates; several of them start from
 * createContentsCard, a horizontal recycler card, and then restyle it. Static helpers let callers
 * switch between content and error panes, set header text and attach click listeners.
 * setScrollAdapter later binds the recycler to a provider and reports page changes to analytics.
 */
package com.melvero.mca.go.home.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.scroll.PagingScrollListener;
import com.melvero.mca.go.common.dialog2.CenterSnapHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.decorations.SpaceItemDecoration;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.home.adapters.VisibleRangeProvider;
import com.melvero.mca.go.utils.adapters.LiveFooterText;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class CardBuilder
{
	// Pixel width from DeviceUtils; every other dimension below is derived from it.
	public final int screenWidth;

	public final int largeMargin;
	public final int smallMarginTop;
	// On tablets this equals smallMarginTop (1% of width); on phones it is 4% of width, while
	// smallMarginTop is 0.
	private final int smallMargin;
	
	// Side padding of recycler rows and of the related-content header; itemSpacing is the gap
	// added between recycler items by SpaceItemDecoration.
	private int horizontalPadding;
	private int itemSpacing;

	// Tablet uses 44% of width and phone the full width; pagerHeight is derived from it.
	public final int bigWidth;
	public final int mediumWidth;
	
	private final int smallWidth;
	private final int smallHeight;

	// On tablets three cards fit across after six small margins; on phones it is 83% of width, and
	// sidePadding centers it.
	public final int cardWidth;
	// Used as the promotional container height; on phones it is WRAP_CONTENT, so the content
	// decides.
	private final int cardHeight;
	
	private final int matchWidth;
	private final int headerHeight;
	private final int contentHeight;
	private final int matchHeight;
	// On phones it equals contentHeight; on tablets it is width / 11.13. Only the related-content
	// header uses it.
	private final int errorHeight;
	
	private final int sidePadding;
	// Height of recycler rows and of most error panes, so switching between content and error
	// keeps the card height.
	private final int pageHeight;
	private final int recyclerWidth;

	// Height of the recommended pager and of the promotional error pane.
	private final int pagerHeight;

	private Context context;
	
	private LayoutInflater inflater;
	
	// Worked phone example with a width of 1080: smallMargin 43, horizontalPadding 43, itemSpacing
	// 28, headerHeight 196, mediumWidth 907, cardWidth 896, sidePadding 92, pageHeight 509,
	// pagerHeight 606. Worked tablet example with a width of 2000: smallMargin 20, cardWidth (2000
	// - 120) / 3 = 626, cardHeight 351 + 20 = 371.
	public CardBuilder(Context context) 
	{
		boolean isTablet = DeviceUtils.isTablet(context); //is a tablet
		this.context = context;

		// Both inflate helpers use this inflater to build every card.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (isTablet)
		{
			screenWidth = DeviceUtils.getScreenWidth(context);
			
			smallMarginTop = (int) (screenWidth * 0.01);
			
			smallMargin = smallMarginTop;
			
			largeMargin = (int) (screenWidth * 0.02);
			
			horizontalPadding = (int) (screenWidth * 0.015);
			itemSpacing = (int) (screenWidth * 0.009);

			bigWidth = (int) (screenWidth * 0.44);
			mediumWidth = (int) (screenWidth * 0.31);
			
			smallWidth = (int) (screenWidth * 0.12);
			// Keeps a 0.68 width-to-height ratio, so on a 1080 phone 399 / 0.68 gives 586.
			smallHeight = (int) (smallWidth / 0.68);
			
			cardWidth = (screenWidth - (smallMargin * 6)) / 3;
			cardHeight = (int) ((cardWidth / 1.78))  + smallMargin;
			
			matchWidth = LayoutParams.MATCH_PARENT;
			
			headerHeight = (int) (screenWidth / 16.5);
			contentHeight = (int) (screenWidth / 15.05);
			matchHeight = LayoutParams.MATCH_PARENT;
			errorHeight = (int) (screenWidth / 11.13);
			
			sidePadding = smallMargin;
		}
		else
		{
			screenWidth = DeviceUtils.getScreenWidth(context);
			
			smallMarginTop = 0;
			
			smallMargin = (int) (screenWidth * 0.04);
			
			largeMargin = (int) (DeviceUtils.getScreenWidth(this.context) * 0.05);
			
			horizontalPadding = (int) (screenWidth * 0.04);
			itemSpacing = (int) (screenWidth * 0.026);
			
			headerHeight = (int) (screenWidth / 5.51);
			contentHeight = (int) (screenWidth / 5.51);
			matchHeight = LayoutParams.MATCH_PARENT;
			errorHeight = contentHeight;
			
			bigWidth = screenWidth;
			mediumWidth = (int) (screenWidth * 0.84);
			
			smallWidth = (int) (screenWidth * 0.37);
			smallHeight = (int) (smallWidth / 0.68);
			 
			cardWidth = (int) (screenWidth * 0.83);
			cardHeight = LayoutParams.WRAP_CONTENT;
			
			matchWidth = LayoutParams.MATCH_PARENT;
			
			sidePadding = (screenWidth - cardWidth) / 2;
		}

		// Computed after the branches because mediumWidth and bigWidth differ between tablet and
		// phone.
		pageHeight = (int) ((mediumWidth / 1.78));
		recyclerWidth = LayoutParams.MATCH_PARENT;
		pagerHeight = (int) ((bigWidth / 1.78));
	}

	public final int getMediumWidth()
	{
		return mediumWidth;
	}
	
	// Returns null for SEPARATION and for any other type without a case; setClickListeners
	// tolerates that null.
	public final View createCard(CardType cardType)
	{
		View card = null;
		
		switch (cardType)
		{
			case RECOMMENDED:
				card = createRecommendedCard();
				break;
			case PROMOTIONS:
				card = createPromotionsCard();
				break;
			case CONTENTS:
				card = createContentsCard();
				break;
			case LIVE:
				card = createLiveCard();
				break;
			case TRANSACTIONAL:
				card = createTransactionalCard();
				break;	
			case RELATED_CONTENT:
				card = createRelatedContentCard();
				break;
			case EMPTY:
				// A header id of -1 hides the header, leaving an empty container that only
				// reserves pageHeight of vertical space.
				card = inflateCard("", -1, R.layout.cardview_content_linearlayout, 0);
				setChildSize(card, LayoutParams.MATCH_PARENT, pageHeight, R.id.linear_container);
				
				break;
			default:
				break;
		}
		
		// Passes a null listener, so header and footer start with none; callers attach real
		// listeners later through the same static method.
		setClickListeners(card, null);
		
		return card;
	}

	// A null card does nothing, and a missing header or footer view is skipped.
	public static void setClickListeners(View card, OnClickListener listener)
	{
		if(card == null)
		{
			return;
		}
		
		View header = card.findViewById(R.id.cardview_header);
		if(header != null)
		{
			header.setOnClickListener(listener);
		}
		
		View footer = card.findViewById(R.id.cardview_footer);
		if(footer != null)
		{
			footer.setOnClickListener(listener);
		}
	}
	
	// Cards Templates ----------------------------------------------------------------------------

	private View createTransactionalCard()
	{
		// A contents card that also reveals an image header when that layout contains one.
		View card = createContentsCard();
		showImageCardHeader(card);
		return card;
	}

	private View createPromotionsCard()
	{
		// Uses the older widget_cardview shell; sidePadding pads both the header and the content,
		// so the content lines up with the centered phone card.
		View card = inflateCard(context.getString(R.string.card_promotional_title), R.layout.cardview_promotions_header, R.layout.cardview_content_promotions, sidePadding);
		
		//Stack the header and the content vertically
		LinearLayout cardContainer = (LinearLayout) card.findViewById(R.id.card_view);
		cardContainer.setOrientation(LinearLayout.VERTICAL);
		
		setHeaderSize(card, matchWidth, headerHeight);
		setChildSize(card, matchWidth, cardHeight, R.id.promotional_container);
		setContentPadding(card, sidePadding);
		matchCardWidth(card);
		setCardBackground(card, R.color.background_cardview_promotional);
		
		setPromoErrorStyle(card);
		
		return card;
	}

	private View createRelatedContentCard()
	{
		// A recycler card with a related-content header padded by horizontalPadding instead of
		// smallMargin.
		View card = inflateNewCard(context.getString(R.string.related_content_title), R.layout.cardview_related_content_header, horizontalPadding);

		setupRecycler(card);
		
		// matchHeight is MATCH_PARENT, so here it acts as the header width.
		setHeaderSize(card, matchHeight, errorHeight);
		setHeaderBackground(card, R.color.background_cardview_live);
		setChildSize(card, recyclerWidth, pageHeight, R.id.recycler_view);
		setCardBackground(card, R.color.background_cardview_live);

		// The padding goes on the outer card view, below the live-colored card_view.
		setBottomPadding(card, smallMargin * 2);
		return card;
	}
	
	private View createLiveCard()
	{
		View card = createContentsCard();
		// The header text comes from LiveFooterText, called with a null second argument, and gets
		// the live footer text color.
		setLiveHeaderText(card, LiveFooterText.buildLiveFooter(context, null));

		setHeaderBackground(card, R.color.background_cardview_live);
		setCardBackground(card, R.color.background_cardview_live);
		setLiveErrorStyle(card);
		
		//Set bottom padding
		setBottomPadding(card, smallMargin * 2);
		
		return card;
	}

	private View createContentsCard()
	{
		// The header text is empty until a caller sets it; the body is always the recycler layout.
		View card = inflateNewCard("",R.layout.cardview_header, smallMargin);

		setupRecycler(card);

		setHeaderSize(card, matchHeight, contentHeight);
		setHeaderBackground(card, R.color.background_cardview);
		
		setChildSize(card, recyclerWidth, pageHeight, R.id.recycler_view);
		matchCardWidth(card);

		// Sizes the error pane to pageHeight, the recycler's height, so showing an error does not
		// change the card height.
		setErrorLayout(card);
		
		return card;
	}
	
	private View createRecommendedCard()
	{
		// Has no header; the pager container takes pagerHeight, so on phones it shows a full-width
		// 1.78:1 slide.
		View card = inflateCard("", -1, R.layout.cardview_content_recommended_viewpager, 0);		
		setChildSize(card, LayoutParams.MATCH_PARENT, pagerHeight, R.id.view_pager_container);
		setRecommendedErrorStyle(card);
		return card;
	}
	
	// Auxiliary setup methods --------------------------------------------------------------------

	private void setCardBackground(View card, int colorId)
	{
		// ContextCompat resolves the color resource id to an ARGB value before applying it.
		card.findViewById(R.id.card_view).setBackgroundColor(ContextCompat.getColor(context, colorId));
	}

	// A null card is ignored, but the card must contain both content and error views. The error
	// pane becomes the retry tap target.
	public static void showErrorWithRetry(View card, OnClickListener listener)
	{
		if(card != null)
		{
			card.findViewById(R.id.cardview_content).setVisibility(View.GONE);
			
			View errorView = card.findViewById(R.id.cardview_error);
			errorView.setVisibility(View.VISIBLE);
			errorView.setOnClickListener(listener);
		}
	}

	// The reverse of showErrorWithRetry; each view is optional, but the card itself must not be
	// null.
	public static void showContent(View card)
	{
		View content = card.findViewById(R.id.cardview_content);
		
		if(content != null)
		{
			content.setVisibility(View.VISIBLE);
		}
		
		View error = card.findViewById(R.id.cardview_error);
		
		if(error != null)
		{
			error.setVisibility(View.GONE);
		}
	}

	// Inflated with no parent, so the root carries no layout params; the size helpers create
	// params when they find none. A header id of -1 hides the header, and the footer is always
	// hidden.
	private View inflateCard(String header, int headerCardViewId, int cardViewId, int horizontalPadding)
	{
		View card = inflater.inflate(R.layout.widget_cardview, null);
		
		//Header
		LinearLayout headerContainer = (LinearLayout) card.findViewById(R.id.cardview_header);
		if (headerCardViewId != -1)
		{
			View headerView = inflater.inflate(headerCardViewId, null);
			if (headerView != null)
			{
				headerContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);
				headerContainer.addView(headerView);
			}
			// Runs after addView so the title view inside the inflated header can be found; when
			// the header is hidden, no text is set.
			setHeaderText(card, header);
		}
		else
		{
			headerContainer.setVisibility(View.GONE);
		}

		//Body
		View contentView = inflater.inflate(cardViewId, null);
		if (contentView != null)
		{
			LinearLayout contentContainer = (LinearLayout) card.findViewById(R.id.cardview_content);
			contentContainer.addView(contentView);
		}
		
		//Footer
		LinearLayout footerContainer = (LinearLayout) card.findViewById(R.id.cardview_footer);
		footerContainer.setVisibility(View.GONE);
		
		return card;
	}
	
	private static void setHeaderSize(View card, int width, int height)
	{
		setLayoutSize(card.findViewById(R.id.cardview_header), width, height);
	}

	private static void showImageCardHeader(View card)
	{
		View header = card.findViewById(R.id.image_card_header);
		if(header != null)
			header.setVisibility(View.VISIBLE);
	}
	
	// An id missing from this layout is a no-op, because setLayoutSize ignores a null view.
	private static void setChildSize(View card, int width, int height, int id)
	{
		View view = card.findViewById(id);

		setLayoutSize(view, width, height);
	}
	
	// Replaces only the bottom padding and keeps the other three sides.
	private static void setBottomPadding(View card, int padding)
	{
		if(card == null)
		{
			return;
		}
		
		card.setPadding(card.getPaddingLeft(), card.getPaddingTop(), card.getPaddingRight(), padding);
	}
	
	// card_view must be a LinearLayout inside a LinearLayout, or the casts fail. The width becomes
	// MATCH_PARENT and the top margin is zeroed; left, right and bottom margins are kept, and they
	// are 0 when new params are created.
	private static void matchCardWidth(View card)
	{
		LinearLayout cardView = (LinearLayout) card.findViewById(R.id.card_view);
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
		
		if(layoutParams == null)
		{
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			cardView.setLayoutParams(layoutParams);
		}
		else
		{
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		
		layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	private void setErrorLayout(View card)
	{
		setLayoutSize(card.findViewById(R.id.cardview_error), LayoutParams.MATCH_PARENT, pageHeight);
		setLayoutSize(card.findViewById(R.id.cardview_error_container), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	// Does nothing when the card has no title view, for example when its header was hidden.
	public static void setHeaderText(View card, String text)
	{
		DecoratorTextView title = (DecoratorTextView) card.findViewById(R.id.text_card_header);
		if (title != null)
		{
			title.setText(text);
		}
	}
	
	private void setHeaderBackground(View card, int colorId)
	{
		card.findViewById(R.id.cardview_header).setBackgroundColor(ContextCompat.getColor(context, colorId));
	}
	
	// Pads only the left and right sides; top and bottom are reset to 0.
	private static void setContentPadding(View card, int padding)
	{
		LinearLayout container = (LinearLayout) card.findViewById(R.id.cardview_content);
		container.setPadding(padding, 0, padding, 0);
	}
	
	// Same steps as inflateCard, but with the newer shell and a body that is always the recycler
	// layout.
	private View inflateNewCard(String header, int headerCardViewId, int horizontalPadding)
	{
		View card = inflater.inflate(R.layout.widget_new_cardview, null);
		
		//Header
		LinearLayout headerContainer = (LinearLayout) card.findViewById(R.id.cardview_header);
		if (headerCardViewId != -1)
		{
			View headerView = inflater.inflate(headerCardViewId, null);
			if (headerView != null)
			{
				headerContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);
				headerContainer.addView(headerView);
			}
			setHeaderText(card, header);
		}
		else
		{
			headerContainer.setVisibility(View.GONE);
		}

		//Body
		View contentView = inflater.inflate(R.layout.cardview_content_recyclerview, null);
		if (contentView != null)
		{
			LinearLayout contentContainer = (LinearLayout) card.findViewById(R.id.cardview_content);
			contentContainer.addView(contentView);
		}
		
		//Footer
		LinearLayout footerContainer = (LinearLayout) card.findViewById(R.id.cardview_footer);
		footerContainer.setVisibility(View.GONE);
		
		return card;
	}

	private void setupRecycler(View card)
	{
		RecyclerView recyclerView = (RecyclerView) card.findViewById(R.id.recycler_view);
			
		SnapHelper snapHelper = new CenterSnapHelper();
		// SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
		// existing one is cleared first.
		recyclerView.setOnFlingListener(null);
		snapHelper.attachToRecyclerView(recyclerView);
		
		recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		// With clipToPadding off, items scroll through the padding, so the first and last items
		// are inset while their neighbors stay visible at the edges.
		recyclerView.setClipToPadding(false);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// Each call adds another decoration; each template calls this once per new card.
		recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
	}
	
	// A null view is ignored. Existing params are changed in place, which keeps their subclass and
	// margins; only a view with no params gets plain ViewGroup params.
	private static void setLayoutSize(View view, int width, int height)
	{
		if(view == null)
			return;
		
		LayoutParams layoutParams = view.getLayoutParams();
		
		if(layoutParams == null)
		{
			view.setLayoutParams(new LayoutParams(width, height));
		}
		else
		{
			layoutParams.width = width;
			layoutParams.height = height;
		}
	}
	
	// Like setHeaderText, but also applies the live text color.
	private void setLiveHeaderText(View card, String text)
	{
		DecoratorTextView title = (DecoratorTextView) card.findViewById(R.id.text_card_header);
		if (title != null)
		{
			title.setText(text);
			title.setTextColor(ContextCompat.getColor(context, R.color.textcolor_footer_live_cardview));
		}
	}
	
	// Uses pagerHeight instead of pageHeight and paints the error container with the promotional
	// background.
	private void setPromoErrorStyle(View card)
	{
		setLayoutSize(card.findViewById(R.id.cardview_error), LayoutParams.MATCH_PARENT, pagerHeight);
		
		View errorContainer = card.findViewById(R.id.cardview_error_container);
		errorContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.background_cardview_promotional));
		setLayoutSize(errorContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	// The card must contain both error text views, or the casts fail with a null pointer.
	private void setLiveErrorStyle(View card)
	{
		setLayoutSize(card.findViewById(R.id.cardview_error), LayoutParams.MATCH_PARENT, pageHeight);
		
		View cardItem = card.findViewById(R.id.cardview_error_container);
		cardItem.setBackgroundColor(ContextCompat.getColor(context, R.color.background_cardview_live));
		setLayoutSize(cardItem, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((TextView)card.findViewById(R.id.text_card_error)).setTextColor(ContextCompat.getColor(context, R.color.textcolor_error_live_cardview));
		((TextView)card.findViewById(R.id.text_description_card_error)).setTextColor(ContextCompat.getColor(context, R.color.textcolor_error_description_live_cardview));
	}
	
	private void setRecommendedErrorStyle(View card)
	{
		setLayoutSize(card.findViewById(R.id.cardview_error), LayoutParams.MATCH_PARENT, pagerHeight);
		setLayoutSize(card.findViewById(R.id.cardview_error_container), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	// Shows the string resource as the error title and clears the description. Nothing is
	// null-checked, so every view used must exist.
	public static void showErrorMessage(View card, int errorId)
	{
		((TextView)card.findViewById(R.id.text_card_error)).setText(errorId);
		((TextView)card.findViewById(R.id.text_description_card_error)).setText("");
		
		card.findViewById(R.id.cardview_content).setVisibility(View.GONE);
		card.findViewById(R.id.cardview_error).setVisibility(View.VISIBLE);
	}

	// Returns quietly when the card, the provider or the recycler is missing. The provider must
	// also be a RecyclerView.Adapter, and breadcrumb must be non-null, because each scroll reads
	// its event type.
	public final void setScrollAdapter(View card, final VisibleRangeProvider provider, final Breadcrumb breadcrumb)
	{
		if(card == null || provider == null)
			return;
		
		final RecyclerView recyclerView = (RecyclerView)card.findViewById(R.id.recycler_view);
		
		if(recyclerView == null)
			return;
		
		// Clears earlier listeners so repeated binding does not stack duplicate page reports.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new PagingScrollListener() {
			
			@Override
			public final void onPageScrolled(int page, int left, int right) {
				// Sends the page and right edge to the provider; a swipe event is tracked only
				// when the breadcrumb's type is not UNKNOWN.
				provider.setVisiblePositions(page, right);
                if (breadcrumb.eventType != PlayerEventType.UNKNOWN) {
                	AnalyticsTracker.trackSwipeEvent(context, breadcrumb.eventType, left, page, provider.getVisibleItemIds());
                }
			}
		});
		recyclerView.setAdapter((RecyclerView.Adapter) provider);
	}

	// GONE rather than INVISIBLE, so a hidden link frees its space in the header.
	public static void setShowAllVisible(View card, boolean visible)
	{
		View showAll = card.findViewById(R.id.show_all_text_card_header);
		if(showAll != null)
		{
			showAll.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
