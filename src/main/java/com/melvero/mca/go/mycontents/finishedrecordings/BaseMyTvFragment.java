/*
 * Builds and drives a list screen that shows one of four panels: the item list, a loading view, a
 * no-content panel or an error panel. inflateView must run first, normally from a subclass's
 * onCreateView, because it binds every view field that the visibility methods use. After that,
 * each show or set-visible call turns one panel on and hides some or all of the others. Subclasses
 * supply the adapter, the type through TypeProvider, and retryLoad. openDetail reports a
 * detail-open analytics event tagged with the section for that type.
 */
package com.melvero.mca.go.mycontents.finishedrecordings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.MyTvSection;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.widgets.decoration.DividerItemDecoration;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import java.util.WeakHashMap;

/**
 * Clase base de toda la MyTV.
 * 
 */
public abstract class BaseMyTvFragment extends BaseFragment implements TypeProvider {
  
  /**
   * Error panel views; showError and setErrorVisible check them for null, so they can be called
   * before inflateView without failing.
   */
  private TextView errorTextView;

  private View errorView;

  private ImageView noContentImageView;

  private ButtonLayout noContentButton;

  private TextView noContentDescriptionView;

  private TextView noContentTitleView;

  private View loadingView;

  private NestedScrollView noContentsScrollView;
  private RecyclerView recyclerView;
  
  private TextView retryTextView;
  
  /**
   * Set by the scroll listener when the end of the list comes into view, and cleared once the
   * adapter reports more items than it had at that moment.
   */
  private boolean isLoadMoreRequested = false;

  /**
   * Metodo inflate view.
   * @param inflater inflater del fragment
   * @param container container del fragment
   * @param adapter adapter del fragment
   * @return view inflada
   */
  protected final View inflateView(LayoutInflater inflater, ViewGroup container, RecyclerView.Adapter adapter) {

    // Inflates without attaching, since the caller returns the view to the fragment framework,
    // which attaches it to the container.
    View view = inflater.inflate(R.layout.fragment_mytv, container, false);
    
    Bundle arguments = getArguments();
    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.framelayout_mytv);
    // The content description holds the numeric MyTvType value taken from the "my_tv_type"
    // argument, or UNKNOWN's value when the fragment has no arguments.
    if (arguments != null) {
        frameLayout.setContentDescription(String.valueOf(MyTvType.fromValue(arguments.getInt("my_tv_type"))
                .value));
    } else {
        frameLayout.setContentDescription(String.valueOf(MyTvType.UNKNOWN.value));
    }
    
    //No current contents screen objects
    noContentsScrollView = (NestedScrollView) view.findViewById(R.id.mytv_nocontents_linearlayout);
    noContentsScrollView.setNestedScrollingEnabled(true);
    noContentTitleView = (TextView) view.findViewById(R.id.text_title_mytv_nocontent);
    noContentDescriptionView = (TextView) view.findViewById(R.id.text_description_mytv_nocontent);
    noContentButton = (ButtonLayout) view.findViewById(R.id.button_mytv_nocontent);
    noContentButton.setPrimaryButton(true);
    noContentImageView = (ImageView) view.findViewById(R.id.imageview_mytv_nocontent);
    
    //Error screen objects
    errorView = view.findViewById(R.id.linearlayout_error_page);
    errorTextView = (TextView) view.findViewById(R.id.text_error_page);
    retryTextView = (TextView) view.findViewById(R.id.retryTextView);
    
