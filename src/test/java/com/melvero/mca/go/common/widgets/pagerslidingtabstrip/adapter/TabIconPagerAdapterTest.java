/*
 * Sets a TabIconPagerAdapter subclass with two plain fragments and icon 0 on a ViewPager in a
 * FragmentActivity. It then idles the main looper so the pending fragment transaction commits. Two
 * fragments are expected in the manager: the first page and the neighbour the pager keeps by
 * default.
 */
package com.melvero.mca.go.common.widgets.pagerslidingtabstrip.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tab adapter with an icon shows its pages in a view pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabIconPagerAdapterTest {

    @Test
    public void thePagerShowsTheFirstPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A ViewPager with a fragment adapter needs an id, since its fragments are added to that
        // container.
        pager.setId(android.R.id.list);
        activity.setContentView(pager);

        pager.setAdapter(new TabIconPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getIconResId() {
                return 0;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }
        });
        // The adapter commits its transaction asynchronously; idling runs it before the fragments
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }
}
