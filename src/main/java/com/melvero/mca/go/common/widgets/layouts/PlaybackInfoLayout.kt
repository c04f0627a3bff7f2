/*
 * Fills a detail-info block inflated from widget_playback_detail_info with the metadata of one
 * item: a live schedule with its channel, a BFF movie or series, an ITAAS catalog item or an ITAAS
 * episode, plus an optional resume progress bar. Each public setter finds child views by ViewIds,
 * writes text through DecoratorTextView helpers, and shows or hides rows through ViewUtils. The
 * setters share private helpers for descriptors, genres, directors and actors. The three
 * RecyclerViews get their flexbox layout managers at construction, so the setters only attach new
 * adapters. The class keeps no fields of its own; all state lives in the child views, so whatever
 * one setter shows stays shown until a later call hides it.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.AgeRatingProvider
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.MediaUtils
import com.melvero.mca.go.common.widgets.images.networkimages.AgeRatingImageView
import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.detail.adapter.GenreAdapter
import com.melvero.mca.go.detail.adapter.StaffAdapter
import com.melvero.mca.go.h.listeners.MessageCallback
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.cache.GenreCache
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.Genre
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.Media
import com.melvero.mca.gvpclient.model.ResumeData
import com.melvero.mca.gvpclient.model.Staff
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.aura.model.type.RoleType
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.descriptorsAsString
import com.melvero.mca.gvpclient.model.bff.isMovieType
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.util.ChannelIdParser

/**
 * [LinearLayout] for playback info.
 */
class PlaybackInfoLayout : LinearLayout {
    companion object {
        private val TAG = PlaybackInfoLayout::class.java.simpleName
        /**
         * True only for a non-null rating whose isHidden flag is set. A null rating counts as not
         * hidden, so the descriptors or the rating name are still considered for display.
         */
        private fun isAgeRatingHidden(rating: AgeRating?): Boolean = rating != null && rating.isHidden
    }

    /**
     * The lint suppression covers the four-argument LinearLayout constructor, which exists only
     * from API 21. Every constructor ends in initViews, so the child views exist before any setter
     * runs.
     */
    @SuppressLint("NewApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    /**
     * Inflates with this view as the root, so the children are attached directly and findViewById
     * on this view resolves them. The layout managers must be in place before any setter assigns
     * an adapter.
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_playback_detail_info, this)

        val genreRecyclerView: RecyclerView = findViewById(ViewIds.genreRecyclerView)
        configureFlexLayout(genreRecyclerView)

        val directorsRecyclerView: RecyclerView = findViewById(ViewIds.directorsRecyclerView)
        configureFlexLayout(directorsRecyclerView)

