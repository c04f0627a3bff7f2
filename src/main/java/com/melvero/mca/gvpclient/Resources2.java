/*
 * Holds int identifiers for string resources in a nested Strings class, so library code can pass
 * them to Context.getString. GvpSession does this with error_no_token when a call finds no access
 * token. The values are compile-time constants, so javac copies them into every class that reads
 * them, and a changed value only reaches a caller once that caller is recompiled.
 */
package com.melvero.mca.gvpclient;

public final class Resources2 {

    /**
     * Context.getString looks each id up in the packaged resources and throws
     * Resources.NotFoundException when no string has that id. An entry here must therefore match a
     * string in the built app before any code passes it to getString.
     */
    public static final class Strings {

        public static final int abc_action_bar_home_description = 2131886080;
        public static final int abc_action_bar_up_description = 2131886081;
        public static final int abc_action_menu_overflow_description = 2131886082;
        public static final int abc_action_mode_done = 2131886083;
        public static final int abc_activity_chooser_view_see_all = 2131886084;
        public static final int abc_activitychooserview_choose_application = 2131886085;
        public static final int abc_capital_off = 2131886086;
        public static final int abc_capital_on = 2131886087;
        public static final int abc_font_family_body_1_material = 2131886088;
        public static final int abc_font_family_body_2_material = 2131886089;
        public static final int abc_font_family_button_material = 2131886090;
        public static final int abc_font_family_caption_material = 2131886091;
        public static final int abc_font_family_display_1_material = 2131886092;
        public static final int abc_font_family_display_2_material = 2131886093;
        public static final int abc_font_family_display_3_material = 2131886094;
        public static final int abc_font_family_display_4_material = 2131886095;
        public static final int abc_font_family_headline_material = 2131886096;
        public static final int abc_font_family_menu_material = 2131886097;
        public static final int abc_font_family_subhead_material = 2131886098;
        public static final int abc_font_family_title_material = 2131886099;
        public static final int abc_menu_alt_shortcut_label = 2131886100;
        public static final int abc_menu_ctrl_shortcut_label = 2131886101;
        public static final int abc_menu_delete_shortcut_label = 2131886102;
        public static final int abc_menu_enter_shortcut_label = 2131886103;
        public static final int abc_menu_function_shortcut_label = 2131886104;
        public static final int abc_menu_meta_shortcut_label = 2131886105;
        public static final int abc_menu_shift_shortcut_label = 2131886106;
        public static final int abc_menu_space_shortcut_label = 2131886107;
        public static final int abc_menu_sym_shortcut_label = 2131886108;
        public static final int abc_prepend_shortcut_label = 2131886109;
        public static final int abc_search_hint = 2131886110;
        public static final int abc_searchview_description_clear = 2131886111;
        public static final int abc_searchview_description_query = 2131886112;
        public static final int abc_searchview_description_search = 2131886113;
        public static final int abc_searchview_description_submit = 2131886114;
        public static final int abc_searchview_description_voice = 2131886115;
        public static final int abc_shareactionprovider_share_with = 2131886116;
        public static final int abc_shareactionprovider_share_with_application = 2131886117;
        public static final int abc_toolbar_collapse_description = 2131886118;
        public static final int app_name = 2131886133;
        /**
         * fetchKeyValues and loadChannelMap read error_no_token to build the GvpException they
         * report when accessToken is null.
         */
        public static final int error_input_parameter = 2131886401;
        public static final int error_internal_error = 2131886402;
        public static final int error_no_session = 2131886403;
        public static final int error_no_token = 2131886404;
        public static final int error_session_expired = 2131886405;
        public static final int search_menu_title = 2131886877;
        public static final int status_bar_notification_info_overflow = 2131886908;
    }

}
