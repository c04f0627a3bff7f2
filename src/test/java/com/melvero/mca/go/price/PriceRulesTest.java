/*
 * Checks the price formatting and selection helpers and the lookup of the user right that covers
 * an episode or item, using plain models built in place. Koin is started on the Robolectric
 * application before each test and stopped after it, so each test begins with a fresh container.
 * The two private builders set only the fields the helpers are checked on: id, amount, recurring
 * flag, user type and recurrence type for a price, and the catalog item id for a right. Many cases
 * hinge on ties or list order, so the expected objects are compared by identity with assertSame.
 */
package com.melvero.mca.go.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.melvero.mca.gvpclient.KoinStarter;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.gvpclient.model.type.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How prices are written and chosen, and which of the user's rights covers a content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceRulesTest {

    private Context context;

    @Before
    public void startKoin() {
        context = RuntimeEnvironment.getApplication();
        KoinStarter.start(context);
    }

    @After
    public void stopKoin() {
        KoinStarter.stop();
    }

    /**
     * User and recurrence types are stored through value(), the form the model holds them in.
     */
    private static PricingModel price(long id, float amount, boolean recurring, UserType userType, RecurrenceType recurrence) {
        PricingModel price = new PricingModel();
        price.id = id;
        price.price = amount;
        price.isRecurring = recurring;
        price.userType = userType.value();
        price.recurrenceType = recurrence.value();
        return price;
    }

    private static UserRight right(long catalogItemId) {
        UserRight right = new UserRight();
        right.catalogItemId = catalogItemId;
        return right;
    }

    @Test
    public void pesosAreWrittenInTheCurrencyFormatWithoutDecimals() {
        // 1990.7 is written as $1990, so the fraction is dropped, not rounded up.
        assertEquals("$1990", PriceFormatter.formatPrice(price(1, 1990.7f, true, UserType.BOTH, RecurrenceType.MONTHLY)));
        // A null price gives an empty string rather than throwing, and the recurrence label below
        // does the same.
        assertEquals("", PriceFormatter.formatPrice(null));
        assertEquals("mensual", PriceFormatter.getRecurrenceLabel(context, price(1, 1, true, UserType.BOTH, RecurrenceType.MONTHLY)));
        PricingModel custom = price(1, 1, true, UserType.BOTH, RecurrenceType.CUSTOM);
        custom.recurrenceDays = 15;
        // For a custom recurrence the label is built from recurrenceDays, 15 here, instead of a
        // fixed word.
        assertEquals("15 días", PriceFormatter.getRecurrenceLabel(context, custom));
        assertEquals("", PriceFormatter.getRecurrenceLabel(context, null));
    }

    @Test
    public void cheapestRecurringPriceIsPickedForTheUserType() {
        PricingModel once = price(1, 500, false, UserType.TELEFONICA, RecurrenceType.UNKNOWN);
        PricingModel otherUsers = price(2, 800, true, UserType.NON_TELEFONICA, RecurrenceType.MONTHLY);
        PricingModel monthly = price(3, 4990, true, UserType.TELEFONICA, RecurrenceType.MONTHLY);
        PricingModel anyUser = price(4, 2990, true, UserType.BOTH, RecurrenceType.MONTHLY);
        PricingModel sameAmount = price(5, 2990, true, UserType.TELEFONICA, RecurrenceType.YEARLY);
        List<PricingModel> prices = Arrays.asList(once, otherUsers, monthly, anyUser, sameAmount);

        // For the first type the candidates are recurring prices of that type or of BOTH: 4990,
        // 2990 and 2990. The one-off 500 is skipped because it does not recur, and 800 because it
        // belongs to the other type. The two 2990 prices tie, and the later one in the list, id 5,
        // is the expected pick.
        assertSame(sameAmount, PriceFormatter.findCheapestRecurring(prices, UserType.TELEFONICA));
        // For the other type, the 800 price of that type beats the BOTH price at 2990.
        assertSame(otherUsers, PriceFormatter.findCheapestRecurring(prices, UserType.NON_TELEFONICA));
        // A list holding only a non-recurring price gives null, and so does a null list.
        assertNull(PriceFormatter.findCheapestRecurring(Collections.singletonList(once), UserType.TELEFONICA));
        assertNull(PriceFormatter.findCheapestRecurring(null, UserType.TELEFONICA));
    }

    @Test
    public void episodeRightIsFoundBySeasonThenEpisodeThenSubscription() {
        ItaasEpisode episode = new ItaasEpisode();
        episode.id = 20;
        episode.seasonId = 10;
        // The subscriptions are listed 31 then 30, and the subscription match follows this order,
        // not the order of the rights.
        episode.subscriptions = Arrays.asList(31L, 30L);
        UserRight season = right(10);
        UserRight ownEpisode = right(20);
        UserRight firstSubscription = right(30);
        UserRight secondSubscription = right(31);

        // The season right wins over the episode's own right even though it comes second in the
        // list.
        assertSame(season, UserRightFinder.findForEpisode(episode, Arrays.asList(ownEpisode, season)));
        // With no season right, the episode's own right beats a subscription right listed before
        // it.
        assertSame(ownEpisode, UserRightFinder.findForEpisode(episode, Arrays.asList(firstSubscription, ownEpisode)));
        // Both subscription rights match, and 31 wins because it is first in the episode's
        // subscription list.
        assertSame(secondSubscription, UserRightFinder.findForEpisode(episode, Arrays.asList(firstSubscription, secondSubscription)));
        // A right matching none of season 10, episode 20 or subscriptions 31 and 30 gives null,
        // and so does an empty list.
        assertNull(UserRightFinder.findForEpisode(episode, Collections.singletonList(right(99))));
        assertNull(UserRightFinder.findForEpisode(episode, Collections.<UserRight>emptyList()));
    }

    @Test
    public void itemRightIsFoundByItsOwnIdBeforeItsSubscriptions() {
        // Only id and subscriptions are set, the two fields findForItem is checked against here.
        ItaasEpisode movie = new ItaasEpisode();
        movie.id = 7;
        movie.subscriptions = Collections.singletonList(30L);
        UserRight own = right(7);
        UserRight subscription = right(30);

        // The right for the item's own id 7 wins even when the subscription right comes first in
        // the list.
        assertSame(own, UserRightFinder.findForItem(movie, Arrays.asList(subscription, own)));
        assertSame(subscription, UserRightFinder.findForItem(movie, Collections.singletonList(subscription)));
        // A null item gives null rather than throwing.
        assertNull(UserRightFinder.findForItem(null, Collections.singletonList(own)));
    }
}
