/*
 * Holds text, string arrays and integers parsed from an Android-style resources XML and keeps them
 * in step with a remote copy. init must run before getInstance. refreshStrings first loads the
 * locally saved strings.xml, then fetches i18n/version.json under a base path and compares its
 * version with the one kept in SharedPreferences; it downloads, parses and saves
 * i18n/android/strings.xml only when the remote version is newer or none is stored. parseStrings
 * builds fresh maps and swaps them into volatile fields that the getters read. Failures clear the
 * maps, report an analytics event, fall back to the local file and may reset the stored version to
 * -1.
 */
package com.melvero.mca.go.i18n;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.Nullable;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.network.http.UrlFetcher;
import com.melvero.mca.go.network.scheduling.SchedulerProvider;
import com.melvero.mca.go.utils.FileUtils;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class I18nManager {

    static final String TAG = "a";

    private static final String PLATFORM = "android";

    private static final String I18N_PATH = "i18n";
    private static final String LATEST_XML_STRINGS_VERSION_JSON = "/version.json";
    private static final String XML_STRINGS = "strings.xml";
    /**
     * Preferences key for the version of the strings.xml last saved locally; -1 means no usable
     * local copy, which forces a download on the next refresh.
     */
    private static final String XML_STRINGS_VERSION = "xmlStringsVersion";

    private static final String ERROR_DOWNLOAD = "ERROR_DOWNLOAD";
    private static final String ERROR_PARSING = "ERROR_PARSING";
    private static final String ERROR_STORE_IN_LOCAL = "ERROR_STORE_IN_LOCAL";
    /**
     * Caps the last part of each error message, for example an exception class name, at 30
     * characters.
     */
    private static final int MAX_ANALYTICS_LENGTH = 30;

    /**
     * Returned by getInteger for a missing id, so a stored value of -1 cannot be told apart from
     * an absent entry.
     */
    private static final int DEFAULT_INTEGER_VALUE = -1;

    /**
     * Set once by init; until then getInstance throws IllegalStateException.
     */
    public static I18nManager instance;

    /**
     * Volatile so that a map swapped in by parseStrings on the IO thread is seen by readers on
     * other threads; failed refreshes set these to null, after which every getter returns its
     * default.
     */
    protected volatile Map<String, String> strings = null;
    protected volatile Map<String, String[]> stringArrays = null;
    protected volatile Map<String, Integer> integers = null;
    SharedPreferences preferences;
    private final UrlFetcher contentDownloader;
    private final SchedulerProvider schedulers;

    private I18nManager(SharedPreferences preferences, SchedulerProvider schedulers, UrlFetcher contentDownloader) {
        this.preferences = preferences;
        this.contentDownloader = contentDownloader;
        this.schedulers = schedulers;
        resetMaps();
    }

    public static void init(SharedPreferences preferences, SchedulerProvider schedulers, UrlFetcher fetcher) {
        // Later calls are ignored even with different arguments, so the first preferences,
        // schedulers and fetcher stay for the life of the process.
        if (instance == null) {
            instance = new I18nManager(preferences, schedulers, fetcher);
        }
    }

    public static I18nManager getInstance() {
        if (instance == null)
            throw new IllegalStateException("It´s needed to initialize the I18NManager properly before use it");
        return instance;
    }


    /**
     * String Methods
     **/

    public final int getInteger(final String id) {

        int toReturn = DEFAULT_INTEGER_VALUE;

        // With null maps, as after a failed refresh, every id yields -1.
        if (this.integers != null && this.integers.containsKey(id)) {
            toReturn = this.integers.get(id);
        }
        return (toReturn);
    }

    @Nullable
    public final String getString(final String id) {
        String toReturn = null;
        // Returns null both for an unknown id and while the maps are null.
        if (strings != null && strings.containsKey(id)) {
            toReturn = strings.get(id);
        }
        return (toReturn);
    }

    public final String[] getStringArray(final String id) {

        String[] toReturn = null;

        if (this.stringArrays != null && this.stringArrays.containsKey(id)) {
            toReturn = this.stringArrays.get(id);
        }

        return (toReturn);
    }

    public final void refreshStrings(final Context context, String path) {
        // Only the error path reads the context through this weak reference; the loading stages
        // below capture the context parameter directly.
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        SingleObserver<Boolean> requestObserver = new SingleObserver<Boolean>() {
            @Override
            public final void onSuccess(Boolean updated) {
                // updated is true only when a newer remote strings.xml was downloaded, parsed and
                // saved, and false when the stored version was already current.
                if (updated) {
                    // Remote strings were downloaded, stored and parsed
                } else {
                    // Strings were already up to date
                }
            }

            @Override
            public final void onSubscribe(Disposable d) {
                String message = " onSubscribe: " + d;
            }

            @Override
            public final void onError(Throwable e) {
                // Runs on the main thread because of observeOn. All values are dropped before the
                // local file is tried again, so if that reload fails the getters return their
                // defaults.
                if (strings != null) {
                    strings.clear();
                    strings=null;
                }

                if (stringArrays != null) {
                    stringArrays.clear();
                    stringArrays=null;
                }

                if (integers != null) {
                    integers.clear();
                    integers=null;
                }

                // If the context has been collected, no event is tracked and no local reload
                // happens, and the maps stay null.
                if (contextRef.get() != null) {
                    Context contextError=contextRef.get();
                    GvpConfiguration config = GVPClient.getConfiguration();
                    WeakHashMap<String, Object> properties = new WeakHashMap<>();
                    properties.put("ERRORMESSAGE", e.getMessage());
                    if (null != config) {
                        properties.put("DEVICEMANUFACTURER", config.manufacturer);
                        properties.put("DEVICEMODEL", config.model);
                    }
                    properties.put("DEVICEOPERATINGSYSTEM", "Android " + Build.VERSION.RELEASE);
                    properties.put("CLIENTVERSION", "Acme Video CL 8.1.4.7025.0");
                    AnalyticsTracker.trackEvent(contextError, PlayerEventType.BROWSE_TEXT_UPDATE_ERROR, properties);

                    // Reloading the local file restores the last saved values; if that fails, the
                    // stored version is reset to -1 so the next refresh downloads the remote file
                    // even when its version has not changed.
                    boolean ok = loadLocalStrings(contextRef.get());
                    if (!ok) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(XML_STRINGS_VERSION, -1);
                        editor.commit();
                    }
                }
            }
        };

        SingleOnSubscribe<Boolean> fetchStrings = new SingleOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(SingleEmitter<Boolean> emitter) {
                // First stage: it always succeeds, with true when the local file loaded, so the
                // download stages run either way; the flag is not read by the next stage.
                boolean ok = loadLocalStrings(context);
                if (ok) {
                    emitter.onSuccess(Boolean.valueOf(true));
                } else {
                    if (strings != null) {
                        strings.clear();
                        strings=null;
                    }

                    if (stringArrays != null) {
                        stringArrays.clear();
                        stringArrays=null;
                    }

                    if (integers != null) {
                        integers.clear();
                        integers=null;
                    }

                    // Without a readable local file the stored version no longer matches anything,
                    // so -1 makes the version check below choose a download.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(XML_STRINGS_VERSION, -1);
                    editor.commit();
                    emitter.onSuccess(Boolean.valueOf(false));
                }
            }
        };

        // The whole chain, including the network calls and parsing, is subscribed on the IO
        // scheduler, and requestObserver receives its outcome on the main thread.
        final String finalPath = path;
         // These two steps are what Single.create performs, wrapping fetchStrings as a Single.
         ObjectHelper.requireNonNull(fetchStrings, "source is null");
         RxJavaPlugins.onAssembly(new SingleCreate<Boolean>(fetchStrings))
         .flatMap(new Function<Boolean, SingleSource<Long>>() {
             @Override public SingleSource<Long> apply(Boolean loadedOK) {
                 return new SingleSource<Long>() {
                     @Override
                     public void subscribe(SingleObserver<? super Long> observer) {
                         // finalPath must end with a separator: a base of "base/" gives
                         // "base/i18n/version.json".
                         String urlVersionXml = finalPath+I18N_PATH + LATEST_XML_STRINGS_VERSION_JSON;
                         try {
                             String versionJson =download(urlVersionXml);

                             // A null body from the fetcher is routed to the DataFormatException
                             // branch and reported as ERROR_DOWNLOAD with "Empty content".
                             if (versionJson == null){
                                 throw new DataFormatException("Empty content");
                             }
                             JSONObject json = new JSONObject(versionJson);

                             // getLong throws JSONException when "version" is missing or not
                             // numeric, and that is reported as ERROR_PARSING.
                             Long newXmlStringsVersion = json.getLong("version");
                             observer.onSuccess(newXmlStringsVersion);
                         } catch (IOException e) {
                             String errorPart1 = ERROR_DOWNLOAD;
                             String errorPart2 = e.getClass().getSimpleName();
                             // Every error message has the form "CODE;url;detail", for example
                             // "ERROR_DOWNLOAD;base/i18n/version.json;SocketTimeoutException",
                             // with the detail cut to its first 30 characters.
                             final String errorMessage = errorPart1+";"+urlVersionXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                             observer.onError(new Throwable(errorMessage));
                         }catch (DataFormatException e) {
                             String errorPart1 = ERROR_DOWNLOAD;
                             String errorPart2 = "Empty content";
                             final String errorMessage = errorPart1+";"+urlVersionXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                             observer.onError(new Throwable(errorMessage));
                         }catch (JSONException e) {
                             String errorPart1 = ERROR_PARSING;
                             String errorPart2 = " Version number " + e.getClass().getSimpleName();
                             final String errorMessage = errorPart1+";"+urlVersionXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                             observer.onError(new Throwable(errorMessage));
                         }
                     }
                 };
             }
         }).flatMap(new Function<Long, SingleSource<? extends Boolean>>() {
                      @Override
                      public SingleSource<Boolean> apply(Long aLong) {
                          return new SingleSource<Boolean>() {
                              @Override
                              public void subscribe(SingleObserver<? super Boolean> observer) {
                                  long currentVersion = preferences.getLong(XML_STRINGS_VERSION, -1);

                                  // Worked cases: stored 5 with remote 5, or stored 7 with remote
                                  // 5, succeed with false and download nothing; stored 3 with
                                  // remote 5, or stored -1, download the strings file.
                                  if (currentVersion != -1 && currentVersion >= aLong) {
                                      observer.onSuccess(Boolean.valueOf(false));
                                  } else {
                                      // With a base of "base/" this gives
                                      // "base/i18n/android/strings.xml".
                                      String urlXml = finalPath+I18N_PATH +"/"+ PLATFORM+"/"+XML_STRINGS;
                                      try {
                                          String xml = download( urlXml);
                                          if (xml == null) {
                                              observer.onError(new Throwable(ERROR_DOWNLOAD + ";" + urlXml + ";" + "Empty content"));
                                              return;
                                          }
                                          // The file is parsed before it is saved, so a malformed
                                          // file is not written locally, and the stored version
                                          // only advances after both the parse and the save
                                          // succeed.
                                          InputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                                          parseXml(inputStream);
                                          boolean storedOK = FileUtils.saveLocalFile(context, XML_STRINGS, xml);
                                          if (storedOK) {
                                              SharedPreferences.Editor editor = preferences.edit();
                                              editor.putLong(XML_STRINGS_VERSION, aLong);
                                              editor.commit();
                                              observer.onSuccess(Boolean.valueOf(true));
                                          } else {
                                              String errorPart1=ERROR_STORE_IN_LOCAL;
                                              String errorPart2="Error storing local";
                                              final String errorMessage = errorPart1+";"+urlXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                                              observer.onError(new Throwable(errorMessage));
                                          }
                                      } catch (IOException e) {
                                          // This IOException can come from the download or from
                                          // reading during the parse. It is reported as
                                          // ERROR_PARSING and leaves the maps and stored version
                                          // alone here, although onError then clears the maps.
                                          String errorPart1=ERROR_PARSING;
                                          String errorPart2=e.getClass().getSimpleName();
                                          final String errorMessage = errorPart1+";"+urlXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                                          observer.onError(new Throwable(errorMessage));
                                      } catch (XmlPullParserException e) {
                                          // A malformed remote file clears all values and resets
                                          // the stored version to -1 before the error reaches
                                          // onError.
                                          if (strings != null) {
                                              strings.clear();
                                              strings=null;
                                          }

                                          if (stringArrays != null) {
                                              stringArrays.clear();
                                              stringArrays=null;
                                          }

                                          if (integers != null) {
                                              integers.clear();
                                              integers=null;
                                          }



                                          SharedPreferences.Editor editor=preferences.edit();
                                          editor.putLong(XML_STRINGS_VERSION, -1);
                                          editor.commit();
                                          String errorPart1=ERROR_PARSING;
                                          String errorPart2=e.getMessage();
                                          final String errorMessage = errorPart1+";"+urlXml+";"+errorPart2.substring(0,Math.min(errorPart2.length(),MAX_ANALYTICS_LENGTH));
                                          observer.onError(new Throwable(errorMessage));

                                      }
                                  }
                              }
                          };
                      }
                  }
         ).observeOn(this.schedulers.mainThreadScheduler())
                 .subscribeOn(this.schedulers.ioScheduler())
                 .subscribe(requestObserver);

    }

    /**
     * Gives the instance its first, empty maps. A parse fills maps of its own and puts them in
     * place when it ends, so readers on another thread see the previous values until then.
     */
    private void resetMaps() {
        this.strings = new HashMap<>();
        this.stringArrays = new HashMap<>();
        this.integers = new HashMap<>();
    }

    /**
     * Returns false when the file cannot be opened or parsed; a parse error leaves the maps as
     * they were.
     */
    private boolean loadLocalStrings(Context context) {
        InputStream inputStream;
        try {
            // Opens the file under the same name that refreshStrings passes to
            // FileUtils.saveLocalFile.
            inputStream = FileUtils.openLocalFile(context, XML_STRINGS);
            parseXml(inputStream);
            inputStream.close();
            return true;
        } catch (XmlPullParserException e) {
            String message = "Not posible to read xml custom string!" + e.getMessage();
        } catch (IOException e) {
            String message = "No Custom XML Strings Found!" + e.getMessage();
        }
        return false;
    }

    final String download(String path) throws IOException {
       // Returns whatever the fetcher returns; callers treat null as empty content.
       return this.contentDownloader.fetch(path);
    }
    private boolean parseXml(InputStream inputStream) throws IOException, XmlPullParserException {

        XmlPullParser par = XmlPullParserFactory.newInstance().newPullParser();
        // With namespaces off, tag names are read as written and attributes are looked up with a
        // null namespace.
        par.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

        // A null encoding lets the parser detect the encoding from the document.
        par.setInput(inputStream, null);
        parseStrings(par);
        return true;
    }

    private boolean parseStrings(XmlPullParser par) throws IOException, XmlPullParserException {

        String tag = null, name = null;
        // Starts from the parser's current event, which is START_DOCUMENT for fresh input.
        int event = par.getEventType();

        // These local maps shadow the fields and replace them only after the whole document has
        // parsed, so an exception part way through leaves the previous values in place.
        Map<String, String> strings = new HashMap<>();
        Map<String, String[]> stringArrays = new HashMap<>();
        Map<String, Integer> integers = new HashMap<>();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    tag = par.getName();
                    if (tag.equals("string") || tag.equals("integer") || tag.equals("string-array")) {
                        // The key comes from the name attribute; if the attribute is missing the
                        // key is null, and a repeated name overwrites the earlier entry.
                        name = par.getAttributeValue(null, "name");

                        if (tag.equals("string-array")) {
                            // The inner loop starts on the string-array start tag itself and keeps
                            // only text inside item elements, so whitespace between items is
                            // dropped. It stops on the closing tag without advancing, and the
                            // outer next() moves past it; for example, <string-array
                            // name="q"><item>a</item><item>b</item></string-array> stores
                            // {"a","b"} under q.
                            List<String> options = new ArrayList<>();
                            boolean done = false;
                            boolean item = false;
                            while (!done) {

                                switch (event) {
                                    case XmlPullParser.START_TAG:
                                        if ("item".equals(par.getName())) {
                                            item = true;
                                        }
                                        break;
                                    case XmlPullParser.TEXT:
                                        if (item) {
                                            options.add(unescape(par.getText()));
                                        }
                                        break;
                                    case XmlPullParser.END_TAG: {
                                        // Any end tag clears item, but only a string-array end tag
                                        // finishes the array.
                                        done = "string-array".equals(par.getName()) ? true : false;
                                        item = false;
                                        break;
                                    }
                                }

                                if (!done) event = par.next();

                            }

                            stringArrays.put(name, options.toArray(new String[options.size()]));
                        } if (tag.equals("string")) {

                            boolean done = false;
                            StringBuilder sb = new StringBuilder();
                            while (!done) {

                                // Nested markup is rebuilt as bare tags without attributes and
                                // text is appended unescaped; for example, <string name="s">Hi
                                // <b>you</b></string> stores "Hi <b>you</b>".
                                switch (event) {
                                    case XmlPullParser.START_TAG: {
                                        String closeTag = par.getName();
                                        if (!"string".equals(closeTag)) {
                                            sb.append("<");
                                            sb.append(closeTag);
                                            sb.append(">");
                                        }
                                        break;
                                    }
                                    case XmlPullParser.END_TAG: {
                                        String closeTag = par.getName();
                                        if ("string".equals(closeTag)) {
                                            done = true;
                                        }else{

                                            sb.append("</");
                                            sb.append(closeTag);
                                            sb.append(">");
                                        }
                                        break;
                                    }
                                    case XmlPullParser.TEXT:
                                        sb.append(unescape(par.getText()));
                                        break;
                                }

                                if (!done) event = par.next();

                            }

                            strings.put(name, sb.toString());
                            // Clearing tag keeps the outer TEXT case from storing anything more
                            // for this element.
                            tag = null;
                        }

                    }
                    break;
                case XmlPullParser.TEXT: {
                    String text = par.getText();
                    if (tag != null) {
                        if (tag.equals("integer")) {
                            // The text is unescaped and then parsed; surrounding whitespace or
                            // non-digits throw NumberFormatException, which is neither an
                            // IOException nor an XmlPullParserException. An empty integer element
                            // produces no TEXT event and stores nothing.
                            integers.put(name, Integer.parseInt(unescape(text)));
                        } else if (tag.equals("string")) {
                            strings.put(name, text);
                        }
                    }
                }
                break;
                case XmlPullParser.END_TAG: {
                    // An end tag closes the current element, so any text after it is ignored until
                    // the next start tag.
                    tag = null;
                }
                break;
            }
            event = par.next();
        }
        // The whole document has parsed, so the new maps replace the old ones together.
        this.strings = strings;
        this.stringArrays = stringArrays;
        this.integers = integers;
        return true;
    }

    /**
     * Turns the two-character sequences backslash-n into a newline and backslash-quote into a
     * plain quote; for example, Say \"hi\"\n becomes Say "hi" followed by a newline. Other
     * backslash sequences stay as written.
     */
    private static String unescape(String text) {

        // some basic transformations
        text = text.replaceAll("\\\\n", "\n");
        text = text.replaceAll("\\\\\"", "\"");

        return text;
    }
}
