package com.melvero.mca.go.mycontents.fragments;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.mycontents.adapters.FutureRecordingsAdapter;
import com.melvero.mca.go.mycontents.adapters.FutureRecordingsListener;
import com.melvero.mca.go.mycontents.model.MyTVType;
import com.melvero.mca.gvpclient.managers.NetworkManager;
import com.melvero.mca.gvpclient.managers.PVRChangeListener;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingScheduleType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de proximas grabaciones.
 */
public class MyTVFutureRecordingsFragment extends MyTVBaseFragment implements FutureRecordingsListener, PVRChangeListener {

    /**
     * Nombre del fragmento.
     */
    static final String TAG = "MyTVFutureRecordingsFragment";

    /**
     * Adaptador de future recordings.
     */
    private FutureRecordingsAdapter adapter;

    /**
     * Identificador del listener de PVRRecordings.
     */
    private int listenerId;
    
    /**
     * Indica si se han recibido las grabaciones en curso.
     */
    private boolean runningLoaded;
    
    /**
     * Indica si se han recibido las grabaciones programadas.
     */
    private boolean scheduledLoaded;
    
    /**
     * Newinstance of future recordings.
     */
    public static MyTVFutureRecordingsFragment newInstance() {
        MyTVFutureRecordingsFragment fragment = new MyTVFutureRecordingsFragment();
        Bundle args = new Bundle();
        args.putInt("my_tv_type", MyTVType.FUTURE_RECORDINGS.value);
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
        // This uses the same 0.68 card ratio as the other MyTV lists, so 340 px wide gives 500 px
        // high.
        int height = (int)((double)width / 0.68);
        // Creamos el adaptador
        adapter = new FutureRecordingsAdapter(getActivity().getApplicationContext(), width, height);
        adapter.listener  = this;
    }
  
    @Override
    public void onResume() {
        super.onResume();
        
        // Card dimensions are recomputed on every resume, as in onConfigurationChanged.
        FutureRecordingsAdapter.updateDimensions(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, adapter);
    }
    
    @Override
    public void onStart() {
        // The fragment registers for manager changes before reading the cache. The id kept is what
        // onStop passes to removeListener.
        super.onStart();
        // Escucha los cambios del manager
        listenerId = NetworkManager.getInstance(getActivity()).addListener(this);
        // Obtiene la lista de próximas grabaciones
        ArrayList<PVRRecordingSchedule> futureSchedules = getValidSchedules();
        // Si las tiene o no, muestra el contenido o no.
        if (!futureSchedules.isEmpty()) {
            showSchedules(futureSchedules);
        }
        else {
            NetworkManager manager = NetworkManager.getInstance(getActivity());

            // Loading stays on while the manager is fetching or has never loaded. The empty state
            // appears only once a load has finished with no valid schedules.
            if (manager.isLoading() || !manager.isLoaded()) {
                setLoadingVisible(true);
            } else {
                showEmptyState();
            }
        }
    }
    
    /**
     * Devuelve las grabaciones en modo ejecución o programadas.
     * @return List <PVRRecordingSchedule>
     */
    final ArrayList<PVRRecordingSchedule> getValidSchedules() {
        // Running recordings come before scheduled ones. Each state contributes at most its first
        // 100 cached entries, and only those passing isValidScheduled are kept.
        ArrayList<PVRRecordingSchedule> validList = new ArrayList<>();
        //Obtenemos los recordings running y scheduled.
        List<PVRRecordingSchedule> running = NetworkManager
                .getInstance(getActivity())
                .getCachedRecordings(PVRRecordingStateType.RUNNING,
                        100,
                        0);
        List<PVRRecordingSchedule> scheduled = NetworkManager
                .getInstance(getActivity())
                .getCachedRecordings(PVRRecordingStateType.SCHEDULED,
                        100,
                        0);
        //Añadimos a una misma lista los running y los scheduled
        ArrayList<PVRRecordingSchedule> recordings = new ArrayList<>();
        if (running != null && !running.isEmpty()) {
            recordings.addAll(running);
        }
        if (scheduled != null && !scheduled.isEmpty()) {
            recordings.addAll(scheduled);
        }
        for (PVRRecordingSchedule recording : recordings) {
            if (PVRRecordingSchedule.isValidScheduled(recording)) {
                validList.add(recording);
            }
        }
        return validList;
    }

    /**
     * Muestra la lista de schedules.
     * @param futureSchedules List
     */
    private void showSchedules(List<PVRRecordingSchedule> futureSchedules) {
        // The list is made visible before its items are replaced.
        setRecyclerVisible(true);
        adapter.setItems(futureSchedules);
    }
    
