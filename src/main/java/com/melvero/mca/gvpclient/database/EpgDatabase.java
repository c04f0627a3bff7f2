/*
 * Reads and writes the electronic programme guide (channels, programmes, streams, favourites,
 * subscriptions and PVR recordings) through a content provider addressed by a set of shared URIs.
 * Every read goes through query() and every write goes through applyBatch(), update() or
 * bulkInsert, which call the in-process provider directly when one was obtained and otherwise use
 * the ContentResolver. Cursor rows are turned into LiveChannel, LiveSchedule, LiveStream and
 * PVRRecordingSchedule objects, grouping consecutive rows by channel id and padding channels with
 * filler schedules whose id is -1. The URIs are static and are rebuilt by each constructor, so an
 * instance must be constructed before any static helper that uses them. Saves tag rows with an epg
 * version, and the clear methods delete rows by that version.
 */
package com.melvero.mca.gvpclient.database;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveChannel.LiveChannelMode;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.GvpCacheKeys;
import com.melvero.mca.gvpclient.GvpConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EpgDatabase {
	protected static final String TAG = EpgDatabase.class.getSimpleName();

	/**
	 * Holds the application context weakly so the instance never keeps it alive; it is used only
	 * to build the provider authority on demand.
	 */
	private final WeakReference<Context> contextRef;
	public final ContentResolver resolver;
	
	/**
	 * These URIs are static and shared by all instances, and each constructor overwrites them with
	 * paths under the current authority; until the first construction they are null.
	 */
	public static Uri channelUri = null;
	private static Uri programUri = null;
	private static Uri programMinMaxEndTimeUri = null;
	private static Uri streamUri = null;
	private static Uri channelStructUri = null;
	public static Uri favoritesUri = null;
	public static Uri subscribedChannelsUri = null;
	public static Uri nowUpcomingTimeUri = null;
	private static Uri channelStructNowTimeUri = null;
	private static Uri channelsOnlyEpgUri = null;
	public static Uri programsOnlyEpgUri = null;
	private static Uri pvrRecordingsUri = null;
	private static Uri pvrRecordingsFilteredUri = null;
	public static Uri paginatedRequestsUri = null;
	private static Uri epgProgramsViewUri = null;
	public static Uri epgChannelsViewUri = null;
	
	
	public String lastQueryResult = null;
	/**
	 * Hash of the last channel cursor dump seen by queryChannelsFiltered, used to detect when the
	 * channel list has not changed between calls.
	 */
	private String lastChannelDump = null;
	@SuppressWarnings("unused")
	private String pendingMarker = null;
	
	/**
	 * Non-null only when the provider runs in this process, in which case queries and writes call
	 * it directly instead of going through the resolver.
	 */
	public EPGDBProvider localProvider = null;
	public ContentProviderClient providerClient = null;

	
	/**
	 * Delegates to the two-argument constructor first so the URIs and resolver exist before the
	 * provider lookup below.
	 */
	public EpgDatabase(Context ctx) {
		this(ctx, (byte) 0);
	    if(localProvider == null){
			// The client is kept only when it exposes a local provider instance; otherwise it is
			// released at once and every call falls back to the resolver.
			providerClient = resolver.acquireContentProviderClient(getAuthority());
		    if(providerClient != null){
			   localProvider = (EPGDBProvider)providerClient.getLocalContentProvider();
			   if(localProvider == null){
				   providerClient.release();
				   providerClient = null;
			   }
		    }		
	    }	
	}
	
	/**
	 * Builds the context reference, resolver and every static URI, but does not look up a local
	 * provider, so an instance made this way always routes through the resolver.
	 */
	public EpgDatabase(Context ctx, byte i){
	    contextRef = new WeakReference<Context>(ctx.getApplicationContext());
		resolver = ctx.getContentResolver();   	    
		
	    channelUri = Uri.parse("content://" + getAuthority() + "/channel");
	    programUri = Uri.parse("content://" + getAuthority() + "/program");
	    streamUri = Uri.parse("content://" + getAuthority() + "/stream");
	    
	    programMinMaxEndTimeUri = Uri.parse("content://" + getAuthority() + "/programMinMaxEndTime");
	    channelStructUri = Uri.parse("content://" + getAuthority() + "/channelStruct");
	    favoritesUri = Uri.parse("content://" + getAuthority() + "/favorites");
	    subscribedChannelsUri = Uri.parse("content://" + getAuthority() + "/subscribedChannels");
	    nowUpcomingTimeUri = Uri.parse("content://" + getAuthority() + "/channelStructNowUpcomingTime");
	    channelStructNowTimeUri = Uri.parse("content://" + getAuthority() + "/channelStructNowTime");
	    channelsOnlyEpgUri = Uri.parse("content://" + getAuthority() + "/channelsOnlyStructEpg");
	    programsOnlyEpgUri = Uri.parse("content://" + getAuthority() + "/programsOnlyStructEpg");
	    pvrRecordingsUri = Uri.parse("content://" + getAuthority() + "/pvr_recordings");
	    pvrRecordingsFilteredUri = Uri.parse("content://" + getAuthority() + "/pvr_recordings_filtered");
	    paginatedRequestsUri = Uri.parse("content://" + getAuthority() + "/paginatedRequests");
	    
	    epgProgramsViewUri = Uri.parse("content://" + getAuthority() + "/epgProgramsView");
	    epgChannelsViewUri = Uri.parse("content://" + getAuthority() + "/epgChannelsView");
	    
	}

	/**
	 * Builds the provider authority lazily from the context the first time it is needed; once
	 * built it is reused from the provider class.
	 */
	private String getAuthority() {
		if (EPGDBProvider.authority == null && contextRef.get() != null)
			EPGDBProvider.buildAuthority(contextRef.get());
		
		return EPGDBProvider.authority;
	}

	/**
	 * The six-argument provider query with a cancellation signal needs API level 16, which is why
	 * the lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		if(localProvider != null){
			return localProvider.query(uri, projection, selection, selectionArgs, sortOrder, null);
		}
		else{
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);	
		}
		
		
	}	

	/**
	 * Reads column 0 of each subscribed-channel row as a channel id; an absent cursor yields an
	 * empty list.
	 */
	public final List<Long> getSubscribedChannelIds(){
		List<Long> channelIds = new ArrayList<Long>();
        Cursor cursor = query(subscribedChannelsUri, null, null, null, null);
        if(cursor != null) {
        	while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                channelIds.add(id);
        	}
        	cursor.close();
        }
        return channelIds;
	}	

	/**
	 * Computes a mode only when the channel has none or NONE, and writes it back into the channel,
	 * so a mode already set is returned unchanged. Playability comes from isActive and
	 * subscription from membership of the id in subscribedChannels.
	 */
	public static LiveChannelMode resolveChannelMode(final LiveChannel ch, final List<Long> subscribedChannels){
		if(ch.mode == null || ch.mode == LiveChannelMode.NONE){
			boolean isPlayable = ch.isActive;
			boolean isSubscribed = subscribedChannels.contains(ch.id);
			ch.mode = LiveChannelMode.getChannelMode(ch.isPlayback, isPlayable, isSubscribed);
		}
		return ch.mode;
	}	

	/**
	 * Hashes the text dump of the whole cursor so two snapshots can be compared cheaply; returns
	 * null when no cursor is returned.
	 */
	public final String dumpCursor(Uri uri, String[] projection, String selection){
        Cursor cursor = query(uri, projection, selection, null, null);
        String res = null;
        if(cursor != null) {
        	res = GvpCacheKeys.hash(DatabaseUtils.dumpCursorToString(cursor));
        	cursor.close();
        }			
        return res;
	}
    
    /**
     * Pads or leaves programme lists according to numberOfPrograms, as done in buildChannels; a
     * missing cursor gives an empty list.
     */
    public final List<LiveChannel> getChannels(Uri uri, int numberOfPrograms, String selection) {
        Cursor cursor = query(uri, null, selection, null, null);
        List<LiveChannel> channels = new ArrayList<LiveChannel>();
        if(cursor != null){
	        channels = buildChannels(cursor, numberOfPrograms, this);
	        cursor.close();
        }
        return channels;
    }
	
	/**
	 * Removes filler schedules (id -1), the first one on each pass, until the list is no longer
	 * than count or holds no filler; real programmes are never removed. For example, with count 1
	 * a list [filler, prog] becomes [prog], while [prog, prog] stays as it is.
	 */
	public static void trimPrograms(List<LiveChannel> channels, int count){
		if(channels!= null){
	    	for(LiveChannel channel : channels){
	    		List<LiveSchedule> schedules = channel.programs;
	    		// The removal restarts the scan after each hit because removing inside the
	    		// for-each loop would invalidate its iterator; the break leaves the loop before
	    		// the next step.
	    		while(schedules.size() > count){
	    			int i=0;
	    			boolean removed = false;
	    			for(LiveSchedule sched : schedules){
	    				if(sched.id == -1){
	    					schedules.remove(i);
	    					removed = true;
	    					break;
	    				}
	    				i++;
	    			}
	    			if(!removed){
	    				break;
	    			}
	    		}
	    	}
		}
	}
	
    /**
     * Expects rows sorted so that each channel's programmes are adjacent, with the channel id in
     * column 1; a channel whose rows reappear after another channel becomes a second LiveChannel
     * entry.
     */
    private static List<LiveChannel> buildChannels(Cursor cursor, int numberOfPrograms, EpgDatabase epgdb) {
        List<LiveChannel> result = new ArrayList<LiveChannel>();
        LiveChannel channel = null;

        while (cursor.moveToNext()) {
        	LiveSchedule prog = new LiveSchedule(cursor);
        	int cid = cursor.getInt(1);

        	if (channel == null || channel.id != cid) {
            	channel = new LiveChannel();
            	channel.id = cid;
            	// Each new channel costs one extra query for its stored mode, which is also copied
            	// into every programme of that channel.
            	channel.mode = epgdb.getChannelModeById(channel.id);
                result.add(channel);
                channel.programs = new ArrayList<LiveSchedule>();
        	}
        	
        	prog.channelMode = channel.mode;
            channel.programs.add(prog);
        }
        
        // Fill with empty schedules to reach numberOfPrograms (-1 is to disable it)
        if(numberOfPrograms != -1){
	        for(LiveChannel ch :  result){
	        	while (ch.programs.size() < numberOfPrograms){
	        		LiveSchedule s = new LiveSchedule();
	        		s.id = -1;
	        		s.channelId = ch.id;
		        	ch.programs.add(s);
	        	}
	        }
        }
        
        return result;
    }	

	/**
	 * Returns NONE when no row matches; a stored mode string that is not a LiveChannelMode
	 * constant makes valueOf throw.
	 */
	public final LiveChannelMode getChannelModeById(long id){
        Cursor cursor = query(channelsOnlyEpgUri, new String[]{"mode"}, "channel__id=?", new String[]{String.valueOf(id)}, null);
    	LiveChannelMode mode = LiveChannelMode.NONE;
        if(cursor != null) {
	        if (cursor.moveToNext()) {
	        	mode = LiveChannelMode.valueOf(cursor.getString(0));
	        }
	        cursor.close();
        }
        return mode;
	}
	
	/**
	 * Returns a fragment meant to follow a column name, such as " IN (...)" built from the joined
	 * ids; a null or empty list yields " NOT IN () " instead.
	 */
	public static String inClause(List<Long> ids){
    	String inStr = "";
    	if(ids != null && ids.size() > 0){
    		inStr = " IN ("+  ChannelIdParser.join(ids, false) +")";
    	}
    	else{
    		inStr = " NOT IN () ";
    	}	
    	return inStr;
	}
	
	public final List<Long> getPlayableChannelIds(){
		List<Long> channelIds = new ArrayList<Long>();				
		// Selects only rows whose mode column equals the SUBSCRIBED_PLAYABLE constant name; column
		// 0 is read as the channel id.
		Cursor cursor = query(channelsOnlyEpgUri, new String[]{"channel__id"}, "mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"'", null, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				long id = cursor.getLong(0);
				channelIds.add(id);
			}
			cursor.close();
		}
		return channelIds;	
	}
	
	public final List<LiveChannel> getPlayableChannels(){
		return getChannelsWhere(channelsOnlyEpgUri, "mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"'");
	}
	
	private List<LiveChannel> getChannelsWhere(Uri uri, String selection) {
        Cursor cursor = query(uri, null, selection, null, null);
        List<LiveChannel> channels = new ArrayList<LiveChannel>();
        if(cursor != null){
	        channels = buildChannelsWithIds(cursor, this);
	        cursor.close();
        }
        return channels;
    }

    /**
     * Channel id is read from column 0; consecutive rows with the same id collapse into one
     * LiveChannel built from the first of them. The subscribed ids are loaded once up front so
     * resolving each channel's mode does not run a query per row.
     */
    private static List<LiveChannel> buildChannelsWithIds(Cursor cursor, EpgDatabase epgdb) {
        List<LiveChannel> result = new ArrayList<LiveChannel>();
        LiveChannel channel = null;
        final List<Long> subscribedChannelIds = epgdb.getSubscribedChannelIds();
        
        while (cursor.moveToNext()) {
        	
        	final long cid = cursor.getLong(0);
        	
        	if (channel == null || channel.id != cid) {
            	channel = new LiveChannel(cursor);
        		resolveChannelMode(channel, subscribedChannelIds);
                result.add(channel);
        	}

        }
        
        return result;
    }	

	/**
	 * Appends the current server time in seconds to the now-time URI, asks for one programme per
	 * channel, then trims fillers so a channel with a real programme keeps only entries beyond the
	 * first that are real.
	 */
	private List<LiveChannel> loadNowPlayingChannels(String inString) {
        long now = GvpConfiguration.getServerTimeSeconds();

        Uri queryUri = Uri.parse(channelStructNowTimeUri + "/" + now);
        String[] projection = new String[] {"program__id", "pvrrecording__id"};	
        List<LiveChannel> channels = getChannels(queryUri, 1, inString);
        trimPrograms(channels, 1);
        return channels;
    }

    /**
     * Restricts the now-playing query to playable channels by passing the IN fragment as the
     * selection.
     */
    public final List<LiveChannel> getNowPlayingChannels() {
        return loadNowPlayingChannels(inClause(getPlayableChannelIds()));
    }
    
    /**
     * When onlyPlayables is false the selection keeps SUBSCRIBED_PLAYABLE and
     * SUBSCRIBED_NON_PLAYABLE rows; when true no selection is applied.
     */
    private List<LiveChannel> queryChannelsFiltered(Uri filterUri, boolean useLocalCache, boolean onlyPlayables) {
    	String filterClause = !onlyPlayables ? "mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"' OR mode='"+LiveChannelMode.SUBSCRIBED_NON_PLAYABLE+"'" : null;
    	List<LiveChannel> result = null;
        // With the local cache on, the channel id and number columns are hashed first, and if the
        // hash equals the previous one the method returns null, so callers must treat null as no
        // change since the last call.
        if(useLocalCache){
        	String[] cols = new String[] {"channel__id", "channel_channel_number"};
        	String dump = dumpCursor(filterUri, cols, filterClause);
        	if(lastChannelDump == null || !lastChannelDump.equals(dump)){
            	lastChannelDump = dump;
                result = getChannelsWhere(filterUri, filterClause);
        	}
        }
        else{
        	result = getChannelsWhere(filterUri, filterClause);
        }
        return result;
    }
    

    public final List<LiveChannel> queryChannelStruct(boolean useLocalCache, boolean onlyPlayables) {
        return queryChannelsFiltered(channelsOnlyEpgUri, useLocalCache, onlyPlayables);
    }	
    
	/**
	 * Groups rows by channel like buildChannels, but also fills time gaps between startTime and
	 * endTime with filler schedules. Rows whose programme id is -1 are dropped, and each channel
	 * is closed off with a filler to endTime before the next channel starts and after the last
	 * row.
	 */
	public static List<LiveChannel> buildChannelsWithPrograms(Cursor cursor, EpgDatabase epgdb, long startTime, long endTime) {
		final List<LiveChannel> channels = new ArrayList<LiveChannel>();
        LiveChannel channel = null;

        while (cursor.moveToNext()) {
        	LiveSchedule prog = new LiveSchedule(cursor);
        	int cid = cursor.getInt(1); // column 1 holds the channel id
        	
        	if (channel == null || channel.id != cid) {
        		if( channel != null )
        			fillProgramGaps(channel, startTime, endTime);
        		channel = new LiveChannel();
        		channel.id = cid;
        		channel.mode = epgdb.getChannelModeById(channel.id);
                channels.add(channel);
                channel.programs = new ArrayList<LiveSchedule>();
        	}
        	
    		if( prog.id != -1 ) {
                prog.channelMode = channel.mode;
    			fillProgramGaps(channel, startTime, prog.startTime);
                channel.programs.add(prog);
    		}
        }
        
		if( channel != null )
			fillProgramGaps(channel, startTime, endTime);
        

        return channels;
    }

	/**
	 * Fills from the end of the last entry, or from 'from' when the list is empty, up to 'until'.
	 * Example: from 1000, last programme ending at 2000 and until 2500 adds a filler 2000 to 2500.
	 * A trailing filler is removed first and the new one starts at its end time; nothing is added
	 * when until is 0 or not after the start.
	 */
	private static void fillProgramGaps(LiveChannel channel, long from, long until){
		long startTime = from;
		int programCount = channel.programs.size();
		if( programCount > 0 ) {
			LiveSchedule lastProgram = channel.programs.get(programCount-1);
			startTime = lastProgram.endTime;
			if( lastProgram.id == -1 ) {
				channel.programs.remove(programCount-1);
			}
		}
		
		if( until > 0 && startTime < until ) {
			LiveSchedule filler = new LiveSchedule();
	    	filler.channelId = channel.id;
	    	filler.id = -1;
	    	filler.startTime = startTime;
	    	filler.endTime = until;
		
			channel.programs.add(filler);
		}
	}
	
	public final LiveChannel getChannelById(long id){
		LiveChannel channel = null;
		
        // The id is concatenated into the selection as a number; only the first matching row is
        // used, and null is returned when none match.
        Cursor cursor = query(channelsOnlyEpgUri, null, "channel__id="+id, null, null);
        if(cursor != null) {
	        if (cursor.moveToNext()) {
	            channel = new LiveChannel(cursor);
	        }
	        cursor.close();
        }
        return channel;
	}
	
	/*look at epg_id in DB*/
	public final LiveChannel getChannelByEpgId(String epgId){
		LiveChannel channel = null;
		
        // Unlike getChannelById, the epg id is passed as a bound argument; only the first matching
        // row is used.
        Cursor cursor = query(channelsOnlyEpgUri, null, "channel_epg_id=?", new String[]{String.valueOf(epgId)}, null);
        if(cursor != null) {
	        if (cursor.moveToNext()) {
	            channel = new LiveChannel(cursor);
	        }
	        cursor.close();
        }
        return channel;
	}	
	
    /**
     * The range selection is built by ProgramTable and rows are returned oldest start first,
     * including any filler rows.
     */
    public final List<LiveSchedule> getSchedulesInRange(long channelId,  long start,  long end) {
        String target = ProgramTable.buildChannelTimeSelection(channelId, start, end);
        Cursor c =  query(programsOnlyEpgUri, null, target, null,  "program_start_time ASC ");
        List<LiveSchedule> progs = new ArrayList<LiveSchedule>();
        if(c != null){
	        progs = readAllSchedules(c);
	        c.close();
        }
        return progs;
    }

    private static List<LiveSchedule> readAllSchedules(Cursor c) {
        return readSchedules(c, false);
    }

    /**
     * Column 0 holds the programme id; when excludeFillerPrograms is true rows with id -1 are
     * skipped. A null cursor yields an empty list.
     */
    public static List<LiveSchedule> readSchedules(Cursor c, boolean excludeFillerPrograms) {
        List<LiveSchedule> progs = new ArrayList<LiveSchedule>();
        if (c != null) {
            while (c.moveToNext()) {
            	if((!excludeFillerPrograms || -1 != c.getLong(0))){ //1st column is program__id
            		progs.add(new LiveSchedule(c));
            	}
            }
        }
        return progs;
    }
    
	/**
	 * Takes the earliest matching row, then fills in its PVR schedule with a second query when the
	 * row did not supply one.
	 */
	public final LiveSchedule getScheduleByProgramId(long programId) {
    	String where = "program__id=?";
    	String[] whereArgs = { String.valueOf(programId) };
    	String orderBy = "program_start_time";
        Cursor c = query(programsOnlyEpgUri, null, where, whereArgs, orderBy);
        LiveSchedule schedule = null;
        if(c != null){
	        if(c.moveToNext() ) {
	            schedule = new LiveSchedule(c);
	        }
	        c.close();
        }
        if( schedule != null && schedule.pvrSchedule == null ){
        	schedule.pvrSchedule = getPvrSchedule(schedule);
        }    
        return schedule;
    }
    public final PVRRecordingSchedule getPvrSchedule(LiveSchedule ls){
    	return findPvrSchedule(ls.id, ls.epgProgramId, ls.channelId, ls.startTime);
    }	
    /**
     * Matches either the recording's schedule id or the exact programme, channel and start time
     * triple; rows are sorted by hierarchy descending and the first one is returned, or null when
     * there are none.
     */
    public final PVRRecordingSchedule findPvrSchedule(long recId, long epgId, long chanId, long startTime){
    	String where = " ( schedule_id=? ) or (program_id=? and channel_id=? and start_time=? ) ";
    	String[] whereArgs = { String.valueOf(recId), String.valueOf(epgId), String.valueOf(chanId), String.valueOf(startTime)};
    	String order = "hierarchy DESC";
    	List<PVRRecordingSchedule> recordings = queryPvrSchedules(where, whereArgs, order);
    	return (recordings == null || recordings.size() == 0) ? null : recordings.get(0);
    }
    /**
     * Returns null, not an empty list, when the provider returns no cursor.
     */
    private List<PVRRecordingSchedule> queryPvrSchedules(String where, String[] whereArgs, String order){
    	Cursor c = query(pvrRecordingsUri, null, where, whereArgs, order);
    	List<PVRRecordingSchedule> recordings = null;
		if(c!=null){
			recordings = new ArrayList<PVRRecordingSchedule>();
			while(c.moveToNext()){
				recordings.add(new PVRRecordingSchedule(c));
			}
			c.close();
		}
		return recordings;	
    }

    /**
     * Rows come newest start first, so the first row read is the latest airing programme for the
     * channel at that time.
     */
    public final LiveSchedule getLatestSchedule(long channelId, long time) {
        String target = ProgramTable.buildAiringSelection(channelId, time);
        Cursor c = query(programsOnlyEpgUri, null, target, null, "program_start_time DESC ");
        LiveSchedule latest = null;
        if(c != null){
	        List<LiveSchedule> programs = readSchedules(c, false);
	        if(programs.size() > 0){
	            latest = programs.get(0);
	        }
	        c.close();
        }
        return latest;
    }
    
    public final List<LiveSchedule> getScheduleRange(long channelId, long time) {
        String target = ProgramTable.buildAiringSelection(channelId, time);
        Cursor c = query(programsOnlyEpgUri, null, target, null, "program_start_time ASC ");
        List<LiveSchedule> programs = new ArrayList<LiveSchedule>();
        if(c != null){
	        programs = readAllSchedules(c);
	        c.close();
        }
        return programs;
    }
    
	/**
	 * Selects the programme whose start is at or before now and whose end is after now; LIMIT 1 is
	 * appended to the sort order because query() has no separate limit parameter.
	 */
	public final LiveSchedule getCurrentSchedule(long channelId) {
		long now = GvpConfiguration.getServerTimeSeconds();
		LiveSchedule program = null;
		String[] projection = null;
		String where = "program_channel_id=? AND program_start_time<=? AND program_end_time>?";
		String[] whereArgs = new String[]{String.valueOf(channelId), String.valueOf(now), String.valueOf(now)};
		String orderby = "program_start_time ASC LIMIT 1";

        Cursor cursor = query(programsOnlyEpgUri, projection, where, whereArgs, orderby);
        
        if(cursor != null) {
	        if (cursor.moveToNext()) {
	        	program = new LiveSchedule(cursor);
	        }
	        cursor.close();
        }
        return program;
	}

	/**
	 * The column name is the only input; queryMaxValue applies the epg version filter.
	 */
	public final long getMaxEndTime() {
		String[] projection = new String[]{"MAX(end_time)"};
		return queryMaxValue( projection);
	}

	/**
	 * Restricts to rows of the newest epg version recorded in the channel table; returns -1 only
	 * when no cursor is returned.
	 */
	private long queryMaxValue(String[] projection) {
		long end = -1;
		String where = "epg_version=(SELECT MAX(epg_version) FROM channel)";
        Cursor cursor = query(programUri, projection,where, null,null);
        if(cursor != null){
        	cursor.moveToNext();
        	end = cursor.getLong(0);
        	cursor.close();
        }
		return end;
	}
	
	
	public final List<LiveStream> getStreams(long channelId){
		// Rows with UNKNOWN quality are excluded in the query itself, and highest quality comes
		// first.
		String[] whereArgs = new String[]{String.valueOf(channelId), String.valueOf(QualityType.UNKNOWN.value())};
		String where = "channel_id=? AND quality<>?";
		String order = "quality DESC"; // highest quality first
		
		Cursor cursor = query(streamUri, null, where,  whereArgs, order);
		List<LiveStream> streams = new ArrayList<LiveStream>();
		if(cursor != null){
			streams = buildStreams(cursor);
			cursor.close();
		}
		return streams;
	}
	/**
	 * Streams are placed into fixed slots by quality so the result is ordered highest value first.
	 * With five QualityType constants, slotCount is 4, and quality 4 lands in slot 0 while quality 1
	 * lands in slot 3. Two rows with the same quality share a slot, and the row read last wins.
	 */
	private static List<LiveStream> buildStreams(Cursor cursor) {
		// Arrays.asList gives a fixed-size list, so slots can be set but not added; empty slots
		// stay null and are dropped below.
		int slotCount = (QualityType.values().length - 1);
		List<LiveStream> slots = Arrays.asList(new LiveStream[slotCount]);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A row that fails to parse is skipped so one bad stream does not discard the
				// others.
				try {
					LiveStream s = new LiveStream(cursor);
					QualityType q = QualityType.fromInt(s.quality);
					if (q != QualityType.UNKNOWN) {
						int index = Math.abs(q.value() - slotCount);
						slots.set(index, s);
					}
				} catch (Exception e) {
				}
			}
		}

		List<LiveStream> result = new ArrayList<LiveStream>();
		for(LiveStream s : slots){
			if(s != null) result.add(s);
		}
		return result;
	}
 
	
	/**
	 * Sorts channel ids into four groups: subscribed-playable with a channel number,
	 * subscribed-playable without one (number 0), then the same two groups for every other mode.
	 * Negative ids are ignored.
	 */
	private List<Long> getOrderedChannelIds(String where){
		List<Long> channelIds = new ArrayList<Long>();
		LongSparseArray<Long> orderedIds = new LongSparseArray<Long>();
		LongSparseArray<Long> otherIds = new LongSparseArray<Long>();
    	List<Long> unorderedIds = new ArrayList<Long>();	
    	List<Long> unorderedOtherIds = new ArrayList<Long>();	
	
		Cursor cursor = query(channelsOnlyEpgUri, new String[]{"channel__id", "channel_channel_number", "mode"}, where, null, null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				long id = cursor.getLong(0);
				if(id >= 0){
					int nrOfChannel = cursor.getInt(1);
					if(LiveChannelMode.SUBSCRIBED_PLAYABLE.name().equals(cursor.getString(2))){
						if(nrOfChannel == 0){
							unorderedIds.add(id);
						}
						else{
							// LongSparseArray keeps keys ascending, so valueAt walks channels by
							// number; two channels with the same number keep only the one read
							// last. Example: playable rows (id 12, number 5), (id 7, number 2) and
							// (id 9, number 0) give the order 7, 12, 9.
							orderedIds.put(nrOfChannel, id);
						}
					}
					else{
						if(nrOfChannel == 0){
							unorderedOtherIds.add(id);
						}
						else{
							otherIds.put(nrOfChannel, id);
						}
					}
				}
			}
			cursor.close();
		}
		/* 1 - Add subscribed channels in order */
		if(orderedIds.size() > 0){
			for(int i=0; i<orderedIds.size(); i++) channelIds.add(orderedIds.valueAt(i));	
		}
		
		/* 2 - Add subscribed channels unordered */
		if(unorderedIds.size() > 0){
			// Channels without a number are ordered by ascending id after the numbered ones.
			Collections.sort(unorderedIds);
			channelIds.addAll(unorderedIds);	
		}
		
		/* 3 - Add other channels in order */
		if(otherIds.size() > 0){
			for(int i=0; i<otherIds.size(); i++) channelIds.add(otherIds.valueAt(i));	
		}	

		/* 4 - Add other channels unordered */
		if(unorderedOtherIds.size() > 0){
			Collections.sort(unorderedOtherIds);
			channelIds.addAll(unorderedOtherIds);	
		}

		return channelIds;
		
	}
	
	public final List<Long> getSubscribedChannelIdsOrdered(){
		return getOrderedChannelIds("mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"'"+" OR "+"mode='"+LiveChannelMode.SUBSCRIBED_NON_PLAYABLE+"'");
	}

	/**
	 * When the flag is true the selection keeps SUBSCRIBED_PLAYABLE and NONE modes; when false it
	 * keeps SUBSCRIBED_PLAYABLE, SUBSCRIBED_NON_PLAYABLE and NON_SUBSCRIBED.
	 */
	public final List<Long> getChannelIdsForSync(boolean orderedAndEellgible){
		String where;
		if(orderedAndEellgible){
			where = "mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"'"+" OR "+"mode='"+LiveChannelMode.NONE+"'";
		}
		else{
			where = "mode='"+LiveChannelMode.SUBSCRIBED_PLAYABLE+"'"+" OR "+"mode='"+LiveChannelMode.SUBSCRIBED_NON_PLAYABLE+"'"+" OR "+"mode='"+LiveChannelMode.NON_SUBSCRIBED+"'";
		}
		return getOrderedChannelIds(where);
	}

	/**
	 * Returns 0 when there is no cursor or no row; reading a NULL aggregate with getLong also
	 * yields 0.
	 */
	public final long getMaxEpgVersion(){
		long currEpgVersion = 0;
		
		String[] projection = new String[]{"MAX(epg_version)"};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor c = query(channelUri, projection, selection, selectionArgs, sortOrder);
		if(c != null){
			if(c.moveToNext()){
				currEpgVersion = c.getLong(0);
			}
			c.close();
		}
		return currEpgVersion;
	}	


    /**
     * The parent id is converted with String.valueOf, so any object whose text form matches
     * parent_id can be used.
     */
    public final List<PVRRecordingSchedule> getPvrChildren(Object parentScheduleId){

    	String where = "parent_id=?";
    	String[] whereArgs = { String.valueOf(parentScheduleId) };
    	String order = "hierarchy DESC";
    	return queryPvrSchedules(where, whereArgs, order);
    }    

	
    /**
     * ALL gives no state filter. LIMIT and OFFSET are appended to the sort order; SQL needs LIMIT
     * before OFFSET, so with only an offset "LIMIT -1" is added, which SQLite treats as no limit.
     * Example: offset 20, limit -1 gives "state ASC  LIMIT -1 OFFSET 20".
     */
    public final List<PVRRecordingSchedule> getPvrRecordings(PVRRecordingStateType state, int offset, int limit){
    	String where = null;
    	String[] whereArgs = null;
    	
    	if( !state.equals( PVRRecordingStateType.ALL ) ){
    		where = "state=?";
    		whereArgs = new String[]{ String.valueOf(state.value()) };
    	}
    	
    	String order = "state ASC ";
    	
    	if( ( limit > -1 ) ){
    		order += " LIMIT "+limit;
    	}
    	
    	if( ( offset > -1 ) ){
    		if( limit <= -1 ){
    			order += " LIMIT -1";
    		}
    		order += " OFFSET "+offset;
    	}
    	
    	Cursor c = query(pvrRecordingsFilteredUri, null, where, whereArgs, order);
    	
    	List<PVRRecordingSchedule> recordings = new ArrayList<PVRRecordingSchedule>();
		if(c!=null){
			while(c.moveToNext()){
				recordings.add(new PVRRecordingSchedule(c, 1));
			}
			c.close();
		}
		return recordings;
    }
    	
    /**
     * Calls the in-process provider when present, otherwise sends the batch to the resolver under
     * the provider authority.
     */
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> batch) throws OperationApplicationException, RemoteException{
    	if(localProvider!=null)
    		return localProvider.applyBatch(batch);
    	else
    		return resolver.applyBatch(getAuthority(), batch);
    }
    
	/**
	 * Builds one batch holding each channel insert followed by its programme and stream inserts,
	 * and applies it once; a null or empty list returns true without writing. Any exception from
	 * the batch makes the result false.
	 */
	public final boolean saveChannels(List<? extends LiveChannel> channels, long epgVersion) {

		if( channels == null || channels.isEmpty() ){
			return true;
		}
		
		boolean ret = true;
		
		final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		for(LiveChannel ch : channels){
			
			final ContentValues cv = LiveChannel.getContentValues(ch, epgVersion);
			batch.add(ContentProviderOperation.newInsert(channelUri).withValues(cv).build());
			
			if(ch.programs!=null && ch.programs.size()>0){
				for(LiveSchedule sched : ch.programs){
					// Each schedule object is tagged with the new epg version in place before its
					// values are built.
					sched.epgVersion = epgVersion;
					// Yield points let the provider release its transaction between programme
					// inserts in a large batch.
					batch.add(
							ContentProviderOperation.newInsert(programUri)
								.withValues(LiveSchedule.getContentValues(sched))
								.withYieldAllowed(true)
							.build());
				}
			}
			
			if(ch.streams!=null && ch.streams.size()>0){
				for(LiveStream s: ch.streams){
					final ContentValues v = new ContentValues();
					v.put("_id", s.id);
					v.put("channel_id", ch.id);
					v.put("quality", s.quality);
					v.put("type", s.type);
					v.put("epg_version", epgVersion);
					try {
						// The URL is stored encrypted with a key built from the stream's own
						// fields; if building or encrypting fails, the insert in finally still
						// runs, so the row is saved without a url value.
						v.put("url", 
								GvpCacheKeys.encrypt(
										LiveStream.createSecret(
												s.id,
												ch.id,
												s.quality,
												s.type,
												s.epgVersion
											), 
										s.url
								)
						);
					} catch (Exception e1) {
					} finally {
						batch.add(ContentProviderOperation.newInsert(streamUri).withValues(v).build());
					}				
				}
			}

		}
		try {
			applyBatch(batch);
		} catch (Exception ex) {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Tags every schedule with epgVersion in place, then inserts them in one bulk call; a null
	 * list returns true, and a reported count of 0 returns false.
	 */
	public final boolean saveSchedules(List<LiveSchedule> schedules, long epgVersion) {
		boolean result = true;
		
		if(schedules!=null){
			ContentValues[] values = new ContentValues[ schedules.size() ];
			
			int i=0;
			for(LiveSchedule sched : schedules){
				sched.epgVersion = epgVersion;
				values[i] = LiveSchedule.getContentValues(sched);
				i++;
			}

			int inserted = 0;
			if(localProvider!=null){
				inserted = localProvider.bulkInsert(programUri, values);
			}
			else{
				inserted = resolver.bulkInsert(programUri, values);
			}
			if(inserted == 0){
				result = false;
			}

			
		}
		return result;
	}


	/**
	 * Inserts one row per id into the given URI, then appends the view update built by
	 * buildClearChannelOp to the same batch; any failure is silently ignored.
	 */
	private void insertIds(List<Long> channelIds, Uri uri, String colId){
		try{

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for(long channelId : channelIds){
		        final ContentValues v = new ContentValues();
		        v.put(colId, channelId);
		        operations.add(ContentProviderOperation.newInsert(uri).withValues(v).build());
			}
			
			operations.add(EpgDatabase.buildClearChannelOp(epgChannelsViewUri));

			applyBatch(operations);
		}
		catch(Exception ex){
		}		
	}	

	public final void saveFavorites(List<Long> favoriteIds) {
		insertIds(favoriteIds, favoritesUri, "_id");
	}
	
	/**
	 * Updates rows of the given URI whose channel_number is -1, setting call_letter to "-1"; the
	 * URI name decides which table or view is touched.
	 */
	public static ContentProviderOperation buildClearChannelOp(Uri channelUri){
		return ContentProviderOperation.newUpdate(channelUri).withSelection("channel_number=?", new String[]{String.valueOf(-1)}).withValue("call_letter", String.valueOf(-1)).build();		
	}
	
	public final void saveSubscribedChannels(List<Long> subscribedChannels) {
		insertIds(subscribedChannels, subscribedChannelsUri, "_id");
	}
	
	/**
	 * Writes each recording as one insert with _id stored as text, booleans as 1 or 0, then
	 * refreshes the programme view. A RemoteException or OperationApplicationException makes the
	 * result false and skips the refresh; a null list returns true.
	 */
	public final boolean savePvrRecordings(List<PVRRecordingSchedule> recordings){
		boolean inserted = true;
		if(recordings != null){			
			try{
				
				final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				for(PVRRecordingSchedule rec : recordings){
			        
			    	operations.add(ContentProviderOperation.newInsert(pvrRecordingsUri)
			    			.withValue("_id", String.valueOf(rec.id))
							.withValue("schedule_id", rec.scheduleId)
							.withValue("state", rec.state)
							.withValue("type", rec.type)
							.withValue("last_modified", rec.lastModifed)
							.withValue("conflicted", rec.conflicted ? 1:0)
							.withValue("parent_id", rec.parentId)
							.withValue("hierarchy", rec.hierarchy)
							.withValue("channel_id", rec.channelId)
							.withValue("channel_ref_id", rec.channelReferenceId)
							.withValue("series_id", rec.seriesId)
							.withValue("season_number", rec.seasonNumber)
							.withValue("is_protected", rec.isProtected ? 1:0)
							.withValue("program_id", rec.programId)
							.withValue("program_name", rec.programName)
							.withValue("start_time", rec.startTime)
							.withValue("end_time", rec.endTime)
							.withValue("delete_time", rec.deleteTime)
							.withValue("trackId", rec.trackId)
							.withValue("uxReference", rec.uxReference)
							.withValue("ageRating", rec.ageRating)
							.withValue("duration", rec.recordingDuration)
			    			.build());		
				}				
				
				applyBatch(operations);
				refreshEpgPrograms();
			}
			catch(RemoteException | OperationApplicationException ex){
				inserted = false;
			}			
		}				
		return inserted;
	}
	
	/**
	 * Issues an update with no values on the programmes view URI; the provider decides what that
	 * update does.
	 */
	public final void refreshEpgPrograms(){
		update(epgProgramsViewUri, null);
	}
	
	public final int update(Uri uri, ContentValues values){
		int updated = 0;
		if(localProvider != null){
			updated = localProvider.update(uri, values, null, null);
    	}
		else{
			updated = resolver.update(uri, values, null, null);
		}
		return updated;
	}

    /**
     * Deletes channel, programme and stream rows of one epg version, and empties subscriptions,
     * favourites and paginated requests regardless of version, then applies the view updates for
     * channels and programmes in the same batch.
     */
    public final boolean clearEpgVersion(long epgVersion) {
    	final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    	boolean success = true;
    	try{
        	String args[] = new String[] { String.valueOf(epgVersion) };
        	
        	operations.add(ContentProviderOperation.newDelete(channelUri).withSelection("epg_version=?", args).build());
        	operations.add(ContentProviderOperation.newDelete(programUri).withSelection("epg_version=?", args).build());
        	operations.add(ContentProviderOperation.newDelete(streamUri).withSelection("epg_version=?", args).build());
        	operations.add(ContentProviderOperation.newDelete(subscribedChannelsUri).build());
        	operations.add(ContentProviderOperation.newDelete(favoritesUri).build());
        	operations.add(ContentProviderOperation.newDelete(paginatedRequestsUri).build());
        	
        	operations.add(EpgDatabase.buildClearChannelOp(epgChannelsViewUri));
        	operations.add(EpgDatabase.buildClearChannelOp(epgProgramsViewUri));
        	
        	applyBatch(operations);
    	}
    	catch(Exception ex){
    		success = false;
    	}
    	
    	return success;
    }
    
	/**
	 * Like clearEpgVersion but keeps programmes and paginated requests and only updates the
	 * channels view; returns false only on the two checked batch exceptions.
	 */
	public final boolean clearChannelsForVersion(long epgVersion) {
		boolean ok = true;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        	String args[] = new String[] { String.valueOf(epgVersion) };
            operations.add(ContentProviderOperation.newDelete(channelUri).withSelection("epg_version=?", args).build());
            operations.add(ContentProviderOperation.newDelete(streamUri).withSelection("epg_version=?", args).build());
            operations.add(ContentProviderOperation.newDelete(subscribedChannelsUri).build());
            
            operations.add(ContentProviderOperation.newDelete(favoritesUri).build());
            operations.add(EpgDatabase.buildClearChannelOp(epgChannelsViewUri));
            
            applyBatch(operations);
        } catch (RemoteException e) {
        	ok = false;
        } catch (OperationApplicationException e) {
        	ok = false;
        }
        return ok;
	}	

	
	/**
	 * ALL passes a null selection, which deletes every recording; other states match on their
	 * numeric value. Failures are ignored and skip the view refresh.
	 */
	public final void deletePvrRecordings(PVRRecordingStateType state){
		String where = null;
		String[] whereArgs = null;
		if( !state.equals( PVRRecordingStateType.ALL ) ){
			where = "state=?";
			whereArgs = new String[]{ String.valueOf(state.value()) };
		}
		try{
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			operations.add(ContentProviderOperation.newDelete(pvrRecordingsUri).withSelection(where, whereArgs).build());
			applyBatch(operations);
			refreshEpgPrograms();
		} catch(Exception ex){
		}
	}		

	/**
	 * Adds one delete per schedule id to a single batch; a null list returns true without touching
	 * the database, and any exception returns false.
	 */
	public final boolean deletePvrSchedules(List<PVRRecordingSchedule> schedules){
		if( schedules != null ){
			try{
				final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();		
				for( PVRRecordingSchedule pvrSched : schedules ){
					String where = "schedule_id="+pvrSched.scheduleId;
					operations.add(ContentProviderOperation.newDelete(pvrRecordingsUri).withSelection(where, null).build());
				}
	
				applyBatch(operations);
				refreshEpgPrograms();
			} catch(Exception ex){
				return false;
			}
		}
		return true;
	}		

	/**
	 * Deletes every recording row with the given schedule id, then refreshes the programmes view;
	 * returns false if either step throws.
	 */
	public final boolean deletePvrScheduleById(long sched_id){
		try{
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();		
			String where = "schedule_id="+sched_id;
			operations.add(ContentProviderOperation.newDelete(pvrRecordingsUri).withSelection(where, null).build());
	
			applyBatch(operations);
			refreshEpgPrograms();
		} catch(Exception ex){
			return false;
		}
		return true;
	}	
	
	/**
	 * Issues an update with no values on the channels view URI, the channel counterpart of
	 * refreshEpgPrograms.
	 */
	public final void refreshEpgChannels(){
		update(epgChannelsViewUri, null);
	}	
}
