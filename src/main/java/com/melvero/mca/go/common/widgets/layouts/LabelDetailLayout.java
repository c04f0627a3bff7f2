/*
 * Shows a single status strip on detail screens: a colored background with an optional icon and a
 * text. The colors, icon and text come from recording, channel, subscription, availability,
 * Chromecast or PVR state. Each public setter writes the same child views found in init, usually
 * updates the public labelKind field, and then sets visibility itself. So the last setter called
 * wins, and anything it leaves untouched, such as the icon or the text's line limit, keeps its
 * earlier value. The palette is static and is read from resources once, on the first construction,
 * then shared by every instance. Time-based choices compare against GvpConfiguration server time.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.ConfigFeature;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.recording.RecordingStatus;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import kotlin.Lazy;

public class LabelDetailLayout extends LinearLayout {

    private static final String TAG = "LabelDetailLayout";

    /**
     * Palette cache shared by all instances. The value -1 means not loaded yet. Only
     * channelModeBackgroundColor is tested, so init fills all twelve colors together.
     */
    private static int channelModeBackgroundColor  = -1;
    private static int channelModeTextColor        = -1;

    private static int upsellingBackgroundColor    = -1;
    private static int upsellingTextColor          = -1;

    private static int recordingBackgroundColor    = -1;
    private static int recordingTextColor          = -1;

    private static int warningBackgroundColor      = -1;
    private static int warningTextColor            = -1;

    private static int defaultBackgroundColor      = -1;
    private static int defaultTextColor            = -1;
    
    private static int chromecastTextColor         = -1;
    private static int chromecastBackgroundColor   = -1;

    /**
     * Background colors go on backgroundContainer, while setSize resizes labelContainer; these are
     * two different views.
     */
    private View backgroundContainer;
    private View labelContainer;
    private ImageView labelImage;
    private DecoratorTextView labelText;
	
	/**
	 * Koin resolves Send2TVPlay lazily, so the instance is only created when getValue is first
	 * called in setChromeCastInfo(ContentItem, boolean).
	 */
	private final Lazy<Send2TVPlay> send2TVPlay = org.koin.java.KoinJavaComponent.inject(Send2TVPlay.class);
	
	public enum LabelKind{
		UNKNOWNTYPE,
		BLACKOUTYPE;
	};

	/**
	 * Only setBlackOut sets BLACKOUTYPE. Most setters that show text set it back to UNKNOWNTYPE,
	 * while branches that only hide the view leave it unchanged.
	 */
	public LabelKind labelKind = LabelKind.UNKNOWNTYPE;

    public LabelDetailLayout(Context context) {
        super(context);
        init(context);
    }

    public LabelDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LabelDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All constructors end here. Inflating with attachToRoot true makes the widget layout's views
     * children of this LinearLayout, so the findViewById calls right after can find them. The
     * casts assume those ids are an ImageView and a DecoratorTextView.
     */
    private void init(@NotNull Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_label_detail, this, true);

        backgroundContainer = findViewById(R.id.container_label_for_bgcolor);
        labelContainer = findViewById(R.id.container_label);
        labelImage = (ImageView) findViewById(R.id.image_label);
        labelText = (DecoratorTextView) findViewById(R.id.text_label);
        labelText.setTypeface(ResourcesCompat.getFont(context, R.font.opensans_italic));
        
        // The first instance in the process fills the static palette, and later instances skip
        // this block. The default pair reuses the channel-mode color resources.
        if (channelModeBackgroundColor == -1){
		
			Resources resources = getContext().getResources();
		
			// ChannelModeLabel colors
			channelModeBackgroundColor = resources.getColor(R.color.background_channelmode_label);
			channelModeTextColor = resources.getColor(R.color.textcolor_channelmode_label);
			// ChromeCastLabel colors
			chromecastBackgroundColor = resources.getColor(R.color.background_label_chromecast);
			chromecastTextColor = resources.getColor(R.color.textcolor_recording_label);
			// SubscribeErrorLabel colors
			upsellingBackgroundColor = resources.getColor(R.color.background_upselling_label);
			upsellingTextColor = resources.getColor(R.color.textcolor_upselling_label);
			// RecordingLabel colors
			recordingBackgroundColor = resources.getColor(R.color.background_recording_label);
			recordingTextColor = resources.getColor(R.color.textcolor_recording_label);
			// WarningLabel colors
			warningBackgroundColor = resources.getColor(R.color.background_warning_label);
			warningTextColor = resources.getColor(R.color.textcolor_warning_label);
			// Other colors
			defaultBackgroundColor = resources.getColor(R.color.background_channelmode_label);
			defaultTextColor = resources.getColor(R.color.textcolor_channelmode_label);
		}
    }
    
    /**
     * Sets the width of the inner label container, not of this view. Existing layout params are
     * edited in place. If there are none, new params with WRAP_CONTENT height are created and
     * attached.
     */
    public void setSize(int nWidth){
    	ViewGroup.LayoutParams params = labelContainer.getLayoutParams();
    	if (params != null){
    		params.width = nWidth;
    	}else{
    		params = new ViewGroup.LayoutParams(nWidth,
					                            ViewGroup.LayoutParams.WRAP_CONTENT);
    		labelContainer.setLayoutParams(params);    		
    	}
    }

    /**
     * A label appears only when both arguments are non-null, the status is not UNKNOWN, the
     * schedule state is defined, and server time in seconds is still before record.endTime. Every
     * other case hides the whole view. A conflict takes precedence over the status, and REC or
     * PENDING_REC hide the label. Example: endTime 1000 and server time 999, with no conflict and
     * another status, gives the recording label; at server time 1000 the view is hidden.
     */
    public void setRecordingInfo(@Nullable PVRRecordingSchedule record,
                                 @Nullable RecordingStatus recordingStatus){

        if (record != null && recordingStatus != null && recordingStatus != RecordingStatus.UNKNOWN) {

	        if (PVRRecordingSchedule.isStateDefined(record)
	                && GvpConfiguration.getServerTimeSeconds() < record.endTime) {

                // Si tiene un conflicto vale
                if (record.conflicted) {

                    backgroundContainer.setBackgroundColor(warningBackgroundColor);
                    labelText.setTextColor(warningTextColor);
                    labelImage.setImageResource(R.drawable.ic_warning);

                    // toUpperCase() without arguments uses the default locale, as do the other
                    // uppercased labels here.
                    String text = getResources().getString(R.string.live_detail_warning).toUpperCase();
                    labelText.setText(text);
                    labelKind = LabelKind.UNKNOWNTYPE;

                    // The icon is made visible explicitly here and in the warning and Chromecast
                    // setters. No method in this class sets it back to GONE.
                    labelImage.setVisibility(View.VISIBLE);

                    setVisibility(View.VISIBLE);

                } else if (recordingStatus == RecordingStatus.REC
                        || recordingStatus == RecordingStatus.PENDING_REC) {

                    // no mostramos
                    setVisibility(View.GONE);

                } else {

                    backgroundContainer.setBackgroundColor(recordingBackgroundColor);
                    labelText.setTextColor(recordingTextColor);

                    // Series schedules get the series-recording icon; anything else gets the
                    // single-recording icon.
                    if (record.isRecordingScheduleSerieType()) {
                        labelImage.setImageResource(R.drawable.ic_series_recording);
                    } else {
                        labelImage.setImageResource(R.drawable.ic_recording);
                    }

                    String text = getResources().getString(R.string.live_detail_recording).toUpperCase();
                    labelText.setText(text);
                    labelKind = LabelKind.UNKNOWNTYPE;

                    labelImage.setVisibility(View.VISIBLE);

                    setVisibility(View.VISIBLE);
                }
            }else {
                // El PVR no tiene estado definido o ya ha terminado
                setVisibility(View.GONE);
            }
        }else {
            // No tenemos PVR para relacionar o su estado es desconocido
            setVisibility(View.GONE);
        }
    }

    /**
     * Gives the same result as setUpsellingInfo with a non-empty list, but needs no list.
     */
    public void setUpsellingUnderSubscriptionLabel(){
        backgroundContainer.setBackgroundColor(upsellingBackgroundColor);
        labelText.setTextColor(upsellingTextColor);

        labelText.setText(R.string.upselling_label_available_under_subscription);
        labelKind = LabelKind.UNKNOWNTYPE;

        setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list shows the call-center text, and any subscription shows the
     * available-under-subscription text. Upselling colors are applied in both cases.
     */
    public void setUpsellingInfo(@Nullable List<ItaasSubscription> subscriptions) {
        backgroundContainer.setBackgroundColor(upsellingBackgroundColor);
        labelText.setTextColor(upsellingTextColor);
        
        if (subscriptions == null || subscriptions.isEmpty()) {
            labelText.setText(R.string.upselling_label_call_to_center);
        } else {
            labelText.setText(R.string.upselling_label_available_under_subscription);
        }

        labelKind = LabelKind.UNKNOWNTYPE;
        setVisibility(View.VISIBLE);
    }

    public void setSubscribeErrorVisible(){
        backgroundContainer.setBackgroundColor(upsellingBackgroundColor);
        labelText.setTextColor(upsellingTextColor);

        labelText.setText(R.string.upselling_label_call_to_center);
        labelKind = LabelKind.UNKNOWNTYPE;

        setVisibility(View.VISIBLE);
    }

    /**
     * Channel-mode colors are applied before the null check, so they stay on the views even when
     * the label ends up hidden. Modes not listed in the switch hide the label.
     */
    public void setChannelMode(@Nullable LiveChannel channel){
        backgroundContainer.setBackgroundColor(channelModeBackgroundColor);
        labelText.setTextColor(channelModeTextColor);

        // A null mode must be caught here because a switch on a null enum throws
        // NullPointerException.
        if (channel == null || channel.mode == null) {

            setVisibility(View.GONE);

        } else {

            switch (channel.mode) {

                case NONE:
                    // NONE shows the subscription text only when the CHANNEL_MAPS_FILTER feature
                    // is enabled and the channel is not valid for the session's userChannelMapId;
                    // otherwise the label hides.
                    if (GvpConfigManager.INSTANCE.isEnabled(ConfigFeature.CHANNEL_MAPS_FILTER)
                            && !channel.isValidForUserChannelMap(GVPClient.getSession().userChannelMapId)) {
                        labelText.setText(R.string.upselling_label_available_under_subscription);
                        labelKind = LabelKind.UNKNOWNTYPE;

                        setVisibility(View.VISIBLE);
                    } else {
                        setVisibility(View.GONE);
                    }
                    break;

                // Subscribed but not playable shows the PVR info text.
                case SUBSCRIBED_NON_PLAYABLE:
                    labelText.setText(R.string.live_detail_pvr_info);
                    labelKind = LabelKind.UNKNOWNTYPE;

                    setVisibility(View.VISIBLE);
                    break;

                case NON_SUBSCRIBED:
                    labelText.setText(R.string.upselling_label_available_under_subscription);
                    labelKind = LabelKind.UNKNOWNTYPE;
                    setVisibility(View.VISIBLE);
                    break;

                default:
                    setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Fixed message in the default palette; the remaining fixed-text setters below follow the same
     * pattern with different strings.
     */
    public void setBlockTVOD(){
        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        labelKind = LabelKind.UNKNOWNTYPE;
		
		labelText.setText(R.string.vod_detail_block_tvod);
		setVisibility(View.VISIBLE);
	}

    /**
     * The only setter that marks labelKind as BLACKOUTYPE.
     */
    public void setBlackOut() {

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        labelKind = LabelKind.BLACKOUTYPE;

        labelText.setText(R.string.blackout_message_no_rights);
        setVisibility(View.VISIBLE);
    }

    public void setContentNotAvailableForCC() {
        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        labelText.setText(R.string.live_detail_content_not_available_for_cc);
        labelKind = LabelKind.UNKNOWNTYPE;
        setVisibility(View.VISIBLE);
    }
    
    public void setPurchaseNotAvailable(){
        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
		labelText.setText(R.string.vod_detail_purchase_not_available);
        labelKind = LabelKind.UNKNOWNTYPE;
		setVisibility(View.VISIBLE);
	}
	
	public void setPlaybackNotAvailable(){
        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        labelText.setText(R.string.vod_detail_playback_not_available);
        labelKind = LabelKind.UNKNOWNTYPE;
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns whether the label was shown. A positive availableUntil or expirationDate counts as
     * set, and the nearer of the two is displayed. With only expirationDate set, formatExpiration
     * is used; otherwise formatAvailability gets the earlier date, with its flag true for anything
     * but TVOD. Example: availableUntil 300 and expirationDate 100 formats 100. If both are 0, the
     * text stays null, the view is hidden and false is returned.
     */
    public final boolean setAvailabilityInfo(@Nullable ContentItem mediaItem){
        if (mediaItem == null) {
            setVisibility(View.GONE);
            return false;
        }

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        labelKind = LabelKind.UNKNOWNTYPE;

        String text = null;
        if (mediaItem.availableUntil > 0L || mediaItem.expirationDate > 0L) {
            // Equal positive dates fall to the last branch, which formats expirationDate, the same
            // value.
            if (mediaItem.availableUntil <= 0L) {
                text = DeviceUtils.formatExpiration(labelText.getContext(), mediaItem.expirationDate,
                        GvpConfiguration.getServerTimeSeconds());
            } else if (mediaItem.expirationDate <= 0L || mediaItem.availableUntil < mediaItem.expirationDate) {
                // Se muestra la fecha más cercana
                text = DeviceUtils.formatAvailability(labelText.getContext(), mediaItem.availableUntil,
                        GvpConfiguration.getServerTimeSeconds(),
                        mediaItem.commercializationType != CommercializationType.TVOD);
            } else {
                text = DeviceUtils.formatAvailability(labelText.getContext(), mediaItem.expirationDate,
                        GvpConfiguration.getServerTimeSeconds(),
                        mediaItem.commercializationType != CommercializationType.TVOD);
            }
        }

        // A formatter result of null or "" counts as nothing to show. The previous text stays on
        // the view but the view is hidden.
        boolean result = text != null && !text.isEmpty();
        if (result) {
            labelText.setText(text);
        }

        if (result) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Default colors are applied even when the text is null or empty and the view ends up hidden.
     * Returns true only when the text was shown.
     */
    public final boolean setTextInfo(@Nullable String text){

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);

        if (text == null || text.isEmpty()) {
            setVisibility(View.GONE);
            return false;
        }

        labelText.setText(text);
        labelKind = LabelKind.UNKNOWNTYPE;

        setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Both boxed arguments are unboxed, so a null in either throws NullPointerException. mills and
     * small go straight to formatAvailability with the current server time. The view is shown and
     * true returned only for a non-empty result.
     */
    public final boolean setTimeInfo(@NotNull Long mills, @NotNull Boolean small) {

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);

        String text = DeviceUtils.formatAvailability(labelText.getContext(), mills.longValue(),
                GvpConfiguration.getServerTimeSeconds(), small.booleanValue());

        boolean result = text != null && !text.isEmpty();
        if (result) {
            labelText.setText(text);
            labelKind = LabelKind.UNKNOWNTYPE;
        }

        if (result) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Null or empty text hides the view and returns false before any styling. Otherwise the label
     * gets the warning palette and icon, the same look as a conflicted recording.
     */
    public final boolean setWarningText(@Nullable String text){

        if (text == null || text.isEmpty()) {
            setVisibility(View.GONE);
            return false;
        }

        setVisibility(View.VISIBLE);

        backgroundContainer.setBackgroundColor(warningBackgroundColor);
        labelText.setTextColor(warningTextColor);
        labelImage.setImageResource(R.drawable.ic_warning);

        labelImage.setVisibility(View.VISIBLE);
        labelText.setText(text);
        labelKind = LabelKind.UNKNOWNTYPE;

        return true;
    }

	/**
	 * A null text becomes "", so the label still shows with only the cast icon.
	 */
	public void setChromeCastInfo(@Nullable String text){

        backgroundContainer.setBackgroundColor(chromecastBackgroundColor);
        labelImage.setImageResource(R.drawable.ic_cast_connected_24dp);
        labelImage.setVisibility(VISIBLE);
		labelText.setText(text == null ? "" : text);
		labelKind = LabelKind.UNKNOWNTYPE;
		labelText.setTextColor(chromecastTextColor);
		setVisibility(View.VISIBLE);
    }
    
    public void setSubscriptionNotAffordable() {
        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
    	labelText.setText(R.string.subscription_detail_purchase_not_available);
    	labelKind = LabelKind.UNKNOWNTYPE;
    	setVisibility(View.VISIBLE);
	}

    /**
     * PENDING_OB_CANCELLATION picks the pending text, and any other status picks the general
     * cancelling text. That text's placeholder is then filled with formatDate(timestamp).
     */
    public void setSubscriptionCancelling(@NotNull PurchaseStatusType purchaseStatusType, long timestamp) {

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);

		int resourceId = purchaseStatusType == PurchaseStatusType.PENDING_OB_CANCELLATION
		        ? R.string.subscription_detail_pending_ob_cancellation
		        : R.string.subscription_detail_cancelling;
		
		String cancelationTag = StringUtils2.format(getContext().getResources().getString(resourceId),
				DeviceUtils.formatDate(timestamp));

		labelText.setText(cancelationTag);
		labelKind = LabelKind.UNKNOWNTYPE;

		setVisibility(View.VISIBLE);
	}
    
    /**
     * The one-line limit and end ellipsis stay on labelText for any later setter, since no other
     * method here changes them.
     */
    public void setAmazonSubscription() {

        backgroundContainer.setBackgroundColor(defaultBackgroundColor);
        labelText.setTextColor(defaultTextColor);
        
        String cancelationTag = StringUtils2.format(getContext().getResources().getString(R.string.subscription_detail_cancelling_amazon));

        labelText.setText(cancelationTag);
        labelKind = LabelKind.UNKNOWNTYPE;
        labelText.setMaxLines(1);
        labelText.setEllipsize(TextUtils.TruncateAt.END);

        setVisibility(View.VISIBLE);
    }
    
	/**
	 * A null schedule returns without touching visibility, so whatever the label showed before
	 * stays. CANCELLED shows uppercase cancelling text in warning colors. FINISHED is handled
	 * below, and every other state hides the view. The icon is never changed here.
	 */
	public void setPVRInfo(@Nullable PVRRecordingSchedule schedule, LiveChannel channel) {

		if (schedule == null) {
			return;
		}
        switch (schedule.getPVRStateType()) {

            case CANCELLED:
                backgroundContainer.setBackgroundColor(warningBackgroundColor);
                labelText.setTextColor(warningTextColor);

                String text = getResources().getString(R.string.pvr_detail_cancelling_info).toUpperCase();
                labelText.setText(text);
                labelKind = LabelKind.UNKNOWNTYPE;

                setVisibility(View.VISIBLE);
                break;

            case FINISHED:
                // A known channel without PVR playback gets the no-playable text. A null channel
                // falls through to the deletion notice.
                if (channel != null && !channel.isPVRPlayback) {
                    backgroundContainer.setBackgroundColor(defaultBackgroundColor);
                    labelText.setTextColor(defaultTextColor);

                    text = getResources().getString(R.string.pvr_detail_no_playable_info).toUpperCase();
                    labelText.setText(text);
                    labelKind = LabelKind.UNKNOWNTYPE;

                    setVisibility(View.VISIBLE);
                } else if (schedule != null) {

                    backgroundContainer.setBackgroundColor(defaultBackgroundColor);
                    labelText.setTextColor(defaultTextColor);

                    text = null;
                    // The deletion notice needs a positive deleteTime and a non-empty formatted
                    // text; otherwise the view hides.
                    if (schedule.deleteTime > 0L) {
                        text = DeviceUtils.formatDeletion(labelText.getContext(), schedule.deleteTime,
                                GvpConfiguration.getServerTimeSeconds());
                    }

                    if (text != null && !text.isEmpty()) {
                        labelText.setText(text);
                        setVisibility(View.VISIBLE);
                    } else
                        setVisibility(View.GONE);
                } else {
                    setVisibility(View.GONE);
                }
                break;

            default:
                setVisibility(View.GONE);
				break;
		}
	}

    /**
     * Builds a "playing on device" message and passes it to setChromeCastInfo(String). A trailer
     * takes precedence over the movie type, and anything that is not MOVIE is treated as a series,
     * formatted with season, episode and device name in that order. Null media returns without
     * changes.
     */
    public void setChromeCastInfo(@Nullable ContentItem media, boolean isTrailer){
        if (media ==null || this.getContext()==null) return;

        // Reading the device name triggers the lazy Koin lookup of Send2TVPlay.
        String deviceName = send2TVPlay.getValue().getDeviceName();
        String labelContent;

        if (isTrailer) {

            labelContent = StringUtils2.format(getContext().getString(R.string.chromecast_trailer_is_playing, deviceName));

        } else if (media.movieType == MovieType.MOVIE) {

            labelContent = StringUtils2.format(getContext().getString(R.string.chromecast_movie_or_live_is_playing, deviceName));

        } else {
            labelContent = StringUtils2.format(getContext().getString(R.string.chromecast_serie_is_playing),
                    String.valueOf(media.seasonNumber), String.valueOf(media.episodeNumber), deviceName);
        }

        setChromeCastInfo(labelContent);
    }
    
}
