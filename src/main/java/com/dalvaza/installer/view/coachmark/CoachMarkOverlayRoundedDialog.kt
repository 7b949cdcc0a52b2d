/*
 * Full-screen translucent dialog showing the rounded coach-mark overlay. newInstance stores the
 * highlight rectangles in the arguments Bundle under "values_rect". onViewCreated reads them back
 * and hands them to the overlay view, and any tap on the overlay dismisses the dialog.
 */
package com.dalvaza.installer.view.coachmark

import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.databinding.DialogFragmentCoachmarkRoundedBinding

class CoachMarkOverlayRoundedDialog : FullScreenDialogFragment() {
    /**
     * Set in onCreateView; while it is null the safe calls below do nothing.
     */
    private var binding: DialogFragmentCoachmarkRoundedBinding? = null

    companion object {
        fun newInstance(doneRect: ArrayList<RectF>): CoachMarkOverlayRoundedDialog {
            val frag = CoachMarkOverlayRoundedDialog()
            val args = Bundle()
            // Kept in arguments so the rectangles come back if the system recreates the fragment.
            args.putParcelableArrayList("values_rect", doneRect)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFragmentCoachmarkRoundedBinding.inflate(inflater, container, false)
        return binding?.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give an empty list, so the overlay dims the screen with no holes cut.
        val doneRect = arguments?.getParcelableArrayList<RectF>("values_rect") ?: ArrayList()
        binding?.overlay?.setRect(doneRect)
        binding?.overlay?.setOnClickListener {
            dismiss()
        }
    }
}
