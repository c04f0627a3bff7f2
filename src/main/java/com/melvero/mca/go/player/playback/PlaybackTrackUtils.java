/*
 * Static helpers that turn track and subtitle data from the player, the cast configuration and the
 * server model into the forms the player screens use. Track lists from the playback controller or
 * from cast items become PopoverAction menu entries, Subtitle objects or Track objects, with
 * language codes normalized through DeviceUtils. Subtitle and audio lists are reordered by the
 * comma-separated preferences in LanguageOrder, and subtitle lists get an off entry whose id is
 * -1. Other helpers map server DRM and streaming enums to player enums, pick a video quality
 * starting from the configured default, and prepare a content item's medias by clearing URLs and
 * setting DRM license URLs.
 */
package com.melvero.mca.go.player.playback;

import androidx.annotation.VisibleForTesting;

import com.melvero.mca.drm.model.BufferingConfig;
import com.melvero.mca.drm.model.Track;
import com.melvero.mca.playlist.type.StreamingFormat;
import com.melvero.mca.playlist.type.TrackType;
import com.melvero.mca.player.PlaybackController;
import com.melvero.mca.go.cast.config.CastConfigurationItem;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.common.widgets.popup.menu.PopoverMenu.ItemType;
import com.melvero.mca.go.player.parental.PlayerSettings2;
import com.melvero.mca.go.send2tv.player.Send2TVPlayerManager;
import com.melvero.mca.gvpclient.model.Language;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.config.AndroidKeyValues;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.config.PlayerSettings;
import com.melvero.mca.gvpclient.model.interfaces.Video;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.DrmType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamingType;
import com.melvero.mca.gvpclient.model.type.TransparentProviderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clase utilizada para proporcionar métodos utilizados para el procesado
 * de la información de las tracks, cantidad y tipo.
 */
public class PlaybackTrackUtils {

    private static final String TAG = "c";

    public static final String noValue = null;


    //*******************************************************************************

    /**
     * Transforma en WidgetTracks una lista de castTracks.
     *
     * @param castTracks lista de CastConfigurationItem
     * @param type       tipo de track
     * @return Lista con las widgetTracks
     */
    public static List<PopoverAction> toWidgetTracks(List<CastConfigurationItem> castTracks, TrackType type) {
        List<PopoverAction> widgetTracks = new ArrayList<>();
        // Only AUDIO and SUBTITLE change the item type; for any other TrackType every entry keeps
        // TYPE_UNKNOWN, and since the type is fixed per call the switch gives the same result on
        // each pass.
        ItemType itemType = ItemType.TYPE_UNKNOWN;
        if (castTracks != null) {
            for (int i = 0; i < castTracks.size(); i++) {
                CastConfigurationItem castTrack = castTracks.get(i);
                switch (type) {
                    case AUDIO:
                        itemType = ItemType.TYPE_AUDIO;
                        break;
                    case SUBTITLE:
                        itemType = ItemType.TYPE_SUBTITLE;
                        break;
                }
                // The cast key is used raw, without normalization, both for the title lookup and
                // as the action key.
                widgetTracks.add(new PopoverAction(itemType, castTrack.getId(), DeviceUtils.getLanguageTitle(castTrack.getKey()), castTrack.getKey()));
            }
        }

        return widgetTracks;
    }

    /**
     * @param mediaUrls lista de urls de media.
     * @return true is not mediaUrls or urls are null/empty, false elsewhere.
     */
    public static boolean hasNoUrls(List<MediaUrl> mediaUrls) {
        // Starts as true, so a null or empty list reports no URLs.
        boolean hasNoURL = true;
        if (mediaUrls != null && !mediaUrls.isEmpty()) {
            hasNoURL = false;
        }
        if (!hasNoURL) {
            for (MediaUrl mediaUrl : mediaUrls) {
                // The OR latches, so a single entry with a null url makes the whole result true
                // even when the other entries have URLs.
                hasNoURL = hasNoURL || mediaUrl.url == null;
            }
        }
        return hasNoURL;
    }

