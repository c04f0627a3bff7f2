/*
 * Shows the finished recordings in a paged list. A FinishedRecordingsAdapter is filled from the
 * NetworkManager cache in pages of 100, and fresh pages are requested from the server through
 * session callbacks. onCreate must build the adapter before onCreateView passes it to createView.
 * onActivityCreated first shows whatever page 0 the cache holds, then asks the server again only
 * when the last page-0 load is older than the manager's refresh interval. currentPage, totalPages
 * and lastLoadTime are shared by loadMore, loadRecordings and the package-level static helpers,
 * which give callback classes a way back into the fragment.
 */
package com.melvero.mca.go.mycontents.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.model.AnalyticsEventType;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.mycontents.adapters.CancelRecordingListener;
import com.melvero.mca.go.mycontents.adapters.FinishedRecordingsAdapter;
import com.melvero.mca.go.mycontents.model.MyTVType;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.managers.CancelRecordingRequest;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.List;

/**
 * Fragmento de grabaciones finalizadas.
 */
public class MyTVFinishedRecordingsFragment extends MyTVBaseFragment  implements CancelRecordingListener{

    /** Nombre del fragmento. */
    private static final String TAG = "MyTVFinishedRecordingsFragment";

    /** FinishedRecordingsAdapter */
    FinishedRecordingsAdapter adapter;

    /**
     * Pagina por defecto.
     */
    int currentPage = 0;
    
    /**
     * Tiempo de la última carga.
     */
    long lastLoadTime = 0;
    
    /**
     * Paginas totales.
     */
    int totalPages = -1;

