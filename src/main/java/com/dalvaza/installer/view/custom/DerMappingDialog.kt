/*
 * A dialog that maps two DER slots to values from der_mapping_values through two linked spinners.
 * The starting selections and an encharge count come from the fragment arguments. When a spinner
 * changes, the other spinner's list is rebuilt, so that encharge cannot be picked in both.
 * Encharge is left out of the rebuilt lists when the count is zero. The buttons hand off to
 * DerMappingClickListener, which reads the spinners and calls derMappingSaveListener.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.DERDropDownAdapter

class DerMappingDialog : DialogFragment() {

    /**
     * These are the preselected values, and they default to empty when an argument is missing.
     */
    private var der1: String = ""
    private var der2: String = ""
    /**
     * A value of zero makes setMappingListToAdapter drop encharge from every list it builds.
     */
    private var enchargeCount: Int = 0

    private lateinit var der1Adapter: DERDropDownAdapter
    private lateinit var der2Adapter: DERDropDownAdapter

    /**
     * The caller must assign this before Save is tapped. Otherwise the lateinit read in
     * DerMappingClickListener throws UninitializedPropertyAccessException.
     */
    lateinit var derMappingSaveListener: Utility.DERMappingDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are read in onCreate, so the values are ready before onViewCreated builds
        // the spinner lists.
        der1 = arguments?.getString("der1", "") ?: ""
        der2 = arguments?.getString("der2", "") ?: ""
        enchargeCount = arguments?.getInt("enchargeCount", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_solrovo_der_mapping,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each time the dialog resumes, its window is set to the full display width while the height
     * stays wrap-content.
     */
    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // der1 Spinner
        der1Adapter = DERDropDownAdapter(activity!!)
        // der1 is first given the full list, and the next call may replace that list depending on
        // der2.
        val items = resources.getStringArray(R.array.der_mapping_values).asList()
        der1Adapter.items = items
        der1Adapter.notifyDataSetChanged()
        // If der2 is not one of the three handled strings, for example empty, no branch matches
        // and der1 keeps the full list. That list still includes encharge even when enchargeCount
        // is zero.
        setListBasedOnSelection(der2, der1Adapter)

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer1).adapter = der1Adapter
        // The selection is found by index in whatever list the adapter holds after the call above.
        der1Adapter.items?.indexOf(der1)?.let {
            requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer1).setSelection(it)
        }

        // der2 Spinner
        der2Adapter = DERDropDownAdapter(activity!!)
        // der2's list comes only from der1's value; unlike der1, it is not given the full list
        // first.
        setListBasedOnSelection(der1, der2Adapter)

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer2).adapter = der2Adapter
        der2Adapter.items?.indexOf(der2)?.let {
            requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer2).setSelection(it)
        }

        // Set on item selected listener to manage list changes
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer1).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Picking encharge here rebuilds the other spinner's list without encharge.
                    // Picking none or iq8_pv rebuilds it in full, apart from the enchargeCount
                    // rule.
                    setListBasedOnSelection(parent?.getItemAtPosition(position).toString(), der2Adapter)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerDer2).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    setListBasedOnSelection(parent?.getItemAtPosition(position).toString(), der1Adapter)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        // Set on click listener
        requireView().findViewById<AppCompatButton>(R.id.btnCancel)
            .setOnClickListener(DerMappingClickListener(0, this))
        requireView().findViewById<AppCompatButton>(R.id.btnSave)
            .setOnClickListener(DerMappingClickListener(1, this))
    }

    /**
     * Turns one spinner's chosen value into the list the other spinner may offer. None and iq8_pv
     * both give the unfiltered list, while encharge gives the list without encharge. Any other
     * string leaves the adapter untouched.
     */
    private fun setListBasedOnSelection(selection: String, adapter: DERDropDownAdapter) {

        when (selection) {
            resources.getString(R.string.none) -> setMappingListToAdapter(adapter, null)
            resources.getString(R.string.iq8_pv) -> setMappingListToAdapter(adapter, null)
            resources.getString(R.string.encharge) -> setMappingListToAdapter(adapter, resources.getString(R.string.encharge))
        }
    }

    /**
     * The list is rebuilt from the resource array on each call, so removals from earlier
     * selections never pile up. remove drops only the first matching entry.
     */
    private fun setMappingListToAdapter(adapter: DERDropDownAdapter?, itemToRemove: String?) {
        val mappingList = resources.getStringArray(R.array.der_mapping_values).toMutableList()
        itemToRemove?.let { mappingList.remove(it) }
        // When enchargeCount is zero, encharge is removed in every case, so the encharge branch
        // and the none branch then produce the same list.
        if (enchargeCount == 0) {
            resources.getString(R.string.encharge).let { mappingList.remove(it) }
        }
        // A null adapter is skipped. Otherwise the new list replaces the old one and the spinner
        // is told to redraw.
        adapter?.let{
            it.items = mappingList
            it.notifyDataSetChanged()
        }
    }
}
