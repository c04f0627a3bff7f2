package com.melvero.mca.go.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cl.movistarplay.R;

import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.bff.BFFRelated;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.List;

/**
 * The badge of a cover that tells how its content is sold: a rental badge for TVOD, a padlock for
 * subscription content outside the user's subscriptions (and for upselling), nothing otherwise.
 */
public class CommercializationIconView extends AppCompatImageView {

    public CommercializationIconView(Context context) {
        super(context);
        reset();
    }

    public CommercializationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public CommercializationIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reset();
    }

    /**
     * Aligns the badge to the top-left corner of the view instead of the top-right one.
     */
    public void setTopLeft(boolean topLeft) {
        setScaleType(topLeft ? ScaleType.FIT_START : ScaleType.FIT_END);
    }

    /**
     * The user is subscribed when one of their subscriptions includes the item.
     */
    public void setCommercializationInfo(CommercializationItem item, List<Subscription> userSubscriptions) {
        if (item == null) {
            reset();
            return;
        }
        boolean subscribed = false;
        if (userSubscriptions != null && item.getSubscriptions() != null) {
            for (Subscription subscription : userSubscriptions) {
                if (subscription != null && item.getSubscriptions().contains(subscription.id)) {
                    subscribed = true;
                    break;
                }
            }
        }
        setCommercializationInfo(item.getCommercializationType(), subscribed);
    }

    /**
     * A related item counts as subscribed when its rights let the user watch it.
     */
    public void setCommercializationInfo(BFFRelated related) {
        if (related == null) {
            reset();
            return;
        }
        boolean subscribed = related.getRights() != null && related.getRights().getCanWatch();
        setCommercializationInfo(CommercializationType.fromInt(related.getCommercializationType()), subscribed);
    }

    public void setCommercializationInfo(CommercializationType type, boolean subscribed) {
        if (type == CommercializationType.TVOD) {
            show(R.drawable.ic_detail_rent);
        } else if (type == CommercializationType.SVOD && !subscribed) {
            show(R.drawable.non_subscribed_icon);
        } else {
            reset();
        }
    }

    public void setUpsellingIcon() {
        show(R.drawable.non_subscribed_icon);
    }

    public void reset() {
        setImageDrawable(null);
        setVisibility(GONE);
    }

    private void show(int drawableRes) {
        setImageResource(drawableRes);
        setVisibility(VISIBLE);
    }
}
