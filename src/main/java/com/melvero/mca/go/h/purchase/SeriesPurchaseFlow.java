/*
 * Extends the single-item purchase flow so the user can buy either one episode or its whole
 * season. startPurchase records the season and episode, clears earlier pricing, signs in a trusted
 * device and starts a callback chain: season payment methods, season pricing, episode payment
 * methods, episode pricing. Those callbacks fill seasonPricing and episodePricing on this object,
 * and the last one calls purchaseEpisode or purchaseSeason or offers both. showPricingOptions lets
 * the user pick one pricing model and hands it to executePurchase with billing payment and a
 * product type derived from the item, which starts the parent's PIN and purchase steps.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePaymentMethodsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Helper para realizar el flow de compra de series.</p>
 */
public class SeriesPurchaseFlow extends PurchaseFlow2 {
	static final String TAG = "e";
	
	/**
	 * The same billing type is checked by both payment callbacks and passed to executePurchase.
	 */
	static final PaymentType BILLING_PAYMENT_TYPE = PaymentType.BILLING;
	/**
	 * Package-private fields here are written by the chain callbacks; a null pricing list means
	 * that product is not offered.
	 */
	ItaasSeason season;
	ArrayList<PricingModel> seasonPricing;
	ItaasEpisode episode;
	ArrayList<PricingModel> episodePricing;
	
	/**
	 * <p>Crea un nuevo flow vinculado al FrameLayout proporcionado.</p>
	 * @param parent el contenedor de UI para un widget de sombra
	 */
	public SeriesPurchaseFlow(Activity activity, FrameLayout parent) {
		// The parent adds the shadow overlay at once, before any purchase starts.
		super(activity, parent);
	}
	
	/**
	 * <p>Comienza el flow de compra para un episodio y una temporada concretos.
	 * @param season una temporada que no debería ser null.
	 * @param episode ídem.
	 */
	public final void startPurchase(ItaasSeason season, ItaasEpisode episode) {
		
		// Both items are needed because the chain queries the season first and then the episode.
		if (season == null || episode == null) {
		    showGenericError();
		    return;
		}
		
		this.season = season;
		// Clearing both lists stops pricing from a previous run from being offered for the new
		// items.
		this.seasonPricing = null;
		this.episode = episode;
		this.episodePricing = null;
		
		GVPClient.signInTrustedDevice(activity, new GvpSessionListener() {
			@Override
			public void onSessionError(GvpException exception) {
				showGenericError();
			}

			@Override
			public void onSessionReady(final GvpSession session) {
		        // The chain starts with the season's id; the callbacks share this session.
		        GVPClient.executeWithListener(
		            new GetAvailablePaymentMethodsRequest(session, SeriesPurchaseFlow.this.season.id),
		            new SeasonPaymentCheckCallback(SeriesPurchaseFlow.this, session));
			}
		});
	}
	
	/**
	 * pricingModels must be non-null; callers reach here only after the matching has-pricing check
	 * or through the choice dialog shown when both are priced.
	 */
	private void showPricingOptions(final SerieItem item, final List<PricingModel> pricingModels) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		String title;
		// Example: an episode gives its title plus the episode-and-season label; any other type
		// gives the series name plus the season label.
		if (item.getMovieType() == MovieType.EPISODE) {
			title = item.getTitle() + " " + activity.getString(R.string.purchase_episode,
					String.valueOf(item.getOrderEpisode()), String.valueOf(item.getSeasonNumber()));
		} else {
			title = item.getSerieName()
				+ " " + activity.getString(R.string.purchase_season,
					String.valueOf(item.getSeasonNumber()));
		}
		alert.setTitle(title);
		
		final String[] labels = new String[pricingModels.size()];		
		for (int i = 0; i < pricingModels.size(); i++) {
			final PricingModel m = pricingModels.get(i);
			// Labels keep the list's order, so a choice index maps straight back to its model.
			labels[i] = PriceFormatter.describePrice(activity, m);
		}
		
		// A one-element array lets the anonymous listener store the choice; it stays null until an
		// item is tapped.
		final PricingModel[] selected = new PricingModel[1];
		// -1 means no item is preselected.
		alert.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface d, int choice) {
		    	final String tag = TAG;
		    	final String msg = "[showSerieItemPurchasePopUp.onClick]: " + labels[choice];
		    	
		    	selected[0] = pricingModels.get(choice);
		    }
		});
		
		alert.setPositiveButton(R.string.purchase_select_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int choice) {
				// Pressing select without choosing a model shows the generic error.
				if (item != null && selected[0] != null) {
					
					PlayerEventType playerEvent;
					// The analytics event depends on the catalog type, while the product type
					// below comes from the movie type.
					if (item.getCatalogItemType() == CatalogItemType.EPISODE) {
						playerEvent = PlayerEventType.BROWSE_PURCHASE_EPISODE_ENTER;
					} else {
						playerEvent = PlayerEventType.BROWSE_PURCHASE_SEASON_ENTER;
					}
					
					//send actifv event to analytics
					AnalyticsTracker.trackPriceModelEvent(activity.getApplicationContext(), item.getId(), item.getCatalogItemType(), selected[0], playerEvent);

					final ProductType productType = ProductType.fromMovieType(item.getMovieType());
					// Only BILLING is used here, and the price text is formatted from the chosen
					// model.
					executePurchase(item, selected[0], BILLING_PAYMENT_TYPE, productType,
							PriceFormatter.formatPrice(selected[0]));
				} else {
					showGenericError();
				}
			}
		});
		
		// Cancelling reports onDismiss and removes the overlay.
		final PurchaseDismissListener l = new PurchaseDismissListener(false);
		alert.setNegativeButton(R.string.purchase_cancel_button, l);
		alert.setCancelable(true);
		
		alert.setOnCancelListener(l);
		
		alert.create().show();
	}
	
	final void purchaseEpisode() {
		showPricingOptions(episode, episodePricing);
	}

	final void purchaseSeason() {
		showPricingOptions(season, seasonPricing);
	}

	/**
	 * True only for a non-null, non-empty list; this and hasEpisodePricing drive the final choice
	 * in the callbacks.
	 */
	final boolean hasSeasonPricing() {
		return seasonPricing != null && !seasonPricing.isEmpty();
	}
	
	final boolean hasEpisodePricing() {
		return episodePricing != null && !episodePricing.isEmpty();
	}
}
