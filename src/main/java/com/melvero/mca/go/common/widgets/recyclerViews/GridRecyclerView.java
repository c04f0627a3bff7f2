package com.melvero.mca.go.common.widgets.recyclerViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvero.mca.go.R;
import com.melvero.mca.go.common.adapter.cover.BaseCoverAdapter;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.decorations.GridSpacingDecoration;
import com.melvero.mca.go.utils.adapters.GridItemDecoration;

/**
 * Recycler View cuadriculado
 * Puede tener la Decoración Grid
 * Tienen la posibilidad de utilizar el formato STICKY
 */

public class GridRecyclerView extends RecyclerView {
	
	//======================================================================================================
	// VARIABLES
	//======================================================================================================
	
	/** Flag para saber si tiene la decoración de ítems STICKY */
	private boolean stickyFooterEnabled;
	
	/**
	 * The last cover adapter passed to setAdapter. The span lookup and refreshSpanLayout read it.
	 */
	private BaseCoverAdapter stickyAdapter;
	
	/**
	 * Kept so each one can be removed before its replacement is added; otherwise spacing would add
	 * up on every refresh.
	 */
	private ItemDecoration gridDecoration, stickyDecoration;
	
	
	//======================================================================================================
	// CONSTRUCTOR
	//======================================================================================================
	
	/**
	 * Constructor
	 */
	public GridRecyclerView (Context context) {
		super(context);
		stickyFooterEnabled = false;
		// The layout is built here from screen metrics, not from the view's measured size, which
		// is not known yet.
		initLayout();
	}
	
