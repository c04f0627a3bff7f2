package com.melvero.mca.go.epg.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.epg.grid.EpgGridFragment;
import com.melvero.mca.gvpclient.GvpConfiguration;

import java.util.Calendar;

/**
 * Clase que se encarga de instanciar las páginas que se mostrarán en el visor de días de la EPG,
 * y genera el texto que se mostrará en el título de las mismas.
 */

public final class EpgPagerAdapter extends FragmentPagerAdapter
{
   protected Context context;
   private EpgCategory filter;
   /**
    * Pages already created, keyed by day position 0–6; capacity 7 matches getCount.
    */
   private SparseArray<EpgGridFragment> fragments;


   public EpgPagerAdapter(final FragmentManager fm, final Context context, final EpgCategory filter)
   {
      super(fm);
      this.context = context;
      this.filter = filter;
      this.fragments = new SparseArray<>(7);
   }

   /**
    * Genera el texto que se mostará como título de la página
    */
   @Override
   public final CharSequence getPageTitle(final int position)
   {
      // Each page adds one calendar day per position to the start time, so a daylight-saving
      // change does not repeat or skip a day.
      Calendar day = Calendar.getInstance();
      day.setTimeInMillis(GvpConfiguration.getEpgStartTime() * 1000L);
      day.add(Calendar.DAY_OF_MONTH, position);
      long offset = day.getTimeInMillis() / 1000L;
      return DeviceUtils.formatDay(offset) + "";
   }

   /**
    *  Indica cuantos días hay a mostrar en la guía de televisión. Es fijo a siete días.
    */
   @Override
   public final int getCount()
   {
      return 7;
   }

   /**
    * Devuelve el fragment para la posición indicada, reutilizando el que ya está en memoria
    * o creándolo si no existe.
    */
   @Override
   public final Fragment getItem(final int position)
   {

      EpgGridFragment fragment = fragments.get(position);
      if (fragment == null)
      {
         fragment = EpgGridFragment.newInstance(filter, position);
         fragments.put(position, fragment);
      }
      else
      {
         // A cached page is pointed at the current filter again, since setFilter may have changed
         // it after the page was built.
         fragment.selectDay(filter, position);
      }
      return fragment;
   }

   /**
    * Registra también las páginas que el FragmentManager restaura sin pasar por getItem.
    */
   @Override
   public Object instantiateItem(final ViewGroup container, final int position)
   {
      final Object item = super.instantiateItem(container, position);
      if (item instanceof EpgGridFragment)
      {
         fragments.put(position, (EpgGridFragment) item);
      }
      return item;
   }

   public final void setFilter(final EpgCategory filter)
   {
      this.filter = filter;

      // The bound 7 must follow getCount, or some cached pages keep the old filter.
      for (int i = 0; i < 7; i++)
      {
         final EpgGridFragment fragment = fragments.get(i);
         if (fragment != null)
         {
            fragment.selectDay(this.filter, i);
         }
      }
   }

   /**
    * Sobrecarga para que se ignore los elementos agregados a la vista (fragment).
    */
   @Override
   public int getItemPosition(final Object object)
   {
      // Makes the pager treat every page as changed on notifyDataSetChanged and request it again,
      // so pages never keep stale days or filters.
      return POSITION_NONE;
   }
}
