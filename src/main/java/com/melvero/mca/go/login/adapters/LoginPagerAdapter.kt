/*
 * Supplies a state-saving fragment pager with one LandingFragment per array entry, passing that
 * entry as its "image.url" argument; the page count is the array length.
 */
package com.melvero.mca.go.login.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melvero.mca.go.login.fragments.LandingFragment

class LoginPagerAdapter(fm: FragmentManager, private val pageUrls: Array<String>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
        // The pager asks only for indices below getCount(), so this index stays in range.
        val url = pageUrls[i]
        return LandingFragment().apply {
            arguments = Bundle().apply {
                putString("image.url", url)
            }
        }
    }

    override fun getCount(): Int {
        return pageUrls.size
    }

}
