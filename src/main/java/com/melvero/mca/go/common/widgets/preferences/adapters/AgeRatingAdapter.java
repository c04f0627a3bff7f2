package com.melvero.mca.go.common.widgets.preferences.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.widgets.images.networkimages.AgeRatingImageView;
import com.melvero.mca.gvpclient.model.AgeRating;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  @description: Adaptador de los controles de las puntuaciones de edad.
 *
 */

public class AgeRatingAdapter extends RecyclerView.Adapter {
    
    /** TAG de la clase */
    private static final String TAG = "a";

    /** El contexto de la aplicación */
    private final Context context;
    
    /** El listener de la rating seleccionado */
    final OnRatingSelectedListener listener;
    
    /** La información asociada a las puntuaciones de edad */
    private ArrayList<AgeRating> ratings;
    
    /** Los nombres existentes para las edades actualmente seleccionadas */
    private SparseArray<String> ageNames;
     
    /** La puntuación de edad seleccionada */
    public AgeRating selectedRating;
    

    /**
     * Constructor
     * 
     * @param context El contexto de la aplicación
     * @param ratings Los listado de puntuaciones de edad
     * @param listener El listener de eventos
     */
    public AgeRatingAdapter(Context context, List<AgeRating> ratings, OnRatingSelectedListener listener) {
        super();
        
        this.context = context;
        // The list must exist before addRatings fills it. ageNames starts empty, so nothing is
        // checked until a rating is selected.
        this.ratings = new ArrayList<AgeRating>();
        addRatings(ratings);
        
        ageNames = new SparseArray<String>();
        this.listener = listener;
    }
    
    /**
     * Rellena el listado de puntuaciones de edad en función de si se deben mostrar o no.
     * 
     * @param list El listado de puntuaciones de edad
     */
    private void addRatings(List<AgeRating> list) {
        if (list == null) {
            return;
        }
        
        if (GvpConfigManager.INSTANCE.areEventsWithoutAgeRatingEnabled()) {
            for (AgeRating ageRating : list) {
                if (!ageRating.isHidden) {
                    ratings.add(ageRating);   
                }
            }
        }
        else {
            ratings.addAll(list);
        }
    }
    
    /**
     * Método para indicar que se debe marcar con check la puntuación seleccionada
     * en base a la edad
     * 
     * @param age La edad
     */
    public final void selectByAge(int age) {
        for (AgeRating rating : ratings) {
            if (rating.age == age) {
                setSelectedRating(rating);
                break;
            }
        }
    }
    
    /**
     * Método para indicar que se debe marcar con check la puntuación y recalcular las
     * checks marcadas.
     * 
     * @param rating La puntuación seleccionada.
     */
    private void setSelectedRating(AgeRating rating) {
        selectedRating = rating;
        for (AgeRating r : ratings) {
            if (r.age >= rating.age) {
                ageNames.put(r.age, r.name);
            }
            else {
                ageNames.remove(r.age);
            }
        }
        
        // Any row's check state may have changed, so the whole list is rebound.
        notifyDataSetChanged();
    }
    
    /**
     * Obtiene la cantidad total de puntuaciones de edad que se mostrarán al usuario
     * 
     * @return El número total de puntuaciones de edad
     */
    @Override
    public int getItemCount() {
        return ratings.size();
    }
    
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_agerating_preference, parent, false);
        
        return new AgeRatingViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AgeRatingViewHolder vh = (AgeRatingViewHolder) holder;
        final AgeRating rating = ratings.get(position);
        
        //Pintar el nombre
        vh.nameView.setText(rating.name);
        // Reset to normal because rows are recycled; only the selected row is made bold below.
        vh.nameView.setTypeface(null, Typeface.NORMAL);
        //Pintar la imagen
        vh.ageRatingImage.setAgeRatingImage(rating);
        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The adapter updates itself before the listener runs, so selectedRating already
                // holds the clicked rating.
                setSelectedRating(rating);
                if (listener != null) {
                    listener.onRatingSelected(rating);
                }
            }
        });
        
        // The last row has no following row, so its connector is hidden.
        if (position == ratings.size() - 1) {
            vh.link.setVisibility(View.INVISIBLE);
        }
        else {
            vh.link.setVisibility(View.VISIBLE);
        }
        
        // A row is checked when its age is in ageNames. The selected row also gets its own tint
        // and a bold name.
        if (ageNames.get(rating.age) != null) {
            vh.checkbox.setBackground(context.getResources().getDrawable(R.drawable.background_pref_checkbox));
            vh.link.setBackgroundColor(context.getResources().getColor(R.color.accent));
            
            vh.checkboxImage.setVisibility(View.VISIBLE);
            if (selectedRating != null && rating.age == selectedRating.age) {
                vh.checkboxImage.setColorFilter(ContextCompat.getColor(context, R.color.bg_padlock_selected), PorterDuff.Mode.SRC_IN);
                vh.nameView.setTypeface(null, Typeface.BOLD);
                
            }
            else {
                vh.checkboxImage.setColorFilter(ContextCompat.getColor(context, R.color.bg_padlock), PorterDuff.Mode.SRC_IN);
            }
        }
        else {
            vh.checkbox.setBackground(context.getResources().getDrawable(R.drawable.background_pref_checkbox_disabled));
            vh.link.setBackgroundColor(context.getResources().getColor(R.color.white));
            vh.checkboxImage.setVisibility(View.INVISIBLE);
        }
    }
    
    /** Clase con los objetos del viewholder */
    static final class AgeRatingViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView nameView;
        View checkbox;
        ImageView checkboxImage;
        View link;
        AgeRatingImageView ageRatingImage;

        AgeRatingViewHolder(@NonNull View itemView) {
            super(itemView);
            
            container = (LinearLayout) itemView.findViewById(R.id.container_age_rating);
            nameView = (TextView) itemView.findViewById(R.id.textview_age_rating);
            checkbox = itemView.findViewById(R.id.checkbox_age_rating);
            checkboxImage = (ImageView) itemView.findViewById(R.id.checkbox_age_rating_image);
            link = itemView.findViewById(R.id.link_age_rating);
            ageRatingImage = (AgeRatingImageView) itemView.findViewById(R.id.ageRatingImageView);
        }
    }
    
    /** Listener interno */
    public interface OnRatingSelectedListener {
        
        /**
         * Called after the adapter has already updated its selection and checks.
         */
        void onRatingSelected(AgeRating rating);
    }
}
