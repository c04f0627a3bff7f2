package com.melvero.mca.go.mycontents.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.analytics.model.AnalyticsEventType;
import com.melvero.mca.go.analytics.model.SectionMapper;
import com.melvero.mca.go.analytics.model.TrackingSource;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.widgets.decorations.DividerItemDecoration;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.mycontents.model.MyTVType;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.EventType;

import java.util.WeakHashMap;

/**
 * Fragment abstracto de MyTV.
 */
public abstract class MyTVBaseFragment extends BaseFragment {
    
    // Miembros
    /**
     * No content layout.
     */
    private View noContentsLayout;
    /**
     * Boton del no content.
     */
    private ButtonLayout noContentButton;
    /**
     * Titolo del no content.
     */
    private TextView noContentTitle;
    /**
     * Descripcion del no content.
     */
    private TextView noContentDescription;
    /**
     * Imagen del no content.
     */
    private ImageView noContentImage;
    /**
     * Layout de error.
     */
    private View errorLayout;
    /**
     * Texto de error.
     */
    private TextView errorText;
    /**
     * Link de error.
     */
    private TextView errorLink;
    /**
     * Pantalla de loading.
     */
    private View loadingView;
    /**
     * Recycler view.
     */
    private RecyclerView recyclerView;
    boolean initialized = false;
    
    /**
     * Crea la vista del fragment.
     * @param inflater LayoutInflater
     * @param container Contenedor.
     * @param adapter Adaptador del RecyclerView
     * @return View de aplicacion creada.
     */
    protected final View createView(LayoutInflater inflater,
                                    ViewGroup container,
                                    RecyclerView.Adapter adapter) {
        // Infla el view
        View mainView = inflater.inflate(R.layout.fragment_mytv, container, false);
        
        // Obtiene el tipo de MyTV
        Bundle arguments = getArguments();
        
        // Le ponemos la seccion como Content description
        FrameLayout rootView = (FrameLayout)mainView.findViewById(R.id.framelayout_mytv);

        // The MyTV type from the "my_tv_type" argument becomes the root's content description.
        // Without arguments the UNKNOWN value is used instead.
        if (arguments != null) {
            MyTVType mytvType = MyTVType.fromInt(arguments.getInt("my_tv_type"));
            rootView.setContentDescription(String.valueOf(mytvType.value));
        }
        else {
            rootView.setContentDescription(String.valueOf(MyTVType.UNKNOWN.value));
        }

        noContentsLayout = mainView.findViewById(R.id.mytv_nocontents_linearlayout);
        noContentTitle = (TextView)mainView.findViewById(R.id.text_title_mytv_nocontent);
        noContentDescription = (TextView)mainView.findViewById(R.id.text_description_mytv_nocontent);
        noContentButton = (ButtonLayout)mainView.findViewById(R.id.button_mytv_nocontent);
        // These fields are only assigned here. createView must run before setLoadingVisible,
        // showNoContent or setRecyclerVisible, because those methods use the fields without null
        // checks.
        noContentButton.setPrimaryButton(true);
        noContentImage = (ImageView)mainView.findViewById(R.id.imageview_mytv_nocontent);
        errorLayout = mainView.findViewById(R.id.linearlayout_error_page);
        errorText = (TextView)mainView.findViewById(R.id.text_error_page);
        errorLink = (TextView)mainView.findViewById(R.id.link_error_page);
        loadingView = mainView.findViewById(R.id.loading_mytv);
        recyclerView = (RecyclerView)mainView.findViewById(R.id.recyclerview_mytv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                                                              LinearLayoutManager.VERTICAL,
                                                              false));
        Drawable divider = getActivity().getResources().getDrawable(R.drawable.line_divider_mytv);
        // Each call inflates a new RecyclerView, so the divider decoration is added once per view.
        recyclerView.addItemDecoration(new DividerItemDecoration(divider));
        // Clearing first leaves exactly one InfiniteScrollListener, and it calls back into this
        // fragment.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this));
        
        // Duracion de las animaciones del recycler view
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // All four item animations last 500 ms. This relies on the RecyclerView keeping its
        // default animator, since getItemAnimator is not checked for null.
        animator.setAddDuration(500);
        animator.setChangeDuration(500);
        animator.setMoveDuration(500);
        animator.setRemoveDuration(500);
        
        // Ponemos el adaptador del recyclerview
        recyclerView.setAdapter(adapter);
        
