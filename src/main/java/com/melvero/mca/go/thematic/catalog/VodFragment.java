/*
 * Shows a paged grid of VoD items inside the thematic host activity, using VoDCoverAdapter and the
 * catalog flow of BaseCatalogFragment. On creation it asks UserRightsCache for the user's rights
 * and keeps a copy of the subscriptions, which it hands to the adapter when the view is built and
 * again whenever rights update. Requests are an ItaasVodRequest when recommendations are enabled,
 * otherwise a VodCatalogRequest, and pages are shown exactly as received. Tapping a cover records
 * an analytics event and opens the VoD detail.
 */
package com.melvero.mca.go.thematic.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.adapter.cover.VoDCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.host.ThematicHostActivity;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasVodRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment VodFragment
 *  ContainerActivity: ThematicHostActivity
 *
 *    ItemType: VoD
 *    Adapter: VoDCoverAdapter
 */
public class VodFragment extends BaseCatalogFragment<VoDItem> implements VoDItemDetailListener , UserRightsCallback {
    private static final String TAG = "e";

    /**
     * Copy of the user's subscriptions from the last rights update; null before rights arrive,
     * when the update has none, or after a load failure.
     */
    private ArrayList<Subscription> subscriptions;

    ///////////////////// Start Lifecycle //////////////////////////////////////////////////////////////
    /**
     * Método estático que crea una nueva instancia del fragmento.
     */
    public static VodFragment newInstance(boolean userOffer) {
        VodFragment f = new VodFragment();
        // Pass the user offer flag as an argument.
        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the flag survives Android recreating the fragment.
        args.putBoolean("user_offer", userOffer);
        f.setArguments(args);
        return f;
    }

    /**
     * Crea la instancia del fragmento e inicia la carga de los derechos del usuario.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the rights callback; the result comes back through
        // onRightsUpdated or onRightsLoadFailed, and onDestroy removes the listener.
        UserRightsCache.loadUserRights(getActivity(), this);
    }

    /**
     * Asigna el VoDCoverAdapter como adapter de la lista de resultados y deja que el padre
     * construya la vista.
     * @return La vista inflada.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The adapter starts with whatever subscriptions are known at this point, possibly null;
        // later updates reach it through setSubscriptions in onRightsUpdated.
        return createGridView(inflater, container, new VoDCoverAdapter(getActivity(), subscriptions, this, buildAnalyticsInfo()),R.string.library_error, R.string.library_error_link);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops rights callbacks once the fragment is destroyed.
        UserRightsCache.removeListener(this);
    }
    ///////////////////// End Lifecycle ////////////////////////////////////////////////////////////////

    ///////////////////// Start VOD ////////////////////////////////////////////////////////////////////

    /**
     * Método que muestra el detalle de VOD.
     * @param item El VOD a cargar.
     * @param position Posición del item clicado.
     * @param type Tipo de origen desde donde se ha clicado.
     */
    @Override
    public void loadDetail(VoDItem item, int position, ContentType type) {
        // Reads the current and parent channel from the host so the analytics event can name both.
        ThematicHostActivity activity = (ThematicHostActivity) getActivity();
        ItaasChannel channel = activity.getChannel();
        ItaasChannel father = ChannelCatalog.getInstance(getActivity()).getChannelById(activity.getChannelId());
        // Catch-up channels and their children are tracked as catch-up detail views; all other
        // channels are tracked as thematic-area detail views.
        if (ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel) || ChannelCatalog.getInstance(getActivity()).isChildOfCatchup(channel)) {
            AnalyticsTracker.trackCatchupVodWithGenre(getActivity(), channel, father, item, PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.VOD, position);
        } else {
            AnalyticsTracker.trackVodEvent(getActivity(), channel, father, item, PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.VOD, position);
        }
        // The breadcrumb takes the caller's content type, while the analytics event above always
        // uses ContentType.VOD.
        Breadcrumb breadcrumb = buildAnalyticsInfo();

