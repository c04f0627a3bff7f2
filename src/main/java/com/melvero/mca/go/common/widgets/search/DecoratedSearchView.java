/*
 * A SearchView that starts collapsed to its icon, shows the search hint from resources and has no
 * width cap. A back-key release collapses it and drops its query listener before normal key
 * handling runs, and clearQuery empties the text and collapses it without submitting.
 */
package com.melvero.mca.go.common.widgets.search;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import cl.movistarplay.R;

/**
 * DecoratedSearchView
 */
public class DecoratedSearchView extends SearchView {

  //======================================================================================================
  // VARIABLES
  //======================================================================================================

  protected String tag = DecoratedSearchView.class.getSimpleName();

  //======================================================================================================
  // CONSTRUCTORS
  //======================================================================================================

  /**
   * Constructor
   */
  public DecoratedSearchView (Context context) {
    super(context);
    setIconifiedByDefault(true);
    setQueryHint(context.getString(R.string.search_hint));
    // Lifts the default maximum width so the expanded field can fill whatever width its parent
    // gives.
    setMaxWidth(Integer.MAX_VALUE);
  }

  //======================================================================================================
  // PUBLIC METHODS
  //======================================================================================================

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    // Only the key-up of back acts, so one press collapses once, and the key-down passes
    // untouched.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
      // The listener is removed before collapsing, so the text reset done while collapsing never
      // reaches it; callers must set it again after reopening.
      setOnQueryTextListener(null);
      onActionViewCollapsed();
      setIconified(true);
    }
    // The event still goes to SearchView, so its usual pre-IME back handling runs.
    return super.dispatchKeyEventPreIme(event);
  }

  public final void clearQuery() {
    // The false flag clears the text without firing a submit.
    setQuery("", false);
    setIconified(true);
  }
}
