/*
 * Builds the horizontal day picker for the programme guide, with one page per calendar day from
 * today up to the last day that has guide data. The constructor fills `dates` once, reading the
 * last end time from `EpgDatabase` and adding one empty slot at each end. `instantiateItem` binds
 * each slot to a day number and an abbreviated month. Views removed by `destroyItem` go into a
 * pool that `instantiateItem` takes from first. `findPosition` maps a timestamp back to an index
 * in the same `dates` list, padding slots included.
 */
package com.melvero.mca.go.epg.day;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.VisibleForTesting;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class DayPagerAdapter extends PagerAdapter {
    private static final String tag = DayPagerAdapter.class.getSimpleName();

    /**
     * Both formatters use the default locale and time zone. They are static, so every adapter
     * instance shares them.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private final float pageWidth;
    private final ViewPager viewPager;
    /**
     * Shared scratch calendar, reused by each `instantiateItem` call instead of allocating a new
     * one per bind.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Indexes match ViewPager positions. Null entries are padding slots and render as blank pages.
     */
    public final List<Date> dates = new ArrayList();
    /**
     * Number of blank slots added before and after the real dates.
     */
    public final int paddingCount;
    public final int itemWidth;
    /**
     * Keeps unused views to reuse them again. It's more efficient than create and destroy all the
     * time.
     */
    private final Stack<View> recycledViews = new Stack();
    /**
     * Context used to inflate the item views and to open the database.
     */
    private final Context context;


    public DayPagerAdapter(Context context, int width, final ViewPager viewPager) {
        // Each page is one third of the given width, which matches `pageWidth` below so that three
        // pages fit across the pager.
        this.itemWidth = width / 3;
        this.pageWidth = 1.0f / 3;
        this.viewPager = viewPager;
        paddingCount = 1;
        this.context = context;

        long today = ChannelIdParser.getTodayMillis();

        // Leading padding. Example: with guide data for today and the next two days, the list ends
        // as [null, d0, d1, d2, null], so `getCount` returns 5.
        for (int i = 0; i < paddingCount; i++) {
            dates.add(null);
        }
        long time = 0;
        // `getMaxEndTime` is scaled by 1000 here so it can be compared with the millisecond values
        // taken from the calendar.
        long maxTime = new EpgDatabase(context, (byte) 0).getMaxEndTime() * 1000L;
        // One page per day, from today until the last day with EPG data
        for (int i = 0; time <= maxTime; ++i) {
            // Steps of one calendar day from today's value. Example: if maxTime falls between
            // today + 2 days and today + 3 days, three dates are added.
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTimeInMillis(today);
            dayCalendar.add(Calendar.DAY_OF_MONTH, i);
            time = dayCalendar.getTimeInMillis();
            if (time <= maxTime) {
                dates.add(new Date(time));
            }
        }

        for (int i = 0; i < paddingCount; i++) {
            dates.add(null);
        }
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Date date = dates.get(position);

        View converView;
        DayViewHolder holder;

        if (recycledViews.isEmpty()) {
            // The pool is empty, so a new view is inflated and its holder is stored as the view's
            // tag. A view taken from the pool later gets its holder back from that tag.
            converView = LayoutInflater.from(context).inflate(R.layout.item_day_list, null, false);

            holder = new DayViewHolder(converView);
            converView.setTag(holder);
        } else {
            converView = recycledViews.pop();
            holder = (DayViewHolder) converView.getTag();
        }

        // The listener is replaced on every bind because a pooled view still holds the listener
        // for its previous position. A tap on position 3 makes item 2 current, which is
        // paddingCount before the tapped slot.
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position - paddingCount, true);
            }
        });

        String day = "";
        String month = "";

        // Padding slots have no date, so both labels are set to empty strings. This also clears
        // any text left on a pooled view.
        if (date != null) {
            calendar.setTime(date);
            day = dayFormat.format(calendar.getTime());
            month = monthFormat.format(calendar.getTime());
        }

        holder.monthText.setText(month);
        holder.dayText.setText(day);
        container.addView(converView, 0);

        return converView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null || container == null) {
            return;
        }

        View view = (View) object;
        container.removeView(view);
        // The pool belongs to this adapter instance. It holds at most 10
        // views; extra views are simply dropped.
        if (recycledViews.size() < 10) {
            recycledViews.push(view);
        }
    }

    @Override
    public float getPageWidth(final int position) {
        return pageWidth;
    }

    /**
     * Find the time position by day and month and year
     */
    public final int findPosition (long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        for (int i = 0; i < dates.size(); i++) {
            Date time = dates.get(i);
            if (time != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(time);

                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);
                if (day == mDay && month == mMonth && year == mYear) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // `notifyDataSetChanged`, instead of keeping the existing pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // `instantiateItem` returns the page view itself as its key object, so checking identity
        // is enough here.
        return view == object;
    }


    /*************************************
     * ViewHolder
     *************************************/

    @VisibleForTesting
    protected final class DayViewHolder {
        /**
         * Day text container.
         */
        public FrameLayout frameLayout;
        /**
         * Abbreviated month name.
         */
        public DecoratorTextView monthText;
        /**
         * Day number. Ex: 01, 07, 31
         */
        public DecoratorTextView dayText;


        public DayViewHolder(final View view) {
            // All three views are looked up once per inflated layout. The holder then stays
            // attached to that view for as long as the view is reused.
            this.frameLayout = view.findViewById(R.id.framelayout_day_list);
            this.monthText = view.findViewById(R.id.text_month_day_list);
            this.dayText = view.findViewById(R.id.text_day_day_list);
        }
    }
}
