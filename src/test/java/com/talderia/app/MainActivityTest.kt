/*
 * Checks the main screen's toolbar title and its four tabs. After signing in, openTab(0) gives the
 * activity. Each tab is then selected in turn and the main looper idled so the pager creates its
 * fragment. That fragment is found by its "f"+index tag and must have the expected type and be
 * visible.
 */
package com.talderia.app

import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.talderia.app.ui.AddressFragment
import com.talderia.app.ui.ChatFragment
import com.talderia.app.ui.SettingsFragment
import com.talderia.app.ui.SignatureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsFourTabsEachWithItsFragment() {
        TestApp.signIn()
        val (activity, _) = TestApp.openTab(0)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("MPM", activity.supportActionBar!!.title)
        assertEquals(listOf("Chat", "Adressen", "Signatur", "Einstellungen"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val fragments = listOf(ChatFragment::class, AddressFragment::class, SignatureFragment::class, SettingsFragment::class)
        fragments.forEachIndexed { index, type ->
            tabs.getTabAt(index)!!.select()
            // Idling the main looper runs the pending page change, so the fragment is attached
            // before the lookup.
            shadowOf(Looper.getMainLooper()).idle()
            // FragmentStateAdapter tags fragments "f" plus the item id, and the default item id
            // equals the position.
            val fragment = activity.supportFragmentManager.findFragmentByTag("f$index")!!
            assertTrue(type.isInstance(fragment))
            assertTrue(fragment.requireView().isShown)
        }
    }
}
