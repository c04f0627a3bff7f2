/*
 * Runs one purchase of a catalog item through a chain of dialogs. executePurchase stores the item,
 * price, payment and product type, then checks the user's purchase-control PIN setting. If it is
 * enabled and past first use, a trusted-device session is opened and a confirmation dialog asks
 * for a four-digit PIN; otherwise a message asks the user to configure the PIN. Confirming sends a
 * CreatePurchaseRequest: success clears the rights cache, notifies the listener and shows the
 * expiry message, while failure shows an error or, for some codes, a retry that reopens the
 * confirmation. A shadow overlay is added to the container at construction and removed by
 * PurchaseDismissListener when a dialog ends, which also tells the listener whether to treat the
 * outcome as confirmed or dismissed.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.EventListener;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics3.GlobalContent;
import com.melvero.mca.go.analytics3.GlobalContentMapper;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.activities.listeners.ActivityListener;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.mycontents.managers.UserTagManager;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.model.PurchaseResponse;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.CreatePurchaseRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.Arrays;
import java.util.List;

public class PurchaseFlow2 {
	private static final String TAG = "d";
	
	/**
	 * Holds the shadow overlay; PurchaseDismissListener removes the overlay from here.
	 */
	private FrameLayout container;
	/**
	 * Inflated once per flow in the constructor and not re-added, so after the first dismissal
	 * later dialogs have no shadow.
	 */
	private View overlayView;
	
	/**
	 * Optional; every call site checks it for null first.
	 */
	protected ActivityListener listener;

	protected Activity activity;
	/**
	 * Package-private so PurchaseCancelListener can read the item's id and type for analytics.
	 */
	SerieItem serieItem;

	/**
	 * This field and the three after it describe the current purchase; they are set only by
	 * executePurchase and read later by the dialog, the request and analytics.
	 */
	private PriceItem priceItem;
	private PaymentType paymentType;
	private String priceCompose;
	private ProductType productType;

	/**
	 * The overlay is shown from construction until a dismiss listener removes it, even before any
	 * purchase starts.
	 */
	public PurchaseFlow2(Activity m, FrameLayout container) {
		activity = m;
		overlayView = LayoutInflater.from(activity).inflate(R.layout.widget_shadow, null);
		
		this.container = container;
		this.container.addView(overlayView);
	}
	
	public final void setListener(ActivityListener listener){
		this.listener = listener;
	}

	/**
	 * Later steps read the fields, not the parameters, so calling this again before the first
	 * purchase finishes replaces what is being bought.
	 */
	public final void executePurchase(SerieItem item, PriceItem pricingModel, final PaymentType paymentType, final ProductType productType, String priceCompose) {
		String tag =  "[executePurchase] -> item ["+ item + "]"
				+" pricingModel ["+pricingModel+"]"
				+" paymentType ["+paymentType+"]"
				+" priceCompose ["+priceCompose+"]";
		
		serieItem = item;
		priceItem = pricingModel;
		this.paymentType = paymentType;
		this.priceCompose = priceCompose;
		this.productType = productType;
		
		checkPurchaseControl();
	}
	
	/**
	 * The user lookup is asynchronous; each branch below ends in a dialog, so the overlay is
	 * removed once that dialog is closed.
	 */
	protected final void checkPurchaseControl(){
		// 1st Get setting for Purchase Control
		Analytics.getUserProvider().getUser(new UserCallback() {
			@Override
			public void onGetUserSuccess(User user) {
				String tag = TAG;
				tag =  "[executePurchase.onGetUserSuccess] user["+user+"]";
				tag =  "[executePurchase.onGetUserSuccess] isEnabled - "+user.isEnabled(PinType.PURCHASECONTROL);
				tag =  "[executePurchase.onGetUserSuccess] isFirstUse - "+user.isFirstUse(PinType.PURCHASECONTROL);

				// Example: enabled and not first use goes on to sign-in; disabled, or enabled but
				// still first use, shows the configure-PIN message.
				if(user.isEnabled(PinType.PURCHASECONTROL) && !user.isFirstUse(PinType.PURCHASECONTROL)){
					tag = TAG;
					fetchPurchaseInfo();
				}else{
					tag = TAG;
					showMessageDialog(activity.getString(R.string.dialog_message_configure_pin));
				}
			}
			
			@Override
			public void onGetUserFailure(GvpException exception) {
				// Uses the error dialog, whose positive dismiss listener reports onConfirm when it
				// is closed.
				showErrorDialog(exception.getLocalizedMessage());
			}
		});
	}

	/**
	 * The dismiss listener is created with positive true, so closing this error reports onConfirm,
	 * not onDismiss.
	 */
	protected final void showErrorDialog(String m){
		PurchaseDismissListener dl = new PurchaseDismissListener(true);
		
		AlertDialogHelper.showOkDialog(activity, R.string.dialog_error_title_purchase, m, dl, dl);
	}
	
	/**
	 * The session obtained here is kept by showPurchaseDialog for both the purchase request and
	 * any retry.
	 */
	protected final void fetchPurchaseInfo(){
		GVPClient.signInTrustedDevice(activity, new GvpSessionListener() {
			
			@Override
			public void onSessionReady(GvpSession session) {
				showPurchaseDialog(session);
			}
			
			@Override
			public void onSessionError(GvpException exception) {
				showErrorDialog(exception.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * Also closes with positive true, so the listener gets onConfirm.
	 */
	protected void showMessageDialog(String m){

		PurchaseDismissListener dl = new PurchaseDismissListener(true);

		AlertDialogHelper.showOkDialog(activity, R.string.dialog_title_purchase, m, dl, dl);
	}

	protected void showPurchaseDialog(final GvpSession session) {

		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.dialog_title_purchase);

		// The array is indexed by the recurrence type's value, so it needs one entry for every
		// value that can appear.
		String[] recurrenceTypesList = activity.getResources().getStringArray(R.array.recurrence_type_array);
		String title = serieItem.getTitle();
		MovieType movieType = serieItem.getMovieType();
		// Season and episode titles are built by DeviceUtils; other items use the plain title.
		if(movieType == MovieType.SEASON || movieType == MovieType.EPISODE) {
			title = DeviceUtils.formatSerieItemTitle(serieItem, activity);
		}
		
		String duration = recurrenceTypesList[priceItem.getRecurrenceType().value()];
		// For CUSTOM the array entry is a pattern filled with the number of recurrence days.
		if(priceItem.getRecurrenceType() == RecurrenceType.CUSTOM) {
			duration = StringUtils2.format(recurrenceTypesList[priceItem.getRecurrenceType().value()], priceItem.getRecurrenceDays());
		}		
		// The message format takes title, duration, quality name and price text, in that order.
		String dialogMessage = String.format(activity.getString(R.string.dialog_message_create_purchase),
				title, duration, priceItem.getQuality().name(), priceCompose);
		
		alert.setMessage(dialogMessage);

		// Numeric password field capped at four characters by the length filter.
		final EditText input = new PayTVEditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		alert.setView(input);

		alert.setPositiveButton(R.string.dialog_button_purchase, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			alert.setCancelable(false);
			// The PIN is sent as typed; nothing here checks that it has four digits or is
			// non-empty.
			String pin = input.getText().toString();
			
			AnalyticsTracker.trackPriceModelEvent(activity, serieItem.getId(), serieItem.getCatalogItemType(), null, PlayerEventType.BROWSE_PURCHASE_CONFIRM);
			
			Analytics.getEventListener().onEvent(
					new AnalyticsGlobalBuilder()
					.setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_PAYMENT)
					.setSerie(serieItem, java.util.Arrays.asList(priceItem))
					.build());
			
			// Fields from executePurchase supply the ids and types; the session comes from the
			// enclosing call.
			createPurchase(session, pin, serieItem.getId(), priceItem.getId(), paymentType, productType);
			}
		});

		// Both the cancel button and a back/outside cancel go to the same listener, so both are
		// tracked as a purchase cancel.
		PurchaseCancelListener cl = new PurchaseCancelListener(this);
		alert.setNegativeButton(R.string.dialog_button_cancel, cl);
		alert.setCancelable(true);
		alert.setOnCancelListener(cl);
		
		final AlertDialog dialog = alert.create();
		AlertDialogHelper.disableAutofill(dialog);
		dialog.show();
	}

	protected final void createPurchase(final GvpSession session, final String pin, final long itemId,
											final long priceId, final PaymentType paymentType, final ProductType productType) {

		final CreatePurchaseRequest request = new CreatePurchaseRequest(session, itemId, priceId, paymentType, productType, pin);

		GVPClient.executeWithListener(request, new GvpRequestListener() {

			@Override
			public void onGvpRequestSuccess(Object oResult) {
				final PurchaseResponse result = (PurchaseResponse) oResult;

				// Invalidar el cache de rights porque se ha hecho un purchase correctamente
				UserRightsCache.clear();
				
				// The listener hears onConfirm here and then onDismiss when the confirmation
				// dialog below closes, since that dialog uses positive false.
				if(listener != null){
					listener.onConfirm();
				}
				
				// Show
				String message;
				// Subscriptions get a fixed confirmation; other products show when viewing rights
				// expire.
				if (productType == ProductType.SUBSCRIPTION) {
					message = activity.getString(R.string.dialog_message_confirm_subscription_purchase);
				} else {
					// expirationDate is in seconds; for example 90 becomes 90000 ms, and both
					// forms are passed to the message.
					final long canWatchExpirationDate = result.product.canWatch.expirationDate; // Seg
					final long canWatchExpirationDateMillis = canWatchExpirationDate * 1000L; // Millis
					
					message = String.format(activity.getString(R.string.dialog_message_confirm_purchase), 
											DeviceUtils.formatTimestampSeconds(canWatchExpirationDate),
											DeviceUtils.formatTimestampMillis(canWatchExpirationDateMillis));
				}
				
				PurchaseDismissListener dl = new PurchaseDismissListener(false);

				AlertDialogHelper.showMessageDialogWithListeners(activity, 
																 activity.getString(R.string.dialog_title_confirm_purchase), 
																 message, 
																 dl, dl);
				
				// Report to Analytics
				reportPurchaseSuccess(result.transactionID);
				
				// Borramos el timestamp de los derechos
				UserTagManager.resetRightsTimestamp();
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
				// The cache is cleared on failure too, so the next rights lookup is fetched again.
				UserRightsCache.clear();
				
				int errorCode = exception.getErrorCode();
				String tag = TAG;
				String error = "[createPurchase]: onGvpRequestFailure: errorCode[" + errorCode + "]" + exception;
				
				// Failure is reported before the dialog is chosen, so every failure is recorded.
				reportPurchaseFailure(errorCode, exception.getLocalizedMessage());

				// For SIA, the two listed codes show the server's message; any other code shows a
				// fixed SIA error text.
				if (paymentType == PaymentType.SIA) {
					if (errorCode == 255 || errorCode == 270) {
						showErrorDialog(exception.getLocalizedMessage());
					} else {
						showErrorDialog(activity.getString(R.string.dialog_message_sia_error_purchase));
					}
				} else {
					// these error codes offer a retry of the purchase dialog
					if( errorCode==128 ||
							errorCode==85 ||
							errorCode==62 ||
							errorCode==87){
						// For the listed codes, the retry reopens the PIN dialog with the same
						// session and the stored item and price.
						showRetryDialog(session, exception.getLocalizedMessage());
					}else{
						showErrorDialog(exception.getLocalizedMessage());
					}
				}
			}
		});
	}

	/**
	 * Retry reopens the purchase dialog; cancelling ends with positive false, so the listener gets
	 * onDismiss and the overlay is removed.
	 */
	protected final void showRetryDialog(final GvpSession session, String m) {
		String title = activity.getString(R.string.dialog_error_title_purchase);
		PurchaseDismissListener dl = new PurchaseDismissListener(false);
		AlertDialogHelper.showDialogWithCancel(activity, title, m, R.string.dialog_button_retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 showPurchaseDialog(session);
							}
						}, dl, true, dl);
	}

	protected void reportPurchaseSuccess(String transactionID) {
		// The transaction id is sent as the session id of the success event.
		Analytics.getEventListener().onEvent(
						new AnalyticsGlobalBuilder()
							.setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_OK)
							.setSerie(this.serieItem, java.util.Arrays.asList(priceItem))
							.setSessionId(transactionID)
							.build());
	}

	protected void reportPurchaseFailure(int errorCode, String message) {
		EventListener eventListener = Analytics.getEventListener();
		AnalyticsGlobalBuilder builder = new AnalyticsGlobalBuilder()
						.setEvent(AnalyticsGlobalEvent.PURCHASE_TVOD_RESULT_KO);
		List<PriceItem> prices = Arrays.asList(priceItem);
		String code = String.valueOf(errorCode);
		// The cast requires serieItem to be an ItaasVodCatalogItem; any other implementation
		// throws ClassCastException here.
		GlobalContent content = GlobalContentMapper.fromCatalogItem((ItaasVodCatalogItem) this.serieItem, prices);
		content.setErrorCode(code == null ? "" : code);
		// A null error message is reported as an empty description.
		content.setErrorDescription(message == null ? "" : message);
		builder.setContentData(content);
		eventListener.onEvent(builder.build());
	}
	
	/**
	 * Unlike the other dialogs, this one quietly does nothing when there is no activity.
	 */
	protected final void showGenericError(){
		if(activity == null){
			return;
		}
		showErrorDialog(activity.getApplicationContext().getString(R.string.generic_error_message));
	}

	/**
	 * Inner class, so it uses the enclosing flow's listener, container and overlay. positive
	 * chooses between onConfirm and onDismiss, and both cancel and button clicks go through
	 * dismiss.
	 */
	protected class PurchaseDismissListener implements  DialogInterface.OnCancelListener, DialogInterface.OnClickListener{
		private boolean positive = false;
		
		public PurchaseDismissListener(boolean positive) {
			this.positive = positive;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dismiss();
		}
		
		public void dismiss(){
			if(listener != null){
				if(positive){
					listener.onConfirm();
				}else{
					listener.onDismiss();
				}
			}
			
			// The overlay is removed after the listener is notified, whatever positive is.
			container.removeView(overlayView);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismiss();
		}
		
	}
}
