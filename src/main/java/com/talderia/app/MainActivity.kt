/*
 * Builds the main screen. It sets up ApiClient with the application context, then fills a
 * ViewPager2 with one fragment per entry of the tabs list. TabLayoutMediator labels each tab from
 * the same list, so a pager position and its tab title always share an index.
 */
package com.talderia.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talderia.app.api.ApiClient
import com.talderia.app.ui.AddressFragment
import com.talderia.app.ui.ChatFragment
import com.talderia.app.ui.SettingsFragment
import com.talderia.app.ui.SignatureFragment

/**
 * The tabs Chat, Adressen, Signatur and Einstellungen in a pager below the toolbar.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Each entry pairs a tab title with a constructor reference. The adapter calls that
     * constructor whenever the pager needs a fresh fragment for that position. The order here
     * fixes the tab order, and the tests depend on it: position 1 is the address tab and position
     * 3 is settings.
     */
    private val tabs = listOf<Pair<String, () -> Fragment>>(
        "Chat" to ::ChatFragment,
        "Adressen" to ::AddressFragment,
        "Signatur" to ::SignatureFragment,
        "Einstellungen" to ::SettingsFragment
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Also when Android recreates this activity without LoginActivity before it.
        ApiClient.init(applicationContext)
        // ApiClient is set up before super.onCreate, so fragments that super.onCreate restores
        // from savedInstanceState find it ready.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val pager = findViewById<ViewPager2>(R.id.viewPager)
        // FragmentStateAdapter keeps state per position and recreates fragments through
        // createFragment. It tags each fragment "f" plus its item id, which MainActivityTest looks
        // up.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabs.size
            override fun createFragment(position: Int): Fragment = tabs[position].second()
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), pager) { tab, position ->
            tab.text = tabs[position].first
        }.attach()
    }
}
