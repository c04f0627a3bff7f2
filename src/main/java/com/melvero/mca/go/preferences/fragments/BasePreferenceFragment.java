/*
 * Base for the app's preference screens. It sets the list's padding, background, divider and
 * nested scrolling, and keeps the bottom padding equal to the height of the activity's send-to-TV
 * mini player while that player is visible. The visibility observer is attached with
 * observeForever when the view is created and detached when the view is destroyed. Subclasses call
 * applySummaryColor to paint a preference title in the summary text color.
 */
package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import cl.movistarplay.R;

import com.melvero.mca.go.preferences.activities.PayTVPreferenceActivity;
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerLayout;
import com.melvero.mca.go.utils.ViewUtils;

/**
 * Fragment básico para preferencias.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    // MiniPlayer
    Send2TVMiniPlayerLayout miniPlayer;
    private Observer<Boolean> visibilityObserver;

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        View view = getView();
        if ( view != null ) {
            // The 50 is raw pixels, not dp, so the physical gap changes with screen density.
            view.setPadding( 0, 50, 0, 0 );
            view.setBackgroundResource( R.color.background_preferences );

            // Obtengo la listview
            ListView lv = (ListView) view.findViewById( android.R.id.list );
            if ( lv != null ) {
                // Pongo el divisor custom
                lv.setDivider( getActivity().getResources().getDrawable( R.drawable.line_divider_preference ) );
            }
        }
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        ListView lv = (ListView) view.findViewById( android.R.id.list );
        if ( lv != null ) {
            // This lets the list take part in nested scrolling with an enclosing scrolling parent.
            ViewCompat.setNestedScrollingEnabled( lv, true );
        }

        // Registro al mini player
        PayTVPreferenceActivity activity = (PayTVPreferenceActivity) getActivity();
        if ( activity != null ) {

            // The emitted value only triggers the update; the padding itself comes from the
            // player's current visibility. For example, a visible player measured at 120 px gives
            // 120 px of bottom padding, and a hidden one gives 0.
            visibilityObserver = new Observer<Boolean>() {
                @Override
                public void onChanged( @Nullable Boolean b ) {
                    if ( b != null && getView() != null ) {
                        ViewUtils.setPaddingBottom(
                                getView(),
                                ( BasePreferenceFragment.this.miniPlayer.getVisibility() == View.VISIBLE ) ? BasePreferenceFragment.this.miniPlayer.getMeasuredHeight() : 0
                        );
                    }
                }
            };

            miniPlayer = (Send2TVMiniPlayerLayout) activity.findViewById( R.id.s2tv_miniplayer );
            // observeForever is not tied to any lifecycle, so the observer stays attached until it
            // is removed explicitly in onDestroyView.
            miniPlayer.isVisible().observeForever( visibilityObserver );
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before super tears down the view, so no later emission can run
        // against a fragment whose view is gone.
        miniPlayer.isVisible().removeObserver( visibilityObserver );
        visibilityObserver = null;
        super.onDestroyView();
    }

    /**
     * Aplica el color de summary al título de la preferencia.
     *
     * @param p La preferencia.
     */
    protected final void applySummaryColor( Preference p ) {

        // The span covers the whole title, from 0 to its length. Any styling already in the title
        // is dropped, because it is first converted to plain text.
        Spannable spannable = new SpannableString( p.getTitle().toString() );
        int color = getActivity().getResources().getColor( R.color.textcolor_pref_summary );
        spannable.setSpan( new ForegroundColorSpan( color ), 0, spannable.length(),
                0 );

        p.setTitle( spannable );
    }
}