        val actorsRecyclerView: RecyclerView = findViewById(ViewIds.actorsRecyclerView)
        configureFlexLayout(actorsRecyclerView)
    }

    /**
     * Makes items flow left to right in rows, wrapping onto a new row when the width runs out,
     * each packed to the start and top, so genre and name chips read like wrapped text.
     */
    private fun configureFlexLayout(recyclerView: RecyclerView) {
        recyclerView.layoutManager = FlexboxLayoutManager(context).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.FLEX_START
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?) : super(context) {
        initViews()
    }

    /**
     * Sets the required view data for a [LiveSchedule] to both
     * secondary and tertiary TextView.
     *
     * @param channel      [LiveChannel] from the schedule.
     * @param schedule     [LiveSchedule] to be parsed.
     */
    fun setView(channel: LiveChannel, schedule: LiveSchedule, hideEmptyDescription: Boolean) {
        // Holds whichever text view currently receives content: first the one for the channel
        // name, later re-pointed at the primary view for the schedule time.
        var primaryTextView: DecoratorTextView

        // Channel name
        if (LiveSchedule.isOnNowProgram(schedule)) {
            // An on-now program puts the channel name in the primary line. Any other program puts
            // it in the tertiary line and leaves the primary line for its air time, which is set
            // further down.
            primaryTextView = findViewById(ViewIds.primaryTextView)
            primaryTextView.setNameAndChannelNumber(channel)
            ViewUtils.show(primaryTextView)
        } else {
            primaryTextView = findViewById(ViewIds.tertiaryTextView)
            primaryTextView.setNameAndChannelNumber(channel)
            ViewUtils.show(primaryTextView)
        }

        // Descriptors and AgeRating
        val rating: AgeRating? = GvpConfigManager.getAgeRatingById(schedule.ageRating)

        // The descriptor row is hidden only when the config allows events without age rating and
        // the rating exists and is flagged hidden. Otherwise non-empty descriptors win; with none,
        // the rating's name is shown, set to null text when the rating is null.
        if (GvpConfigManager.areEventsWithoutAgeRatingEnabled() && isAgeRatingHidden(rating)) {
            ViewUtils.hide(findViewById(ViewIds.descriptorsAndAgeRatingLayout))
        } else {
            // Age rating descriptor (if any)
            val descriptors = schedule.descriptors
            // Shows name of age rating if no descriptors have been set
            if (descriptors.isNullOrEmpty()) {
                showAgeRatingName(rating)
            } else {
                showDescriptors(descriptors)
            }
        }
        // Age rating
        findViewById<AgeRatingImageView>(ViewIds.ageRatingImageView).setAgeRatingImage(schedule)

        // Runs after the channel name was placed. For on-now programs the tertiary line is hidden;
        // otherwise the primary line gets the EPG time. Within this method the two views therefore
        // never both hold the channel name.
        if (LiveSchedule.isOnNowProgram(schedule)) {
            ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))
        } else {
            // Schedule time
            primaryTextView = findViewById(ViewIds.primaryTextView)
            primaryTextView.setEPGTimeText(schedule, true)
            ViewUtils.show(primaryTextView)
        }

        // Description
        findViewById<DecoratorTextView>(ViewIds.descriptionTextView)
                .setShortDescriptionText(schedule, hideEmptyDescription)

        // Genre Recyclerview
        val genresList: List<Genre>? = GenreCache.getGenresFromPidString(schedule.epgProgramGenre)
        // A null genre list from the cache becomes an empty list, which makes showGenres hide the
        // genre row. schedule.id is used only as the content id of the analytics event when a
        // genre is tapped.
        showGenres(genresList?.map { it.name } ?: emptyList(), schedule.id)

        // Quality
        findViewById<DecoratorTextView>(ViewIds.qualityTextView).setQuality(channel)

        // Languages -- hide
        ViewUtils.hide(findViewById(ViewIds.languagesTextView))

        // Subtitles -- hide
        ViewUtils.hide(findViewById(ViewIds.subtitlesTextView))
    }

    /**
     * Replaces the adapter on every call, so genres from an earlier item are dropped. A tapped
     * genre first reports an analytics event with contentId and then starts a genre search with
     * the same text.
     */
    private fun showGenres(genres: List<String>?, contentId: Long) {
        val genreRecyclerView: RecyclerView = findViewById(ViewIds.genreRecyclerView)
        // A null or empty list hides the recycler and returns before any adapter is made, leaving
        // the previous adapter attached but out of sight.
        if (genres.isNullOrEmpty()) {
            ViewUtils.hide(genreRecyclerView)
            return
        }

        val genreAdapter = GenreAdapter(context, object : MessageCallback {
            override fun showMessage(message: String) {
                AnalyticsTracker.trackGenreSearch(context, message, contentId)
                BaseActions.searchGenre(message)
            }
        })
        genreRecyclerView.adapter = genreAdapter
        genreAdapter.setGenres(genres)

        ViewUtils.show(findViewById(ViewIds.genreRecyclerView))
    }

    /**
     * Sets the required view data for a [BFFVoDItem] of type [MovieType.MOVIE] to
     * both primary, secondary and tertiary TextViews.
     *
     * @param movie     [BFFVoDItem] movie to get the data.
     */
    fun setMovieView(movie: BFFVoDItem, contentItem: ContentItem) {
        // The numeric id parsed from the pid serves only as the content id in the analytics events
        // of the director, actor and genre lists.
        val id: Long = ChannelIdParser.parseId(movie.pid)
        val primaryTextView: DecoratorTextView
        val secondaryTextView: DecoratorTextView

        // Age rating
        findViewById<AgeRatingImageView>(ViewIds.ageRatingImageView).setAgeRatingImage(movie.ageRating)

        // Descriptors and AgeRating
        updateDescriptorsFromBff(movie)

        // Primary TextView
        primaryTextView = findViewById(ViewIds.primaryTextView)
        // The secondary line is filled only when the year text was set (the call returns true),
        // and the divider is shown only when both were set. Nothing in this class hides the
        // divider, so it keeps its state from an earlier call.
        if (primaryTextView.setBffYearText(movie)) {
            // Secondary TextView
            secondaryTextView = findViewById(ViewIds.secondaryTextView)
            if (secondaryTextView.setMinutesText(movie.duration)) {
                ViewUtils.show(findViewById(ViewIds.secondaryDividerView))
            }
        }

        // Remove tertiary TextView
        ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))

        // Quality
        val mediaList: List<Media> = contentItem.mediaList
        // Unlike the ITAAS paths, the media list from contentItem is used as is, with no
        // MediaUtils.filterMedia call and no media-type filter.
        findViewById<DecoratorTextView>(ViewIds.qualityTextView).setQuality(mediaList)

        // Languages
        findViewById<DecoratorTextView>(ViewIds.languagesTextView).setLanguages(mediaList)

        // Subtitles
        findViewById<DecoratorTextView>(ViewIds.subtitlesTextView).setSubtitles(contentItem.subtitles)

        // Directors
        loadDirectors(movie.directors, id)

        // Actors
        loadActors(movie.actors, id)

        // Description
        findViewById<DecoratorTextView>(ViewIds.descriptionTextView).setShortDescriptionText(movie)

        // Genre Recyclerview
        showGenres(movie.genres, id)
    }

    /**
     * Here the hide decision depends only on the rating itself, not on the
     * areEventsWithoutAgeRatingEnabled flag. When not hidden, the joined descriptors string is
     * shown even if it is empty; there is no fallback to the rating name.
     */
    private fun updateDescriptorsFromBff(movie: BFFVoDItem) {
        val rating = movie.ageRating
        val isAgeRatingHidden = rating != null && rating.isHidden
        if (isAgeRatingHidden) {
            ViewUtils.hide(findViewById(ViewIds.descriptorsAndAgeRatingLayout))
        } else {
            showDescriptors(movie.descriptorsAsString)
        }
    }

    /**
     * Used for both catalog items and episodes, since an ItaasEpisode is passed here too. The
     * rating is looked up in config by the numeric id parsed from ageRatingPid, and the same
     * three-way rule as the live schedule path decides what appears.
     */
    private fun updateDescriptorsFromItaas(vod: ItaasVodCatalogItem) {
        // Descriptors and AgeRating
        val rating: AgeRating? = GvpConfigManager.getAgeRatingById(ChannelIdParser.parseId(vod.ageRatingPid))

        if (GvpConfigManager.areEventsWithoutAgeRatingEnabled() && isAgeRatingHidden(rating)) {
            ViewUtils.hide(findViewById(ViewIds.descriptorsAndAgeRatingLayout))
        } else {
            // Age rating descriptor (if any)
            val descriptors = vod.descriptors
            // Shows name of age rating if no descriptors have been set
            if (descriptors.isNullOrEmpty()) {
                showAgeRatingName(rating)
            } else {
                showDescriptors(descriptors)
            }
        }
    }

    /**
     * Shows only the name view and leaves the visibility of descriptorsAndAgeRatingLayout
     * untouched, unlike showDescriptors.
     */
    private fun showAgeRatingName(rating: AgeRating?) {
        val ageRatingTextView: DecoratorTextView = findViewById(ViewIds.ageRatingNameTextView)
        ageRatingTextView.text = rating?.name
        ViewUtils.show(ageRatingTextView)
    }

    /**
     * Shows both the descriptors view and its enclosing layout, undoing a hide left by an earlier
     * item.
     */
    private fun showDescriptors(descriptors: String) {
        val descriptorsTextView: DecoratorTextView = findViewById(ViewIds.descriptorsTextView)
        // Descriptors
        descriptorsTextView.text = descriptors
        ViewUtils.show(descriptorsTextView)
        // Layout
        ViewUtils.show(findViewById(ViewIds.descriptorsAndAgeRatingLayout))
    }

    /**
     * Sets the required view data for a series [BFFVoDItem] to both primary and secondary TextView.
     *
     * @param series    [BFFVoDItem] series to get the data.
     */
    fun setSeriesView(series: BFFVoDItem) {
        // Parsed only for the genre analytics content id; this path shows no staff lists.
        val id: Long = ChannelIdParser.parseId(series.pid)

        // Descriptors and AgeRating
        updateDescriptorsFromBff(series)

        // Primary TextView
        val primaryTextView: DecoratorTextView = findViewById(ViewIds.primaryTextView)
        // Year first, then season count, with the divider only when both were set.
        if (primaryTextView.setBffYearText(series)) {
            // Secondary TextView
            val secondaryTextView: DecoratorTextView = findViewById(ViewIds.secondaryTextView)
            if (secondaryTextView.setBffSeasonsText(series))
                ViewUtils.show(findViewById(ViewIds.secondaryDividerView))
        }

        // Hide Tertiary TextView, Quality, languages and subtitles
        ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))
        // Series get no per-media data here, so quality, languages, subtitles and both staff rows
        // are hidden rather than filled.
        ViewUtils.hide(findViewById(ViewIds.qualityTextView))
        ViewUtils.hide(findViewById(ViewIds.languagesTextView))
        ViewUtils.hide(findViewById(ViewIds.subtitlesTextView))

        // Directors -- hide view
        ViewUtils.hide(findViewById(ViewIds.directorView))

        // Actors -- hide view
        ViewUtils.hide(findViewById(ViewIds.actorsView))

        // Age rating
        findViewById<AgeRatingImageView>(ViewIds.ageRatingImageView).setAgeRatingImage(series.ageRating)

        // Description
        findViewById<DecoratorTextView>(ViewIds.descriptionTextView).setShortDescriptionText(series)

        // Genre Recyclerview
        showGenres(series.genres, id)
    }

    /**
     * Any movieType other than MOVIE, such as a series, takes the else branch, which fills the
     * season count and hides the media and staff rows.
     */
    fun setView(itaasVod: ItaasVodCatalogItem, userRights: List<UserRight>) {
        val primaryTextView: DecoratorTextView = findViewById(ViewIds.primaryTextView)

        val secondaryTextView: DecoratorTextView

        if (itaasVod.movieType == MovieType.MOVIE) {
            // Primary TextView
            if (primaryTextView.setCatalogYearText(itaasVod)) {
                // Secondary TextView, if available for the VoDItem
                secondaryTextView = findViewById(ViewIds.secondaryTextView)
                if (secondaryTextView.setVoDDurationText(itaasVod))
                    ViewUtils.show(findViewById(ViewIds.secondaryDividerView))
            }
            // Remove tertiary TextView
            ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))

            // Builds a ContentItem from the catalog item and the user rights, keeps only media of
            // type MOVIE, and passes them through MediaUtils.filterMedia. The same list feeds
            // quality and languages; staff lists have null entries removed before the role filter.
            val contentItem: ContentItem = ContentItem.create(itaasVod, userRights)
            val mediaList: List<Media> = MediaUtils.filterMedia(contentItem.mediaOfType(MediaType.MOVIE))
            // Quality
            findViewById<DecoratorTextView>(ViewIds.qualityTextView).setQuality(mediaList)
            // Languages
            findViewById<DecoratorTextView>(ViewIds.languagesTextView).setLanguages(mediaList)

            // Subtitles
            findViewById<DecoratorTextView>(ViewIds.subtitlesTextView).setSubtitles(contentItem.subtitles)

            // Directors
            showDirectors(itaasVod.staff.filterNotNull(), itaasVod.id)

            // Actors
            showActors(itaasVod.staff.filterNotNull(), itaasVod.id)
        } else {
            // Primary TextView
            if (primaryTextView.setCatalogYearText(itaasVod)) {
                // Secondary TextView, if available for the series
                secondaryTextView = findViewById(ViewIds.secondaryTextView)
                if (secondaryTextView.setSeasonsCountText(itaasVod))
                    ViewUtils.show(findViewById(ViewIds.secondaryDividerView))
            }

            // Hide Tertiary TextView, Quality, languages and subtitles
            ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))
            ViewUtils.hide(findViewById(ViewIds.qualityTextView))
            ViewUtils.hide(findViewById(ViewIds.languagesTextView))
            ViewUtils.hide(findViewById(ViewIds.subtitlesTextView))

            // Directors -- hide view
            ViewUtils.hide(findViewById(ViewIds.directorView))

            // Actors -- hide view
            ViewUtils.hide(findViewById(ViewIds.actorsView))
        }
        // Runs for both branches after the per-type rows, so descriptors and age rating follow the
        // same rule for movies and series.
        updateDescriptorsFromItaas(itaasVod)

        // Age rating
        findViewById<AgeRatingImageView>(ViewIds.ageRatingImageView).setAgeRatingImage(itaasVod.ageRatingPid)

        // Description
        findViewById<DecoratorTextView>(ViewIds.descriptionTextView).setShortDescriptionText(itaasVod)

        // Genre Recyclerview
        showGenres(itaasVod.genres?.map { it.name }, itaasVod.id)
    }

    /**
     * Sets progress bar if position is greater than 0 on a [VoDItem].
     * It also displays progress as text (current position / total duration).
     *
     * @param vodItem   [VoDItem] to show the progress.
     * @param resumeData    [ResumeData] with the current position on the video.
     */
    fun setProgressBar(vodItem: VoDItem?, resumeData: ResumeData?) {
        // Progress is shown only when both arguments are non-null, the resume time is positive and
        // the item is a movie or an episode. Anything else hides the bar and shows the plain
        // duration, passing vodItem through even when it is null.
        if (vodItem != null && resumeData != null && resumeData.time > 0 && (vodItem.movieType == MovieType.MOVIE || vodItem.movieType == MovieType.EPISODE)) {
            // Both values use integer division by 60 before display. Duration 5400 and time 1800
            // give total 90 and current 30 in the progress string, while the bar uses the raw 5400
            // and 1800, so it fills one third.
            val total: Int = vodItem.duration / 60
            val current = resumeData.time / 60
            val secondaryTextView: DecoratorTextView = findViewById(ViewIds.secondaryTextView)
            secondaryTextView.text =
                    secondaryTextView.context.getString(R.string.vod_detail_progress, current.toString(), total.toString())
            val progressBar = findViewById<ProgramProgressBar>(ViewIds.progressBar)
            progressBar.max = vodItem.duration
            progressBar.progress = resumeData.time
            ViewUtils.show(progressBar)
        } else {
            ViewUtils.hide(findViewById(ViewIds.progressBar))
            findViewById<DecoratorTextView>(ViewIds.secondaryTextView).setVoDDurationText(vodItem)
        }
    }

    /** @see PlaybackInfoLayout.setProgressBar */
    fun setProgressBar(vodItem: BFFVoDItem) {
        // A missing playback or resume object counts as position 0, which takes the else branch.
        val resumePositionMillis = vodItem.playback?.resume?.time ?: 0
        // Mirrors the other overload, but the type test is isMovieType and the fallback text comes
        // from setMinutesText. For example, a resume of 600 over a duration of 3000 shows 10 of
        // 50, with the bar at one fifth.
        if (vodItem.isMovieType && resumePositionMillis > 0) {
            val total: Int = vodItem.duration / 60
            val current = resumePositionMillis / 60
            val secondaryTextView: DecoratorTextView = findViewById(ViewIds.secondaryTextView)
            secondaryTextView.text =
                    secondaryTextView.context.getString(R.string.vod_detail_progress, current.toString(), total.toString())
            val progressBar = findViewById<ProgramProgressBar>(ViewIds.progressBar)
            progressBar.max = vodItem.duration
            progressBar.progress = resumePositionMillis
            ViewUtils.show(progressBar)
        } else {
            ViewUtils.hide(findViewById(ViewIds.progressBar))
            findViewById<DecoratorTextView>(ViewIds.secondaryTextView).setMinutesText(vodItem.duration)
        }
    }

    private fun showDirectors(staffList: List<Staff>?, contentId: Long) {
        // Keeps staff whose role equals the DIRECTOR value and takes each person's title. A null
        // list becomes empty through orEmpty, so loadDirectors hides the row.
        val directorList: List<String>? = staffList?.filter { staff -> staff.role == RoleType.DIRECTOR.value }?.map { it.person.title }.orEmpty()
        loadDirectors(directorList, contentId)
    }

    /**
     * A new StaffAdapter replaces the old one on each call. A tapped name is tracked for analytics
     * and then searched wrapped in double quotes, so abc is sent as "abc".
     */
    private fun loadDirectors(directors: List<String>?, contentId: Long) {
        val directorsRecyclerView: RecyclerView = findViewById(ViewIds.directorsRecyclerView)
        if (directors.isNullOrEmpty()) {
            ViewUtils.hide(findViewById(ViewIds.directorView))
        } else {
            val staffAdapter = StaffAdapter(context, object : MessageCallback {
                override fun showMessage(message: String) {
                    AnalyticsTracker.trackCastSearch(context, message, contentId)
                    BaseActions.searchPeople("\"" + message + "\"")
                }
            })
            directorsRecyclerView.adapter = staffAdapter
            staffAdapter.setStaff(directors)
            ViewUtils.show(findViewById(ViewIds.directorView))
        }
    }

    private fun showActors(staffList: List<Staff>?, contentId: Long) {
        // Same filter as showDirectors, using the ACTOR role value instead.
        val actorsList: List<String>? = staffList?.filter { staff -> staff.role == RoleType.ACTOR.value }?.map { it.person.title }.orEmpty()
        loadActors(actorsList, contentId)
    }

    /**
     * Mirrors loadDirectors for the actors row, including the quoted people search and the hide on
     * a null or empty list.
     */
    private fun loadActors(actors: List<String>?, contentId: Long) {
        val actorsRecyclerView: RecyclerView = findViewById(ViewIds.actorsRecyclerView)
        if (actors.isNullOrEmpty()) {
            ViewUtils.hide(findViewById(ViewIds.actorsView))
        } else {
            val staffAdapter = StaffAdapter(context, object : MessageCallback {
                override fun showMessage(message: String) {
                    AnalyticsTracker.trackCastSearch(context, message, contentId)
                    BaseActions.searchPeople("\"" + message + "\"")
                }
            })
            actorsRecyclerView.adapter = staffAdapter
            staffAdapter.setStaff(actors)
            ViewUtils.show(findViewById(ViewIds.actorsView))
        }
    }

    /**
     * Episodes show year and duration, always hide the genre row, and get the full description
     * through setDescriptionText instead of the short one used by the other setters.
     */
    fun setView(episode: ItaasEpisode, userRights: List<UserRight>) {
        val primaryTextView: DecoratorTextView
        val secondaryTextView: DecoratorTextView

        // Primary TextView
        primaryTextView = findViewById(ViewIds.primaryTextView)
        if (primaryTextView.setEpisodeYearText(episode)) {
            // Secondary TextView
            secondaryTextView = findViewById(ViewIds.secondaryTextView)
            if (secondaryTextView.setEpisodeDurationText(episode))
                ViewUtils.show(findViewById(ViewIds.secondaryDividerView))
        }
        // Hide Tertiary TextView
        ViewUtils.hide(findViewById(ViewIds.tertiaryTextView))

        // Age rating
        val ageRating = AgeRating().apply {
            // The image view gets a fresh AgeRating holding only the id parsed from ageRatingPid,
            // not a rating object taken from config.
            id = ChannelIdParser.parseId(episode.ageRatingPid)
        }
        findViewById<AgeRatingImageView>(ViewIds.ageRatingImageView).setAgeRatingImage(ageRating)

        // Applies the shared ITAAS descriptor rule, which looks the rating up in config separately
        // from the image above.
        updateDescriptorsFromItaas(episode)

        // Description
        findViewById<DecoratorTextView>(ViewIds.descriptionTextView).setDescriptionText(episode)

        // Genres -- hide
        ViewUtils.hide(findViewById(ViewIds.genreRecyclerView))

        // Same ContentItem creation and filtered MOVIE media as the catalog movie branch, feeding
        // quality, languages and subtitles.
        val contentItem: ContentItem = ContentItem.create(episode, userRights)
        val mediaList: List<Media> = MediaUtils.filterMedia(contentItem.mediaOfType(MediaType.MOVIE))
        // Quality
        findViewById<DecoratorTextView>(ViewIds.qualityTextView).setQuality(mediaList)
        // Languages
        findViewById<DecoratorTextView>(ViewIds.languagesTextView).setLanguages(mediaList)
        // Subtitles
        findViewById<DecoratorTextView>(ViewIds.subtitlesTextView).setSubtitles(contentItem.subtitles)

        // Directors
        showDirectors(episode.staff, episode.id)
        // Actors
        showActors(episode.staff, episode.id)
    }
}
