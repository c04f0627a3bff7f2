package com.melvero.mca.go.home.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.melvero.mca.go.common.util.DeviceUtils;

import java.math.BigDecimal;

/**
 * Adapter genérico para paginas de covers
 */

public abstract class CoverPagerAdapter extends PagerAdapter
{
	/**
	 * Context Android
	 */
	protected Context context;
	
	/**
	 * Inflater para ver layouts 
	 */
	protected final LayoutInflater inflater;
	
	/**
	 * Indica si el dispositivo es tablet
	 */
	protected final boolean isTablet;
	
	/**
	 * Espacio entre covers. [0..x]
	 */
	protected int spacing = 0;
	
	/**
	 * Altura de los covers segun el ancho
	 */
	public int coverHeight = -1;
	
	/**
	 * Ancho del cover
	 */
	int coverWidth = -1;
	
	/**
	 * Proporcion de anchura
	 */
	private float pageWidth = 1f;
	
	/**
	 * Tamaño de pantalla con banner
	 */
	private int screenWidth, screenHeight;
	
	/**
	 * Constructor con tamaño para la imagen del banner
	 */
	public CoverPagerAdapter(Context context, int width)
	{
		super();
		this.context = context;
		isTablet = DeviceUtils.isTablet(this.context);
		
		coverWidth = width;
		// 1.78 approximates 16:9, so a width of 1280 gives a height of 719.
		coverHeight = (int)(coverWidth / 1.78); // ancho / aspect ratio de 16:9 en landscape 
		
		inflater = LayoutInflater.from(this.context);
		pageWidth = 1f;
	}

	/**
	 * Actualiza el tamaño ocupado por cada pagina del pager en tablets según la orientación
	 * y recarga el adapter.
	 */
	public final void updatePageWidth(boolean isLandscape)
	{
		// Ancho del cover más el espacio entre covers
		int total = coverWidth + spacing;
		
		// On phones, or with zero width and spacing, each page fills the pager.
		if(isTablet && total != 0)
		{
			if(isLandscape)
			{
				// Landscape divides by screenWidth, portrait by screenHeight. Both stay 0 until
				// setScreenSize runs.
				pageWidth = (float)total / (float)screenWidth;
			}
			else
			{
				pageWidth = (float)total / (float)screenHeight;
			}
			// A zero screen size gives infinity, which falls back to 1. Otherwise the width is
			// rounded half-up to three decimals: 400/1280 = 0.3125 gives 0.313.
			pageWidth = (Float.isInfinite(pageWidth))?1:BigDecimal.valueOf(pageWidth).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		else
		{
			// La recarga se encarga de reaplicar el tamaño
			pageWidth = 1f;
		}
		
		// getItemPosition returns POSITION_NONE, so every page is rebuilt with the new width.
		notifyDataSetChanged();
	}
	
	/**
	 * Toma las medidas disponibles una vez se crea el banner
	 */
	public final void setScreenSize(final int _bannerHeight)
	{
		if(isTablet)
		{
	        screenHeight = _bannerHeight;
			// Only tablets record sizes; on phones the page width stays 1.
			int remaining = DeviceUtils.getScreenWidth(this.context) - _bannerHeight; // medida de pantalla restante tras el banner
			screenWidth = DeviceUtils.getScreenHeight(this.context) - remaining;
			updatePageWidth(DeviceUtils.isLandscape(this.context));
		}
	}
	
	
	/**
	 * Si se usan Fragments o objetos que deban destruirse.
	 */
	@Override
	public void destroyItem(final ViewGroup container, int position, Object object)
	{
		if(object != null && container != null)
		{
			View view = (View)object;
			container.removeView(view);
			
			// Released after it is detached from the container.
			DeviceUtils.releaseView(view);
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page object is its own root view.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Forces all pages to be recreated on every notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public float getPageWidth(int position)
	{
		return pageWidth;
	}
}
