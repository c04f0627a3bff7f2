/*
 * Shows one of the user's tagged-content lists (watched, wishlist or followed series), chosen by
 * the type stored in the fragment arguments, and lets the user open or untag entries. onCreate
 * picks the adapter for that type and wires its removal and click callbacks back to this fragment.
 * onStart registers with UserTagManager and the user-rights cache, which then call onListLoading,
 * onListLoaded, onListError and onRightsUpdated; onStop unregisters both. A removal runs from
 * onTagRemoved through RemoveTagCallback to RemoveTagRequestCallback, which edits the adapter's
 * tags list and calls onClosed when nothing is left.
 */
package com.melvero.mca.go.mycontents.finishedrecordings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.VisibleForTesting;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.mycontents.adapters.SubscriptionFollowAdapter;
import com.melvero.mca.go.mycontents.adapters.TaggedContentAdapter;
import com.melvero.mca.go.mycontents.adapters.WatchedAdapter;
import com.melvero.mca.go.mycontents.adapters.WishlistAdapter;
import com.melvero.mca.go.mycontents.callbacks.TagRemovalListener;
import com.melvero.mca.go.mycontents.managers.RefreshListSessionListener;
import com.melvero.mca.go.mycontents.managers.UserTagManager;
import com.melvero.mca.go.mycontents.managers.listener.MyTvListener;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.Tag;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que soporta tres listas de contenidos del usuario
 */
public class MyContentsFragment extends BaseMyTvFragment implements TagRemovalListener, MyTvListener<UserTag>, UserRightsCallback
{
	// --------------------------------------------------------------------------------
	// Constantes
	// --------------------------------------------------------------------------------

	static final String TAG = "g";

	// --------------------------------------------------------------------------------
	// Propiedades
	// --------------------------------------------------------------------------------

	TaggedContentAdapter adapter;

	/**
	 * Application-wide manager obtained in onCreate; it serves the list loads, the timestamp
	 * checks and the callback registration made in onStart.
	 */
	UserTagManager contentsManager;

	/**
	 * Stays UNKNOWN when no arguments are set; then onCreate builds no adapter and
	 * setUserVisibleHint skips the timestamp check.
	 */
	MyTvType type = MyTvType.UNKNOWN;

    /**
     * Latest subscriptions from the rights cache, or null before the first update or after a
     * failed load.
     */
    private ArrayList<Subscription> subscriptions;

	/**
	 * Id returned by registerCallback in onStart and passed to unregisterCallback in onStop, so
	 * each onStop releases the registration of the preceding onStart.
	 */
	private int callbackId;


	// --------------------------------------------------------------------------------
	// Construcción
	// --------------------------------------------------------------------------------

	/**
	 * Constructor general. Invoca al constructor base.
	 */
	public MyContentsFragment()
	{
		super();
	}

	/**
	 * Método factoría.
	 * 
	 * @param type
	 * @return
	 */
	public static MyContentsFragment newInstance(MyTvType type)
	{
		// The type is stored as its int value under the key my_tv_type, and onCreate decodes it
		// with MyTvType.fromValue; keeping it in the arguments Bundle lets the type survive when
		// the system recreates the fragment.
		MyContentsFragment fragment = new MyContentsFragment();

		// Establecemos el tipo de lista que queremos mostrar
		Bundle arguments = new Bundle();
		arguments.putInt("my_tv_type", type.value);
		fragment.setArguments(arguments);

		return fragment;
	}

