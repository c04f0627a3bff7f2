/*
 * Shows the user's rented items in the shared list screen and reacts to list callbacks from
 * UserTagManager. onCreate builds the adapter and fetches the manager. onStart shows loading and
 * registers this fragment, and onStop unregisters it with the stored id. A non-empty loaded list
 * is shown only after ResumeDataManager answers, with resume data on success or none on failure.
 * An empty list shows a no-content panel whose button opens the TVOD channel or, if there is none,
 * the home section.
 */
package com.melvero.mca.go.mycontents.finishedrecordings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.VisibleForTesting;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.router.PlaybackRouter;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.user.resume.ResumeDataListener;
import com.melvero.mca.go.mycontents.adapters.RentedItemsAdapter;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.go.mycontents.managers.UserTagManager;
import com.melvero.mca.go.mycontents.managers.listener.MyTvListener;
import com.melvero.mca.go.player.resume.ResumeDataManager;
import com.melvero.mca.gvpclient.model.ResumeData;
import com.melvero.mca.gvpclient.model.interfaces.RentedItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.List;

/**
 * Fragmento que muestra las rentas del usuario
 * 
 */
public class TransactionalMyTvFragment extends BaseMyTvFragment implements MyTvListener<RentedItem>{

	static final String TAG = "f";
	
	private UserTagManager repository;
	
	RentedItemsAdapter adapter;
	
	/**
	 * Id returned by registerCallback in onStart, needed to unregister in onStop.
	 */
	private int listenerId;
	
	
	
	public TransactionalMyTvFragment() {
	    
        super();
    }

    /**
     * The "my_tv_type" argument is what the base class reads for the content description.
     */
    public static TransactionalMyTvFragment newInstance() {
		TransactionalMyTvFragment recordingFragment = new TransactionalMyTvFragment();
		Bundle args = new Bundle();
		args.putInt("my_tv_type", MyTvType.TRANSACTIONAL.value);
		recordingFragment.setArguments(args);
		return recordingFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		// The adapter's item height is the column width divided by 0.68, truncated to an int. For
		// example, a width of 100 gives a height of 147.
		int columnWidth = DeviceUtils.getItemWidth(DeviceUtils.getColumnCount(getActivity()), getActivity());
				
		adapter = new RentedItemsAdapter(getActivity().getApplicationContext(), columnWidth, (int) (columnWidth / 0.68));
		
		adapter.itemClickListener = (parent, view, position, id) -> onItemClick(parent, view, position, id);
		
        repository = UserTagManager.getInstance(getActivity().getApplicationContext());
    }
	
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		final RentedItem item;
		
        // An empty list or an out-of-range position yields null, so openDetail tracks nothing and
        // no content is opened.
        if (adapter.items == null || adapter.items.isEmpty() || position >= adapter.items.size()) {
            item = null;
        } else {
            item = adapter.items.get(position);
        }
        openDetail(item);
        if (item != null) {
            // The breadcrumb carries the item's track id into the content screen.
            ContentActions.showVodItem(item, new Breadcrumb.Builder().withTrackId(item.getTrackID()).breadcrumb);
        }

    }
	
	@Override
	public void onResume() {
	  
	    super.onResume();
	    
	    // Recomputed on each resume, since the tablet flag can differ after the activity is
	    // recreated.
	    RentedItemsAdapter.initTabletFlag(getActivity());
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Only when becoming visible and once the view exists; a hint that arrives before
			// onCreateView does nothing.
			if (this.getView() != null) {
			    repository.checkUserTimestamp(this);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Uses the adapter built in onCreate, so onCreate must have run first.
		View view = inflateView(inflater, container, adapter);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Loading is shown before registering, so the screen shows loading until a list callback
		// changes the state.
		setLoadingVisible(true);
		
        listenerId = repository.registerCallback(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The flag is recomputed before refreshList so that the rebound rows use the new
		// configuration.
		RentedItemsAdapter.initTabletFlag(getActivity());
		refreshList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		repository.unregisterCallback(listenerId);
	}
	
	@Override
	public final void onListLoading(MyTvType type) {
	  
	    setLoadingVisible(true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onListLoaded(MyTvType type, final List<RentedItem> list) {
	    
	    String message = "[set]: " + type.name() + "       " + list;
	    
	    // A null list changes nothing, so the current state, usually loading, stays on screen.
	    if (list != null) {
	        if (list.isEmpty()) {
	            showNoContent();
	        }
	        else {
	            
	            // The list is captured as final, so the listener fills the adapter with the list
	            // from this callback even if a newer one arrives meanwhile.
	            ResumeDataListener resumeListener = new ResumeDataListener() {
	                @Override
	                public void onResumeDataSuccess(LongSparseArray<ResumeData> resumeData) {
	                    
	                    String requestMessage = "[onGvpRequestSuccess]: " + String.valueOf(list);
	                    String resultMessage = "[onGvpRequestSuccess]: " + resumeData + "          " + list;
	                    if (list != null && !list.isEmpty()) {
	                        setRecyclerVisible(true);
	                        if (adapter != null) {
	                            adapter.updateItems(list, resumeData);
	                        }
	                    }
	                    else {
	                        showNoContent();
	                    }
	                }

                    // Failure still shows the rented items, only without resume data.
                    @Override
                    public void onResumeDataFailure() {
                        
                        String resultMessage = "[onGvpRequestSuccess]: " + null + "          " + list;
                        if (list != null && !list.isEmpty()) {
                            setRecyclerVisible(true);
                            if (adapter != null) {
                                adapter.updateItems(list, null);
                            }
                        }
                        else {
                            showNoContent();
                        }
                    }
	            };
	            ResumeDataManager.addResumeListener(resumeListener);
	        }
	    }
	}
	
	@VisibleForTesting
	final void showNoContent() {
	
	    // Package-private and marked VisibleForTesting so that tests can trigger the empty state
	    // directly.
	    showNoContent(R.string.mytv_no_content_transactional_title, R.string.mytv_no_content_transactional_description, R.string.mytv_no_content_transactional_button, (view) -> refreshTags(view), R.drawable.ic_mytv_transactional);
	}
	
	private void refreshTags(View view) {
	    
	    // Falls back to the home drawer section when the channel catalog has no TVOD channel.
	    ItaasChannel tvodChannel = ChannelCatalog.getInstance(getActivity()).tvodChannel;
	    
	    if (tvodChannel != null) {
	    	PlaybackRouter.openVodChannel(getActivity(), tvodChannel.id);
	    } else {
	    	DrawerActions.openSection(DrawerSection.HOME);
	    }
	}
	
	private void goToHome(View view) {
	    
	    // Asks the manager to reload the rented list; the result comes back through the list
	    // callbacks.
	    repository.refreshTransactionalList();
	}
	
	@Override
	protected final void retryLoad() {
	  
	    // The retry link reloads the transactional list via goToHome.
	    showError((view) -> goToHome(view));
	}
	
	@Override
	public final MyTvType getType() {
	  
	    // Also decides the analytics section that openDetail reports.
	    return MyTvType.TRANSACTIONAL;
	}
	
	@Override
	public final void onListError(MyTvType type) {
	
	    // Any list error shows the error panel with a retry link.
	    retryLoad();
	}
	
}
