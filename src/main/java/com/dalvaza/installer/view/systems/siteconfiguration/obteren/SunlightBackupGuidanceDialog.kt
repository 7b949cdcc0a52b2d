/*
 * Shows a dialog that guides the user through three numbered steps and offers links to a help page
 * and a video. onCreateView inflates the binding, and onViewCreated then sets the note text, sizes
 * the details panel, wires the click handlers and fills the step list. The helpers therefore rely
 * on the binding already existing. Each link checks a condition before it opens. The help page is
 * blocked while the optional isInApMode value is true, and the video is blocked when the device is
 * offline; both show a connection error toast instead.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutSunlightBackupGuidanceBinding
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.makeLinks
import com.dalvaza.installer.view.systems.daltenor.UserGuide
import com.dalvaza.installer.view.systems.daltenor.UserGuideAdapter
import timber.log.Timber

/**
 * Function - To show the Dialog to guide user to follow the steps.
 */

class SunlightBackupGuidanceDialog(private val isInApMode: LiveData<Boolean>? = null) : DialogFragment() {

    /**
     * Set in onCreateView and read only through safe calls, so each helper skips its work if the
     * view was never created.
     */
    private var binding: LayoutSunlightBackupGuidanceBinding? = null

    /**
     * Function - To add the data for user guide list
     */
    private fun getDataForRecyclerView(): List<UserGuide> {
        // Step numbers 1 to 3 follow the order of the string resources. If the fragment has no
        // context, a step's text is null but the step is still added.
        val userGuideList = ArrayList<UserGuide>()
        userGuideList.add(UserGuide(context?.getString(R.string.sunlight_backup_dialog_instructions_step_1), 1))
        userGuideList.add(UserGuide(context?.getString(R.string.sunlight_backup_dialog_instructions_step_2), 2))
        userGuideList.add(UserGuide(context?.getString(R.string.sunlight_backup_dialog_instructions_step_3), 3))
        return userGuideList
    }

    /**
     * Function - set up click listner for views
     */
    private fun setUpOnClickListeners() {
        binding?.btOk?.setOnClickListener {
            dialog?.dismiss()
        }

        binding?.tvLearnMore?.let { tvLearnMore ->
            context?.getString(R.string.learn_more_underline)?.let { it1 -> tvLearnMore.text = Utility.getHtmlSpan(it1) }
            tvLearnMore.setOnClickListener {
                // Only a known true value blocks the page, so a null LiveData or an unset value
                // lets the link open.
                if (isInApMode?.value == true) {
                    Utility.showToast(tvLearnMore.context, getString(R.string.connection_error))
                } else {
                    activity?.let {
                        Utility.loadUrl(
                            it,
                            getString(R.string.guidance_for_sunlight_backup_systems),
                            "https://solar-vendor.example/download/understanding-sunlight-backup-system-installers-and-system-designers",
                            null,
                            true
                        )
                    }
                }
            }
        }

        binding?.tvVideoLink?.makeLinks(Pair(getString(R.string.follow_instructions_watch_video_sunlight_backup_systems), View.OnClickListener {
            // This link checks live connectivity rather than the access point flag used by the
            // Learn More link.
            if (NetworkUtility.isDeviceOnLine(context)) {
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/bXUQu714c3c")))
            } else {
                Utility.showToast(context, context?.getString(R.string.connection_error))
            }
        }))

    }

    /**
     * Function - Set up RecyclerView to add user guide.
     */
    private fun setUpRecyclerView() {
        binding?.rvUserGuide?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.rvUserGuide?.adapter = UserGuideAdapter(getDataForRecyclerView(), 1, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = LayoutSunlightBackupGuidanceBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Set up the initial view of the Dialog
        Timber.i("SunlightBackupGuidanceDialog loaded..")
        binding?.tvTitleNote?.let { it.text = Utility.getHtmlSpan(getString(R.string.follow_instructions_note_sunlight_backup_systems)) }
        // Sets the height on the existing layout params before the first layout pass. For example,
        // a screen 2000 px tall gives a panel 1400 px tall.
        binding?.llBackupDetails?.let { it.layoutParams.height = (resources.displayMetrics.heightPixels * 0.7).toInt() }
        //Click Listener
        setUpOnClickListeners()
        setUpRecyclerView()
    }
}
