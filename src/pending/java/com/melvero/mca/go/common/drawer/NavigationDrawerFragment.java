/*
 * Builds and drives the app's side navigation drawer: a fixed list of top-level sections, channel
 * rows inserted when the channel list arrives, and an expandable My TV group. Menu rows live in
 * static state in DrawerAdapter, and the My TV children and their expansion flag are static here,
 * so they outlast any single fragment. Navigation comes in as EventBus events (section or channel
 * selection) or as taps on the list, and each is mapped to a row position. The position is marked
 * selected, the drawer closes, and the host activity's NavigationCallbacks is told. The host must
 * call setUp after the view is created, and it must call reset to discard the shared menu.
 */
package com.melvero.mca.go.common.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.channels.ChannelManager;
import com.melvero.mca.go.channels.listeners.ChannelListCallback;
import com.melvero.mca.go.core.events.ChannelSelectedEvent;
import com.melvero.mca.go.core.events.NavigationEvent;
import com.melvero.mca.go.core.ui.DialogHelper;
import com.melvero.mca.go.catchup.activities.CatchupActivity;
import com.melvero.mca.go.channelhome.activities.ChannelHomeActivity;
import com.melvero.mca.go.common.config.AppHelper;
import com.melvero.mca.go.common.drawer.adapters.DrawerAdapter;
import com.melvero.mca.go.common.drawer.items.ChannelMenuItem;
import com.melvero.mca.go.common.drawer.items.DrawerMenuItem;
import com.melvero.mca.go.common.drawer.items.MyTvItem;
import com.melvero.mca.go.common.widgets.decorations.DividerItemDecoration;
import com.melvero.mca.go.epg.activities.TVGuideActivity;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.mycontents.activities.MyTVActivity;
import com.melvero.mca.go.mycontents.model.MyTVType;
import com.melvero.mca.go.panicmode.activities.PanicModeActivity;
import com.melvero.mca.go.preferences.activities.PayTVPreferenceActivity;
import com.melvero.mca.go.thematic.activities.ThematicActivity;
import com.melvero.mca.go.webview.menu.model.MenuSection;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.NextLevelType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used to manage interactions with and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements ChannelListCallback {

    protected static String TAG = "NavigationDrawerFragment";

    /**
     * Root of the inflated drawer layout; setUp expects its parent to be the DrawerLayout, so it
     * stays null until onCreateView has run.
     */
    protected View drawerView;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerAdapter adapter;
    /**
     * Shared ChannelManager instance that supplies the channel list and the recording and
     * transactional flags, and calls back into populateChannelItems.
     */
    private ChannelManager channelState;
    
    private DrawerLayout drawerLayout;
    /**
     * Despite its name, holds the value returned by channelState.registerCallback; onPause and the
     * MENU event pass it back to unregisterCallback.
     */
    private int selectedPosition = -1;
    
    /**
     * Static, so it holds for every fragment instance; it must match whether the My TV children
     * are present in the adapter, or toggleMyTvMenu will add or remove the wrong rows.
     */
    private static boolean isMyTvExpanded = false;
    /**
     * Static cache of the My TV child rows, filled lazily by loadMyTvItems; its order fixes the
     * sub-index each child is selected by.
     */
    private static ArrayList<MyTvItem> menuItems = new ArrayList<MyTvItem>();

	private NavigationCallbacks callbacks;
	
	public static List<MyTvItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * Drops the shared My TV children and the expansion flag; the adapter's static menu is cleared
	 * only if this instance has created an adapter, so a later onCreateView rebuilds the fixed
	 * sections.
	 */
	public final void reset() {
		menuItems.clear();
		isMyTvExpanded = false;
		
		if (adapter != null) {
			DrawerAdapter.clearMenuItems();
		}
	}

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param activity
     *            The containing activity.
     * @param toolbar
     *            The Toolbar for the containing Activity.
     */
    public final void setUp(Activity activity, Toolbar toolbar) {
        // Requires onCreateView to have run first, since drawerView is null before then; if the
        // view has no parent, none of the drawer wiring happens.
        drawerLayout = (DrawerLayout) drawerView.getParent();
        
        if (drawerLayout != null) {
	        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	        drawerToggle = new DrawerToggle(this, activity, drawerLayout, toolbar, activity);
	        drawerToggle.setToolbarNavigationClickListener(new ToolbarNavClickListener(this, activity));
	        drawerLayout.addDrawerListener(drawerToggle);
	        
	        // View.post runs the runnable on the UI thread after the layout's pending work, not
	        // during setUp.
	        drawerLayout.post(new DrawerPostRunnable(this));
        }
    }    

    public final void setRootIndicator(boolean isRoot) {
    	new StringBuilder("[update]  isRoot[").append(isRoot).append("]");

    	// Does nothing before setUp; with isRoot false the hamburger icon gives way to the
    	// toolbar's navigation icon, whose clicks go to the listener set in setUp.
    	if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(isRoot);
			drawerToggle.syncState();
    	}
    }
    
    public final void updateDrawerState(int position) {
    	new StringBuilder("[updateDrawerState][").append(position).append("]");

    	setSelectedPosition(position);
    }
    
	public final boolean isDrawerOpen() {
        // False until setUp has found a DrawerLayout.
        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }
    
    /**
     * Reads the adapter's static selection, so it works without an instance; returns null when
     * nothing is selected.
     */
    public static String getSelectedItemTitle() {
    	DrawerMenuItem item = DrawerAdapter.getSelectedItem();
    	
    	if (item != null) {
    		return item.getTitle();
    	} else {
			return null;
		}
    }    
    
    public final void setSelectedPosition(int position) {
        // Ignored until onCreateView has created the adapter.
        if (adapter != null) {
        	adapter.setSelectedPosition(position);
        }
    }
    
    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }    

    public final void setDrawerLockMode(int lockMode) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(lockMode);
        }
    }    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
        	// The host activity must implement NavigationCallbacks; a failed cast is rethrown as a
        	// ClassCastException with a clearer message.
        	callbacks = (NavigationCallbacks) activity;
        	
        	Class<?> activityClass = activity.getClass();
    		// Matches exact classes, so a subclass of one of these activities reports no section.
    		// The positions come from the static menu, so on the very first attach, before any
    		// menu is built, findPosition sees an empty list.
    		if (activityClass == HomeActivity.class){
    			callbacks.onSectionAttached(DrawerAdapter.findPosition(MenuSection.HOME));
    		} else if (activityClass == TVGuideActivity.class) {
    			callbacks.onSectionAttached(DrawerAdapter.findPosition(MenuSection.TV_GUIDE));
    		} else if (activityClass == MyTVActivity.class) {
    			callbacks.onSectionAttached(DrawerAdapter.findPosition(MenuSection.MY_TV));
    		} else if (activityClass == CatchupActivity.class) {
				callbacks.onSectionAttached(DrawerAdapter.findPosition(MenuSection.CATCHUP));    		
			}
    		
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A fresh start yields -1, which selectDrawerItem treats as no selection.
        int savedPosition = savedInstanceState != null ? savedInstanceState.getInt("selected_navigation_drawer_position") : -1;
        channelState = ChannelManager.getInstance(getActivity());
        // Runs before onCreateView, so the adapter and the drawer do not exist yet and only the
        // host callback fires for a restored position.
        selectDrawerItem(savedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);        
        RecyclerView mDrawerList = (RecyclerView) drawerView.findViewById(R.id.left_drawer_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mDrawerList.setLayoutManager(layoutManager);
        
        //add Divider
        final Drawable divider = getResources().getDrawable(R.drawable.line_divider_drawer);
        mDrawerList.addItemDecoration(new DividerItemDecoration(divider));
        
        //set the ItemAnimator
        RecyclerView.ItemAnimator animator = mDrawerList.getItemAnimator();
        // Add, change, move and remove animations all last 500 ms, which shows when My TV rows
        // expand or collapse.
        animator.setAddDuration(500);
        animator.setChangeDuration(500);
        animator.setMoveDuration(500);
        animator.setRemoveDuration(500);

        adapter = new DrawerAdapter(getActivity());
        adapter.listener = new AdapterListener(this);
        mDrawerList.setAdapter(adapter);

        // The adapter's menu is static, so the fixed sections are built only once; later instances
        // reuse the rows already present, channel rows included.
        if (adapter.getItemCount() == 0) {
        	boolean hasLiveOtt = AppHelper.getInstance().hasLiveOtt();
        	String[] menuArray = hasLiveOtt ? getResources().getStringArray(R.array.menu_array_with_live_ott) : getResources().getStringArray(R.array.menu_array_without_live_ott);
        	
        	int i = 0;
        	
        	// menuArray[i++] reads index 0 and leaves i at 1, so i - 1 is 0 and HOME goes to
        	// position 0; TV_GUIDE likewise reads index 1 and goes to position 1.
        	addMenuItem(MenuSection.HOME, menuArray[i++], HomeActivity.class, false, R.color.home, i - 1);
        	
        	if (hasLiveOtt) {
        		addMenuItem(MenuSection.TV_GUIDE, menuArray[i++], TVGuideActivity.class, false, R.color.tv_guide, i - 1);        		
        	}
        	
        	// With live OTT the rows end up HOME 0, TV_GUIDE 1, MY_TV 2, PREFERENCES 3, LOGOUT 4;
        	// without it, MY_TV is 1, PREFERENCES 2 and LOGOUT 3.
        	addMenuItem(MenuSection.MY_TV, R.string.menu_mytv, MyTVActivity.class, true, R.color.my_tv, i++);
		
        	addMenuItem(MenuSection.PREFERENCES, R.string.preferences, PayTVPreferenceActivity.class, false, R.color.logout, i++);        	
        	addMenuItem(MenuSection.LOGOUT, R.string.logout, null, false, R.color.logout, i++);
        	
        	adapter.setSelectedPosition(DrawerAdapter.findPosition(MenuSection.HOME));
        	new StringBuilder("[initPrefixedMenuItems] sMenuItems[").append(DrawerAdapter.getMenuItems()).append("]");
        	
        	// Row count of the fixed menu alone (5 or 4); needsRebuild compares the current count
        	// against it to tell whether channel or My TV rows have been inserted.
        	initialItemCount = adapter.getItemCount();        
        }
        
        return drawerView;
    }
    
    private static int initialItemCount;

	/**
	 * Expandable rows (only My TV here) act as group headers for the children inserted by
	 * toggleMyTvMenu.
	 */
	private void addMenuItem(MenuSection menuOption, String title, Class<? extends Activity> activity, boolean dynamic, int color, int position) {
        DrawerMenuItem item = new DrawerMenuItem(title, activity, menuOption);
        item.color = getResources().getColor(color);
        
        if (dynamic) {
        	item.setExpandable();
        }

        adapter.addItem(position, item); 
	}
	
    private void addMenuItem(MenuSection menuOption, int titleResId, Class<? extends Activity> activity, boolean dynamic, int color, int position) {
    	addMenuItem(menuOption, getResources().getString(titleResId), activity, dynamic, color, position);
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment gets no onOptionsItemSelected calls, and the toggle never sees
        // the home button.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
		// The guard avoids registering twice when onResume repeats without onPause in between.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// The panic-mode activity never registers for channel callbacks, so no channel rows are
		// added there.
		if (!(getActivity() instanceof PanicModeActivity)){
			selectedPosition = channelState.registerCallback(this);
		}
    } 
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's static selection under the key onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", DrawerAdapter.getSelectedPosition());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
		if (EventBus.getDefault().isRegistered(this)) {
			 EventBus.getDefault().unregister(this);
		}
		// Runs even when onResume skipped registration, in which case the stored handle is still
		// its initial -1 or an older value.
		channelState.unregisterCallback(selectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home or hamburger button and opens or closes the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    final void selectDrawerItem(int position) {

        // -1 is the "no row" marker used by onCreate, selectSection and unmatched sections, and it
        // skips selecting, closing and the host callback.
        if (position != -1) {
            setSelectedPosition(position);
            
            closeDrawer();
            
            if (callbacks != null) {
            	// Null after onDetach, so a selection while detached only updates the list.
            	callbacks.onNavigationDrawerItemSelected(position);
            }
        }
    }
    
    private boolean needsRebuild() {
    	// True once channel rows or My TV children have been inserted, since either makes the
    	// count differ from the fixed menu's; false while there is no adapter.
    	return (adapter != null && adapter.getItemCount() != initialItemCount);
    }
    
    private ArrayList<MyTvItem> getMyTvItems() {
		// Builds the cache on first use, with the current recording and transactional flags from
		// ChannelManager.
		if (menuItems.size() == 0) {
			loadMyTvItems(channelState.hasRecordings, channelState.hasTransactionals);
		}
		
		return menuItems;
	}    
    
    private void loadMyTvItems(boolean hasRecordings, boolean hasTransactionals) {
    	menuItems.clear();
		
    	String[] menuArray = getResources().getStringArray(R.array.menu_array_mytv);
        // The My TV row's title is passed to each child as its second constructor argument; this
        // assumes the fixed menu already holds a MY_TV row.
        String title = DrawerAdapter.findItem(MenuSection.MY_TV).getTitle();

    	for (int i = 0; i < menuArray.length ; i++) {
	    	// Children follow the order of the string array; only FOLLOW, WATCHED and WISHLIST get
	    	// a section here, and any other type keeps a null section.
	    	MyTVType type = MyTVType.fromIndex(i);
	        String liveTvContentTitle = menuArray[i];
	        MenuSection menuOption = null;
	        
	        switch (type) {
        		case FOLLOW:
	        		menuOption = MenuSection.MY_TV_FOLLOW;
	        		break;
        		case WATCHED:
	        		menuOption = MenuSection.MY_TV_WATCHED;
	        		break;
        		case WISHLIST:
	        		menuOption = MenuSection.MY_TV_WISHLIST;
	        		break;

	        	default:
	        		break;
	        }
    		
	        MyTvItem primaryItem = new MyTvItem(liveTvContentTitle, title, MyTVActivity.class, menuOption, type);
	        primaryItem.color = getResources().getColor(R.color.my_tv);  
	        
	        menuItems.add(primaryItem);
    	}
    	
	    // The two recording rows are added only when live OTT is on and the user has recordings,
	    // so the later children's sub-indexes shift with these flags.
	    if (AppHelper.getInstance().hasLiveOtt() && hasRecordings) {
	        String futureRecordingsTitle = getResources().getString(R.string.menu_mytv_future_recordings);
	        MyTvItem pRecordingsItem = new MyTvItem(futureRecordingsTitle, title, MyTVActivity.class, MenuSection.MY_TV_FUTURE_RECORDINGS, MyTVType.FUTURE_RECORDINGS);
	        pRecordingsItem.color = getResources().getColor(R.color.my_tv);
	        
	        menuItems.add(pRecordingsItem);

	        String finishedRecordingsTitle = getResources().getString(R.string.menu_mytv_finished_recordings);
	        MyTvItem fRecordingsItem = new MyTvItem(finishedRecordingsTitle, title, MyTVActivity.class, MenuSection.MY_TV_FINISHED_RECORDINGS, MyTVType.FINISHED_RECORDINGS);
	        fRecordingsItem.color = getResources().getColor(R.color.my_tv);
	        
	        menuItems.add(fRecordingsItem);    	
	    }
	    if (hasTransactionals) {        
	        String transactionalTitle = getResources().getString(R.string.menu_mytv_transactional);
	        MyTvItem transactionalItem = new MyTvItem(transactionalTitle, title, MyTVActivity.class, MenuSection.MY_TV_TRANSACTIONAL, MyTVType.TRANSACTIONAL);
	        transactionalItem.color = getResources().getColor(R.color.my_tv);
	
	        menuItems.add(transactionalItem);
	    }
    }    
     
    private void showTvGuide() {
        selectSection(MenuSection.TV_GUIDE, -1);
    }

    private void selectCatchup() {
        selectSection(MenuSection.CATCHUP, -1);
    }     
    
    private void selectMyTv() {
        selectSection(MenuSection.MY_TV, 0);
    }
    
    private void toggleMyTvMenu() {
    	// Children sit directly below the My TV row; with MY_TV at 2 the first child goes to 3.
    	int startPosition = DrawerAdapter.findPosition(MenuSection.MY_TV) + 1;
		
		if (isMyTvExpanded) {
			// Always removes at the same index: each removal moves the next row up into
			// startPosition. The MY_TV name check stops it from deleting a row that is not a My TV
			// child.
			for (int i = 0; i < menuItems.size(); i++) {
				int position = startPosition;
				
				DrawerMenuItem item = DrawerAdapter.getItemAt(position);
				
				if (item != null && item.section.name().contains("MY_TV")) {
					adapter.removeItem(position);
				}
			}
		} else {
			if (menuItems.size() == 0) {
				loadMyTvItems(channelState.hasRecordings, channelState.hasTransactionals);
			}
			
			// Inserts the children in cache order at consecutive positions, so child k lands at
			// MY_TV + 1 + k.
			for (DrawerMenuItem menuItem : menuItems) {
				adapter.addItem(startPosition++, menuItem);
			}
		}
		
        isMyTvExpanded = !isMyTvExpanded;
		// Lets the adapter redraw the My TV header in its expanded or collapsed state.
		adapter.setExpanded(DrawerAdapter.findPosition(MenuSection.MY_TV), isMyTvExpanded);    	
    }    
    
    void selectSection(MenuSection menuOption, int subIndex) {
    	int position = -1;
    	
        switch (menuOption) {
        	case HOME:
        	case TV_GUIDE:
        	case CATCHUP:
        	case THEMATIC:
        	case TVOD:
        	case PREFERENCES:
        	case CHANNEL_HOME:
        	case LOGOUT:
        		// Top-level rows are selected by their current position, which moves as channel or
        		// My TV rows are inserted above them.
        		position = DrawerAdapter.findPosition(menuOption);
        		
        		break;
        	case MY_TV:
        		// A subIndex of -1 always toggles; any other subIndex only expands a collapsed
        		// group and never collapses it.
        		if (subIndex == -1 || !isMyTvExpanded) {
        			toggleMyTvMenu();
        		}
        		
        		// With subIndex -1 selecting MY_TV only toggles the expansion; with 0 it expands
        		// the menu if needed and selects the first child.
        		if (subIndex != -1) {
        			position = DrawerAdapter.findPosition(MenuSection.MY_TV) + subIndex + 1;
        		}
        		
        		break;
        	case MY_TV_WATCHED:
        	case MY_TV_WISHLIST:
        	case MY_TV_FOLLOW:
        	case MY_TV_TRANSACTIONAL:
        	case MY_TV_FUTURE_RECORDINGS:
        	case MY_TV_FINISHED_RECORDINGS:
        		if (!isMyTvExpanded) {
        			toggleMyTvMenu();
        		}
        		
    			// The sub-index is the child's place in menuItems; with MY_TV at 2, WISHLIST at
    			// index 2 gives position 2 + 2 + 1 = 5. Sections with no case leave position at
    			// -1, so nothing is selected.
    			position = DrawerAdapter.findPosition(MenuSection.MY_TV) + subIndex + 1;
        		
        		break;
        }

        selectDrawerItem(position);
    }
    
    private void selectMyTvItemByName(String itemName) {
		//select item by name
    	for (int i = 0 ; i < getMyTvItems().size(); i++) {
			if (getMyTvItems().get(i).section.name().equals(itemName)){
				int index = i;
				
				MenuSection menuSection = MenuSection.valueOf(itemName);
				
				new StringBuilder("selectMyTVItem[").append(index).append("]   sIsMyTvExpanded[").append(isMyTvExpanded).append("]");
				// Passes the match's list index as the sub-index, which fits the order in which
				// toggleMyTvMenu inserts the children.
				selectSection(menuSection, index);
			}
		}
    }

	@Override
	public final void populateChannelItems() {
		// Adds channels only while the adapter holds just the fixed menu, so repeated callbacks do
		// not duplicate rows; if My TV is expanded at that moment the channels are skipped as
		// well.
		if (!needsRebuild()) {
			List<ItaasChannel> originalChannels = channelState.channels;		
			
			long catchupChannelId = channelState.catchupChannelId;
			long transactionalChannelId = channelState.transactionalChannelId;
			
			ItaasChannel transactionalChannel = channelState.transactionalChannel;
			boolean hasTransactionals = channelState.hasTransactionals;		
			
			// Channel rows go directly after TV_GUIDE when live OTT is on, and after HOME
			// otherwise; with live OTT the first goes at 2, pushing MY_TV and later rows down.
			int channelPosition = (AppHelper.getInstance().hasLiveOtt()) ? DrawerAdapter.findPosition(MenuSection.TV_GUIDE) + 1 : DrawerAdapter.findPosition(MenuSection.HOME) + 1;
	
			DrawerMenuItem itemToAdd;
	
			// Each channel falls into one of four kinds, tested in order: transactional id,
			// catchup id, channel home (or category next level), and otherwise thematic;
			// channelPosition advances only when a row is added, which keeps the channel order.
			for (ItaasChannel channel : originalChannels) {		
	
				//Check if transactional channel
				if (channel.id == transactionalChannelId) {
					new StringBuilder("[TRANSACTIONAL channel]: ").append(channel.getTitleMenu());
					// The transactional entry is built from channelState.transactionalChannel, not
					// the looped channel, and is left out when that channel is missing or there
					// are no transactionals.
					if (transactionalChannel != null && hasTransactionals) {
						itemToAdd = new ChannelMenuItem(transactionalChannel.getTitleMenu(), ThematicActivity.class, MenuSection.TVOD, transactionalChannel);
						itemToAdd.color = getResources().getColor(R.color.tvod);
						adapter.addItem(channelPosition++, itemToAdd);
					}
					continue;
				} else if (channel.id == catchupChannelId) {
					new StringBuilder("[CATCHUP channel]: ").append(channel.getTitleMenu());
					
					//Catchup
					itemToAdd = new ChannelMenuItem(channel.getTitleMenu(), CatchupActivity.class, MenuSection.CATCHUP, channel);
					itemToAdd.color = getResources().getColor(R.color.thematic_area);
					adapter.addItem(channelPosition++, itemToAdd);                	
					continue;
					
				} else if (ChannelManager.getInstance(getActivity()).hasChannelHome(channel.id) || channel.nextLevel == NextLevelType.CATEGORIES.value()) {
					new StringBuilder("[CATCHUP CHANNEL HOME channel]: ").append(channel.getTitleMenu());
					//Channel home
					itemToAdd = new ChannelMenuItem(channel.getTitleMenu(), ChannelHomeActivity.class, MenuSection.CHANNEL_HOME, channel, channelPosition);
					itemToAdd.color = getResources().getColor(R.color.thematic_area);
					adapter.addItem(channelPosition++, itemToAdd);
				} else {
					new StringBuilder("[THEMATIC AREA channel]: ").append(channel.getTitleMenu());
					itemToAdd = new ChannelMenuItem(channel.getTitleMenu(), ThematicActivity.class, MenuSection.THEMATIC, channel, channelPosition);
					itemToAdd.color = getResources().getColor(R.color.thematic_area);
					adapter.addItem(channelPosition++, itemToAdd);				
				}
			}
		}
	}
    
	/**
	 * Returns an empty string, not null, when the section has no row.
	 */
	public static String getSectionLabel(MenuSection menuSection) {
		DrawerMenuItem item = DrawerAdapter.findItem(menuSection);
		
		return (item == null) ? "" : item.label;
    }
	
	@Override
	public final void onChannelsUnavailable() {
	}    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NavigationEvent event) {
		new StringBuilder("[onEvent]: ").append(event);
		
		// Returns before dismissing dialogs, so a null event leaves the screen unchanged.
		if (event == null) {
			return;
		}
		
		// Any open dialogs are dismissed before the navigation takes effect.
		DialogHelper.dismissDialogs();
        
		switch (event.type) {
			case HOME:
				selectSection(MenuSection.HOME, -1);
				break;
			case TV_GUIDE:
				showTvGuide();
				break;
			case CATCHUP:
				selectCatchup();
				break;
			case MY_TV:
				// Opens My TV at its first child (sub-index 0), expanding the group if it is
				// collapsed.
				selectMyTv();
				
				break;
			case MY_TV_TRANSACTIONAL:
			case MY_TV_FOLLOW:
			case MY_TV_FUTURE_RECORDINGS:
			case MY_TV_FINISHED_RECORDINGS:
			case MY_TV_WATCHED:
			case MY_TV_WISHLIST:
				// The event type's name must equal a MenuSection constant, since it is matched
				// against section names and passed to MenuSection.valueOf.
				selectMyTvItemByName(event.type.name());
				
				break;
			case MENU:
				if (drawerLayout != null) {
					if (drawerLayout.isDrawerOpen(drawerView)) {
				        closeDrawer();
				    } else {
				    	// While no channel or My TV rows have been inserted, the channel
				    	// registration is dropped and made again and the new handle is stored
				    	// before the drawer opens.
				    	if (!needsRebuild() && channelState != null) {
				        	channelState.unregisterCallback(selectedPosition);
				        	selectedPosition = channelState.registerCallback(this);
				    	}
				    	
				        drawerLayout.openDrawer(drawerView);
				    }
				}
				
				break;
			case PREFERENCES:
	    		selectSection(MenuSection.PREFERENCES, -1);
	    		break;
			default:
				break;
		}
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelSelectedEvent event) {
		new StringBuilder("[onEvent]: ").append(event);
		
		DialogHelper.dismissDialogs();
    	selectChannel(event.channelId, event.subChannelId);
    }
    
    private void selectChannel(long channelId, long subChannelId) {
    	new StringBuilder("[selectChannel] channelId[").append(channelId).append("] subchannelId[").append(subChannelId).append("]");
    	
    	// Scans the adapter's static row list, so the index found is the position passed to
    	// selectDrawerItem.
    	ArrayList<DrawerMenuItem> menu = DrawerAdapter.getMenuItems();
    	DrawerMenuItem item;
    	ChannelMenuItem channelItem;
    	
    	for (int i = 0 ; i < menu.size() ; i++) {
    		item = menu.get(i);
    		
    		if (item instanceof ChannelMenuItem) {
    			channelItem = ((ChannelMenuItem)item); 
    			ItaasChannel channel = channelItem.channel;
	    		
    			// Rows without a channel are skipped; only the first row whose channel id matches
    			// is updated and selected, and with no match nothing happens.
    			if (channel != null && channel.id == channelId) {
		    		// The sub-channel is stored on the row before selection, so whatever handles
		    		// the selection can read it from that row.
		    		channelItem.subChannelId = subChannelId;
		    		
		    		selectDrawerItem(i);
		    		
		    		break;
    			}
    		}
    	}
    }    
}
