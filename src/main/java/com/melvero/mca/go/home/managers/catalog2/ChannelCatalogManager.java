/*
 * Loads the VOD items shown for a channel, answering from a per-channel cache when it holds items
 * and then asking the server for a fresh list. A download first asks Analytics for the user. Both
 * outcomes then run the same sequence: check the cache, sign in as a trusted device, build a
 * recommendation request when recommendation is enabled or a plain catalog request otherwise, and
 * execute it. Successes go through notifyOnSuccess, which stores the full list and hands the
 * single registered listener a copy capped at pageSize. Failures cache an empty list and call
 * onFailure.
 */
package com.melvero.mca.go.home.managers.catalog2;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.catalog.listener.ChannelCatalogListener;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasVodRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.VodCatalogRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelCatalogManager
{
  /**
   * Upper bound on the items requested per call and on the items handed to the listener; longer
   * lists are kept whole only in the cache.
   */
  static final int pageSize = HomeCarouselConfig.CONTENTS_COUNT;
  
  /**
   * Lazily created single instance, shared by every caller of getInstance.
   */
  private static ChannelCatalogManager instance;

  private static final String logTag = ChannelCatalogManager.class.getSimpleName();
  /**
   * Held weakly so the manager does not keep the listener alive. Every notification checks both
   * the reference and its referent for null, and a missing listener drops the result silently.
   */
  WeakReference<ChannelCatalogListener> listener;
  /**
   * Full, uncapped item lists keyed by channel id. A failed download stores an empty list, which
   * the cache check treats as a miss.
   */
  LongSparseArray<List<L7DItem>> itemsByChannel = new LongSparseArray();
  
  /**
   * Private so instances come only from getInstance.
   */
  private ChannelCatalogManager() { }
  
  public static ChannelCatalogManager getInstance()
  {
    if (instance == null) {
      instance = new ChannelCatalogManager();
    }
    return instance;
  }
  
  public final void registerListener(ChannelCatalogListener catalogListener)
  {
    // Only one listener is kept, so registering replaces any earlier one.
    this.listener = new WeakReference(catalogListener);
  }
  
  public final void unregisterListener()
  {
    // After this, results still update the cache but reach no listener.
    this.listener = null;
  }
  
  /**
   * Results arrive asynchronously. When the cache already holds items for the channel, the
   * listener can be called twice: once with the cached copy and again when the server replies.
   */
  public final void downloadChannelCatalogItems(final Context context, final ItaasChannel channel)
  {
    String tag = logTag;
    // Read once per call, so the request type chosen later follows the setting as it was when the
    // download started.
    final boolean continueWatching = GvpConfigManager.INSTANCE.isRecommendationEnabled();
    StringBuilder message = new StringBuilder().append("[downloadChannelCatalogItems]: CW[").append(continueWatching).append("] channel ID[").append(channel.id).append("]");
    // The two callback branches differ only in whether a user can supply an id and a commercial
    // offer for the request.
    Analytics.getInstance().getUser(new UserCallback()
    {
      /**
       * No user could be obtained; the catalog is requested without user data.
       */
      @Override
      public final void onGetUserFailure(GvpException error)
      {
        // With no user, the request below is built with a null commercial offer and a user id of
        // -1.
        final User user = null;
        // Try to retrieve items from the cache
        List<L7DItem> cachedItems = itemsByChannel.get(channel.id);
        // An empty list counts as a miss, so a cached failure never produces a success
        // notification.
        if ((cachedItems != null) && (!cachedItems.isEmpty())) {
          String highlightLayout = ChannelReferences.getHighlightLayout(channel);
          notifyOnSuccess(channel, cachedItems);
        }
        
        // Request catalog items to the server
        GVPClient.signInTrustedDevice(context, new GvpSessionListener()
        {
          // Builds the request only once a session exists, because both request builders read
          // session.gvpConfiguration.
          @Override
          public final void onSessionReady(GvpSession session)
          {
            String orderBy = ChannelReferences.getOrderBy(channel);
            String tag = ChannelCatalogManager.logTag;
            StringBuilder message = new StringBuilder().append("[getRequest]: channel.id[").append(channel.id).append("] vodDefaultOrder[").append(channel.vodDefaultOrder).append("] orderBy[").append(orderBy).append("]");
            String commercialOffer = user != null ? user.commercialOffer : null;
            GvpRequest request;
            // With recommendation on, this is a filtered RECOMM request that uses the channel's
            // highlight layout and the user id. Otherwise it is a plain catalog page of pageSize
            // items, sorted by orderBy.
            if (continueWatching)
            {
              long userId = user != null ? user.id : -1;
              request = ItaasVodRequest.createFiltered(session.gvpConfiguration, RecommType.RECOMM, channel.id, ChannelReferences.getHighlightLayout(channel), userId, orderBy, commercialOffer, ChannelCatalogManager.pageSize);
            }
            else
            {
              int pageSize = ChannelCatalogManager.pageSize;
              request = VodCatalogRequest.create(session.gvpConfiguration, channel.id, orderBy, commercialOffer, pageSize);
            }
            GVPClient.executeRequest(request, new GvpRequestListener()
            {
              @Override
              public final void onGvpRequestSuccess(Object result)
              {
                // A null result becomes an empty list, which notifyOnSuccess caches and reports as
                // a success with no items rather than as a failure.
                GVPPaginatedList list = (GVPPaginatedList)result;
                List<L7DItem> items;
                if (list != null) {
                  items = list.list;
                } else {
                  items = new ArrayList();
                }
                
                String highlightLayout = ChannelReferences.getHighlightLayout(channel);
                notifyOnSuccess(channel, items);
              }
              
              @Override
              public final void onGvpRequestFailure(GvpException error)
              {
                StringBuilder message = new StringBuilder().append("[notifyOnFailure] channel[").append(channel.title).append("-").append(channel.id).append("]");
                
                // Storing an empty list overwrites any earlier items, so the next download skips
                // the cached reply and waits for the server.
                itemsByChannel.put(channel.id, new ArrayList());
                
                if ((listener != null) && (listener.get() != null)) {
                  listener.get().onFailure(channel);
                }
              }
            }, 3600000L);
          }
          
          @Override
          public final void onSessionError(GvpException error)
          {
            StringBuilder message = new StringBuilder().append("[notifyOnFailure] channel[").append(channel.title).append("-").append(channel.id).append("]");
            
            // A session error is handled like a request failure: the cache gets an empty list and
            // the listener gets onFailure.
            itemsByChannel.put(channel.id, new ArrayList());
            
            if ((listener != null) && (listener.get() != null)) {
              listener.get().onFailure(channel);
            }
          }
        });
      }
      
      /**
       * User found; the request uses the user's id and commercial offer.
       */
      @Override
      public final void onGetUserSuccess(final User user)
      {
        // Try to retrieve items from the cache
        List<L7DItem> cachedItems = itemsByChannel.get(channel.id);
        // Same cache check as the no-user branch, so a cache hit answers before the server request
        // is sent.
        if ((cachedItems != null) && (!cachedItems.isEmpty())) {
          String highlightLayout = ChannelReferences.getHighlightLayout(channel);
          notifyOnSuccess(channel, cachedItems);
        }
        
        // Request catalog items to the server
        GVPClient.signInTrustedDevice(context, new GvpSessionListener()
        {
          @Override
          public final void onSessionReady(GvpSession session)
          {
            String orderBy = ChannelReferences.getOrderBy(channel);
            String tag = ChannelCatalogManager.logTag;
            StringBuilder message = new StringBuilder().append("[getRequest]: channel.id[").append(channel.id).append("] vodDefaultOrder[").append(channel.vodDefaultOrder).append("] orderBy[").append(orderBy).append("]");
            String commercialOffer = user != null ? user.commercialOffer : null;
            GvpRequest request;
            if (continueWatching)
            {
              // A user is available here, so the id and commercial offer come from it; the null
              // checks only take effect if the callback passes null.
              long userId = user != null ? user.id : -1;
              request = ItaasVodRequest.createFiltered(session.gvpConfiguration, RecommType.RECOMM, channel.id, ChannelReferences.getHighlightLayout(channel), userId, orderBy, commercialOffer, ChannelCatalogManager.pageSize);
            }
            else
            {
              int pageSize = ChannelCatalogManager.pageSize;
              request = VodCatalogRequest.create(session.gvpConfiguration, channel.id, orderBy, commercialOffer, pageSize);
            }
            GVPClient.executeRequest(request, new GvpRequestListener()
            {
              @Override
              public final void onGvpRequestSuccess(Object result)
              {
                GVPPaginatedList list = (GVPPaginatedList)result;
                List<L7DItem> items;
                if (list != null) {
                  items = list.list;
                } else {
                  items = new ArrayList();
                }
                
                String highlightLayout = ChannelReferences.getHighlightLayout(channel);
                notifyOnSuccess(channel, items);
              }
              
              @Override
              public final void onGvpRequestFailure(GvpException error)
              {
                StringBuilder message = new StringBuilder().append("[notifyOnFailure] channel[").append(channel.title).append("-").append(channel.id).append("]");
                
                // Same failure handling as the no-user branch: an empty cached list, followed by
                // onFailure.
                itemsByChannel.put(channel.id, new ArrayList());
                
                if ((listener != null) && (listener.get() != null)) {
                  listener.get().onFailure(channel);
                }
              }
            }, 3600000L);
          }
          
          @Override
          public final void onSessionError(GvpException error)
          {
            StringBuilder message = new StringBuilder().append("[notifyOnFailure] channel[").append(channel.title).append("-").append(channel.id).append("]");
            
            itemsByChannel.put(channel.id, new ArrayList());
            
            if ((listener != null) && (listener.get() != null)) {
              listener.get().onFailure(channel);
            }
          }
        });
      }
    });
  }
  
  /**
   * Stores the full list but gives the listener a new list of at most pageSize items, so changes
   * the listener makes do not reach the cache. For example, if pageSize were 10 and 25 items
   * arrived, the listener would get items 0 to 9 and the cache would keep all 25.
   */
  private void notifyOnSuccess(ItaasChannel channel, List<L7DItem> items)
  {
    StringBuilder message = new StringBuilder().append("[notifyOnSuccess] channel[").append(channel.title).append("-").append(channel.id).append("]");
    
    List<L7DItem> subList;
    // The test is strictly greater, so a list of exactly pageSize items is copied whole.
    if (items.size() > pageSize) {
      subList = new ArrayList(items.subList(0, pageSize));
    } else {
      subList = new ArrayList(items);
    }
    
    // The uncapped list is stored, so a later cache hit is capped again when it comes back through
    // this method.
    itemsByChannel.put(channel.id, items);
    
    if ((this.listener != null) && (this.listener.get() != null)) {
      this.listener.get().onSuccess(channel, subList);
    }
  }
  
  public final void clearCache()
  {
    // The field is replaced rather than cleared. Requests still in flight write into the new map
    // when they finish, because they read the field at that time.
    itemsByChannel = new LongSparseArray<>();
  }
}