    /**
     * Muestra el estado sin grabaciones.
     */
    final void showEmptyState() {
        showNoContent(R.string.mytv_no_content_future_recordings_title,
                      R.string.mytv_no_content_future_recordings_description,
                      R.string.mytv_no_content_future_recordings_button,
                      new FutureNoContentListener(this),
                      R.drawable.ic_mytv_future_recordings);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Actualizamos las dimensiones de las tarjetas
        FutureRecordingsAdapter.updateDimensions(getActivity());
        refreshList();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Deja de escuchar los cambios
        NetworkManager.getInstance(getActivity()).removeListener(listenerId);
    }
    
    @Override
    public final void onSchedulesChanged() {
        // Any change rebuilds the list from the cache, and an empty result switches to the empty
        // state.
        ArrayList<PVRRecordingSchedule> futureRecordings = getValidSchedules();
        if (futureRecordings.isEmpty()) {
            showEmptyState();
        } else if (!futureRecordings.isEmpty()) {
             showSchedules(futureRecordings);
        }
    }

    @Override
    public final void onRefresh() {
        // The error page is shown only when the manager is not loading.
        if (!NetworkManager
                .getInstance(getActivity())
                .isLoading()) {
            loadContent();
        }
    }

    @Override
    protected final void loadContent() {
        showError(new FutureErrorListener(this));
    }

    @Override
    protected final void loadMore() {
    }

    @Override
    protected final MyTVType getSection() {
        return MyTVType.FUTURE_RECORDINGS;
    }

    /**
     * Cancela la programación de una grabación.
     * @param recordingSchedule PVRRecordingSchedule
     */
    @Override
    public final void onCancelRecording(PVRRecordingSchedule recordingSchedule) {
        // Si es una serie, avisa de el hecho de cancelar toda la temporada
        if (recordingSchedule != null) {
            // Series recordings whose type is not SINGLE need confirmation, because cancelling
            // them affects the whole season. The dialog is only shown while the fragment is
            // visible and attached; otherwise the tap has no effect. A null schedule is ignored.
            if (recordingSchedule.seriesId != 0 && 
                    PVRRecordingScheduleType.fromInt(recordingSchedule.type) != PVRRecordingScheduleType.SINGLE) {
                if (isVisible() && getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(ScreenUtils.getDialogIcon(getActivity()))
                            .setTitle(R.string.detail_cancel_season_question_title)
                            .setMessage(R.string.detail_cancel_season_question)
                            .setPositiveButton(R.string.dialog_button_ok, new CancelSeriesConfirmListener(this, recordingSchedule))
                            .setNegativeButton(R.string.dialog_button_cancel,  new CancelSeriesDismissListener(this))
                            .setOnCancelListener(new CancelSeriesCancelListener(this))
                            .show();
                }

            } else {
                // Lanza la finalización de la grabación
                startCancelRecording(recordingSchedule, false);
            }
        }
    }
    
    /**
     * Lanza la cancelacion de la grabación.
     * @param recordingSchedule PVRRecordingSchedule
     * @param isSerie boolean
     */
    final void startCancelRecording(PVRRecordingSchedule recordingSchedule, boolean isSerie) {
        // Muestra el loading       
        setLoadingVisible(true);
        // Loguea
        new StringBuilder().append("[startCancelRecording]: isSerie[")
            .append(isSerie).append("] recordingSchedule[")
            .append(recordingSchedule).append("]");
        
        // Cancela la grabación
        NetworkManager
           .getInstance(getActivity().getApplicationContext())
           .cancelRecording(recordingSchedule,
              isSerie,
              new CancelScheduleCallback(this));
    }

    @Override
    public final void onRecordingStateSelected(PVRRecordingStateType pvrState) {
        new StringBuilder().append("[selectPVRRecordingSchedules]: ").append(pvrState);
        // Only RUNNING and SCHEDULED count. Any other state returns without touching the screen.
        switch (pvrState) {
        case RUNNING:
            runningLoaded =  true;
            break;
        case SCHEDULED:
            scheduledLoaded = true;
            break;
        default:
            // Sale del listener
            return;
        }
        //Rellenamos el adaptador con el listado de próximas grabaciones.
        ArrayList<PVRRecordingSchedule> validSchedules = getValidSchedules();
        
        // The empty state waits until both states have reported. The flags are then cleared, so
        // the next empty state again needs both. Showing schedules leaves the flags set.
        if (validSchedules.isEmpty() && scheduledLoaded && runningLoaded) {
            showEmptyState();
            scheduledLoaded = false;
            runningLoaded = false;
        } else if (!validSchedules.isEmpty()) {
            showSchedules(validSchedules);
        }
    }

    /**
     * Cancela todas las grabaciones de la serie.
     */
    static void cancelSeriesRecording(MyTVFutureRecordingsFragment fragment, PVRRecordingSchedule recordingSchedule) {
        // Passing true cancels the whole series rather than one recording.
        fragment.startCancelRecording(recordingSchedule, true);
    }

    /**
     * Muestra la lista de schedules indicada.
     */
    static void showScheduleList(MyTVFutureRecordingsFragment fragment, List<PVRRecordingSchedule> futureSchedules) {
        fragment.showSchedules(futureSchedules);
    }
    
}