    /**
     * Newinstance
     */
    public static MyTVFinishedRecordingsFragment newInstance() {
        // The type stored under "my_tv_type" is read back by createView to set the root layout's
        // content description.
        MyTVFinishedRecordingsFragment fragment = new MyTVFinishedRecordingsFragment();
        Bundle args = new Bundle();
        args.putInt("my_tv_type", MyTVType.FINISHED_RECORDINGS.value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * View lifecycle
     */

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Calculamos el ancho de una carátula según las columnas
        int width = ScreenUtils.getCardWidth(ScreenUtils.getColumnCount(getActivity()), getActivity());
        // Card height follows a 0.68 width-to-height ratio, for example width 204 gives 204 / 0.68
        // = 300. The cast truncates, so width 100 gives 147.05, which becomes 147.
        int height = (int)((double)width / 0.68);
        // Creamos el adaptador
        adapter = new FinishedRecordingsAdapter(getActivity().getApplicationContext(), width, height);
        // Cancel actions from the adapter arrive in cancelRecording through this listener.
        adapter.listener  = this;
    }
  
    @Override
    public void onResume() {
        super.onResume();
        
        // Recomputes the adapter's static card dimensions for the current activity each time the
        // fragment resumes.
        FinishedRecordingsAdapter.updateDimensions(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on onCreate having already created the adapter. A null adapter would be handed to
        // the RecyclerView.
        return createView(inflater, container, adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Intervalo de refresco redondeado a segundos
        long refreshTime = NetworkManager.getInstance(getActivity()).refreshInterval / 1000L * 1000L;

        // lastLoadTime starts at 0 and only loadRecordings(0) sets it. A new fragment therefore
        // always sees a huge elapsed time and refreshes.
        boolean doNotRefresh = ((System.currentTimeMillis() - lastLoadTime) < refreshTime);

        // Cached data is shown at once. A null or empty first page falls back to the empty state
        // until the server answers.
        List<PVRRecordingSchedule> finished = loadPage(0);
        
        if(finished != null && !finished.isEmpty()){
            setRecyclerVisible(true);
        } else {
            showEmptyState();
        }
        
        if (!doNotRefresh) {
            // The server reload starts after the cached list is drawn. Its loading view hides the
            // error and empty screens but not the recycler.
            loadRecordings(0);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Actualizamos las dimensiones de las tarjetas
        FinishedRecordingsAdapter.updateDimensions(getActivity());
        // Re-setting the adapter makes every row bind again with the new card dimensions.
        refreshList();
    }
    
    private List<PVRRecordingSchedule> loadPage(int pagina) {
        // Pages are 100 items long, so page 2 starts at offset 200. A null result leaves the
        // adapter untouched.
        List<PVRRecordingSchedule> finishedRecordings = NetworkManager.getInstance(getActivity()).getCachedRecordings(PVRRecordingStateType.FINISHED, 100, pagina * 100);
        
        if (finishedRecordings != null) {    
            // Page 0 replaces the adapter contents, and any later page is appended after them.
            if (pagina == 0) {
                adapter.setItems(finishedRecordings);
            } else {
                adapter.addItems(finishedRecordings);
            }
        }
        
        // currentPage advances even when the cache returned null for that page.
        currentPage = pagina;
        return finishedRecordings;
    }

    private void loadRecordings(final int pagina) {
        setLoadingVisible(true);
        if (pagina == 0) {
            // A full reload restarts the refresh clock. totalPages goes back to -1, and loadMore
            // requests nothing until totalPages is set again.
            lastLoadTime = System.currentTimeMillis();
            totalPages = -1;
        }

        // Work continues asynchronously in LoadRecordingsCallback, which holds this fragment and
        // the requested page.
        GvpApi.requestSession(getActivity(),
            new LoadRecordingsCallback(
                this,
                pagina));
    }
    
    /**
     * Cancela la programación de una grabacion.
     * @param adapter 
     * @param pvrRecordingSchedule
     */
    @Override
    public final void cancelRecording(FinishedRecordingsAdapter adapter, PVRRecordingSchedule pvrRecordingSchedule) {
        // Mostramos el loading
        setLoadingVisible(true);
        // Borramos la grabacion
        NetworkManager manager = NetworkManager.getInstance(getActivity());
        // The callback keeps the adapter and the schedule that is being cancelled. The request
        // itself runs on the manager's own context.
        CancelRecordingCallback callback = new CancelRecordingCallback(this, adapter, pvrRecordingSchedule);
        GvpApi.requestSession(manager.context,
            new CancelRecordingRequest(manager, callback, pvrRecordingSchedule));
    }
    
    /**
     * Muestra el estado sin grabaciones.
     */
    final void showEmptyState() {
        // Shows the finished-recordings empty screen. Its button is handled by
        // FinishedNoContentListener.
        showNoContent(R.string.mytv_no_content_finished_recordings_title,
                      R.string.mytv_no_content_finished_recordings_description,
                      R.string.mytv_no_content_finished_recordings_button,
                      new FinishedNoContentListener(this),
                      R.drawable.ic_mytv_finished_recordings);
    }

    @Override
    protected final void loadContent() {
        // Shows the error screen, with FinishedErrorListener attached to the error link.
        showError(new FinishedErrorListener(this));
    }

    @Override
    protected final void loadMore() {
        int nextPage = currentPage + 1;

        // With totalPages at -1 nothing loads. With totalPages 3 and currentPage 2, nothing more
        // is requested.
        if (nextPage < totalPages) {
            // The analytics event is only sent when another page was actually requested.
            loadRecordings(nextPage);
            trackEvent(AnalyticsEventType.BROWSE_MYTV_MORE_INFO);
        }
    }

    @Override
    protected final MyTVType getSection() {
        return MyTVType.FINISHED_RECORDINGS;
    }

    /**
     * Lanza la carga de una pagina de grabaciones.
     */
    static void loadRecordingsPage(MyTVFinishedRecordingsFragment fragment, int pagina) {
        // Lets package classes reach the private loadRecordings, including its page-0 reset of
        // lastLoadTime and totalPages.
        fragment.loadRecordings(pagina);
    }

    /**
     * Pide al servidor una pagina de grabaciones finalizadas.
     */
    static void requestFinishedRecordings(MyTVFinishedRecordingsFragment fragment, GvpSession session, int pagina) {
        NetworkManager manager = NetworkManager.getInstance(fragment.getActivity());
        RecordingsPageCallback callback = new RecordingsPageCallback(fragment, pagina);
        // The server offset uses the same 100-item pages as loadPage, so page 1 asks from offset
        // 100.
        manager.requestRecordings(session, PVRRecordingStateType.FINISHED, pagina * 100, callback);
    }

    /**
     * Indica si el adaptador tiene grabaciones.
     */
    static boolean hasRecordings(MyTVFinishedRecordingsFragment fragment) {
        // True as soon as any page has put at least one item in the adapter.
        return fragment.adapter.getItemCount() > 0;
    }

    /**
     * Recarga todas las grabaciones ya cargadas en el adaptador.
     */
    static List<PVRRecordingSchedule> reloadAllLoadedRecordings(MyTVFinishedRecordingsFragment fragment) {
        // Re-reads every loaded item in one batch from offset 0. For example, 250 loaded items
        // become a single request for 250. If the adapter is empty, the request asks for 0 items.
        List<PVRRecordingSchedule> finishedRecordings = NetworkManager.getInstance(fragment.getActivity())
                .getCachedRecordings(PVRRecordingStateType.FINISHED, fragment.adapter.getItemCount(), 0);
        new StringBuilder("[reloadAllLoadedRecordings] Reloading ")
            .append(finishedRecordings != null ? finishedRecordings.size() : 0)
            .append(" finished recordings");
        // A null result changes nothing on screen. An empty list switches to the empty state.
        if (finishedRecordings != null) {
            if (finishedRecordings.size() > 0) {
                fragment.adapter.setItems(finishedRecordings);
                fragment.setRecyclerVisible(true);
            } else {
                fragment.showEmptyState();
            }
        }
        return finishedRecordings;
    }

    /**
     * Carga una pagina y muestra la lista o el estado sin grabaciones.
     */
    static void showPage(MyTVFinishedRecordingsFragment fragment, int pagina) {
        fragment.loadPage(pagina);
        // The decision uses the adapter's total count rather than the returned page, so a missing
        // later page still shows the items already loaded.
        if (fragment.adapter.getItemCount() > 0) {
            fragment.setRecyclerVisible(true);
            return;
        }
        fragment.showEmptyState();
    }

}
