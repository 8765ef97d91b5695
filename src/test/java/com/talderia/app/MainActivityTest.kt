package com.talderia.app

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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsFourTabsEachWithItsFragment() {
        TestApp.signIn()
        val fragments = listOf(ChatFragment::class, AddressFragment::class, SignatureFragment::class, SettingsFragment::class)
        fragments.forEachIndexed { index, type ->
            val (activity, fragment) = TestApp.openTab(index)
            val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
            assertEquals(listOf("Chat", "Adressen", "Signatur", "Einstellungen"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
            assertEquals("MPM", activity.supportActionBar!!.title)
            assertTrue(type.isInstance(fragment))
            assertTrue(fragment.requireView().isShown)
        }
    }
}
