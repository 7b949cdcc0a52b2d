/*
 * Shows a four-page intro in a ViewPager with a circle indicator, and advances it automatically
 * through a main-looper Handler that runs this fragment as a Runnable. The `page` counter is
 * shared: the page-change listener writes the selected index into it, and run() reads it to choose
 * the next page. onResume clears any pending run and schedules one, and onDestroy removes it. The
 * Next button marks the splash as completed and asks the hosting SplashScreenActivity to move on.
 */
package com.dalvaza.installer.view.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import me.relex.circleindicator.CircleIndicator

class WalkThroughFragment : BaseFragment(), Runnable {

    /**
     * Index that the next run() will show; run() increments it, and user swipes overwrite it.
     */
    private var page = 0
    private val mHandler = Handler(Looper.getMainLooper())

    fun setPage(page: Int) {
        this.page = page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an attached context the status bar is left unchanged.
        val context = context ?: return
        activity?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(context, R.color.light_orange)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walk_through, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(this)
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps a single pending run, so repeated resumes don't stack timers.
        mHandler.removeCallbacks(this)
        mHandler.postDelayed(this, Constants.TimeConstants.SECONDS_60)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.let {
            requireView().findViewById<ViewPager>(R.id.vpIntro)?.adapter = WalkThroughPageAdapter(it)
        }
        // The indicator draws one dot per adapter page, so the adapter must be set before this
        // call.
        requireView().findViewById<CircleIndicator>(R.id.circleIndicator).setViewPager(requireView().findViewById(R.id.vpIntro))

        requireView().findViewById<ViewPager>(R.id.vpIntro)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Storing the swiped-to index makes the auto-advance continue from where the user
                // is.
                setPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {}
        })

        requireView().findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            // Completion is saved before navigating; if no preferences instance is returned, the
            // save is skipped but navigation still happens.
            PreferencesManager.getInstance(context)?.setSplashScreenCompleted()
            if (activity != null) {
                (activity as SplashScreenActivity).launchNextActivity()
            }
        }
    }

    override fun run() {
        // Wraps after the last of the adapter's four pages. For example, page 3 shows item 3 and
        // becomes 4, and the next run resets it to 0 and shows item 0.
        if (page > 3) {
            page = 0
        }
        // Shows the current value and then increments it. The post after it reschedules run(), so
        // the loop continues until the callbacks are removed.
        view?.findViewById<ViewPager>(R.id.vpIntro)?.currentItem = page++
        mHandler.postDelayed(this, Constants.TimeConstants.SECONDS_60)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    companion object {

        fun newInstance(): WalkThroughFragment {
            return WalkThroughFragment()
        }
    }
}