	// --------------------------------------------------------------------------------
	// Ciclo de vida (implementación)
	// --------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Obtenemos el tipo de la lista, decodificando el argumento
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			type  = MyTvType.fromValue(arguments.getInt("my_tv_type"));
		}

		// Calculamos las dimensiones de los pósters
		int posterWidth = DeviceUtils.getItemWidth(DeviceUtils.getColumnCount(getActivity()), getActivity());
		// Height keeps a 0.68 width-to-height ratio, and the cast truncates: a poster 340 px wide
		// gets 340 / 0.68 = 500 px.
		int posterHeight = (int) (posterWidth / 0.68);
		// Creamos el adaptador correspondiente
		switch (type)
		{
			// Each list type gets its own adapter subclass with the same poster size and the
			// subscriptions field as it stands now; later subscription changes reach the adapter
			// through onRightsUpdated.
			case WATCHED:
				adapter = new WatchedAdapter(getActivity(), posterWidth, posterHeight, subscriptions);
				break;

			case WISHLIST:
				adapter = new WishlistAdapter(getActivity(), posterWidth, posterHeight, subscriptions);
				break;

			case FOLLOW:
				adapter = new SubscriptionFollowAdapter(getActivity(), posterWidth, posterHeight, subscriptions);
				break;
		}

		// The adapter reports removals back through notifyTagRemoved and row clicks through
		// onItemClick. An UNKNOWN type gets no adapter, so its list stays empty.
		if (adapter != null)
		{
			adapter.listener = this;
			adapter.onItemClickListener = (parent, view, position, id) -> onItemClick(parent, view, position, id);
		}

		contentsManager = UserTagManager.getInstance(getActivity().getApplicationContext());
	}

	/**
	 * Resolves the clicked row to its UserTag only when the position lies inside the adapter's
	 * tags list, so an out-of-range position or an empty list does nothing. For a valid row it
	 * opens the detail, logs a MY_TV_DETAIL analytics event with the content title, and passes the
	 * content to ContentActions.showVodItem with a breadcrumb carrying its track id.
	 */
	private void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Obtenemos el item de la fila seleccionada
        TaggedContentAdapter adapter = this.adapter;
        UserTag tag = null;
        if (position >= 0 && adapter.tags != null && !adapter.tags.isEmpty() && position < adapter.tags.size())
        {
            tag = adapter.tags.get(position);
        }

        if (tag != null)
        {
            VoDItem selected = tag.taggedContent;

            // Mostramos el detalle
            openDetail(selected);

            // Form de analytics
            Breadcrumb conversionBreadcrumb = new Breadcrumb.Builder().withTrackId(selected.getTrackID()).breadcrumb;
            Analytics.getInstance().track(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.MY_TV_DETAIL)
                .setTitle(tag.taggedContent.title)
                .build());

            ContentActions.showVodItem(selected, conversionBreadcrumb);
        }
    }

	@Override
	public void onResume()
	{
        super.onResume();
        // Reloads adapter display settings through the static TaggedContentAdapter.loadSettings on
        // every resume.
        TaggedContentAdapter.loadSettings(getActivity());
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // The timestamp check needs a created view and a known type, so visibility changes before
        // onCreateView, or for UNKNOWN, are ignored. The check reports back to this fragment as
        // its MyTvListener.
        if (isVisibleToUser && getView() != null && type != MyTvType.UNKNOWN) {
            contentsManager.checkUserTimestamp(this);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Hands the adapter built in onCreate to the base layout, so onCreate must run first; for
		// UNKNOWN that adapter is null.
		return inflateView(inflater, container, adapter);
	}

	@Override
	public void onStart()
	{
		// Rights loading and the manager registration both start here and are undone in onStop, so
		// their callbacks reach this fragment only while it is started.
		super.onStart();

        // Solicita el cacheo de los derechos del usuario
        UserRightsCache.loadUserRights(getActivity(), this);

        // Inicia la monitorización del gestor de datos
		callbackId = contentsManager.registerCallback(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TaggedContentAdapter.loadSettings(getActivity());
		// Settings are reloaded before refreshList so that the rebuilt list uses them for the new
		// configuration.
		refreshList();
	}

	@Override
	public void onStop()
	{
		super.onStop();

        // Cancela la monitorización del gestor de datos
        contentsManager.unregisterCallback(callbackId);

        // Cancela la solicitud de monitorización de los derechos del usuario
        UserRightsCache.removeListener(this);
	}

	// --------------------------------------------------------------------------------
	// Métodos
	// --------------------------------------------------------------------------------

	@Override
	public final void onTagRemoved(UserTag userTag)
	{
		// Maps the list type to the product and tag to remove. WATCHED uses MOVIE and WATCHED,
		// switched to COMPLETED if any of the entry's tags has the COMPLETED value; WISHLIST uses
		// MOVIE and FAVORITE; FOLLOW uses SERIE and FOLLOW. For UNKNOWN both stay null.
		ProductType productType = null;
		TagType incompatibleTagType = null;

		switch (type)
		{
			case WATCHED:
				incompatibleTagType = TagType.WATCHED;
				for (Tag incompatibleTag : userTag.tags)
				{
					// Example: an entry tagged WATCHED and COMPLETED is removed as COMPLETED, and
					// RemoveTagRequestCallback then removes WATCHED in a second request before the
					// row goes away.
					if (incompatibleTag.type == TagType.COMPLETED.value()) { incompatibleTagType = TagType.COMPLETED; }
				}
				productType = ProductType.MOVIE;
				break;

			case WISHLIST:
				incompatibleTagType = TagType.FAVORITE;
				productType = ProductType.MOVIE;
				break;

			case FOLLOW:
				incompatibleTagType = TagType.FOLLOW;
				productType = ProductType.SERIE;
				break;
		}


		// The analytics event is sent before the removal is attempted, so it is logged even if the
		// request later fails.
		Analytics.getInstance().track(new AnalyticsGlobalBuilder()
			.setEvent(AnalyticsGlobalEvent.MY_TV_REMOVE)
			.setTitle(userTag.taggedContent.title)
			.build());
		// Removal needs a signed-in session; RemoveTagCallback sends the untag request once
		// sign-in completes.
		GVPClient.signInTrustedDevice(getActivity().getApplicationContext(),
			new RemoveTagCallback(this, userTag, productType, incompatibleTagType));
	}

	@Override
	public final void onListLoading(MyTvType type)
	{
        setLoadingVisible(true);
	}

	@Override
	public final void onListLoaded(MyTvType type, List<UserTag> list)
	{
        // A null list leaves the view as it is; a list with no valid entries shows the empty state
        // instead of the recycler.
        if (list != null)
		{
			ArrayList<UserTag> validList = filterValidTags(list);

            if (validList.isEmpty())
            {
                // Mostramos una vista indicando que no hay contenido
                onClosed();
            }
            else
            {
                // Sustituimos el contenido del adaptador por la lista válida
                TaggedContentAdapter adapter = this.adapter;
                if (!validList.isEmpty())
                {
                    if (adapter.tags == null)
                    {
                        // The tags list is created only if missing and is otherwise cleared and
                        // refilled, so RemoveTagRequestCallback works on the same list object the
                        // adapter shows.
                        adapter.tags = new ArrayList<>();
                    }
                    if (!adapter.tags.isEmpty())
                    {
                        adapter.tags.clear();
                    }
                    adapter.tags.addAll(validList);
                    adapter.notifyDataSetChanged();
                }
                setRecyclerVisible(true);
            }
		}
	}

	@Override
	public final void onListError(MyTvType type)
	{
        // Every load error goes straight to the retry state.
        retryLoad();
	}

    private void refreshTags(View view)
    {
		// Runs from the retry button: it tells the manager the type changed, then signs in and
		// hands the manager and this type to a RefreshListSessionListener. The view argument is
		// not used.
		contentsManager.notifyTypeChanged(type);
		GVPClient.signInTrustedDevice(contentsManager.appContext, new RefreshListSessionListener(contentsManager, type));
    }

	/**
	 * Reintenta el acceso
	 */
	@Override
	protected final void retryLoad()
    {
        showError(view -> refreshTags(view));
    }


	@Override
	public final MyTvType getType() { return type; }

	/**
	 * Returns a new list without null entries or entries whose tagged content id is 0, keeping
	 * input order; for example [A(id 5), null, B(id 0)] gives [A].
	 */
	private static ArrayList<UserTag> filterValidTags(List<UserTag> list)
	{
		ArrayList<UserTag> validList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			UserTag item = list.get(i);
			if (item != null && item.taggedContent.id != 0L)
			{
				validList.add(item);
			}
		}
		return validList;
	}

	/**
	 * Muestra que no hay contenidos.
	 */
	@VisibleForTesting
	final void onClosed()
	{
		// Resource ids start at 0 and are set per list type; every type uses the same button
		// action, goToHome.
		int tlt = 0, msg = 0, btn = 0;
		View.OnClickListener listener = MyContentsFragment::goToHome;
		int img = 0;

		switch (type)
		{
			case WATCHED:
				tlt = R.string.mytv_no_content_watched_title;
				msg = R.string.mytv_no_content_watched_description;
				btn = R.string.mytv_no_content_watched_button;
				img = R.drawable.ic_mytv_watched;
				break;

			case WISHLIST:
				tlt = R.string.mytv_no_content_wishlist_title;
				msg = R.string.mytv_no_content_wishlist_description;
				btn = R.string.mytv_no_content_wishlist_button;
				img = R.drawable.ic_mytv_wishlist;
				break;

			case FOLLOW:
				tlt = R.string.mytv_no_content_follow_title;
				msg = R.string.mytv_no_content_follow_description;
				btn = R.string.mytv_no_content_follow_button;
				img = R.drawable.ic_mytv_follow;
				break;
		}

		showNoContent(tlt, msg, btn, listener, img);
	}

    @Override
    public final void onRightsUpdated(List<UserRight> products, List<Subscription> subscriptions)
    {
        // The received list is copied into a new ArrayList, so later changes to the caller's list
        // do not reach the fragment or its adapter; null stays null.
        if (subscriptions != null)
        {
            this.subscriptions = new ArrayList<>(subscriptions);
        }
        else
        {
            this.subscriptions = null;
        }

        if (adapter != null)
        {
            // Pushed only when onCreate has built an adapter.
            adapter.setSubscriptions(this.subscriptions);
        }
    }

	@Override
	public final void onRightsLoadFailed()
	{
        // Only the field is cleared; the adapter keeps the subscriptions it was last given.
        this.subscriptions = null;
	}

	private static void goToHome(View view)
	{
        // Button action of the empty-content view: opens the home drawer section.
        DrawerActions.openSection(DrawerSection.HOME);
	}
}
