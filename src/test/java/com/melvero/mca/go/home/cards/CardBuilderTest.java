/*
 * Checks two parts of the home cards built by CardBuilder: how a card switches between its content
 * view and its error view, and how a card's list reports its visible window to its adapter. The
 * first test calls the static show methods on one card in turn and reads the visibilities and
 * texts. The second lays a card out in an activity, installs a recording adapter through
 * setScrollAdapter and lets a smooth scroll run on the main looper.
 */
package com.melvero.mca.go.home.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.home.adapters.VisibleRangeProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the home cards: a card shows its content, its error with a retry, or a message; a
 * row's visible window follows the swipes that settle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardBuilderTest {

    @Test
    public void aCardShowsItsContentItsErrorWithRetryOrAMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = new CardBuilder(activity).createCard(CardType.CONTENTS);
        View content = card.findViewById(R.id.cardview_content);
        View error = card.findViewById(R.id.cardview_error);
        // A one-element array lets the lambda record the click.
        boolean[] retried = {false};

        // The retry listener goes on the error view itself, as the click on it below shows.
        CardBuilder.showErrorWithRetry(card, v -> retried[0] = true);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertTrue(retried[0]);

        CardBuilder.showContent(card);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        CardBuilder.showErrorMessage(card, R.string.card_live_no_contents);
        assertEquals(activity.getString(R.string.card_live_no_contents), ((TextView) card.findViewById(R.id.text_card_error)).getText().toString());
        // A message without a description leaves the description text empty.
        assertEquals("", ((TextView) card.findViewById(R.id.text_description_card_error)).getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void aSwipeThatSettlesMovesTheRowsVisibleWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardBuilder builder = new CardBuilder(activity);
        View card = builder.createCard(CardType.CONTENTS);
        // Setting the card as content attaches it, so its list is measured and laid out.
        activity.setContentView(card);
        Row row = new Row();
        builder.setScrollAdapter(card, row, new Breadcrumb());
        RecyclerView list = card.findViewById(R.id.recycler_view);
        assertSame(row, list.getAdapter());
        // Runs the first layout before the scroll starts.
        shadowOf(Looper.getMainLooper()).idle();

        list.smoothScrollToPosition(12);
        // Five seconds of looper time let the smooth scroll run and settle, which is when the
        // window is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Both fields start at -1, so these pass only if setVisiblePositions was called with a
        // window that starts past the first item.
        assertTrue(row.first > 0);
        assertTrue(row.count > 0);
    }

    /** A row of 20 plain items that records the window it is told. */
    static final class Row extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VisibleRangeProvider {
        int first = -1;
        int count = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = new View(parent.getContext());
            // Fixed item sizes give the layout manager measurable items without binding any data.
            item.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
            return new RecyclerView.ViewHolder(item) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 20;
        }

        @Override
        public List<Long> getVisibleItemIds() {
            // No ids are returned, since only the positions are checked.
            return new ArrayList<>();
        }

        @Override
        public void setVisiblePositions(int firstChild, int itemCount) {
            // Keeps only the last window reported; earlier calls are overwritten.
            first = firstChild;
            count = itemCount;
        }
    }
}
