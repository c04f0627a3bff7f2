/*
 * Copies the app's view id values and styleable arrays into static fields of two nested holder
 * classes, so code can name them through AppResources rather than R. Each holder has a private
 * constructor and only static fields, so it is used by its class name alone. Whether an id field
 * is a compile-time constant depends on its R field. If R.id's field is a constant, the Java
 * compiler inlines the value into every caller. If it is not, the value is read when ViewIds is
 * initialized.
 */
package com.melvero.mca.go;

import cl.movistarplay.R;

/**
 * The app's resource ids under the names the views use: ViewIds.x is R.id.x and Styleables.X is
 * R.styleable.X.
 */
public final class AppResources {

    /**
     * Private, so AppResources only groups the two holders and is never instantiated.
     */
    private AppResources() {
    }

    /**
     * Each alias has the same name as its R.id field, spelled exactly as written. Renaming or
     * removing an id in the resources stops this class from compiling until the alias is changed
     * to match.
     */
    public static final class ViewIds {

        private ViewIds() {
        }

        /**
         * The entries are sorted by character code, so an uppercase letter sorts before an
         * underscore and an underscore before a lowercase letter. For example, textView_option
         * comes before text_all_offer_widget_filter_layout, which comes before textview_duration.
         * A new alias goes in at its place in this order.
         */
        public static final int action_title = R.id.action_title;
        public static final int activity_view = R.id.activity_view;
        public static final int actorsRecyclerView = R.id.actorsRecyclerView;
        public static final int actorsView = R.id.actorsView;
        public static final int ageRatingImageView = R.id.ageRatingImageView;
        public static final int ageRatingNameTextView = R.id.ageRatingNameTextView;
        /**
         * The aura_ entries sort among themselves by the text after the prefix, so
         * aura_button_confirm precedes aura_check_image.
         */
        public static final int aura_button_confirm = R.id.aura_button_confirm;
        public static final int aura_check_image = R.id.aura_check_image;
        public static final int aura_error_title = R.id.aura_error_title;
        public static final int aura_first_title = R.id.aura_first_title;
        public static final int aura_gretting_message = R.id.aura_gretting_message;
        public static final int aura_help_progress = R.id.aura_help_progress;
        public static final int aura_help_recycler = R.id.aura_help_recycler;
        public static final int aura_help_title = R.id.aura_help_title;
        public static final int aura_image_label = R.id.aura_image_label;
        public static final int aura_microphone_textview = R.id.aura_microphone_textview;
        public static final int aura_second_title = R.id.aura_second_title;
        public static final int aura_text_label = R.id.aura_text_label;
        public static final int button_activity_landing_navigate_login = R.id.button_activity_landing_navigate_login;
        public static final int button_begin_register_welcome = R.id.button_begin_register_welcome;
        public static final int button_item_subscription_purchase = R.id.button_item_subscription_purchase;
        public static final int button_login_anonymous = R.id.button_login_anonymous;
        public static final int button_mydownloads_nocontent = R.id.button_mydownloads_nocontent;
        public static final int button_start_now = R.id.button_start_now;
        public static final int button_subscriptions_available_error = R.id.button_subscriptions_available_error;
        public static final int button_subscriptions_user_error = R.id.button_subscriptions_user_error;
        public static final int channelImageView = R.id.channelImageView;
        public static final int circle_selector = R.id.circle_selector;
        public static final int close_dialog = R.id.close_dialog;
        public static final int commercializationIconView = R.id.commercializationIconView;
        public static final int commercialization_icon_cover_vod = R.id.commercialization_icon_cover_vod;
        public static final int constraint_layout_gretting = R.id.constraint_layout_gretting;
        /**
         * containerView precedes container_label by the same rule: V comes before the underscore.
         */
        public static final int containerView = R.id.containerView;
        public static final int container_label = R.id.container_label;
        public static final int coverImageView = R.id.coverImageView;
        public static final int descriptionTextView = R.id.descriptionTextView;
        public static final int descriptorsAndAgeRatingLayout = R.id.descriptorsAndAgeRatingLayout;
        public static final int descriptorsTextView = R.id.descriptorsTextView;
        public static final int directorView = R.id.directorView;
        public static final int directorsRecyclerView = R.id.directorsRecyclerView;
        public static final int download_circular_progress_options = R.id.download_circular_progress_options;
        public static final int download_circular_progress_queued = R.id.download_circular_progress_queued;
        public static final int download_options_button = R.id.download_options_button;
        public static final int editText = R.id.editText;
        public static final int error_cover_vod = R.id.error_cover_vod;
        public static final int framelayout_widget_cover_live = R.id.framelayout_widget_cover_live;
        public static final int gap = R.id.gap;
        public static final int genreRecyclerView = R.id.genreRecyclerView;
        public static final int group_switch = R.id.group_switch;
        /**
         * Among the cover suffixes, _l7d comes before _landscape because the digit 7 precedes a,
         * and _landscape comes before _live because a precedes i.
         */
        public static final int image_channel_cover = R.id.image_channel_cover;
        public static final int image_channel_cover_l7d = R.id.image_channel_cover_l7d;
        public static final int image_channel_cover_live = R.id.image_channel_cover_live;
        public static final int image_commercialization_icon = R.id.image_commercialization_icon;
        public static final int image_commercialization_icon_cover_l7d = R.id.image_commercialization_icon_cover_l7d;
        public static final int image_commercialization_icon_cover_live = R.id.image_commercialization_icon_cover_live;
        public static final int image_commercialization_icon_landscape = R.id.image_commercialization_icon_landscape;
        /**
         * image_cover_container comes first of the image_cover_ entries because c precedes l.
         */
        public static final int image_cover_container = R.id.image_cover_container;
        public static final int image_cover_l7d = R.id.image_cover_l7d;
        public static final int image_cover_landscape = R.id.image_cover_landscape;
        public static final int image_cover_live = R.id.image_cover_live;
        public static final int image_detail_button = R.id.image_detail_button;
        public static final int image_download_episode = R.id.image_download_episode;
        public static final int image_item_subscription_available = R.id.image_item_subscription_available;
        public static final int image_item_subscription_user = R.id.image_item_subscription_user;
        public static final int image_logo_cover = R.id.image_logo_cover;
        public static final int image_logo_landscape = R.id.image_logo_landscape;
        public static final int image_recording_search = R.id.image_recording_search;
        public static final int image_toolbar = R.id.image_toolbar;
        public static final int indicator_activity_landing_final = R.id.indicator_activity_landing_final;
        public static final int iv_block = R.id.iv_block;
        public static final int landing_background = R.id.landing_background;
        public static final int landing_image_view = R.id.landing_image_view;
        public static final int languagesTextView = R.id.languagesTextView;
        public static final int layout_activity_landing = R.id.layout_activity_landing;
        /**
         * linear_container_detail_button precedes linearlayout_info_cover_vod because the
         * underscore comes before the lowercase l.
         */
        public static final int linear_container_detail_button = R.id.linear_container_detail_button;
        public static final int linearlayout_info_cover_vod = R.id.linearlayout_info_cover_vod;
        public static final int linearlayout_pin_container = R.id.linearlayout_pin_container;
        public static final int listview_options = R.id.listview_options;
        public static final int loading_subscriptions = R.id.loading_subscriptions;
        public static final int loading_view = R.id.loading_view;
        public static final int logoImageView = R.id.logoImageView;
        public static final int logoShadowView = R.id.logoShadowView;
        public static final int movie_cover_layout = R.id.movie_cover_layout;
        public static final int options_button_cover_l7d = R.id.options_button_cover_l7d;
        public static final int options_button_cover_live = R.id.options_button_cover_live;
        public static final int options_button_landscape = R.id.options_button_landscape;
        public static final int portraitCoverImageView = R.id.portraitCoverImageView;
        public static final int primaryTextView = R.id.primaryTextView;
        /**
         * progressBar precedes the progress_ entries because B comes before the underscore.
         */
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar_cover_live = R.id.progress_bar_cover_live;
        public static final int progress_container = R.id.progress_container;
        public static final int pvr_linearLayout = R.id.pvr_linearLayout;
        public static final int qualityTextView = R.id.qualityTextView;
        public static final int radio_button_preference_language = R.id.radio_button_preference_language;
        /**
         * recyclerList1 leads this run because the digit 1 precedes every letter. The recyclerList
         * entries come before the recycler_ entries because L precedes the underscore.
         */
        public static final int recyclerList1 = R.id.recyclerList1;
        public static final int recyclerListAudios = R.id.recyclerListAudios;
        public static final int recyclerListSubtitles = R.id.recyclerListSubtitles;
        public static final int recycler_audios = R.id.recycler_audios;
        public static final int recycler_subtitles = R.id.recycler_subtitles;
        public static final int releaseDateTexView = R.id.releaseDateTexView;
        public static final int root_layout = R.id.root_layout;
        /**
         * s2tv_discover_scroll sorts first among the s entries because the digit 2 precedes every
         * letter.
         */
        public static final int s2tv_discover_scroll = R.id.s2tv_discover_scroll;
        public static final int secondaryDividerView = R.id.secondaryDividerView;
        public static final int secondaryTextView = R.id.secondaryTextView;
        public static final int shadow = R.id.shadow;
        public static final int shadow_cover_l7d = R.id.shadow_cover_l7d;
        public static final int shadow_cover_landscape = R.id.shadow_cover_landscape;
        public static final int shadow_cover_live = R.id.shadow_cover_live;
        public static final int shadow_logo_cover_vod = R.id.shadow_logo_cover_vod;
        public static final int shadow_text = R.id.shadow_text;
        /**
         * The subscription_ entries come before the subscriptions_ entries because the underscore
         * precedes s.
         */
        public static final int subscription_area_container = R.id.subscription_area_container;
        public static final int subscription_channel_button = R.id.subscription_channel_button;
        public static final int subscription_channel_image = R.id.subscription_channel_image;
        public static final int subscription_channel_info = R.id.subscription_channel_info;
        public static final int subscriptions_available_recyclerView = R.id.subscriptions_available_recyclerView;
        public static final int subscriptions_user_recyclerView = R.id.subscriptions_user_recyclerView;
        public static final int subtitlesTextView = R.id.subtitlesTextView;
        public static final int switch_autoplay = R.id.switch_autoplay;
        public static final int term_icon = R.id.term_icon;
        public static final int term_text = R.id.term_text;
        /**
         * tertiaryTextView comes before the text entries because r precedes x. After it, textView_
         * precedes text_, and text_ precedes textview_.
         */
        public static final int tertiaryTextView = R.id.tertiaryTextView;
        public static final int textView_option = R.id.textView_option;
        public static final int textView_subtitle = R.id.textView_subtitle;
        public static final int textView_title = R.id.textView_title;
        public static final int text_all_offer_widget_filter_layout = R.id.text_all_offer_widget_filter_layout;
        public static final int text_detail_button = R.id.text_detail_button;
        public static final int text_duration_cover_landscape = R.id.text_duration_cover_landscape;
        public static final int text_duration_cover_vod = R.id.text_duration_cover_vod;
        public static final int text_error_cover_vod = R.id.text_error_cover_vod;
        public static final int text_item_subscription_available_description = R.id.text_item_subscription_available_description;
        public static final int text_item_subscription_available_name = R.id.text_item_subscription_available_name;
        public static final int text_item_subscription_available_price = R.id.text_item_subscription_available_price;
        public static final int text_item_subscription_available_recurrence_taxes = R.id.text_item_subscription_available_recurrence_taxes;
        public static final int text_item_subscription_user_name = R.id.text_item_subscription_user_name;
        public static final int text_no_content_for_subscription_link = R.id.text_no_content_for_subscription_link;
        public static final int text_parental_control_pin_register_welcome = R.id.text_parental_control_pin_register_welcome;
        public static final int text_purchase_pin_register_welcome = R.id.text_purchase_pin_register_welcome;
        public static final int text_releasedate_cover_l7d = R.id.text_releasedate_cover_l7d;
        public static final int text_size_cover_vod = R.id.text_size_cover_vod;
        public static final int text_subscriptions_available_empty = R.id.text_subscriptions_available_empty;
        public static final int text_subscriptions_user_empty = R.id.text_subscriptions_user_empty;
        public static final int text_subtitle = R.id.text_subtitle;
        public static final int text_terms_and_conditions = R.id.text_terms_and_conditions;
        public static final int text_time_miniguide_cover_live = R.id.text_time_miniguide_cover_live;
        /**
         * text_title comes before the longer text_title_ names it is a prefix of: a shorter name
         * that is a prefix of another sorts first.
         */
        public static final int text_title = R.id.text_title;
        public static final int text_title_cover_l7d = R.id.text_title_cover_l7d;
        public static final int text_title_cover_landscape = R.id.text_title_cover_landscape;
        public static final int text_title_cover_vod = R.id.text_title_cover_vod;
        public static final int text_title_miniguide_cover_live = R.id.text_title_miniguide_cover_live;
        public static final int text_title_register_welcome = R.id.text_title_register_welcome;
        public static final int text_title_serie_cover_portrait = R.id.text_title_serie_cover_portrait;
        public static final int text_user_offer_widget_filter_layout = R.id.text_user_offer_widget_filter_layout;
        /**
         * The textview_ entries follow all text_ entries because the lowercase v comes after the
         * underscore.
         */
        public static final int textview_duration = R.id.textview_duration;
        public static final int textview_emitted_time = R.id.textview_emitted_time;
        public static final int textview_message = R.id.textview_message;
        public static final int textview_privacy_message = R.id.textview_privacy_message;
        public static final int textview_terms_link = R.id.textview_terms_link;
        public static final int titleTextView = R.id.titleTextView;
        public static final int title_toolbar = R.id.title_toolbar;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_device_check = R.id.tv_device_check;
        public static final int tv_device_icon = R.id.tv_device_icon;
        public static final int tv_device_name = R.id.tv_device_name;
        public static final int tv_discover_disconnect = R.id.tv_discover_disconnect;
        public static final int tv_discover_item_selected = R.id.tv_discover_item_selected;
        public static final int tv_discover_title = R.id.tv_discover_title;
        public static final int viewpager_activity_landing = R.id.viewpager_activity_landing;
        /**
         * webview precedes webview_authentication and the other webview_ names because it is a
         * prefix of them.
         */
        public static final int webview = R.id.webview;
        public static final int webview_authentication = R.id.webview_authentication;
        public static final int webview_loading = R.id.webview_loading;
        public static final int webview_logout = R.id.webview_logout;
        public static final int welcome_page = R.id.welcome_page;
        /**
         * The widget_ entries close the list because wi sorts after we.
         */
        public static final int widget_cover_landscape = R.id.widget_cover_landscape;
        public static final int widget_cover_vod = R.id.widget_cover_vod;
        public static final int widget_miniguide_cover_live = R.id.widget_miniguide_cover_live;
        public static final int widget_subscriptions_available_error = R.id.widget_subscriptions_available_error;
        public static final int widget_subscriptions_user_error = R.id.widget_subscriptions_user_error;
    }

    /**
     * Each field holds the same array object as its R.styleable field, not a copy, so an element
     * written through one is seen through the other; final fixes only the reference. Callers treat
     * the elements as read-only.
     */
    public static final class Styleables {

        private Styleables() {
        }

        /**
         * Arrays like these are passed to Context.obtainStyledAttributes, and the TypedArray it
         * returns is read by position within the array. The three entries follow the same
         * character-code order as the ids.
         */
        public static final int[] AuraButton = R.styleable.AuraButton;
        public static final int[] MyTVRemoveLayout = R.styleable.MyTVRemoveLayout;
        public static final int[] TermItemLayout = R.styleable.TermItemLayout;
    }
}
