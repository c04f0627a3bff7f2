/*
 * Supplies the subscription-specific steps of a PurchaseFlow2 purchase: the confirmation dialog
 * that takes the PIN, the plain message dialog and the analytics reports. executePurchase stores
 * the subscription and price, then hands control to checkPurchaseControl. The overriding methods
 * read those two fields, so they must be set through executePurchase before the flow reaches them.
 * On confirm, the dialog logs a payment event and calls createPurchase with the PIN, the
 * subscription and price ids, BILLING payment and the SUBSCRIPTION product type. The outcome
 * reports send OK or KO analytics events.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melvero.mca.go.analytics.EventListener;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics3.AnalyticsGlobalSubscription;
import com.melvero.mca.go.analytics3.GlobalSubscriptionMapper;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText;
import com.melvero.mca.go.h.e.offers.SubscriptionPurchaseLoader;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.ProductType;

public class SubscriptionPurchase extends PurchaseFlow2 {

	private static final String TAG = SubscriptionPurchase.class.getSimpleName();
	
	private ItaasSubscription subscription;
	private PriceItem priceItem2;
	/**
	 * Every purchase made here pays by billing; the value is passed straight to createPurchase.
	 */
	private static final PaymentType paymentType2 = PaymentType.BILLING;

	public SubscriptionPurchase(Activity activity, FrameLayout container) {
		super(activity, container);
	}
	
	public final void executePurchase(ItaasSubscription subscription, PriceItem priceItem) {
		this.subscription = subscription;
		this.priceItem2 = priceItem;
		
		checkPurchaseControl();
	}

	@Override
	protected final void showMessageDialog(String message) {
		// PurchaseDismissListener(false) handles both the OK button and the dismissal of the
		// message dialog.
		final PurchaseDismissListener dismissListener = new PurchaseDismissListener(false);
		AlertDialogHelper.showOkDialog(activity,
			cl.movistarplay.R.string.dialog_title_purchase,
			message,
			dismissListener,
			dismissListener);
	}

	@Override
	protected final void showPurchaseDialog(final GvpSession session) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(cl.movistarplay.R.string.dialog_title_purchase);
		
		final String contentTitle = subscription.title;
		final String priceLabel = PriceFormatter.formatPrice(priceItem2);
		final String recurrence = PriceFormatter.getRecurrenceLabel(activity, priceItem2);
		final String taxes = activity.getString(cl.movistarplay.R.string.taxes);
		// The format resource takes four arguments in this order: title, formatted price,
		// recurrence label and taxes text.
		builder.setMessage(String.format(activity.getString(cl.movistarplay.R.string.dialog_message_create_subscription_purchase), contentTitle, priceLabel, recurrence, taxes));
	
		final EditText input = new PayTVEditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Numeric password field cut at 4 characters for the PIN.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		builder.setView(input);
		
		builder.setPositiveButton(cl.movistarplay.R.string.dialog_button_subscription_purchase,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.setCancelable(false);
					// Track event, analytics
					EventListener eventListener = Analytics.getInstance();
					eventListener.onEvent(new AnalyticsGlobalBuilder()
						.setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_PAYMENT)
						.setSubscription(subscription, priceItem2)
						.build());
					
					String pin = input.getText().toString();
					createPurchase(session, pin, subscription.id, priceItem2.getId(), paymentType2, ProductType.SUBSCRIPTION);
				}
			});
			
		// One listener serves both the cancel button and a back or outside cancel.
		final SubscriptionPurchaseDismissListener dismissListener = new SubscriptionPurchaseDismissListener(this);
		builder.setNegativeButton(cl.movistarplay.R.string.dialog_button_cancel, dismissListener);
		
		builder.setCancelable(true);
		builder.setOnCancelListener(dismissListener);
		
		AlertDialog alert = builder.create();
		AlertDialogHelper.disableAutofill(alert);

		alert.show();
	}
	
	@Override
	protected final void reportPurchaseSuccess(String purchaseId) {
		// Track purchase OK event
		EventListener eventListener = Analytics.getInstance();
		// The purchase id is sent as the event's session id.
		eventListener.onEvent(new AnalyticsGlobalBuilder()
			.setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_RESULT_OK)
			.setSubscription(subscription, priceItem2)
			.setSessionId(purchaseId)
			.build());
	}
	
	@Override
	protected final void reportPurchaseFailure(int errorCode, String errorDescription) {
		// Track purchase ERROR event
		EventListener eventListener = Analytics.getInstance();
		AnalyticsGlobalBuilder eventBuilder = new AnalyticsGlobalBuilder()
			.setEvent(AnalyticsGlobalEvent.PURCHASE_SVOD_RESULT_KO);
		String code = String.valueOf(errorCode);
		// The KO event has no known purchase state or channels, so it maps UNKNOWN and an empty
		// channel list. The error code is sent as decimal text, so 62 becomes "62", and a null
		// description is sent as empty.
		AnalyticsGlobalSubscription subscriptionData = GlobalSubscriptionMapper.toAnalyticsGlobalSubscription(subscription,
				SubscriptionPurchaseLoader.PurchaseState.UNKNOWN, java.util.Collections.<ItaasLiveChannel>emptyList(), priceItem2);
		subscriptionData.setErrorCode(code == null ? "" : code);
		subscriptionData.setErrorDescription(errorDescription == null ? "" : errorDescription);
		eventBuilder.setSubscriptionData(subscriptionData);
		eventListener.onEvent(eventBuilder.build());
	}
}
