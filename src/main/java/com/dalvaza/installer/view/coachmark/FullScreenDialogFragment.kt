/*
 * Base for full-screen dialogs. It uses an untitled translucent theme, a transparent window
 * background, and a dialog that routes the system back press to onBackKeyPressed. The default
 * onBackKeyPressed does nothing, so back does not close these dialogs unless a subclass overrides
 * it.
 */
package com.dalvaza.installer.view.coachmark

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class FullScreenDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment builds the dialog before onCreateView, so the window is normally there to
        // make transparent.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            object : Dialog(this.getContext()!!, getTheme()) {
                // Replaces the dialog's default back handling, which would otherwise cancel it.
                override fun onBackPressed() {
                    onBackKeyPressed()
                }
            }
        return dialog
    }

    open fun onBackKeyPressed() {

    }
}
