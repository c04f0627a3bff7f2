package com.melvero.mca.go.common.widgets.recyclerViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.melvero.mca.go.common.widgets.decorations.PaddingDecoration;

/**
 * RecyclerView para mostrar los botones de las pantallas de detalle
 */
public class ButtonsRecyclerView extends RecyclerView {

	//======================================================================================================
	// CONSTRUCTORS
	//======================================================================================================
	
	/**
	 * Constructor
	 */
	public ButtonsRecyclerView (Context context) {
		super(context);
	}
	
	public ButtonsRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ButtonsRecyclerView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	//======================================================================================================
	// GRID MANAGER
	//======================================================================================================
	
	/**
	 * Preparar el espacio entre los items y el ancho del grid
	 * @param forceWrap forzado a multiple fila de forma horizontal
	 * @param gridSizeCorresponds Cantidad de columnas o botones por fila
	 */
	public void setLayoutManager(boolean forceWrap, final int gridSizeCorresponds) {
		// With forceWrap the buttons flow left to right and wrap onto new rows.
		// gridSizeCorresponds and the item decoration are not used in this branch.
		if (forceWrap) {
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
			layoutManager.setFlexDirection(FlexDirection.ROW);
			layoutManager.setJustifyContent(JustifyContent.FLEX_START);
			layoutManager.setFlexWrap(FlexWrap.WRAP);
			setLayoutManager(layoutManager);
		} else {

			// Two-column grid. The first button always fills a row, and the second does too when
			// gridSizeCorresponds is even, so the rest pair up evenly. For example, 5 buttons give
			// rows of 1, 2, 2 and 4 buttons give rows of 1, 1, 2.
			final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (position == 0) { //La primera posición ocupa toda la fila
						return 2;
					} else {
						if (position == 1) { //Con cantidad par, la segunda también ocupa toda la fila
							return ( (gridSizeCorresponds % 2 == 0) ? 2 : 1);
						} else {
							return 1;
						}
					}
				}
			});
			setLayoutManager(layoutManager);

			//Decoración de los items
			if (getItemDecorationCount() != 0) {
				removeItemDecorationAt(0);
			}
			int space = getResources().getDimensionPixelSize(R.dimen.padding_button_detail);
			addItemDecoration(new PaddingDecoration(space, gridSizeCorresponds));
		}
		// Nested scrolling is off in both branches, so the list moves with its scrolling parent.
		setNestedScrollingEnabled(false);
	}
	
	
	//======================================================================================================
	// PUBLIC METHODS
	//======================================================================================================
	
	/**
	 * Escoger el tamaño del listado
	 * @param width Tamaño disponible en ancho
	 */
	public void setWidth(int width) {
		// Existing params are changed in place. New ones, with wrapped height, are set only when
		// there are none.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
		} else {
			params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(params);
		}
	}
}
