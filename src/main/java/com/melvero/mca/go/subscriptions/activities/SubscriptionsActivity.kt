/*
 * Shows the subscriptions screen inside the drawer-navigation base activity by hosting one
 * SubscriptionsFragment in the content container. The toolbar title is set to defaultTitle on
 * creation. Each time the base activity reports cleared content, the title is set again and the
 * fragment reloads its subscriptions.
 */
package com.melvero.mca.go.subscriptions.activities

import android.os.Bundle
import cl.movistarplay.R
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.subscriptions.fragment.SubscriptionsFragment

class SubscriptionsActivity : BaseActivity() {

    /**
     * Set in onCreate, so onContentCleared is only safe to reach after onCreate has run.
     */
    private lateinit var fragment: SubscriptionsFragment

    override fun usesDrawerNavigation() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateToolbar(defaultTitle)

        // After a recreation the restored fragment is kept, so no second one is added on top.
        fragment = fragmentManager!!.fragments.filterIsInstance<SubscriptionsFragment>().firstOrNull() ?: SubscriptionsFragment().also {
            fragmentManager!!
                    .beginTransaction()
                    .add(R.id.content_fragment, it, defaultTitle)
                    .commit()
        }
    }

    /**
     * Uses the fragment found or added in onCreate rather than looking it up again.
     */
    override fun onContentCleared() {
        updateToolbar(defaultTitle)
        fragment.loadSubscriptions()
    }

    companion object {
        private val TAG = SubscriptionsActivity::class.java.simpleName
    }
}
