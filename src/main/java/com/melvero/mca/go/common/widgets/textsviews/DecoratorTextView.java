/*
 * Renders fields of live schedules, channels, VoD items, catalog items, recordings and
 * subscriptions into this text view, with each setter choosing the text and, in most cases, the
 * visibility in a single call. Many setters fall back to the one-line unavailable resource, or
 * hide the view, when their input is null or blank. The hidden state is INVISIBLE or GONE
 * depending on the setter. Several setters return a boolean that tells whether text was set.
 * Formatting of times, dates, names and languages is delegated to DeviceUtils, and relative values
 * are measured against GvpConfiguration's server clock. Text and visibility persist between calls,
 * so a setter that changes only the text leaves any earlier visibility in place.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.TextViewHelper;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.GenreCache;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Language;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.bff.BFFRelated;
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.RentedItem;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.QualityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overloads are picked by the static type of the argument, so a caller holding a model through an
 * interface such as VoDItem gets that interface's rules rather than a concrete type's.
 */
public class DecoratorTextView extends AppCompatTextView {
    public DecoratorTextView( Context context ) {
        super( context );
        // Each constructor funnels into initAttributes after the superclass is set up; this one
        // has no XML attributes to pass.
        initAttributes( context, null );
    }

    public DecoratorTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initAttributes( context, attrs );
    }

    public DecoratorTextView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        initAttributes( context, attrs );
    }

    /**
     * Font first, then text or hint, both read by TextViewHelper from the same attribute set.
     */
    private void initAttributes( Context context, AttributeSet attrs ) {
        // Load custom font
        TextViewHelper.INSTANCE.applyCustomFont( this, context, attrs );
        TextViewHelper.INSTANCE.applyTextOrHint( this, attrs );
    }

    /**
     * Sets a short description text in a TextView
     * 
     * @param liveSchedule
     */
    public void setShortDescriptionText( LiveSchedule liveSchedule ) {
        setShortDescriptionText( liveSchedule, false );
    }

    /**
     * Sets a short description text in a TextView
     * 
     * @param liveSchedule
     * @param hideIfEmpty
     *            : hides the view if information it is not available
     */
    public void setShortDescriptionText( LiveSchedule liveSchedule, boolean hideIfEmpty ) {
        // Takes the first non-blank of detailDescription, then shortDescription; whitespace-only
        // text counts as blank. If both are blank, hideIfEmpty makes the view INVISIBLE and
        // returns without touching the text, otherwise the unavailable resource is shown. A null
        // schedule, or one that LiveSchedule.isEmpty reports as empty, is hidden whatever
        // hideIfEmpty says.
        String detailDescriptionString = "";
        if ( liveSchedule != null && !LiveSchedule.isEmpty( liveSchedule ) ) {
            if ( ( liveSchedule.detailDescription == null )
                            || ( liveSchedule.detailDescription.trim().equals( "" ) ) ) {
                if ( ( liveSchedule.shortDescription == null )
                                || ( liveSchedule.shortDescription.trim().equals( "" ) ) ) {
                    if ( hideIfEmpty ) {
                        this.setVisibility( View.INVISIBLE );
                        return;
                    } else {
                        detailDescriptionString = this.getContext().getResources()
                                        .getString( R.string.unavailable_info_one_line );
                    }
                } else {
                    detailDescriptionString = liveSchedule.shortDescription;
                }
            } else {
                detailDescriptionString = liveSchedule.detailDescription;
            }
            
            // Set VISIBLE explicitly because the empty branches of this method leave the view
            // INVISIBLE, and a later call with content must undo that.
            this.setVisibility( View.VISIBLE );
            this.setText( detailDescriptionString );
        } else {// Oculta el TextView
            this.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Sets the EPG time in a TextView
     *
     * @param liveSchedule
     * @param showNextProgram
     */
    public void setEPGTimeText( LiveSchedule liveSchedule, boolean showNextProgram ) {
        // Delegates with VISIBLE as the visibility to use when the time can be shown.
        setEPGTimeText( liveSchedule, showNextProgram, View.VISIBLE );
    }

    /**
     * Sets the EPG time in a TextView
     *
     * @param liveSchedule
     * @param showNextProgram
     * @param visibility when information is present
     */
    public void setEPGTimeText( LiveSchedule liveSchedule, boolean showNextProgram, int visibility ) {
        // The time is formatted by DeviceUtils against the server clock, not the device clock, and
        // showNextProgram is passed straight through. The caller's visibility is applied only on
        // success; a null or empty schedule always ends INVISIBLE.
        if ( ( liveSchedule != null ) && ! LiveSchedule.isEmpty( liveSchedule ) ) {
            String compoundTimeString = DeviceUtils.formatEpgTime( this.getContext(), liveSchedule, GvpConfiguration.getServerTimeSeconds(), showNextProgram );
            this.setText( compoundTimeString );
            this.setVisibility( visibility );

        } else {// Oculta el TextView
            this.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Sets a title text in a TextView
     * 
     * @param liveSchedule
     */
    public void setTitleText( LiveSchedule liveSchedule ) {
        // The name is used only when the schedule is non-null, not empty per LiveSchedule.isEmpty,
        // and the name is not null or exactly empty. A whitespace-only name is still shown,
        // because unlike the description setters nothing is trimmed here.
        if ( liveSchedule != null && ! LiveSchedule.isEmpty( liveSchedule ) && liveSchedule.name != null
                        && ! liveSchedule.name.equals( "" ) ) {
            this.setText( liveSchedule.name );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets the emitted text in a TextView
     */
    public void setEmittedText( LiveSchedule liveSchedule, LiveChannel liveChannel, Boolean byArrow ) {
        // Needs both a non-empty schedule and a channel; otherwise neither the text nor the
        // visibility changes, so whatever was shown before stays.
        if ( ( liveSchedule != null ) && ! LiveSchedule.isEmpty( liveSchedule ) && ( liveChannel != null ) ) {

            String emittedString = DeviceUtils.formatEmitted( this.getContext(), liveSchedule, liveChannel, byArrow );
            this.setText( emittedString );
        }
    }

    /**
     * Sets a title text in a TextView
     * 
     * @param l7dItem
     */
    public void setTitleText( L7DItem l7dItem ) {
        // Same rule as the schedule title: a non-empty item and a title that is neither null nor
        // exactly empty, else the unavailable resource. Visibility is not changed.
        if ( l7dItem != null && ! l7dItem.isEmpty() && l7dItem.getTitle() != null
                        && ! l7dItem.getTitle().equals( "" ) ) {
            this.setText( l7dItem.getTitle() );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets a title text in a TextView
     * 
     * @param bffVodItem
     */
    public void setTitleText( BFFVoDItem bffVodItem ) {
        // Only the title is checked here; the item itself has no emptiness test, unlike the L7D
        // and VoD overloads.
        if ( bffVodItem != null && bffVodItem.getTitle() != null
                        && ! bffVodItem.getTitle().equals( "" ) ) {
            this.setText( bffVodItem.getTitle() );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets a title text in a TextView
     *
     * @param vodItem
     */
    public void setTitleText( VoDItem vodItem ) {
        // A VoD item that reports isEmpty shows the unavailable resource even when it has a title.
        if ( vodItem != null && ! vodItem.isEmpty() && vodItem.getTitle() != null && ! vodItem.getTitle().equals( "" ) ) {
            this.setText( vodItem.getTitle() );
        }
        else {
            String titleUnavailableString = this.getContext().getResources().getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets a title text in a TextView if not null or empty
     *
     * @param title
     */
    public void setTitleText( String title ) {
        // TextUtils.isEmpty treats null and zero length alike, so a whitespace-only title is still
        // shown.
        if ( TextUtils.isEmpty( title ) ) {
            String titleUnavailableString = this.getContext().getResources().getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
        else {
            this.setText( title );
        }
    }

    /**
     * Sets a title text in a TextView
     * 
     * @param contentItem
     */
    public void setTitleText( ContentItem contentItem) {
        // Reads the public title field directly; null or exactly empty falls back to the
        // unavailable resource.
        if (contentItem != null && contentItem.title != null
                && ! contentItem.title.equals( "" ) ) {
            this.setText( contentItem.title );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }
    

    /**
     * Sets a title text in a TextView
     * 
     * @param related
     */
    public void setTitleText( BFFRelated related ) {
        // Same fallback rule as the other title setters, applied to the related item's title.
        if ( related != null && related.getTitle() != null
                        && ! related.getTitle().equals( "" ) ) {
            this.setText( related.getTitle() );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets the title text of a TextView from a recording Schedule Item
     * 
     * @param mcaRecordingSchedule
     */
    public void setTitleText( PVRRecordingSchedule mcaRecordingSchedule ) {
        // The recording's programName is the text shown; null or exactly empty gives the
        // unavailable resource.
        if ( mcaRecordingSchedule != null && mcaRecordingSchedule.programName != null
                        && ! mcaRecordingSchedule.programName.equals( "" ) ) {
            this.setText( mcaRecordingSchedule.programName );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    public void setSubtitleText( ContentItem contentItem) {
        // Reads seriesTitle rather than title; null or empty falls back to the unavailable
        // resource.
        if ( contentItem != null && !TextUtils.isEmpty(contentItem.seriesTitle) ) {
            this.setText( contentItem.seriesTitle );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                    .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    /**
     * Sets the title text of a TextView from a Channel Item
     * if the Channel name is null or empty, the view it is hided
     *
     * @param mcaChannel
     * @param hideIfNull It is true, sets the view visibility to GONE
     */
    public void setNameText(LiveChannel mcaChannel, boolean hideIfNull) {
        // With hideIfNull, a missing title makes the view GONE instead of showing the unavailable
        // text. When a title is present, only the text is set and visibility is left as it was, so
        // a view hidden by an earlier call stays hidden.
        if (hideIfNull) {
            if (mcaChannel != null && mcaChannel.getTitle() != null
                    && !mcaChannel.getTitle().equals("")) {
                // Same title test as the one-argument overload, which handles the case when
                // hideIfNull is false.
                this.setText(mcaChannel.getTitle());
            } else {
                this.setVisibility(View.GONE);
            }
        } else {
            setNameText(mcaChannel);
        }
    }

    /**
     * Sets the title text of a TextView from a Channel Item
     * 
     * @param mcaChannel
     */
    public void setNameText( LiveChannel mcaChannel ) {
        if ( mcaChannel != null && mcaChannel.getTitle() != null
                        && ! mcaChannel.getTitle().equals( "" ) ) {
            this.setText( mcaChannel.getTitle() );
        } else {
            String titleUnavailableString = this.getContext().getResources()
                            .getString( R.string.unavailable_info_one_line );
            this.setText( titleUnavailableString );
        }
    }

    public final boolean setVoDDurationText( VoDItem vodItem ) {
        // Integer division by 60 drops any remainder: a duration of 5430 gives 90 plus the mins
        // resource, and a value from 1 to 59 gives 0. A null item or a non-positive duration hides
        // the view and returns false.
        if ( vodItem != null && vodItem.getDuration() > 0 ) {
            String minutesString = ( vodItem.getDuration() / 60 ) + " "
                            + this.getContext().getResources().getString( R.string.mins );
            this.setText( minutesString );
            this.setVisibility( View.VISIBLE );

            return true;
        } else {
            this.setVisibility( View.INVISIBLE );

            return false;
        }
    }

    public final boolean setMinutesText( int minutes ) {
        // Delegates with VISIBLE as the visibility used on success.
        return setMinutesTextWithVisibility( minutes, View.VISIBLE );
    }

    public final boolean setMinutesTextWithVisibility( int minutes, int visibility ) {
        // Zero or negative input hides the view and reports false. Otherwise the argument is
        // integer-divided by 60 before the mins resource is appended, so 150 yields 2 and 45
        // yields 0; the requested visibility is applied only in that branch.
        if ( minutes <= 0 ) {
            this.setVisibility( View.INVISIBLE );

            return false;
        } else {
            String minutesString = ( minutes / 60 ) + " " +
                                   this.getContext().getResources().getString( R.string.mins );
            this.setText( minutesString );
            this.setVisibility( visibility );

            return true;
        }
    }

    /**
     * Sets the Genre name in a TextView
     * 
     * @param vodItem
     * @param maxGenres
     */
    public void setGenreText( VoDItem vodItem, int maxGenres ) {
        // -1 means there is no fallback string resource, so a missing or empty genre list makes
        // the view GONE.
        setGenreText( vodItem, -1, maxGenres );
    }

    /**
     * Sets the Genre name in a TextView
     * 
     * @param vodItem
     * @param noGenresTextStringId
     * @param maxGenres
     */
    public void setGenreText( VoDItem vodItem, int noGenresTextStringId, int maxGenres ) {
        // A null item, a null list or an empty list either shows the fallback resource as VISIBLE
        // or hides the view as GONE, depending on whether noGenresTextStringId is -1.
        if ( ( vodItem == null ) || ( vodItem.getGenres() == null ) || ( vodItem.getGenres().isEmpty() ) ) {
            if ( noGenresTextStringId != -1 ) {
                this.setText( noGenresTextStringId );
                this.setVisibility( View.VISIBLE );
            } else {
                this.setVisibility( View.GONE );

            }
            return;
        }

        String genreNamesString = joinGenres( vodItem.getGenres(), maxGenres );
        // The joined string can still be empty when every name taken is an empty string. That case
        // uses the fallback if one was given; otherwise the empty text is shown with VISIBLE.
        if ( genreNamesString.equals( "" ) && ( noGenresTextStringId != -1 ) ) {
            this.setText( noGenresTextStringId );
            this.setVisibility( View.VISIBLE );
        } else {
            this.setText( genreNamesString );
            this.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Joins up to maxGenres names in list order, separated by a comma and a space; a maxGenres
     * below 1 means no limit. For five genres A to E and maxGenres 3, the result is "A, B, C". The
     * separator is added only once the string is non-empty, so leading empty names get no
     * separator, and a null name is appended as the text null.
     */
    private static String joinGenres( List<Genre> genres, int maxGenres ) {
        String genreNamesString = "";
        int iterationLimit = maxGenres < 1 ? genres.size() : Math.min( maxGenres, genres.size() );
        for ( int i = 0; i < iterationLimit; i++ ) {
            if ( ! genreNamesString.isEmpty() ) {
                genreNamesString += ", ";
            }
            genreNamesString += genres.get( i ).name;
        }
        return genreNamesString;
    }

    /**
     * Sets the Genre name in a TextView GONE if Genre is empty
     *
     * @param liveSchedule
     */
    public void setGenreText( LiveSchedule liveSchedule) {
        if (liveSchedule != null) {
            // Genres come from GenreCache, which decodes the schedule's epgProgramGenre string;
            // all of them are joined with no limit.
            List<Genre> genres = GenreCache.getGenresFromPidString(liveSchedule.epgProgramGenre );
            if ((genres != null) && ! genres.isEmpty()) {
                // Returns right after setting the text, so visibility is not changed on this path.
                setText(joinGenres( genres, -1 ));
                return;
            }
            setVisibility( View.VISIBLE );
        }
        // Reached both for a null schedule and for a schedule whose genre lookup gives null or
        // nothing; in both cases the view ends GONE.
        setVisibility(View.GONE);
    }

    /**
     * Sets the number of the channel
     * 
     * @param liveChannel
     */
    public void setChannelNumberText( LiveChannel liveChannel ) {
        if ( liveChannel != null ) {
            // Builds the text as an opening parenthesis, the channel resource, a space, the number
            // and a closing parenthesis; channel number 7 gives the resource text followed by 7,
            // in parentheses.
            String channelNumberString = "(" + this.getContext().getResources().getString( R.string.channel ) + " " + liveChannel.channelNumber + ")";
            this.setText( channelNumberString );
            this.setVisibility( View.VISIBLE );
        } else {
            this.setVisibility( View.GONE );
        }
    }

    public void setRentedAt( RentedItem rentedItem, boolean showPrefix ) {
        // A null item hides the view as INVISIBLE; the non-null paths set only the text, so
        // visibility is left as the caller had it.
        if ( rentedItem == null ) {
            this.setVisibility( View.INVISIBLE );
        } else {
            // With showPrefix, the rented resource and a space come before the start date
            // formatted by DeviceUtils.
            if ( showPrefix ) {
                String prefixString = this.getContext().getResources().getString( R.string.rented );
                String rentedDateString = prefixString + " " + DeviceUtils.formatDate( rentedItem.getRentedStartDate() );
                this.setText( rentedDateString );
            } else {
                String rentedDateString = DeviceUtils.formatDate( rentedItem.getRentedStartDate() );
                this.setText( rentedDateString );
            }
        }
    }

    /**
     * Sets the scheduled time of a schedule
     * 
     * @param mcaRecordingSchedule
     * @param useDuration
     */
    public void setScheduledTimeText( PVRRecordingSchedule mcaRecordingSchedule, boolean useDuration ) {
        // A null schedule collapses the view with GONE and skips all formatting.
        if ( mcaRecordingSchedule == null ) {
            this.setVisibility( View.GONE );
            return;
        }

        // Fill the schedule time range
        String timeRangeString = null;
        // A time range is built only when recordingDuration is positive. Times are in seconds and
        // are multiplied by 1000L, the long literal making the product long. useDuration derives
        // the end as start plus duration, so start 3600 and duration 1800 give 3600000 to 5400000
        // ms; otherwise the stored endTime is used.
        if ( mcaRecordingSchedule.recordingDuration > 0 ) {
            if ( useDuration ) {
                long startTimeMillis = mcaRecordingSchedule.startTime * 1000L;
                long endTimeMillis = ( mcaRecordingSchedule.startTime + mcaRecordingSchedule.recordingDuration ) * 1000L;
                timeRangeString = DeviceUtils.formatTimeRange( startTimeMillis, endTimeMillis );
            } else {
                long startTimeMillis = mcaRecordingSchedule.startTime * 1000L;
                long endTimeMillis = mcaRecordingSchedule.endTime * 1000L;
                timeRangeString = DeviceUtils.formatTimeRange( startTimeMillis, endTimeMillis );
            }
        }

        // Fill the schedule date
        String scheduleDateString = null;
        // The date needs a positive startTime; without it, the view ends GONE even if a range was
        // built.
        if ( ( mcaRecordingSchedule.startTime > 0 ) ) {
            scheduleDateString = DeviceUtils.formatDate( mcaRecordingSchedule.startTime );
        }

        // Piece everything together
        if ( timeRangeString != null && scheduleDateString != null ) {
            // Both parts are joined as the date, a vertical bar and the range. A range is never
            // shown alone, but a date is.
            this.setText( scheduleDateString + " | " + timeRangeString );
            this.setVisibility( View.VISIBLE );
        } else if ( scheduleDateString != null ) {
            this.setText( scheduleDateString );
            this.setVisibility( View.VISIBLE );
        } else {
            this.setVisibility( View.GONE );
        }
    }

    /**
     * Sets the recording duration of a schedule
     * 
     * @param mcaRecordingSchedule
     */
    public void setDurationText( PVRRecordingSchedule mcaRecordingSchedule ) {
        // Only a null schedule hides the view; every other schedule is shown.
        if ( mcaRecordingSchedule == null ) {
            this.setVisibility( View.GONE );
            return;
        }
        // Fill the schedule duration
        String durationString = ( mcaRecordingSchedule.recordingDuration / 60 ) + " "
                        + this.getContext().getResources().getString( R.string.mins );
        // The text built above truncates recordingDuration / 60 with no positive check, so 90
        // gives 1, and zero still shows 0 with the mins resource.
        this.setText( durationString );
        this.setVisibility( View.VISIBLE );
    }

    /**
     * Sets the Serie title
     * 
     * @param mcaTvShow
     */
    public void setSerieNameText( SerieItem mcaTvShow ) {
         // The text comes entirely from DeviceUtils.formatSerieName; visibility is untouched, as
         // in setEpisodeText.
         setText( DeviceUtils.formatSerieName( mcaTvShow, this.getContext() ) );
    }

    public void setEpisodeText( SerieItem mcaEpisode ) {
        setText( DeviceUtils.formatEpisodeTitle( this.getContext(), mcaEpisode ) );
    }

    public void setReleaseDate( L7DItem l7dItem ) {
        // A null item hides the view; otherwise its release date goes through the long overload
        // with VISIBLE.
        if ( l7dItem == null ) {
            this.setVisibility( View.INVISIBLE );
        } else {
            // Retrieve L7D release date
            long releaseDate = l7dItem.getReleaseDate();

            setReleaseDate( releaseDate, View.VISIBLE );
        }
    }

    public void setReleaseDate( BFFRelated related ) {
        if ( related == null ) {
            this.setVisibility( View.INVISIBLE );
        } else {
            long releaseDate = related.getReleaseDate();

            // Same path as the L7D overload, reading the related item's release date.
            setReleaseDate( releaseDate, View.VISIBLE );
        }
    }

    /**
     *  Sets the Release Date of a VoD
     *
     *  @param releaseDate to transform
     *  @param visibility of the view
     */
    public void setReleaseDate( long releaseDate, int visibility ) {
        // Transform release date to string
        if ( releaseDate <= 0 ) {
            // Non-positive dates hide the view as INVISIBLE, so a date of 0 is never formatted.
            this.setVisibility( View.INVISIBLE );
        } else {
            // The formatted text is relative to the server time from GvpConfiguration; the
            // caller's visibility is applied only when a date exists.
            String releaseDateString = DeviceUtils.formatReleaseDate( this.getContext(), releaseDate, GvpConfiguration.getServerTimeSeconds() );
            this.setText( releaseDateString );
            this.setVisibility( visibility );
        }
    }

    public void setQuality( LiveChannel liveChannel ) {
        // A null channel, a null stream list or no streams make the view GONE.
        if ( ( liveChannel == null ) || ( liveChannel.streams == null ) || ( liveChannel.streams.isEmpty() ) ) {
            this.setVisibility( View.GONE );
        } else {
            // Fill quality
            List<String> namesList = new ArrayList<String>();
            // Walks the streams from last to first, so the names appear in reverse list order.
            // Duplicates are kept, unlike in the List<Media> overload, and each int quality is
            // mapped through QualityType.fromInt.
            for ( int i = liveChannel.streams.size() - 1; i >= 0; i-- ) {
                QualityType quality = QualityType.fromInt( liveChannel.streams.get( i ).quality );
                namesList.add( quality.toString() );
            }

            // Join all the quality values
            String joinedNames = TextUtils.join( ", ", namesList );

            // Set the quality text
            this.setText( this.getContext().getResources().getString( R.string.detail_quality, joinedNames ) );
            // The joined names are passed as the format argument of the detail_quality resource.
            this.setVisibility( View.VISIBLE );
        }
    }

    public void setQuality( List<Media> availableStreams ) {
        if ( ( availableStreams == null ) || ( availableStreams.isEmpty() ) ) {
            this.setVisibility( View.GONE );
        } else {
            // Sorts the caller's list in place by ascending quality value. Equal qualities keep
            // their relative order.
            Collections.sort( availableStreams, ( Media o1, Media o2 ) -> Double.compare( o1.getQuality().value(), o2.getQuality().value() ) );

            List<String> namesList = new ArrayList<>();

            for ( Video stream : availableStreams ) {
                String quality = stream.getQuality().toString();

                // Deduplicates by display string, keeping the first occurrence after sorting.
                // Qualities A, B, A sort to A, A, B and render as "A, B", in ascending quality
                // with each name once.
                if ( !namesList.contains( quality ) ) {
                    namesList.add( quality );
                }
            }

            // Join all the quality values
            String joinedNames = TextUtils.join( ", ", namesList );

            // Set the quality text
            this.setText( this.getContext().getResources().getString( R.string.detail_quality, joinedNames ) );
            this.setVisibility( View.VISIBLE );
        }
    }

    public void setNameAndChannelNumber( LiveChannel liveChannel ) {
        if ( liveChannel != null ) {
            String channelNumberString = "(" + this.getContext().getResources().getString( R.string.channel ) + " " + liveChannel.channelNumber + ")";

            // The title comes first, then the channel number in parentheses; a null title is
            // rendered as the text null by string concatenation.
            String channelNumberAndNameString = liveChannel.getTitle() + " " + channelNumberString;
            this.setText( channelNumberAndNameString );
            this.setVisibility( View.VISIBLE );
        } else {
            this.setVisibility( View.GONE );
        }
    }

    /**
     * Sets the names of the subtitle languages
     * @param subtitles list
     */
    public void setSubtitles( List<Subtitle> subtitles ) {

        // The view is GONE for null or empty input, and also when no subtitle yields a language
        // name.
        if ( ( subtitles == null ) || ( subtitles.isEmpty() ) ) {
            this.setVisibility( View.GONE );
        } else {
            List<String> namesList = new ArrayList<> ();
            for ( Subtitle subtitle : subtitles ) {
                // Subtitles with no language, or whose ISO code DeviceUtils cannot name, are
                // skipped. Duplicates are not removed, so two subtitles in one language list that
                // language twice.
                if ( subtitle.language != null ) {
                    String languageName = DeviceUtils.languageName( subtitle.language.isoCode );
                    if ( languageName != null ) {
                        languageName = languageName.substring( 0, 1 ).toUpperCase() + languageName.substring( 1 ); //Once here, we capitalize the first letter
                        namesList.add( languageName );
                    }
                }
            }

            // Join all the subtitles values
            if ( !namesList.isEmpty() ) {
                String joinedNames = TextUtils.join( ", ", namesList );

                // The joined names fill the detail_subtitle format resource.
                this.setText( this.getContext().getResources().getString( R.string.detail_subtitle, joinedNames ) );
                this.setVisibility( View.VISIBLE );
            } else {
                this.setVisibility( View.GONE );
            }
        }
    }

    /**
     * Sets a short description text in a TextView
     * 
     * @param catalogItem
     */
    public void setShortDescriptionText( ItaasVodCatalogItem catalogItem ) {
        setShortDescriptionText( catalogItem, false );
    }

    /**
     * Sets a short description text in a TextView
     * 
     * @param catalogItem
     * @param hideIfEmpty
     *            : hides the view if information it is not available
     */
    public void setShortDescriptionText( ItaasVodCatalogItem catalogItem, boolean hideIfEmpty ) {
        // Same precedence as the schedule variant, but reads description before shortDescription.
        // A null item is hidden INVISIBLE whatever hideIfEmpty says.
        String shortDescriptionString = "";
        if ( catalogItem == null ) {
            this.setVisibility( View.INVISIBLE );
        } else {
            if ( ( catalogItem.description == null ) || ( catalogItem.description.trim().equals( "" ) ) ) {
                if ( ( catalogItem.shortDescription == null ) || ( catalogItem.shortDescription.trim().equals( "" ) ) ) {
                    if ( hideIfEmpty ) {
                        this.setVisibility( View.INVISIBLE );
                        return;
                    } else {
                        shortDescriptionString = this.getContext().getResources().getString( R.string.unavailable_info_one_line );
                    }
                } else {
                    shortDescriptionString = catalogItem.shortDescription;
                }
            } else {
                shortDescriptionString = catalogItem.description;
            }
            
            // Visibility is restored here so that content undoes an earlier hide from this method.
            this.setVisibility( View.VISIBLE );
            this.setText( shortDescriptionString );
        }
    }

    /**
     * Sets a description text in a TextView
     * 
     * @param catalogEpisodeItem
     */
    public void setDescriptionText( ItaasEpisode catalogEpisodeItem ) {
        // A null item and a blank description hide the view differently: INVISIBLE keeps its
        // space, while GONE collapses it.
        if ( catalogEpisodeItem == null ) {
            this.setVisibility( View.INVISIBLE );
        } else {
            if ( ( catalogEpisodeItem.description == null ) || ( catalogEpisodeItem.description.trim().equals( "" ) ) ) {
                this.setVisibility( View.GONE );
            } else {
                this.setVisibility( View.VISIBLE );
                this.setText( catalogEpisodeItem.description );
            }
        }
    }

    /**
     * Sets the catalog item year in a TextView
     * 
     * @param catalogItem
     */
    public final boolean setCatalogYearText( ItaasVodCatalogItem catalogItem ) {
        // Sets only the text; visibility is left alone, and the return value tells whether a
        // positive year was shown.
        boolean yearPresent = false;
        if ( ( catalogItem != null ) && ( catalogItem.year > 0 ) ) {
            String yearString = String.valueOf( catalogItem.year );
            this.setText( yearString );

            yearPresent = true;
        }
        return yearPresent;
    }

    /**
     * Sets the episode year in a TextView
     * 
     * @param episodeItem
     */
    public final boolean setEpisodeYearText( ItaasEpisode episodeItem ) {
        // Same contract as setCatalogYearText, applied to an episode's year.
        boolean yearPresent = false;
        if ( ( episodeItem != null ) && ( episodeItem.year > 0 ) ) {
            String yearString = String.valueOf( episodeItem.year );
            this.setText( yearString );

            yearPresent = true;
        }
        return yearPresent;
    }


    public void setLanguages( List<Media> mediaList ) {

        // Collects languages across all media, keyed by ISO code; the first Language seen for a
        // code is kept and later ones are ignored.
        Map<String, Language> allLanguages = new HashMap<> ();

        if ( ( mediaList == null ) || ( mediaList.isEmpty() ) ) {
            this.setVisibility( View.GONE );
        } else {
            for ( Media media : mediaList ) {
                // Media with a null or empty language list contribute nothing.
                if ( ( media.languages == null ) || ( media.languages.isEmpty() ) ) {
                    continue;
                }

                for ( Language lang : media.languages ) {
                    if ( !allLanguages.containsKey( lang.isoCode ) ) {
                        allLanguages.put( lang.isoCode, lang );
                    }
                }
            }

            List<String> languagesList = new ArrayList<>();

            // HashMap values have no defined order, so the joined names need not follow media
            // order.
            for ( Language language : allLanguages.values() ) {
                // Codes that DeviceUtils cannot name are dropped; each remaining name gets its
                // first letter capitalized.
                String languageName = DeviceUtils.languageName( language.isoCode );
                if ( languageName != null ) {
                	languageName = DeviceUtils.capitalizeFirst( languageName );

                    languagesList.add( languageName );
                }
            }

            // The view is GONE if no code produced a name, even when the media carried languages.
            if ( !languagesList.isEmpty() ) {
                String joinedLanguages = TextUtils.join( ", ", languagesList );

                this.setText( this.getContext().getResources().getString( R.string.detail_languages, joinedLanguages ) );

                this.setVisibility( View.VISIBLE );
            } else {
                this.setVisibility( View.GONE );
            }
        }
    }
    
    /**
     * Sets the serie seasons count in a TextView
     * 
     * @param serie
     */
    public final boolean setSeasonsCountText( SerieItem serie ) {
        boolean sseriesCountPresent = false;
        // A child count of exactly 1 uses the singular resource, and any larger count uses the
        // plural, lowercased; 3 gives "3" followed by the lowercased plural. A null serie or zero
        // children leaves the text and visibility alone and returns false.
        if ( ( serie != null ) && ( serie.getChildrenCount() > 0) ) {
            long seasonsCount = serie.getChildrenCount();
            int stringResult = (seasonsCount == 1) ? R.string.season : R.string.seasons;
            String sseasonsCountString = "" + seasonsCount + " " 
                    + this.getContext().getString( stringResult ).toLowerCase();
            this.setText( sseasonsCountString );
            sseriesCountPresent = true;
        }
        return sseriesCountPresent;
    }

    /**
     * Sets the catalog item duration in a TextView
     * 
     * @param catalogEpisodeItem
     */
    public final boolean setEpisodeDurationText( ItaasEpisode catalogEpisodeItem ) {
            // Any non-zero duration counts, including a negative one. It is integer-divided by 60,
            // so 2700 gives 45 plus the mins resource.
            if ( catalogEpisodeItem != null && catalogEpisodeItem.duration !=0 ) {
                String minutesString = ( catalogEpisodeItem.duration / 60 ) + " "
                                + this.getContext().getResources().getString( R.string.mins );
                this.setText( minutesString );
                this.setVisibility( View.VISIBLE );

                return true;
            } else {
                this.setVisibility( View.INVISIBLE );

                return false;
            }
    }

    public void setTitleText( ItaasSubscription subscription ) {
        // A present subscription shows its title as is, with no blank check.
        if (subscription == null) {
            setText( this.getContext().getResources().getString( R.string.unavailable_info_one_line ) );
        } else {
            setText( subscription.title );
        }
    }

    public void setShortDescriptionText( ItaasSubscription subscription, boolean hideIfEmpty ) {
        if (subscription == null) {
            setVisibility( View.INVISIBLE );
        } else {
            String shortDescription = subscription.shortDescription;

            // The TextUtils check covers null and zero length, and the trim covers whitespace-only
            // text. Blank text is hidden INVISIBLE with hideIfEmpty; otherwise it is replaced by
            // the unavailable resource.
            if ( TextUtils.isEmpty( shortDescription ) || shortDescription.trim().equals( "" ) ) {
                if ( hideIfEmpty ) {
                    setVisibility( View.INVISIBLE );
                    return;
                }
                else {
                    shortDescription =  this.getContext().getResources().getString( R.string.unavailable_info_one_line );
                }
            }

            // Visibility is restored here so that content undoes an earlier hide.
            setVisibility( View.VISIBLE );
            setText( shortDescription );
        }
    }

    public void setDescriptionText( ItaasSubscription subscription, boolean hideIfEmpty ) {
        if ( subscription == null ) {
            setVisibility( View.INVISIBLE );
        } else {
            String description = subscription.description;

            // Same blank rule as the short description, applied to the full description.
            if ( TextUtils.isEmpty( description ) || description.trim().equals( "" ) ) {
                if ( hideIfEmpty ) {
                    setVisibility( View.INVISIBLE );
                    return;
                }
                else {
                    description =  this.getContext().getResources().getString( R.string.unavailable_info_one_line );
                }
            }

            setVisibility( View.VISIBLE );
            setText( description );
        }
    }
    
    public final void setFormattedText(String text){
        setText(TextViewHelper.INSTANCE.boldLastThreeWords(text));
    }

    public void setShortDescriptionText(BFFVoDItem item) {
        // Delegates with hideIfEmpty false, so a blank description shows the unavailable resource.
        setShortDescriptionText( item, false );
    }

    public void setShortDescriptionText(BFFVoDItem item, boolean hideIfEmpty) {
        String shortDescription = "";

        shortDescription = item.getDescription();

        // Unlike the other description setters, item is not checked for null before use.
        if (shortDescription == null || shortDescription.trim().equals("")) {
            // Only the item's description is read, with no short-description fallback; blank text
            // follows hideIfEmpty as in the other description setters.
            if (hideIfEmpty) {
                this.setVisibility( View.INVISIBLE );
                return;
            } else {
                shortDescription = this.getContext().getResources().getString(R.string.unavailable_info_one_line);
            }
        }

        this.setVisibility( View.VISIBLE );
        // Visibility is set before the text, as in the ItaasSubscription setters.
        this.setText(shortDescription);

    }

    public final boolean setBffYearText(BFFVoDItem vodItem) {
        boolean yearPresent = false;
        // Only a positive year sets the text, and visibility is never changed here.
        if (vodItem.getYear() > 0) {
            String yearString = String.valueOf(vodItem.getYear());
            this.setText(yearString);

            yearPresent = true;
        }
        return yearPresent;
    }


    public final boolean setBffSeasonsText(BFFVoDItem vodItem) {
        String sSeasonsCountString = null;

        // A null season list counts as zero seasons, so nothing is set and false is returned.
        int seasonsCount = vodItem.getSeasons() != null?vodItem.getSeasons().size():0;
        // The text appears once any season reports isRelevant, but the number shown is the total
        // season count, relevant or not. Three seasons with one relevant give 3 and the lowercased
        // plural resource.
        for(int i=0;i<seasonsCount;i++){
            if(vodItem.getSeasons().get(i).isRelevant()){
                int stringResult = (seasonsCount == 1) ? R.string.season : R.string.seasons;
                // String.format uses the default locale, which can affect how %d renders the
                // digits.
                sSeasonsCountString = String.format("%d %s",
                        seasonsCount,
                        this.getContext().getString( stringResult ).toLowerCase());
                break;
            }
        }

        if (sSeasonsCountString != null) {
            this.setText(sSeasonsCountString);
            return true;
        }
        return false;
    }

    public final boolean setSizeText(Double dataSize) {
        // Zero hides the view and returns false. Above 1000 the value is divided by 1024 and
        // rounded to two decimals with the gigas resource, so 2048 gives 2.0. Values of 1000 and
        // below are rounded to a whole number with the megas resource, so 512.6 gives 513, and
        // negative values also take this path.
        if (dataSize == 0){
            this.setVisibility( View.INVISIBLE );
            return false;
        }else if(dataSize> 1000){
        	dataSize = ValueUtils.INSTANCE.roundTo2Decimals((dataSize/1024));
            this.setText(String.format("%s %s", dataSize , this.getContext().getResources().getString(R.string.size_in_gigas)));
        } else {
        	Long dataSizeValue = Math.round(dataSize);
            this.setText(String.format("%s %s", dataSizeValue , this.getContext().getResources().getString(R.string.size_in_megas)));
        }
        this.setVisibility( View.VISIBLE );
        return true;
    }
}
