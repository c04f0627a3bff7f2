/*
 * Loads each channel's personal contents behind a user timestamp check that decides what happens
 * to cached contents. Channels are queued in pendingChannels, and only one check runs at a time.
 * Whichever SyncController outcome arrives processes the whole queue. clearCache answers cached
 * channels and fetches uncached ones. setLastSyncTime stores the new timestamp, drops the cache
 * and fetches every pending channel. refresh reports every pending channel as failed. Loaded
 * contents reach a weakly held ChannelContentCallback through onChannelContentsLoaded and failures
 * through onChannelChanged, while failedChannels records the channels whose last attempt failed.
 */
package com.melvero.mca.go.home.managers.personal;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.home.managers.channels.ChannelContentCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.PersonalChannelContents;
import com.melvero.mca.gvpclient.model.UserTimestamps;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.repositories.user.SyncController;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.channel.PersonalChannelContentsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.UserTimestampService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalContentsManager {

	static final String logTag = "a";

	private static PersonalContentsManager	instance;
	
	/**
	 * The timestamp types the check is asked about: rights, resumes and tags.
	 */
	private static final UserTimestamps.UserTimestampType[] timestampTypes = new UserTimestamps.UserTimestampType[] {
		UserTimestamps.UserTimestampType.RIGHTS, UserTimestamps.UserTimestampType.RESUMES, UserTimestamps.UserTimestampType.TAGS };
	
	/**
	 * The since value sent with each check. It starts at 0, is updated by setLastSyncTime and is
	 * set back to 0 by reset.
	 */
	long									mUserTimestamp		= 0;
	/**
	 * Set while a check is outstanding, so further downloads only queue their channel. Each of the
	 * three SyncController outcomes clears it.
	 */
	boolean									mIsCheckingTimestamp= false;
	/**
	 * Public and held weakly: callers assign it directly, and every notification checks both the
	 * reference and its referent.
	 */
	public WeakReference<ChannelContentCallback>	 			listener;
	/**
	 * Cached contents by channel id. A null result is stored as null, and get then returns null,
	 * so the channel still counts as uncached and is fetched again by the next clearCache outcome.
	 */
	LongSparseArray<List<PersonalChannelContents>>	contentsByChannel	= new LongSparseArray<List<PersonalChannelContents>>();
	
	/**
	 * add does not check for duplicates, so a channel that fails twice is listed twice, and one
	 * remove takes out only one entry.
	 */
	ArrayList<ItaasChannel> failedChannels = new ArrayList<ItaasChannel>();

	/**
	 * Channels that a check has yet to handle; each leaves this list when its result, cached or
	 * fetched, has been reported.
	 */
	List<ItaasChannel>	pendingChannels	= new ArrayList<ItaasChannel>();
	
    private PersonalContentsManager() {
    }

	public static PersonalContentsManager getInstance() {
		if (instance == null) {
			instance = new PersonalContentsManager();
		}

		return instance;
	}

	/**
	 * Queues the channel and, unless a check is already running, checks the user timestamp
	 * before serving the personal contents of the pending channels.
	 */
	public final synchronized void downloadPersonalContents(final Context context, final ItaasChannel channel) {
		String message = "[downloadPersonalContents] channel["+channel.title+"]";
		
		// contains uses ItaasChannel's equals, so the same channel is queued only once.
		if (!pendingChannels.contains(channel)) {
			pendingChannels.add(channel);
		}
		
		// Only the caller that finds no check running starts one. Channels queued later are
		// handled by that check's outcome if they are still pending when it runs.
		if (!mIsCheckingTimestamp) {
			mIsCheckingTimestamp = true;

	        UserTimestampService.getInstance().setSince(mUserTimestamp).setTypes(timestampTypes)
	            .execute(new SyncController() {

	                @Override
	                public void clearCache() {
	    				// Serve pending channels from the cache, requesting those not cached
	    				List<ItaasChannel> localPending = new ArrayList<ItaasChannel>();
	    				// The loop runs over a copy because the cache branch removes from
	    				// pendingChannels during the loop. Iterating the list itself would then
	    				// throw ConcurrentModificationException.
	    				localPending.addAll(pendingChannels);
	    				
	    				for (final ItaasChannel channel:localPending) {
	        				List<PersonalChannelContents> cachedContents = contentsByChannel.get(channel.id);
	        				// A null here covers both a channel that was never fetched and one
	        				// whose last result was null.
	        				if (cachedContents == null) {
		        				GVPClient.signInTrustedDevice(context, new GvpSessionListener() {

			        				@Override
			        				public void onSessionReady(GvpSession session) {
			        					PersonalChannelContentsRequest request = new PersonalChannelContentsRequest(session, channel.getId());
					        			GVPClient.executeWithListener(request, new GvpRequestListener() {
					        				
					        				@Override
					        				public void onGvpRequestSuccess(Object result) {
					        					List<PersonalChannelContents> personalContents = (List<PersonalChannelContents>) result;
					        					if (personalContents != null) {
					        						contentsByChannel.put(channel.id, personalContents);
					        						if (listener != null && listener.get() != null) {
					        							listener.get().onChannelContentsLoaded(channel, personalContents);
					        						}
					        						
					        						failedChannels.remove(channel);
					        					}
					        					else {
					        						// The listener still gets onChannelContentsLoaded,
					        						// with null contents, but the stored null leaves the
					        						// channel uncached for later checks.
					        						contentsByChannel.put(channel.id, null);
					        						if (listener != null && listener.get() != null) {
					        							listener.get().onChannelContentsLoaded(channel, null);
					        						}
					        						
					        						failedChannels.remove(channel);
					        					}
					        					
					        					// The channel stays pending until its response
					        					// arrives, so a download for it in the meantime does
					        					// not queue it again.
					        					pendingChannels.remove(channel);
					        				}
					        				
					        				@Override
					        				public void onGvpRequestFailure(GvpException error) {
					        					// Failures are reported through onChannelChanged,
					        					// not through onChannelContentsLoaded.
					        					failedChannels.add(channel);
					        					if (listener != null && listener.get() != null) {
					        						listener.get().onChannelChanged(channel);
					        					}
					        					
					        					pendingChannels.remove(channel);
					        				}
					        			});
			        				}
			        				
			        				@Override
			        				public void onSessionError(GvpException error) {
			        					failedChannels.add(channel);
			        					if (listener != null && listener.get() != null) {
			        						listener.get().onChannelChanged(channel);
			        					}
			        					
			        					pendingChannels.remove(channel);
			        				}
			        			});
	        				} else {
        						// Cache hit: the listener is answered at once, and the channel
        						// leaves both tracking lists.
        						contentsByChannel.put(channel.id, cachedContents);
        						if (listener != null && listener.get() != null) {
        							listener.get().onChannelContentsLoaded(channel, cachedContents);
        						}
        						
        						failedChannels.remove(channel);
        						pendingChannels.remove(channel);
	        				}

	    				}
	    				
	    				// Cleared once the requests are issued, not when they finish. A download
	    				// arriving meanwhile starts a new check whose outcome also sees the
	    				// channels still waiting for a response.
	    				mIsCheckingTimestamp = false;
	                }

	                @Override
	                public void setLastSyncTime(long timestamp) {
	                	// Reset the timestamp and cache, and execute the request for new data
	    				mUserTimestamp = timestamp;
	    				// Replacing the map drops every cached entry, so all pending channels are
	    				// fetched again below.
	    				contentsByChannel = new LongSparseArray<List<PersonalChannelContents>>();
	    				
	    				for (final ItaasChannel channel:pendingChannels) {
	        				GVPClient.signInTrustedDevice(context, new GvpSessionListener() {

		        				@Override
		        				public void onSessionReady(GvpSession session) {
		        					PersonalChannelContentsRequest request = new PersonalChannelContentsRequest(session, channel.getId());
		        					GVPClient.executeWithListener(request, new GvpRequestListener() {
				        				
				        				@Override
				        				public void onGvpRequestSuccess(Object result) {
				        					List<PersonalChannelContents> personalContents = (List<PersonalChannelContents>) result;
				        					if (personalContents != null) {
				        						contentsByChannel.put(channel.id, personalContents);
				        						if (listener != null && listener.get() != null) {
				        							listener.get().onChannelContentsLoaded(channel, personalContents);
				        						}
				        						
				        						failedChannels.remove(channel);
				        					}
				        					else {
				        						contentsByChannel.put(channel.id, null);
				        						if (listener != null && listener.get() != null) {
				        							listener.get().onChannelContentsLoaded(channel, null);
				        						}
				        						
				        						failedChannels.remove(channel);
				        					}
				        					
				        					pendingChannels.remove(channel);
				        				}
				        				
				        				@Override
				        				public void onGvpRequestFailure(GvpException error) {
					        				failedChannels.add(channel);
					        				if (listener != null && listener.get() != null) {
					        					listener.get().onChannelChanged(channel);
					        				}
					        				
					        				pendingChannels.remove(channel);
				        				}
				        			});
		        				}
		        				
		        				@Override
		        				public void onSessionError(GvpException error) {
			        				failedChannels.add(channel);
			        				if (listener != null && listener.get() != null) {
			        					listener.get().onChannelChanged(channel);
			        				}
			        				
			        				pendingChannels.remove(channel);
		        				}
		        			});
	    				}
	    				
	    				// As in clearCache, the flag is cleared before any response has arrived.
	    				mIsCheckingTimestamp = false;
	                }

	                @Override
	                public void refresh() {
	                	// The timestamp check failed: notify a failure for every pending channel
	    				for (final ItaasChannel channel:pendingChannels) {
		    				// Every pending channel is marked failed and reported through
		    				// onChannelChanged, without any request.
		    				failedChannels.add(channel);
		    				if (listener != null && listener.get() != null) {
		    					listener.get().onChannelChanged(channel);
		    				}
	    				}

	    				// Queued channels are dropped, so they are retried only when
	    				// downloadPersonalContents is called for them again.
	    				pendingChannels.clear();
	                	
	    				mIsCheckingTimestamp = false;
	                }
	            });
		}
	}
	
	/**
	 * Restores the initial state: an empty cache, empty tracking lists and a since value of 0.
	 * Clearing the flag lets the next download start a new check even if one is still outstanding.
	 * The listener is left as it was.
	 */
	public final void reset() {
		contentsByChannel = new LongSparseArray<List<PersonalChannelContents>>();
		failedChannels = new ArrayList<ItaasChannel>();
		pendingChannels = new ArrayList<ItaasChannel>();
		mUserTimestamp = 0;
		mIsCheckingTimestamp = false;
	}
}
