package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import kotlinx.android.synthetic.main.help_dialog_layout.*
import kotlinx.android.synthetic.main.item_view_help.view.*

class HelpDialog : DialogFragment() {
    private lateinit var instructionList: ArrayList<String>
    private lateinit var title: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are optional; if either is absent the lateinit field stays unset and reading
        // it in onViewCreated throws UninitializedPropertyAccessException.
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
        // The dialog closes only through btnPositive; back press and outside taps are ignored.
        isCancelable = false
        if (!TextUtils.isEmpty(title))
            tvDialogTitle.text = title
        else tvDialogTitle.visibility = View.GONE
        // Each instruction gets its own row, numbered from 1, e.g. the third string shows step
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
