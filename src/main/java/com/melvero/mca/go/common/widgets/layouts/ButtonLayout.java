/*
 * Every visual change goes through applyState, which reads the primaryButton and buttonEnabled
 * flags and restyles the inflated container and text; setPrimaryButton, setEnabled and the
 * constructors each call it after changing state. The click listener is set on the inner container
 * rather than on the FrameLayout itself, so that container's clickability follows buttonEnabled.
 * The text setters hide or show the image beside the text, and the named setters label the detail
 * screen's buttons from string and drawable resources.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.price.PriceFormatter;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import java.util.List;

/**
 * A button of the detail and dialog screens, inflated from widget_detail_button: a text with an
 * optional image on a background that tells a primary, a secondary and a disabled button apart.
 * It starts enabled as a secondary button.
 */
public class ButtonLayout extends FrameLayout {

    /**
     * Together with buttonEnabled, picks the background in applyState; a disabled state overrides
     * either style.
     */
    private boolean primaryButton = false;
    private boolean buttonEnabled = true;

    public ButtonLayout(Context context) {
        super(context);
        initView();
    }

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout must be inflated before applyState, which looks up its children by id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_detail_button, this);
        applyState();
    }

    /**
     * Subclasses can override these three hooks to restyle the button; applyState calls them each
     * time the state changes.
     */
    protected int getPrimaryButtonBackground() {
        return R.drawable.background_primary_button;
    }

    protected int getSecondaryButtonBackground() {
        return R.drawable.background_secondary_button;
    }

    protected int getDisabledButtonBackground() {
        return R.drawable.background_button_disabled;
    }

    public boolean isPrimaryButton() {
        return primaryButton;
    }

    public void setPrimaryButton(boolean primaryButton) {
        this.primaryButton = primaryButton;
        applyState();
    }

    /** A disabled button keeps its listener but takes no clicks. */
    @Override
    public void setEnabled(boolean enabled) {
        // Both the frame's own enabled state and the flag change; applyState reads only the flag.
        super.setEnabled(enabled);
        buttonEnabled = enabled;
        applyState();
    }

    private void applyState() {
        View container = findViewById(R.id.linear_container_detail_button);
        container.setClickable(buttonEnabled);
        // Disabled wins over primary: a disabled primary button shows the disabled background and
        // text colour.
        container.setBackgroundResource(!buttonEnabled ? getDisabledButtonBackground()
                : primaryButton ? getPrimaryButtonBackground() : getSecondaryButtonBackground());
        DecoratorTextView textView = findViewById(R.id.text_detail_button);
        textView.setTextColor(ContextCompat.getColor(getContext(),
                buttonEnabled ? R.color.textcolor_primary_button : R.color.textcolor_primary_button_disabled));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        View container = findViewById(R.id.linear_container_detail_button);
        container.setOnClickListener(listener);
        // setOnClickListener makes the container clickable, so the enabled state is applied again
        // to keep a disabled button from taking clicks.
        container.setClickable(buttonEnabled);
    }

    public void setText(int textResourceId) {
        setText(getContext().getString(textResourceId));
    }

    public void setText(String text) {
        // A text-only label hides any image left from a previous label.
        findViewById(R.id.image_detail_button).setVisibility(View.GONE);
        ((DecoratorTextView) findViewById(R.id.text_detail_button)).setText(text);
    }

    public void setTextAndImageResource(int textResourceId, int imageResourceId) {
        ImageView imageView = findViewById(R.id.image_detail_button);
        imageView.setImageResource(imageResourceId);
        // The image is shown again because setText may have hidden it.
        imageView.setVisibility(View.VISIBLE);
        ((DecoratorTextView) findViewById(R.id.text_detail_button)).setText(textResourceId);
    }

    public void setTextAndImageResource(String text, int imageResourceId) {
        ImageView imageView = findViewById(R.id.image_detail_button);
        imageView.setImageResource(imageResourceId);
        imageView.setVisibility(View.VISIBLE);
        ((DecoratorTextView) findViewById(R.id.text_detail_button)).setText(text);
    }

    /** Back to an enabled button with no text nor image, before it is labelled again. */
    public void reset() {
        // primaryButton is left as it was, so the restored background is the primary or secondary
        // one.
        setEnabled(true);
        setText("");
    }

    /** The labels of the detail screen's buttons (DetailButtonsAdapter). */
    public void setShareText() { setTextAndImageResource(R.string.share, R.drawable.ic_share_white_24dp); }

    public void setMoviePlayText() { setTextAndImageResource(R.string.play_vod, R.drawable.ic_detail_play); }

    public void setEpisodePlayText(int seasonNumber, int episodeNumber) {
        // Season then episode number, as strings, fill the play_episode text.
        setTextAndImageResource(getContext().getString(R.string.play_episode, String.valueOf(seasonNumber),
                String.valueOf(episodeNumber)), R.drawable.ic_detail_play);
    }

    public void setTrailerText() { setTextAndImageResource(R.string.play_trailer, R.drawable.ic_detail_play); }

    public void setExternalCatchupText() { setText(R.string.external_catchup); }

    public void setAddToMyListText() { setText(R.string.add_to_my_list); }

    public void setRemoveFromMyListText() { setText(R.string.remove_from_my_list); }

    public void setFollowText() { setText(R.string.follow); }

    public void setAmazonText() { setText(R.string.amazon_button); }

    /** The names of the subscriptions that include the content, joined by commas. */
    public void setSubscriptionButton(List<String> names) {
        // An empty list gives the plain subscribe label; names such as A and B give the
        // subscribe_to text with "A, B". The list must not be null.
        setText(names.isEmpty() ? getContext().getString(R.string.subscribe)
                : getContext().getString(R.string.subscribe_to, android.text.TextUtils.join(", ", names)));
    }

    public void setEpisodeRentText() { setTextAndImageResource(R.string.rent, R.drawable.ic_detail_rent); }

    public void setMovieRentText(PriceItem priceItem) {
        // The label is the price text PriceFormatter builds for the item.
        setTextAndImageResource(PriceFormatter.describePrice(getContext(), priceItem), R.drawable.ic_detail_rent);
    }
}
