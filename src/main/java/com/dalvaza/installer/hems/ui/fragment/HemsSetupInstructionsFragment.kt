/*
 * Shows a fixed screen of three numbered gateway setup steps with a cancel button. The binding is
 * created in onCreateView and filled in onViewCreated, so the view must exist before the binding
 * is used. Cancel hands off to the host activity's back handling.
 */
package com.dalvaza.installer.hems.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutHemsHowToSetupBinding

class HemsSetupInstructionsFragment : Fragment(){
    /**
     * Reading this before onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var binding : LayoutHemsHowToSetupBinding

    companion object{
        fun newInstance(): HemsSetupInstructionsFragment{
            return HemsSetupInstructionsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = LayoutHemsHowToSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each instruction is an included row with its own tvNumber and tvStatus, filled from
        // string resources.
        with(binding){
            firstInstruction.apply {
                tvNumber.text = getString(R.string._1)
                tvStatus.text = getString(R.string.setup_hems_gateway_instruction_1)
            }

            secondInstruction.apply {
                tvNumber.text = getString(R.string._2)
                tvStatus.text = getString(R.string.setup_hems_gateway_instruction_2)
            }

            thirdInstruction.apply {
                tvNumber.text = getString(R.string._3)
                tvStatus.text = getString(R.string.setup_hems_gateway_instruction_3)
            }

            imgCancel.setOnClickListener {
                // The call is skipped when the fragment is no longer attached to an activity.
                activity?.onBackPressed()
            }
        }
    }

}