    //Loading view;
    loadingView = view.findViewById(R.id.loading_mytv);
    
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_mytv);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); 
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.line_divider_mytv)));
    
    // Clearing first leaves exactly one scroll listener on the list.
    recyclerView.clearOnScrollListeners();
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      // Item count recorded when the end was last reached; starting at -1 means any real count,
      // even 0, exceeds it.
      int lastItemCount = -1;
      
      @Override
      public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int itemCount = layoutManager.getItemCount();//items del adapter
        int pastRelevantItems = layoutManager.findFirstVisibleItemPosition();//items visibles anteriores al 1º muestro

        // Example: the end is reached at 20 items, so lastItemCount becomes 20 and the flag is
        // set. The flag stays set while the count is still 20 and clears when it grows to, say,
        // 30.
        if (isLoadMoreRequested) {
          if (itemCount > lastItemCount) {
            isLoadMoreRequested = false;
          }
        }
        
        // The end counts as reached when the first visible position plus the number of laid-out
        // children covers every adapter item. For example, first visible 14 plus 6 children is at
        // least 20 items.
        if (!isLoadMoreRequested && ((visibleItemCount + pastRelevantItems) >= itemCount)) { //last item visible
          lastItemCount = itemCount;
          isLoadMoreRequested = true;
        }
      };
    });
    
    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

    // Durations are in milliseconds and apply to add, change, move and remove animations alike.
    animator.setAddDuration(500);
    animator.setChangeDuration(500);
    animator.setMoveDuration(500);
    animator.setRemoveDuration(500);
    
    recyclerView.setAdapter(adapter);
    
    return view;
  }
  
  /**
   * Metodo showError.
   * @param onClickListener listener
   */
  protected final void showError(View.OnClickListener onClickListener) {

    // The retry link gets the caller's listener, so the action taken on retry is chosen by the
    // subclass.
    if (retryTextView != null) {
      retryTextView.setOnClickListener(onClickListener);
    }
    if (errorTextView != null) {
      errorTextView.setText(R.string.mytv_error_text);
    }
    if (retryTextView != null) {
      retryTextView.setText(R.string.mytv_error_link);
    }
    
    setErrorVisible(true);
  }
  
  /**
   * Metodo error visible.
   * @param visible visible
   */
  private void setErrorVisible(boolean visible) {
    // Does nothing until inflateView has bound errorView.
    if (errorView != null) {
      if (visible) {
        errorView.setVisibility(View.VISIBLE);
      } else {
        errorView.setVisibility(View.GONE);
      }
      // Hiding only cascades when a panel is shown, and the nested calls pass false, so the mutual
      // calls between the setters never recurse further.
      if (visible) {
        setLoadingVisible(false);
        setRecyclerVisible(false);
        setNoContentVisible(false);
      }
    }
  }

  /**
   * Metodo loading visible.
   * @param visible visible
   */
  protected final void setLoadingVisible(boolean visible) {
    
    // Unlike setErrorVisible, this has no null check, so it needs inflateView to have run. Showing
    // loading hides the error and no-content panels but leaves the list's visibility as it is.
    if (visible) {
      loadingView.setVisibility(View.VISIBLE);
    } else {
      loadingView.setVisibility(View.GONE);
    }
    if (visible) {
      setErrorVisible(false);
      setNoContentVisible(false);
    }
  }
  
  /**
   * Metodo show no content.
   * @param title title
   * @param desc desc
   * @param button button
   * @param listener listener
   * @param icon icon
   */
  protected final void showNoContent(int title, int desc, int button, View.OnClickListener listener,
      int icon) {
    
    // All arguments are resource ids: string ids for the three texts and a drawable id for the
    // icon.
    noContentTitleView.setText(title);
    noContentDescriptionView.setText(desc);
    noContentButton.setText(button);
    noContentButton.setOnClickListener(listener);
    noContentImageView.setImageResource(icon);
    
    setNoContentVisible(true);
  }
  
  /**
   * Metodo No content visible.
   * @param visible visible
   */
  private void setNoContentVisible(boolean visible) {
    if (visible) {
      noContentsScrollView.setVisibility(View.VISIBLE);
    } else {
      noContentsScrollView.setVisibility(View.GONE);
    }
    if (visible) {
      setErrorVisible(false);
      setRecyclerVisible(false);
      setLoadingVisible(false);
    }
  }
  
  /**
   * Metodo recycler visible.
   * @param visible visible
   */
  protected final void setRecyclerVisible(boolean visible) {
    
    // Showing the list hides the other three panels.
    if (visible) {
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.GONE);
    }
    if (visible) {
      setErrorVisible(false);
      setNoContentVisible(false);
      setLoadingVisible(false);
    }
  }
  
  /**
   * Metodo refresh list.
   */
  protected final void refreshList() {
    
    // Setting the same adapter again makes RecyclerView drop and rebind every item view, so rows
    // are rebuilt with current settings.
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      recyclerView.invalidate();
      recyclerView.setAdapter(adapter);
    }
  }
  
  protected abstract void retryLoad();
  
  /**
   * Metodo open detail.
   * @param vodItem VoDItem
   */
  protected final void openDetail(VoDItem vodItem) {
    
    // A null item produces no analytics event.
    if (vodItem == null) {
      return;
    }

    WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
    
    // The SECTION value is derived from the subclass's getType, so each subclass reports under its
    // own section.
    params.put("SECTION", MyTvSection.fromType(getType()).name());
    AnalyticsTracker.putVodItem(vodItem, params, ContentType.UNKNOWN);
    AnalyticsTracker.trackEvent(getActivity(), PlayerEventType.BROWSE_MYTV_DETAIL, params);
    
  }
  
}
