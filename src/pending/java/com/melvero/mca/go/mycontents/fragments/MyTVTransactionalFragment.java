/*
 * Shows rented items. MyContentsManager delivers item lists to this fragment while it is
 * registered as a listener between onStart and onStop. Each non-empty list starts a session
 * request for user resume data, and only then is the adapter filled. The static helpers carry out
 * these later steps: downloadUserResumeData executes the resume-data request, and showRentedItems
 * puts the list and resume data into the adapter, or shows the empty state. The loading view shown
 * in onStart stays up until one of these paths replaces it.
 */
package com.melvero.mca.go.mycontents.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.mycontents.adapters.TransactionalAdapter;
import com.melvero.mca.go.mycontents.managers.MyContentsManager;
import com.melvero.mca.go.mycontents.managers.listeners.MyContentsListener;
import com.melvero.mca.go.mycontents.model.MyTVType;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.interfaces.RentedItem;
import com.melvero.mca.gvpclient.requests.content.user.UserResumeDataRequest;

import java.util.List;

/**
 * Fragmento de transaccionales.
 */
public class MyTVTransactionalFragment extends MyTVBaseFragment  implements MyContentsListener<RentedItem> {

    /**
     * Nombre del fragmento.
     */
    static final String TAG = "MyTVTransactionalFragment";

    /**
     * Manejador
     */
    MyContentsManager rentedItemsManager;
    
    /**
     * Identificador del listener.
     */
    private int listenerId;
    
    /**
     * Adaptador de transaccionales.
     */
    TransactionalAdapter adapter;
    
    /**
     * Newinstance of transactionals.
     */
    public static MyTVTransactionalFragment newInstance() {
        // The type stored under "my_tv_type" is read back by createView to set the root layout's
        // content description.
        MyTVTransactionalFragment fragment = new MyTVTransactionalFragment();
        Bundle args = new Bundle();
        args.putInt("my_tv_type", MyTVType.TRANSACTIONAL.value);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Calculamos el ancho de una carátula según las columnas
        int width = ScreenUtils.getCardWidth(ScreenUtils.getColumnCount(getActivity()), getActivity());
        // Same 0.68 ratio as the other lists, for example width 204 gives height 300.
        int height = (int)((double)width / 0.68);
        // Creamos el adaptador
        adapter = new TransactionalAdapter(getActivity().getApplicationContext(), width, height);
        // Adapter events go to a TransactionalAdapterListener wrapper that holds this fragment.
        adapter.listener = new TransactionalAdapterListener(this);
        // Obtenemos la instancia del MyContentsManager
        rentedItemsManager = MyContentsManager.getInstance(getActivity().getApplicationContext());
    }
  
    @Override
    public void onResume() {
        super.onResume();
        
        // Recomputes the adapter's static card dimensions for the current activity each time the
        // fragment resumes.
        TransactionalAdapter.updateDimensions(getActivity());
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
            // The visibility hint can arrive before the view exists. In that case no items are
            // requested.
            if (getView() != null) {
                rentedItemsManager.requestItems(
                    MyTVType.TRANSACTIONAL, 
                    true);
            }
        }
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, adapter);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Loading is shown before the listener is registered, so it covers the wait until the
        // first onItemsLoaded.
        setLoadingVisible(true);
        // Añade el listener
        listenerId = rentedItemsManager.addListener(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Actualizamos las dimensiones de las tarjetas
        TransactionalAdapter.updateDimensions(getActivity());
        refreshList();
    }
    
    @Override
    public void onStop() {
        // listenerId comes from onStart, so each start and stop pair adds and removes exactly one
        // registration.
        super.onStop();
        
        // Borra el listener
        rentedItemsManager.removeListener(listenerId);
    }

    @Override
    public final void onRentedItemsRefresh() {
        // A refresh from the manager puts the loading view back on top of the error and empty
        // screens.
        setLoadingVisible(true);
    }

    @Override
    public final void onItemsLoaded(MyTVType type, List<RentedItem> list, boolean busy) {
        // Loguea
        new StringBuilder()
            .append("[set]: ")
            .append(type.name())
            .append("       ")
            .append(list);
        // Comprobamos si la lista es nula
        if (list != null) {
            // A null list changes nothing and leaves the loading view up. An empty list shows the
            // empty state. Items are only shown after resume data comes back.
            if (!list.isEmpty()) {
                // Descarga todo el user resume data
                new StringBuilder().append("[downloadUserResumeData]: ")
                    .append(list);
                
                // Obtiene el user resume data
                GvpApi.requestSession(getActivity().getApplicationContext(),
                    new UserResumeDataCallback(
                        this,
                        list));
            }
            else {
                // Muestra el estado sin grabaciones
                showEmptyState();
            }
        }
    }
    
    /**
     * Muestra el estado de lista vacía.
     */
    final void showEmptyState() {
        showNoContent(R.string.mytv_no_content_transactional_title,
                      R.string.mytv_no_content_transactional_description,
                      R.string.mytv_no_content_transactional_button,
                      new TransactionalNoContentListener(this),
                      R.drawable.ic_mytv_transactional);
    }
    
    @Override
    protected final void loadContent() {
        // Muestra la pantalla de error
        showError(new TransactionalErrorListener(this));
    }
    
    @Override
    public final MyTVType getSection() {
        return MyTVType.TRANSACTIONAL;
    }

    @Override
    public final void onSectionChanged(MyTVType mytvType) {
        // Any section change shows the error screen through loadContent.
        loadContent();
    }

    /**
     * Pide el user resume data de los items alquilados.
     */
    static void downloadUserResumeData(MyTVTransactionalFragment fragment, GvpSession session, List list) {
        new StringBuilder().append("[downloadUserResumeData]: ")
            .append(list);
        // The list travels inside UserResumeDataListener so it can be paired with the resume data
        // in the response.
        GvpApi.execute(new UserResumeDataRequest(session),
            new UserResumeDataListener(fragment, list));
    }

    /**
     * Muestra los items alquilados con su user resume data.
     */
    static void showRentedItems(MyTVTransactionalFragment fragment, LongSparseArray resumeData, List list) {
        new StringBuilder()
            .append("[onGvpRequestSuccess]: ")
            .append(resumeData)
            .append("          ")
            .append(list);
        // A null or empty list shows the empty state. The recycler is made visible even when the
        // adapter is null.
        if (list != null && !list.isEmpty()) {
            fragment.setRecyclerVisible(true);
            if (fragment.adapter != null) {
                fragment.adapter.setItems(list, resumeData);
            }
            return;
        }
        fragment.showEmptyState();
    }

    @Override
    public final void onItemsChanged(MyTVType mytvType, List<RentedItem> list, boolean busy) {
        
    }

    @Override
    protected final void loadMore() {
        
    }

}
