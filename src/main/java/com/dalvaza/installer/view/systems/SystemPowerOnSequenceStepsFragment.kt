/*
 * Presents the system power-on sequence as a two-page guide within one view, hiding the activity's
 * bottom navigation while resumed and showing it again on destroy. Each page rewrites the same
 * header, title, indicator dots, note and button row, and loads a page-specific string array into
 * the recycler view. showPreviousPageSteps draws page 1, and StepsClickListener position 0 draws
 * page 2. The next, done and back buttons each get a StepsClickListener with their own position,
 * and every page change requires the view to exist.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.adapter.UserGuideAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import timber.log.Timber

class SystemPowerOnSequenceStepsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_user_guide_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shows the bottom navigation again, undoing the hiding done in onResume.
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("SystemPowerOnSequenceStepsFragment loaded..")
        // Page 1 is drawn first, before any button listener is attached, so the guide always opens
        // on page 1.
        showPreviousPageSteps()
        requireView().findViewById<LinearLayout>(R.id.bottomButtonNext)
            .setOnClickListener(StepsClickListener(StepsClickListener.POS0, this))
        requireView().findViewById<AppCompatButton>(R.id.buttonOkGotIt)
            .setOnClickListener(StepsClickListener(StepsClickListener.POS1, this))
        requireView().findViewById<LinearLayout>(R.id.bottomBackButton)
            .setOnClickListener(StepsClickListener(StepsClickListener.POS2, this))
    }

    /**
     * fill the recycler view with the user guide steps of the given page
     */
    fun setRecyclerUserGuide(list: List<String>, currentPage: Int) {
        // Each call installs a new layout manager and a new adapter, so a page switch replaces the
        // whole list rather than updating it.
        requireView().findViewById<RecyclerView>(R.id.rvUserGuide).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvUserGuide).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvUserGuide).adapter =
            UserGuideAdapter(list, currentPage)
    }

    /**
     * Draws page 1 with the first dot orange, a "(1/2)" header, the bottom note visible and only
     * the next button shown. It exactly reverses StepsClickListener position 0 and serves both the
     * initial draw and the back button.
     */
    fun showPreviousPageSteps() {
        requireView().findViewById<AppCompatImageView>(R.id.indicator1)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_orange))
        requireView().findViewById<AppCompatImageView>(R.id.indicator2)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_grey))
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader)
            .setText(getString(R.string.system_power_on_sequence) + " (1/2)")

        requireView().findViewById<AppCompatTextView>(R.id.bottomText).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle)
            .setText(getString(R.string.disable_manual_override_solrovo))

        val userGuideList = resources.getStringArray(R.array.user_guide_system_power_on_sequence_page_1)
        setRecyclerUserGuide(userGuideList.asList(), 1)
        requireView().findViewById<LinearLayout>(R.id.bottomButtonNext).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutBottomTwoButtons).visibility = View.GONE
    }
}