    private static Subtitle createOffSubtitle() {
        // Callers recognise the off option by id -1, and toWidgetSubtitles gives it the same zxx
        // code.
        return new Subtitle(-1, "", "zxx");
    }

    public static com.melvero.mca.drm.model.type.DrmType toPlayerDrmType(DrmType drmType) {
        // Only PLAYREADY keeps its type; every other server DRM value falls back to WIDEVINE. A
        // null argument throws NullPointerException, because the switch runs on a null enum.
        switch (drmType) {
            case PLAYREADY:
                return com.melvero.mca.drm.model.type.DrmType.PLAYREADY;
            default:
                return com.melvero.mca.drm.model.type.DrmType.WIDEVINE;
        }
    }

    public static StreamingFormat toPlayerStreamingType(StreamingType streamingType) {
        // Only SS maps to SS; DASHAVC and every other value become DASH. The argument must not be
        // null.
        switch (streamingType) {
            case SS:
                return StreamingFormat.SS;
            default:
                return StreamingFormat.DASH;
        }
    }


    public static QualityType findAvailableQuality(List<? extends Video> videos) {
        // Starts at LD. If the Android key values carry a player section, its
        // mobileDefaultVideoQuality is used instead whenever it is zero or above.
        QualityType quality = QualityType.LD;
        AndroidKeyValues androidKeyValues = GvpConfigManager.INSTANCE.getAndroidKeyValues();

        if (androidKeyValues != null && androidKeyValues.player != null){
            PlayerSettings playerSettings = androidKeyValues.player;

            if ( playerSettings.mobileDefaultVideoQuality>=0) {
                quality = QualityType.fromInt(playerSettings.mobileDefaultVideoQuality);
            } else{
                quality =QualityType.LD;
            }

        }

        boolean qualityFound;
        // Steps up one quality value at a time until some video has that quality, or until fromInt
        // returns UNKNOWN. For example, a default of 1 with videos only at 3 tries 1, then 2, then
        // returns 3. A null or empty list never matches, so the result is UNKNOWN.
        do {
            qualityFound = false;
            if (videos != null && videos.size() != 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getQuality() == quality) {
                        qualityFound = true;
                        break;
                    }
                }
            }
            if (!qualityFound) {
                quality = QualityType.fromInt(quality.value() + 1);
            }
        } while (!qualityFound && quality != QualityType.UNKNOWN);

        return quality;
    }

    public static List<PopoverAction> toWidgetTracksByType(List<Track> castTracks, TrackType type) {
        List<PopoverAction> widgetTracks = new ArrayList<>();
        int count = 0;
        if (castTracks != null) {
            count = castTracks.size();
        }
        ItemType itemType = ItemType.TYPE_UNKNOWN;
        for (int i = 0; i < count; i++) {
            Track castTrack = castTracks.get(i);
            // Tracks whose mediaType differs from the requested type are skipped, so one mixed
            // list can feed both the audio menu and the subtitle menu.
            if (castTrack.mediaType == type) {
                switch (type) {
                    case AUDIO:
                        itemType = ItemType.TYPE_AUDIO;
                        break;
                    case SUBTITLE:
                        itemType = ItemType.TYPE_SUBTITLE;
                        break;
                }
                // The id -1 off entry is always typed as a subtitle and gets no key, and its title
                // comes from the raw, unnormalized language.
                if (castTrack.id == -1) {
                    widgetTracks.add(new PopoverAction(ItemType.TYPE_SUBTITLE, castTrack.id, DeviceUtils.getLanguageTitle(castTrack.language)));
                } else {
                    String trackKeyOfLanguage = DeviceUtils.normalizeLanguageCode(castTrack.language);
                    widgetTracks.add(new PopoverAction(itemType, castTrack.id, DeviceUtils.getLanguageTitle(trackKeyOfLanguage), trackKeyOfLanguage));
                }
            }
        }

        return widgetTracks;
    }




    /**
     * @param orderSubtitles playback controller
     * @param streams preferencias de orden de idiomas
     * @return subtitles list ordered by the language preferences.
     */
    public static List<Subtitle> getEmbeddedSubtitles(PlaybackController orderSubtitles,LanguageOrder streams) {
        List<Subtitle> subtitles = new ArrayList<>();
        // PlaybackController ready????
        if (orderSubtitles != null && orderSubtitles.prepared) {
            // if player is Ready
            List<Track> playerTracks = new ArrayList<>();
            if (orderSubtitles.player!=null){
                // The player hands its subtitle tracks out under getAudioTracks (VisualOnPlayer).
                List<Track> tracks= orderSubtitles.player.getAudioTracks();
                if (tracks != null ) {
                    playerTracks.addAll(tracks);
                }
            }
            if (playerTracks != null && !playerTracks.isEmpty()) {
                //for each player track is converted to subtitle
                for (Track playerTrack : playerTracks) {
                    Subtitle subtitle = new Subtitle();
                    subtitle.id = playerTrack.id;
                    subtitle.language = new Language();
                    subtitle.language.isoCode = DeviceUtils.normalizeLanguageCode(playerTrack.language);
                    // Code is set to the same normalized value as isoCode because orderSubtitles
                    // keys its language map on code.
                    subtitle.language.code = subtitle.language.isoCode;
                    subtitle.language.title = DeviceUtils.getLanguageTitle(subtitle.language.isoCode);
                    subtitle.language.id = playerTrack.id;
                    subtitles.add(subtitle);
                }
            }
        }

        // ordering the list with user preferences.
        return orderSubtitles(subtitles, streams);

    }

    /**
     * Sets isoCode, title and id from each cast item, but unlike getEmbeddedSubtitles it does not
     * set language.code.
     */
    public static List<Subtitle> getCastSubtitles (List<CastConfigurationItem> castTracks) {
        List<Subtitle> castSubtitles = new ArrayList<>();
        if (castTracks!=null){
            for (CastConfigurationItem item : castTracks){
                Subtitle subtitle = new Subtitle();
                subtitle.id = item.getId();
                subtitle.language = new Language();
                subtitle.language.isoCode = DeviceUtils.normalizeLanguageCode(item.getKey());
                subtitle.language.title = DeviceUtils.getLanguageTitle(subtitle.language.isoCode);
                subtitle.language.id = item.getId();
                castSubtitles.add(subtitle);
            }
        }
        return castSubtitles;
    }
    /**
     * @param castTracks lista de CastConfigurationItem
     * @return lista de tracks
     */
    public static List<Track> toEmbeddedTracks(List<CastConfigurationItem> castTracks) {
        ArrayList<Track> embeddedTracks = new ArrayList<>();
        if (castTracks != null) {
            for (int i = 0; i < castTracks.size(); i++) {
                CastConfigurationItem castTrack = castTracks.get(i);
                Track track = new Track();
                // The cast id is narrowed to int. The key is copied raw, whereas getCastSubtitles
                // normalizes it.
                track.id = (int) castTrack.getId();
                track.language = (castTrack.getKey());
                embeddedTracks.add(track);
            }
        }
        return embeddedTracks;
    }


    public static List<Subtitle> orderSubtitles(List<Subtitle> subtitlesList, LanguageOrder streams) {
        if (subtitlesList != null && subtitlesList.size() != 0) {
            if (streams != null) {

                // With a LanguageOrder that has no subtitle preference, the input is copied and an
                // off entry is put first if none with id -1 is present; the caller's list is not
                // modified.
                if (streams == null || streams.subtitle == null || streams.subtitle.trim().isEmpty()) {
                    List<Subtitle> outSubtitles = new ArrayList<>(subtitlesList);
                    //Marco la opción OFF como default
                    boolean offFound = false;
                    for (Subtitle subtiltle : subtitlesList) {
                        if (subtiltle.id == -1) {
                            offFound = true;
                            break;
                        }
                    }
                    if (!offFound) {
                        outSubtitles.add(0, createOffSubtitle());
                    }
                    return outSubtitles;
                }

                String settingsOrder = streams.subtitle;

                String splitSubOrder[] = settingsOrder.split(",");

                List<Subtitle> mutableSubtitlesList = new ArrayList<>(subtitlesList);
                List<Subtitle> reorderedSubtitles = new ArrayList<>();
                Subtitle offSubtitle = createOffSubtitle();
                Map<String, Subtitle> subtitlesMap = new HashMap<>();
                // Entries with a usable code are indexed by code, and a later duplicate code
                // replaces an earlier one in the map. Entries without a code that carry the off id
                // are dropped, so the output uses the newly created off entry instead; entries
                // without a code and with any other id stay and end up at the tail.
                for (Subtitle subtitle : subtitlesList) {
                    if (subtitle.language == null || subtitle.language.code == null || subtitle.language.code.isEmpty()) {
                        if(subtitle.id == offSubtitle.id) {
                            mutableSubtitlesList.remove(subtitle);
                        }
                    } else {
                        subtitlesMap.put(subtitle.language.code, subtitle);
                    }
                }
                // Each comma token is either OFF, matched in any case, or a list of alternatives
                // separated by pipes. The alternatives are matched exactly, case-sensitive and
                // untrimmed, so a space around a comma prevents a match. For example, an order of
                // spa|es,OFF,eng over codes eng, spa and fra yields spa, off, eng and then fra.
                for(String languageToProcess: splitSubOrder) {
                    if (languageToProcess.equalsIgnoreCase("OFF") && !reorderedSubtitles.contains(offSubtitle)) {
                        reorderedSubtitles.add(offSubtitle);
                    } else {
                        for (String languageItem : languageToProcess.split("\\|")) {
                            if (subtitlesMap.containsKey(languageItem)) {
                                reorderedSubtitles.add(subtitlesMap.get(languageItem));
                                mutableSubtitlesList.remove(subtitlesMap.get(languageItem));
                            }
                        }
                    }
                }
                // Subtitles not named by the preference string follow the preferred ones in their
                // original order.
                reorderedSubtitles.addAll(mutableSubtitlesList);
                // If the preferences never named OFF, the off entry goes to the front.
                if(!reorderedSubtitles.contains(offSubtitle)) {
                    reorderedSubtitles.add(0, offSubtitle);
                }

                return reorderedSubtitles;
            }
        } else {
            //La lista está vacía o es nula: se devuelve tal cual
            return subtitlesList;
        }
        //Sin orden de idiomas: se devuelve la lista tal cual
        return subtitlesList;

    }

    /**
     * Converts a list of subtitles to a list of PopoverActions
     *
     * @param subtitles List of subtitles to convert
     * @return List of PopoverActions
     */
    public static List<PopoverAction> toWidgetSubtitles(List<Subtitle> subtitles) {
        List<PopoverAction> widgetSubtitles = new ArrayList<>();
        // A null list gives an empty result.
        int count = subtitles != null ? subtitles.size() : 0;
        for (int i = 0; i < count; i++) {
            Subtitle subtitle = subtitles.get(i);
            if (subtitle.id == -1) {
                widgetSubtitles.add(new PopoverAction(ItemType.TYPE_SUBTITLE, -1L, DeviceUtils.getLanguageTitle("zxx"), "zxx"));
            } else {
                // The regex cuts everything from the first space-hyphen onward, so a title of
                // English - CC becomes English. Non-off entries must have a non-null language and
                // title.
                widgetSubtitles.add(new PopoverAction(ItemType.TYPE_SUBTITLE, subtitle.id, subtitle.language.title.replaceAll(" -.*", ""), subtitle.language.isoCode));
            }
        }

        return widgetSubtitles;
    }

    /**
     * Ensures the off subtitle is pre existing in the passed list
     *
     * @param allSubtitles existing subtitle list
     */
    public static void ensureOffSubtitle(List<Subtitle> allSubtitles) {
        // Changes the caller's list in place. An existing id -1 entry has its isoCode forced to
        // zxx, which requires a non-null language; a missing one is appended at the end, not the
        // front.
        boolean offFound = false;
        for (Subtitle s : allSubtitles) {
            if (s.id == -1) {
                s.language.isoCode = "zxx";
                offFound = true;
                break;
            }
        }
        if (!offFound) {
            allSubtitles.add(createOffSubtitle());
        }
    }

    public static List<Track> getOrderedTracks(PlaybackController controller, LanguageOrder languageOrder) {
        // The controller must not be null.
        List<Track> trackList = controller.getTrackList();
        Map<String, Track> tracksMap = new HashMap<>();
        List<Track> uniqueTracks = new ArrayList<>();
        if (trackList != null) {
            for (Track track : trackList) {
                // Keeps one track per raw language code, choosing the highest bitrate; on a tie
                // the first one stays. A replacing track moves to the end, so eng at 500, spa at
                // 300 and eng at 800 give spa followed by eng at 800.
                if (!tracksMap.containsKey(track.language)) {
                    uniqueTracks.add(track);
                    tracksMap.put(track.language, track);
                }
                if (track.bitrate > tracksMap.get(track.language).bitrate) {
                    uniqueTracks.remove(tracksMap.get(track.language));
                    uniqueTracks.add(track);
                    tracksMap.put(track.language, track);
                }
            }
        }
       // Deduplication runs on raw codes before normalization, so two raw codes that normalize to
       // the same value both reach the ordering step.
       return orderTracksByLanguage(normalizeTrackLanguages(uniqueTracks), languageOrder);
    }

    public static boolean isUndeterminedLanguage(String language) {
        // The argument must not be null, because equals is called on it.
        return language.equals("qaa");
    }

    public static boolean isOriginalLanguage(String language) {
        return language.equals("org");
    }

    /**
     * @param allTracks     All the available tracks
     * @param languageOrder Preference order of languages from server
     * @return Ordered list of languages
     */
    @VisibleForTesting
    private static List<Track> orderTracksByLanguage(List<Track> allTracks, LanguageOrder languageOrder) {
        // Without an audio preference the list is returned as it is, in its original order. With
        // one, a null list gives an empty result.
        if (languageOrder != null && languageOrder.audio != null && !languageOrder.audio.isEmpty()) {
            String settingsOrder = languageOrder.audio;

            List<Track> reorderedTracks = new ArrayList<>();
            Map<String, Track> tracksByLanguage = new HashMap<>();
            if (allTracks != null) {
                for (Track track : allTracks) {
                    if (track.language != null && !track.language.isEmpty()) {
                        // Tracks with a null or empty language never enter the map, so they are
                        // never promoted and end up in the tail.
                        tracksByLanguage.put(track.language, track);
                    }
                }
                for (String languageToProcess : settingsOrder.split(",")) {
                    for (String languageItem : languageToProcess.split("\\|")) {
                        if (tracksByLanguage.containsKey(languageItem)) {
                            reorderedTracks.add(tracksByLanguage.get(languageItem));
                            // Matched tracks are removed from the caller's list, which is
                            // therefore altered; whatever is left in it is appended after the
                            // preferred tracks in its original order.
                            allTracks.remove(tracksByLanguage.get(languageItem));
                        }
                    }
                }
                reorderedTracks.addAll(allTracks);
            }

            return reorderedTracks;
        } else {
            return allTracks;
        }
    }

    /**
     * Normalizes track languages
     *
     * @param tracks List of tracks to process
     * @return Returns the same list of tracks
     */
    @VisibleForTesting
    private static List<Track> normalizeTrackLanguages(List<Track> tracks) {
        for(Track track: tracks) {
            // Rewrites each track's language in place and returns the same list object.
            track.language = DeviceUtils.normalizeLanguageCode(track.language);
        }
        return tracks;
    }

    /**
     * Prepara el ClientMedia con los recursos que necesite.
     * Deja el clientMedia con la informacion util para su lanzamiento por parte de las apps.
     *
     * @param contentItem contenido multimedia
     */
    public static void prepareMedia(ContentItem contentItem) {
        //1- Caso especial para transparentprovider. Se limpian las URLs
        clearUrlsForTransparentProvider(contentItem);

        //2- Configurar las url de licencia de drm
        setLicenseServerUrls(contentItem.medias);
        // The trailers only receive license URLs; the URL clearing above applies to medias alone.
        setLicenseServerUrls(contentItem.trailers);
    }

    /**
     * Caso especial de los transparent provider y de los catchup de red o transparentes:
     * se borran las URL de los Media del contenido.
     *
     * @param contentItem contenido multimedia
     */
    public static void clearUrlsForTransparentProvider(ContentItem contentItem) {
        if (contentItem != null) {
            if (contentItem.medias != null) {
                // URLs are cleared when the content has any known transparent provider type, or
                // when it is a network or transparent catchup. Otherwise the medias keep their
                // URLs.
                if (contentItem.transparentProviderType!=TransparentProviderType.UNKNOWN
                        || ((contentItem.commercializationType == CommercializationType.NETWORK_CATCHUP)||(contentItem.commercializationType == CommercializationType.TRANSPARENT_CATCHUP))) {
                    for (Media media : contentItem.medias) {
                        if (media.mediaUrl != null) {
                            // Setting the url to null makes hasNoUrls report true for a list that
                            // contains this MediaUrl.
                            media.mediaUrl.url = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Método que pone en cada componente Media de una lista, la URL del servidor de DRM
     *
     * @param assets lista de Media a actualizar
     */
    public static void setLicenseServerUrls(List<Media> assets) {
        if (assets == null){
            return;
        }
        for (Media media : assets) {
            // Only medias whose drm value equals DASH_WIDEVINE and that have a MediaUrl are
            // touched; any license URL already there is overwritten with the issuer URL from
            // PlayerSettings2.
            if (media.drm == DrmType.DASH_WIDEVINE.value() && media.mediaUrl != null) {
                media.mediaUrl.licenseServerUrl = PlayerSettings2.INSTANCE.getDrmIssuerUrl();
            }
        }
    }

    /**
     * Crea un buffer de configuración para la Reproducción.
     *
     * @param streamingType tipo de codecs.
     * @return Configuración de buffer del player.
     */
    public static BufferingConfig createPlayerConfig(StreamingType streamingType) {
        BufferingConfig config;
        // SS takes the three VOD buffering settings and DASHAVC the three VOD data-source
        // settings; every other type gets the default BufferingConfig.
        switch (streamingType) {
            case SS:
                config = new BufferingConfig(PlayerSettings2.INSTANCE.getVodBufferingFirst(),
                        PlayerSettings2.INSTANCE.getVodBufferingSecond(),
                        PlayerSettings2.INSTANCE.getVodBufferingThird());
                break;
            case DASHAVC:
                config = new BufferingConfig(PlayerSettings2.INSTANCE.getVodDataSourceFirst(),
                        PlayerSettings2.INSTANCE.getVodDataSourceSecond(),
                        PlayerSettings2.INSTANCE.getVodDataSourceThird());
                break;
            default:
                config = new BufferingConfig();
            break;
        }

        return config;
    }


    /**
     * Crea un buffer alternativo de configuración para la Reproducción
     *
     * @param streamingType tipo de codecs.
     * @return Alternativa a la configuración de buffer del player.
     */
    public static BufferingConfig createAlternateConfig(StreamingType streamingType) {
        BufferingConfig config;
        // Mirrors createPlayerConfig but reads the live buffering and live data-source settings.
        switch (streamingType) {
            case SS:
                config = new BufferingConfig(PlayerSettings2.INSTANCE.getLiveBufferingFirst(),
                        PlayerSettings2.INSTANCE.getLiveBufferingSecond(),
                        PlayerSettings2.INSTANCE.getLiveBufferingThird());
                break;
            case DASHAVC:
                config = new BufferingConfig(PlayerSettings2.INSTANCE.getLiveDataSourceFirst(),
                        PlayerSettings2.INSTANCE.getLiveDataSourceSecond(),
                        PlayerSettings2.INSTANCE.getLiveDataSourceThird());
                break;
            default:
                config = new BufferingConfig();
                break;
        }

        return config;
    }

    public static Send2TVPlayerManager getSend2TvManager() {
        // Resolves the manager from the Koin container on each call.
        return org.koin.java.KoinJavaComponent.get(Send2TVPlayerManager.class);
    }
}
