/*
 * A dialog fragment that cannot be cancelled, inflates custom_dialog_layout, adds one more
 * inflated view into flLayoutContainer and hides both footer buttons. It is also a click listener,
 * recording in dialogAction which button was pressed before it dismisses itself.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R

class CustomDialog : DialogFragment(), View.OnClickListener {

    /**
     * This stays 0 until a click happens. A click sets it to 1 for the negative button and to 2
     * for any other view, including a null view.
     */
    var dialogAction = 0
    override fun onClick(view: View?) {
        dialogAction = if (view?.id == R.id.btnNegative) 1 else 2
        dismiss()
        throw NullPointerException()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.custom_dialog_layout,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Blocks dismissal by the back key or by a tap outside the dialog.
        isCancelable = false
        // The container is passed as the parent so that the XML layout params are generated.
        // Because attachToRoot is false, the view has to be added explicitly on the next line.
        val layoutView = LayoutInflater.from(context).inflate(
            0,
            requireView().findViewById<LinearLayout>(R.id.flLayoutContainer), false
        )
        requireView().findViewById<LinearLayout>(R.id.flLayoutContainer).addView(layoutView)
        // Both footer buttons are set to GONE, so they take no space and only the inserted view
        // shows below the header.
        requireView().findViewById<AppCompatTextView>(R.id.btnNegative).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).visibility = View.GONE
    }
}
