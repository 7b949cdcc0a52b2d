/*
 * Shows a system recovery guide and lets the user go on to battery discovery for the EnSystem
 * passed in through newInstance. onViewCreated wires the attempt button, sets up the toolbar and
 * fills the RecyclerView from getData, whose last row is a checkbox. The adapter receives
 * dialogListener, and its checkbox callback turns the attempt button on or off. Pressing the
 * button checks permissions: if they are granted, EnchargesDiscoveryFragment is added; if not, a
 * Bluetooth permission panel replaces the button and permission is requested. A tap on the panel's
 * refresh area runs the check again.
 */
package com.dalvaza.installer.view.support.systemrecovery

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSystemRecoveryBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.service.XbeeEnsembleDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.UserGuide
import com.dalvaza.installer.view.systems.daltenor.UserGuideAdapter

class SystemRecoveryFragment : BaseFragment() {

    /**
     * Set in onCreateView, so any use before that, or after the view is gone, finds null and the
     * safe calls do nothing.
     */
    private var binding: FragmentSystemRecoveryBinding? = null
    /**
     * Read from the arguments in onCreate and handed on unchanged to EnchargesDiscoveryFragment;
     * it may be null.
     */
    private var enSystem: EnSystem? = null
    /**
     * Passed to UserGuideAdapter. Checking the box enables the attempt button and unchecking it
     * disables it again.
     */
    private val dialogListener = object : BaseFragment.OnClickListener {
        override fun onCheckBoxChecked(isChecked: Boolean) {
            binding?.buttonAttemptBlackStart?.isEnabled = isChecked
        }

        override fun onClick() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance, or enSystem stays null.
        arguments?.let { enSystem = it.getParcelable("KEY_ENSYSTEM") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSystemRecoveryBinding.inflate(inflater, container, false)
        return binding?.root
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpClickListener()
        updateNavigationBar()
        setRecyclerUserGuide(getData())
    }

    /**
     * Section rows carry null, null, false, and the bullet rows under each section are numbered
     * from 1 again: the first section has 1 and 2, the third has 1 to 5. If the fragment is
     * detached, context?.getString gives null text.
     */
    private fun getData(): List<UserGuide> {
        val sectionList = mutableListOf<UserGuide>()

        sectionList.add(
            UserGuide(
                context?.getString(R.string.sr_main_one),
                null,
                null,
                false,
            )
        )
        sectionList.add(
            UserGuide(
                context?.getString(R.string.sr_main_one_bullet_one),
                1,
            )
        )
        sectionList.add(
            UserGuide(
                context?.getString(R.string.sr_main_one_bullet_two),
                2,
            )
        )
        sectionList.add(
            UserGuide(
                context?.getString(R.string.sr_main_two),
                null,
                null,
                false,
            )
        )
        sectionList.add(
            UserGuide(
                context?.getString(R.string.sr_main_three),
                null,
                null,
                false,
            )
        )
        sectionList.add(UserGuide(context?.getString(R.string.sr_main_three_bullet_one), 1))
        sectionList.add(UserGuide(context?.getString(R.string.sr_main_three_bullet_two), 2))
        sectionList.add(UserGuide(context?.getString(R.string.sr_main_three_bullet_three), 3))
        sectionList.add(UserGuide(context?.getString(R.string.sr_main_three_bullet_four), 4))
        sectionList.add(UserGuide(context?.getString(R.string.sr_main_three_bullet_five), 5))
        // This checkbox row is the one whose toggle reaches dialogListener and gates the attempt
        // button.
        sectionList.add(UserGuide(showCheckBox = true, checkBoxText = context?.getString(R.string.sr_checkbox_message)))

        return sectionList
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun checkPermissionAndProceed() {
        // Only the first value of the result is used. requireContext throws if the fragment is not
        // attached.
        val (permissionsGranted, _) = XbeeEnsembleDataManager.instance.isNecessaryPermissionsGranted(requireContext())
        if (permissionsGranted) {
            openEnchargesFragment()
        } else {
            // The panel takes the button's place, so the user cannot press the button again until
            // the view is rebuilt.
            requireView().findViewById<View>(R.id.layoutBluetoothPermission).visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonAttemptBlackStart).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTurnOnBluetooth).text = getString(R.string.turn_on_bluetooth)
            requireView().findViewById<TextView>(R.id.tvBluetoothInstructions).text =
                getString(R.string.grant_bluetooth_permission_instructions_blackstart)

            // Runs the same check again. Each failed check sets this listener anew, and
            // setOnClickListener replaces the old one rather than adding a second.
            requireView().findViewById<ConstraintLayout>(R.id.refreshContainer).setOnClickListener {
                checkPermissionAndProceed()
            }
            PermissionUtility.requestBluetoothPermission(activity)
        }
    }

    /**
     * The cast throws if the host activity is not MainActivity.
     */
    private fun openEnchargesFragment() {
        (activity as MainActivity).addFragment(EnchargesDiscoveryFragment.newInstance(enSystem), false, true)
    }

    private fun setRecyclerUserGuide(dataList: List<UserGuide>) {
        binding?.let { fragBinding ->
            fragBinding.rvUserGuide.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Fixed size and no nested scrolling leave the scrolling to the enclosing layout. The
            // size of the list does not change once it is set.
            fragBinding.rvUserGuide.setHasFixedSize(true)
            fragBinding.rvUserGuide.isNestedScrollingEnabled = false
            fragBinding.rvUserGuide.adapter = UserGuideAdapter(dataList, 1, dialogListener)
        }
    }

    /**
     * Carries the API S requirement, because the click handler calls checkPermissionAndProceed.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun setUpClickListener() {
        binding?.buttonAttemptBlackStart?.setOnClickListener {
            checkPermissionAndProceed()
        }
    }

    /**
     * Updates the navigation bar with the appropriate title and click listeners.
     */
    private fun updateNavigationBar() {
        // Inside apply, context means the toolbar's own context, which is never null, so getString
        // needs no safe call.
        binding?.tbSystemRecovery?.apply {
            addHeaderTitles(
                context.getString(R.string.system_recovery)
            )
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // If the fragment is already detached, activity is null and the tap does nothing.
                this@SystemRecoveryFragment.activity?.onBackPressed()
            }
        }
    }

    companion object {
        /**
         * The key must match the one read in onCreate. A null system is stored as it is.
         */
        fun newInstance(system: EnSystem?): SystemRecoveryFragment {
            return SystemRecoveryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_ENSYSTEM", system)
                }
            }
        }
    }
}