        breadcrumb.trackId = item.getTrackID();
        breadcrumb.contentType = type;
        breadcrumb.withPosition(position);
        ContentActions.showVodItem(item, breadcrumb);
    }

    ///////////////////// End VOD //////////////////////////////////////////////////////////////////////

    ///////////////////// Start catalog requests ///////////////////////////////////////////////////////
    @Override
    protected final void loadChannelContents (final GvpSession session, long idChannel, boolean isFilterRequest) {
        ThematicHost activity = (ThematicHost) getActivity();
        if (activity == null) {
            return;
        }
        // The sort order comes from the host activity, so it follows whatever order the host
        // currently has selected.
        executeCatalogRequest (session, idChannel, activity.getOrderBy(), isFilterRequest);
    }

    @Override
    protected final void showLoadedPage (List<?> contents, boolean hasMoreData) {
        // VoD pages go straight to the grid with no extra filtering; the unchecked cast assumes
        // every element is a VoDItem.
        showItems ((List<VoDItem>) contents, hasMoreData);
    }

    @Override
    protected final GvpRequest buildRequest (GvpSession session, long idChannel, String orderId, User user) {
        // Recommendation mode uses ItaasVodRequest with the user id and page identifier; otherwise
        // the catalog request also receives whether the session is anonymous.
        if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
            String taPage = getTaPage(idChannel);
            return ItaasVodRequest.create(session.gvpConfiguration, RecommType.REC_SEARCH, idChannel, taPage, getUserId(user), orderId, PxFilter.PX_FILTER_VOD, getCommercialOffer(user), null, 0, 0);
        }

        return VodCatalogRequest.create(session.gvpConfiguration, idChannel, orderId, getCommercialOffer(user), null, session.isAnonymousSession(), 0, 0);
    }

    @NonNull
    @Override
    protected final GvpRequest buildFilteredRequest (GvpSession session, long idChannel, String taPage, String order, User user, boolean isUserOffer) {
        long       userId = getUserId (user);
        String commercialOffer = getCommercialOffer (user);
        String subscriptions = getSubscriptionsFilter (user, isUserOffer);
        // Pages of 100 starting at the parent's current offset, narrowed by the subscriptions
        // filter built from the user-offer flag.
        return ItaasVodRequest.create (session.gvpConfiguration, RecommType.REC_SEARCH, idChannel, taPage, userId, order, PxFilter.PX_FILTER_VOD, commercialOffer, subscriptions, offset, 100);
    }

    @NonNull
    @Override
    protected final GvpRequest buildPagedRequest (GvpSession session, long idChannel, String order, User user, boolean isUserOffer) {
        String commercialOffer = getCommercialOffer (user);
        String subscriptions = getSubscriptionsFilter (user, isUserOffer);
        // Same paging as the filtered request, with the anonymous-session flag passed only to this
        // catalog request.
        return VodCatalogRequest.create (session.gvpConfiguration, idChannel, order, commercialOffer, subscriptions, session.isAnonymousSession(), offset, 100);
    }

    @Override
    public final String buildTitle (boolean filtered) {
        // Without an activity no resources can be read, so the title is empty; a filtered title
        // gets the result-count suffix added.
        if (getActivity() == null) {
            return "";
        } else if (filtered) {
            return getActivity().getResources().getString(R.string.demand_title_vod) + getResultCountSuffix();
        }
        return getActivity().getResources().getString(R.string.demand_title_vod);
    }
    ///////////////////// End catalog requests /////////////////////////////////////////////////////////

    @Override
    public final void onRightsUpdated(List<UserRight> allRights, List<Subscription> userSubscriptions) {
        if (userSubscriptions != null) {
            // Copies the list so the fragment's field stays separate from the list the cache
            // passed in; a null list is stored as null.
            subscriptions = new ArrayList<Subscription>(userSubscriptions);
        } else {
            subscriptions = null;
        }

        // Before onCreateView the adapter is null; it then picks up this field through its
        // constructor.
        if (adapter != null) {
            ((VoDCoverAdapter)adapter).setSubscriptions(subscriptions);
        }
    }
    @Override
    public final void onRightsLoadFailed() {
        // Drops the stored subscriptions, so an adapter created after this point starts with null.
        subscriptions = null;
    }

    @Override
    public final ContentType notifyListener() {
        // Tells the parent this catalog lists VoD content.
        return ContentType.VOD;
    }
}
