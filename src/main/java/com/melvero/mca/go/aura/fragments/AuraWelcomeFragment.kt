/*
 * Shows the assistant's welcome screen: its root layout fades in once the view exists, is hidden
 * on request, and no state event changes it.
 */
package com.melvero.mca.go.aura.fragments

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.R.id as ViewIds
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.utils.ViewUtils
import org.koin.ext.getFullName
import com.melvero.mca.go.utils.ViewAnimationUtils2.fadeIn

class AuraWelcomeFragment : AuraBaseFragment()
{
    companion object
    {
        val TAG : String = AuraWelcomeFragment::class.getFullName()
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated, so the fade starts on the laid-out root.
        requireView().findViewById<ConstraintLayout>(ViewIds.root_layout).fadeIn()
    }

    override fun hideRootLayout()
    {
        ViewUtils.hide(view?.findViewById<ConstraintLayout>(ViewIds.root_layout))
    }

    override fun getLayoutId() : Int = R.layout.fragment_aura_welcome

    /**
     * Every event is ignored, null included.
     */
    override fun onStateChanged(state : ViewEvent?) {}

    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