        return mainView;
    }
    
    /**
     * Muestra el estado de error.
     * @param listener Listener
     */
    protected final void showError(View.OnClickListener listener) {
        // Comprobamos que las vistas existen
        if (errorLink != null) {
            // Each view is checked on its own, so the method can run before createView without
            // throwing.
            errorLink.setOnClickListener(listener);
        }
        if (errorText != null) {
            errorText.setText(R.string.mytv_error_text);
        }
        if (errorLink != null) {
            errorLink.setText(R.string.mytv_error_link);
        }

        // Ponemos visible la pantalla de error
        setErrorVisible(true);
    }
    
    /**
     * Pone visible la pantalla de error.
     * @param visible Boolean
     */
    private void setErrorVisible(boolean visible) {
        // With no error layout the call does nothing, and the other layouts keep their visibility.
        if (errorLayout != null) {
            if (visible) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            else {
                errorLayout.setVisibility(View.GONE);
            }
            // Showing one layout hides the others. The nested calls pass false, which only hides,
            // so the calls never go more than one level deep.
            if (visible) {
                setLoadingVisible(false);
                setRecyclerVisible(false);
                setNoContentVisible(false);
            }
        }
    }
    
    /**
     * Pone visible la pantalla de loading.
     * @param visible Boolean
     */
    protected final void setLoadingVisible(boolean visible) {
        // Ponemos visible la pantalla de loading
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            loadingView.setVisibility(View.GONE);
        }
        //Ponemos invisibles los demás layouts.
        if (visible) {
            // The list is not hidden here, so loading can appear over content already shown.
            setErrorVisible(false);
            setNoContentVisible(false);
        }
    }
    
    /**
     * Muestra el contenido sin contenido (!).
     * @param noContentTitleText String del titulo del empty state.
     * @param noContentDescriptionText String de la descripcion del empty state.
     * @param noContentButtonText String del boton del empty state.
     * @param listener Listener.
     * @param imageResource Identificador del recurso que contiene la imagen.
     */
    protected final void showNoContent(int noContentTitleText,
                                       int noContentDescriptionText,
                                       int noContentButtonText,
                                       View.OnClickListener listener,
                                       int imageResource) {
        // The arguments are resource identifiers, not text.
        noContentTitle.setText(noContentTitleText);
        noContentDescription.setText(noContentDescriptionText);
        noContentButton.setText(noContentButtonText);
        noContentButton.setOnClickListener(listener);
        noContentImage.setImageResource(imageResource);
        setNoContentVisible(true);
    }
    
    /**
     * Pone visible la pantalla de no content.
     * @param visible true si la quieres visible.
     */
    private void setNoContentVisible(boolean visible) {
        // Ponemos visible la pantalla de no content
        if (visible) {
            noContentsLayout.setVisibility(View.VISIBLE);
        }
        else {
            noContentsLayout.setVisibility(View.GONE);
        }
        // Ponemos invisibles los demas layouts
        if (visible) {
            // Every other layout is hidden, including loading.
            setErrorVisible(false);
            setRecyclerVisible(false);
            setLoadingVisible(false);
        }
    }
    
    /**
     * Pone visible la pantalla del recycler view.
     * @param visible Boolean
     */
    protected final void setRecyclerVisible(boolean visible) {
        // Ponemos visible el layout de contenido
        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
        }
        // Ponemos invisibles los demas layouts
        if (visible) {
            setErrorVisible(false);
            setNoContentVisible(false);
            setLoadingVisible(false);
        }
    }
    
    /**
     * Devuelve la seccion.
     * @return MyTVType
     */
    protected abstract MyTVType getSection();
    
    /**
     * Refresca la lista de contenidos.
     */
    protected final void refreshList() {
        // Setting the same adapter again drops the current view holders, so every card is rebound,
        // for example with the dimensions updated after a configuration change.
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            recyclerView.invalidate();
            recyclerView.setAdapter(adapter);
        }
    }
    
    /**
     * Reporta un evento con la seccion actual.
     * @param event Evento
     */
    protected final void trackEvent(EventType event) {
        // Obtiene la seccion
        WeakHashMap<String, String> properties = new WeakHashMap<String, String>();
        // The SECTION property comes from getSection, so every subclass must return a type
        // SectionMapper can map.
        properties.put("SECTION", SectionMapper.fromMyTVType(getSection()).name());
        // Reportamos el evento
        AnalyticsTracker.trackEvent(getActivity(), event, properties);
    }
    
    /**
     * Trackeamos la entrada en un detalle.
     * @param item Detalle
     */
    protected final void trackItemDetail(VoDItem item) {
        // No trackea nulls
        if (item == null) {
            // A null item produces no event.
            return;
        }
        // Obtiene la seccion
        WeakHashMap<String, String> properties = new WeakHashMap<String, String>();
        properties.put("SECTION", SectionMapper.fromMyTVType(getSection()).name());
        // Trackea la entrada al detalle
        AnalyticsTracker.addItemProperties(item, properties, TrackingSource.UNKNOWN);
        // Reportamos el evento
        AnalyticsTracker.trackEvent(getActivity(), 
            AnalyticsEventType.BROWSE_MYTV_DETAIL, 
            properties);
    }

    /**
     * Cargar más resultados si los hay.
     */
    protected abstract void loadMore();
    
    /**
     * Muestra la pantalla de error.
     */
    protected abstract void loadContent();
    
}
