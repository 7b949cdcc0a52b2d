/*
 * Shows a dialog that cannot be cancelled, with an optional title and a numbered list of
 * instruction steps, both read from the fragment arguments under "title" and "instruction_list".
 * onCreate copies the arguments into fields, and onViewCreated then fills the inflated layout,
 * adding one row per instruction. The positive button dismisses the dialog.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R

class HelpDialog : DialogFragment() {
    /**
     * Set in onCreate only when the argument holds a list, and read later in onViewCreated.
     */
    lateinit var instructionList: ArrayList<String>
    lateinit var title: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is checked first, so a missing key leaves the field untouched.
        if (arguments?.containsKey("title") == true)
            arguments?.getString("title")?.let {
                title = it
            }
        if (arguments?.containsKey("instruction_list") == true)
            arguments?.getStringArrayList("instruction_list")?.let {
                instructionList = it
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.help_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps do not close the dialog, so only btnPositive dismisses it.
        isCancelable = false
        // An empty title hides the title view instead of leaving a blank header.
        if (!TextUtils.isEmpty(title))
            tvDialogTitle.text = title
        else tvDialogTitle.visibility = View.GONE
        // Rows are appended in list order with 1-based step numbers: the entry at index 2 shows
        // "3".
        instructionList.forEachIndexed { index, data ->
            val tempView = LayoutInflater.from(context).inflate(R.layout.item_view_help, null)
            tempView.tvStep.text = (index + 1).toString()
            tempView.tvInstruction.text = data
            flLayoutContainer.addView(tempView)
        }
        btnPositive.setOnClickListener {
            dismiss()
        }
    }

}

// Views of help_dialog_layout
private val Fragment.tvDialogTitle: TextView get() = requireView().findViewById(R.id.tvDialogTitle)
/**
 * Each access calls requireView() and repeats the id lookup, so these properties work only while
 * the fragment's view exists.
 */
private val Fragment.flLayoutContainer: LinearLayout get() = requireView().findViewById(R.id.flLayoutContainer)
private val Fragment.btnPositive: Button get() = requireView().findViewById(R.id.btnPositive)

// Views of item_view_help
private val View.tvStep: TextView get() = findViewById(R.id.tvStep)
private val View.tvInstruction: TextView get() = findViewById(R.id.tvInstruction)
