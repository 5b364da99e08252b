/*
 * Hosts the app's single-activity navigation. The layout's toolbar becomes the action bar, and
 * both it and the bottom navigation view are bound to the NavController of the nav_host_fragment.
 * Each destination change rewrites the toolbar title from the destination's label. Resume and
 * pause are forwarded to the Umeng analytics agent.
 */
package com.lw.reasonance

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.umeng.analytics.MobclickAgent

class MainActivity:AppCompatActivity() {

    private lateinit var navController:NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView();
    }

    /**
     * Must run after setContentView, because every lookup here reads views from activity_main.
     */
    private fun initView(){
        // The toolbar has to be the support action bar before setupActionBarWithNavController
        // runs, since that call drives supportActionBar.
        setSupportActionBar(findViewById(R.id.toolbar));
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowTitleEnabled(true);
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // A click on the toolbar's navigation icon pops the back stack through the controller.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v -> navController.navigateUp() }

        initBottomNavigation()
    }

    private fun initBottomNavigation(){
        // The three bottom-tab destinations are top-level, so none of them shows an up arrow. With
        // no drawer set and a fallback that returns false, navigating up from a top-level
        // destination does nothing further.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.navigation_notifications,
                R.id.navigation_dashboard,
                R.id.navigation_home
            )
        )
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false}
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration);
        val navView= findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        navView.setupWithNavController(navController);
        // The label is applied on each destination change, so it overrides any title set by hand
        // earlier.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            val toolBar : Toolbar = findViewById(R.id.toolbar);
            toolBar.setTitle(destination.label)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each onResume here is matched by an onPause below.
        MobclickAgent.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