	public GridRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridRecyclerView, 0, 0);
		// Index 0 of the GridRecyclerView styleable is read as the sticky flag, defaulting to
		// false.
		stickyFooterEnabled = typedArray.getBoolean(0, false);
		typedArray.recycle();
		initLayout();
	}
	
	public GridRecyclerView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridRecyclerView, 0, 0);
		stickyFooterEnabled = typedArray.getBoolean(0, false);
		typedArray.recycle();
		initLayout();
	}
	
	
	//======================================================================================================
	// OVERRIDES
	//======================================================================================================
	
	@Override
	public void setAdapter(Adapter adapter) {
		// Covers are sized from the computed cell width as soon as a cover adapter is attached.
		super.setAdapter(adapter);
		if (adapter instanceof BaseCoverAdapter) {
			final BaseCoverAdapter coverAdapter = (BaseCoverAdapter) adapter;
			coverAdapter.setCoverSize(computeAvailableWidth());
			stickyAdapter = coverAdapter;
		}
	}
	
	
	//======================================================================================================
	// PUBLIC METHODS
	//======================================================================================================
	
	/**
	 * Poner el ítem STICKY
	 * @param enabled Cargar el sticky
	 */
	public void setStickyFooterEnabled(boolean enabled) {
		// Recomputes width, span count and spacing the same way initLayout does.
		stickyFooterEnabled = enabled;
		if (stickyFooterEnabled) {
			final int availableWidth = computeAvailableWidth();
			final int spanCount = computeCellWidth(availableWidth);
			final int spacing = computeSpacing(spanCount, availableWidth);
			setStickyDecoration(spanCount, spacing);
		} else {
			removeStickyDecoration();
		}
	}
	
	/**
	 * Refrescar el ancho de las celdas si hay cambios en tamaño del padre
	 */
	public final void refreshSpanLayout() {
		// Spans and decorations are updated first, then the covers are resized to the same width.
		final int availableWidth = computeAvailableWidth();
		applySpanCount(availableWidth);
		if (stickyAdapter != null)
			stickyAdapter.resizeCovers(availableWidth);
	}
	
	//======================================================================================================
	// PRIVATE METHODS
	//======================================================================================================
	
	/**
	 * método de inicialización de la lista
	 */
	private void initLayout() {
		final int availableWidth = computeAvailableWidth();
		final int spanCount = computeCellWidth(availableWidth);
		final int spacing = computeSpacing(spanCount, availableWidth);
		
		setupLayoutManager(spanCount);
		
		setGridDecoration(spanCount, spacing);
		
		// Relies on the item animator that RecyclerView installs by default being present at
		// construction.
		RecyclerView.ItemAnimator animator = getItemAnimator();
		animator.setAddDuration(500);
		animator.setChangeDuration(500);
		animator.setMoveDuration(500);
		animator.setRemoveDuration(500);
		
		if (stickyFooterEnabled)
			setStickyDecoration(spanCount, spacing);
	}
	
	/**
	 * Refrezcar el ancho de los spans
	 * @param availableWidth
	 */
	private void applySpanCount(final int availableWidth) {
		final int spanCount = computeCellWidth(availableWidth);
		final int spacing = computeSpacing(spanCount, availableWidth);
		
		// Assumes the layout manager is still the GridLayoutManager from setupLayoutManager; any
		// other type throws ClassCastException here.
		final GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
		layoutManager.setSpanCount(spanCount);
		setGridDecoration(spanCount, spacing);
		
		if (stickyFooterEnabled) {
			// Posted, so the sticky decoration is swapped after this call returns rather than
			// during it.
			post(new Runnable() {
				@Override
				public void run() {
					setStickyDecoration(spanCount, spacing);
				}
			});
		}
	}
	
	/**
	 * Concretar el ancho de los spans
	 * @param spanCount cuantos spans de celdas
	 */
	private void setupLayoutManager(int spanCount) {
		// Without a context no layout manager is installed.
		if (getContext() == null) return;
		
		final Context context = getContext();
		
		final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				// Headers, footers and full-width items take the whole row. The count is read from
				// getSpanCount at call time, so later span changes apply. Without a cover adapter
				// every item takes one span.
				if (stickyAdapter != null)
					return stickyAdapter.isHeaderPosition(position) || stickyAdapter.isFooterPosition(position) || stickyAdapter.isSpacerPosition(position) ? layoutManager.getSpanCount() : 1;
				else return 1;
			}
		});
		
		layoutManager.setSpanCount(spanCount);
		setLayoutManager(layoutManager);
	}
	
	/**
	 * Método para concretar el estilo de la decoración
	 * @param spanCount cantidad de baldosas
	 * @param spacing espacio alrededor de item
	 */
	private void setGridDecoration(int spanCount, int spacing) {
		if (gridDecoration != null) {
			removeItemDecoration(gridDecoration);
		}
		gridDecoration = new GridSpacingDecoration(spanCount, spacing);
		addItemDecoration(gridDecoration);
	}
	
	/**
	 * Método para concretar el estilo de la decoración STICKY
	 * @param spanCount cantidad de baldosas
	 * @param spacing espacio alrededor de item
	 */
	private void setStickyDecoration(int spanCount, int spacing) {
		// The old sticky decoration goes first, so at most one added here stays attached.
		removeStickyDecoration();
		stickyDecoration = new GridItemDecoration(spanCount, spacing);
		addItemDecoration(stickyDecoration);
	}
	
	/**
	 * QUItar este decorado
	 */
	private void removeStickyDecoration() {
		if (stickyDecoration != null) {
			removeItemDecoration(stickyDecoration);
		}
	}
	
	/**
	 * Obtener el ancho que ocupara el grid
	 * @return cuanto ancho ocupará
	 */
	private int computeAvailableWidth() {
		// This is the width of one cell, also passed as the cover size, and -1 without a context.
		// A phone in portrait uses 90% of the screen width, so 1080 px gives 972. A phone in
		// landscape uses 45%, so 2400 gives 1080. Otherwise it uses 30% of the content width.
		Context context = getContext();
		if (context == null) {
			return -1;
		}
		
		double visibilityPercentage = 0;
		double bestWidth = 0;
		if (DeviceUtils.isPhone(context)) {
			if (DeviceUtils.isLandscape(context)) {
				bestWidth = DeviceUtils.getScreenWidth(context);
				visibilityPercentage = 0.45;
			} else  {
				bestWidth = DeviceUtils.getScreenWidth(context);
				visibilityPercentage = 0.9;
			}
		} else {
			bestWidth = DeviceUtils.getContentWidth(context);
			visibilityPercentage = 0.3;
		}
		return (int) (bestWidth * visibilityPercentage);
	}
	
	/**
	 * Obtener cuantas celdas del grid caben en el ancho
	 * @param availableWidth cuanto ancho ocupa cada celda
	 * @return cantidad de celdas, 1 si no se puede calcular
	 */
	private int computeCellWidth(int availableWidth) {
		// Returns the span count, not a width: how many cells of availableWidth fit, by integer
		// division. Phones divide the screen width; tablets divide the
		// content width. For example, 1080 / 972 = 1 and 2400 / 1080 = 2. A non-positive width or
		// no context gives 1.
		int cellWidth;
		if (availableWidth > 0 && getContext() != null) {
			Context context = getContext();
			if (DeviceUtils.isPhone(context))
				cellWidth = DeviceUtils.getScreenWidth(context) / availableWidth;
			else cellWidth = DeviceUtils.getContentWidth(context) / availableWidth;
		}
		else {
			cellWidth = 1;
		}
		return cellWidth;
	}
	
	/**
	 * Cuanto espacio de separación entre celdas
	 * @param spanCount cantidad de celadas
	 * @param availableWidth cuanto tiene de ancho disponible
	 * @return cuanto espacio de separación
	 */
	private int computeSpacing(int spanCount, int availableWidth) {
		// De dónde obtenemos el padding horizontal
		int screenWidth;
		Context context = getContext();
		if (DeviceUtils.isPhone(context)) {
			screenWidth = DeviceUtils.getScreenWidth(context);
		} else {
			screenWidth = DeviceUtils.getContentWidth(context);
		}
		// The leftover width is split over spanCount + 1 gaps, both edges and between cells. For
		// example, (1080 - 972) / 2 = 54 and (2400 - 2 * 1080) / 3 = 80.
		return (screenWidth - (availableWidth * spanCount)) / (1 + spanCount);
	}
}
