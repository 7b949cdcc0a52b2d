/*
 * Shows a read-only list of range test devices in a dialog that fills the screen width, with a
 * divider between rows and a close button. The device list comes in through the constructor and is
 * handed to a RangeTestDeviceAdapter once the view exists.
 */
package com.dalvaza.installer.view.support.rangetest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.databinding.DialogRangeTestConfiguredDevicesBinding
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection

/**
 * The devices are held only in this constructor field and are not saved to arguments, so a dialog
 * the framework recreates through the no-argument constructor shows an empty list.
 */
class ConfiguredDevicesDialog(private val devices: ArrayList<RangeTestDevice>) : DialogFragment() {
    private lateinit var binding: DialogRangeTestConfiguredDevicesBinding

    constructor() : this(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogRangeTestConfiguredDevicesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists once the dialog is started, so the full-width layout is applied
        // here rather than when the view is created.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        with(binding) {
            rvConfiguredDevices.layoutManager = LinearLayoutManager(context)
            // The devices are copied into a new list with nullable elements to match the adapter's
            // parameter type, so the adapter does not share the dialog's own list.
            rvConfiguredDevices.adapter = RangeTestDeviceAdapter(ArrayList<RangeTestDevice?>(devices), object : RangeTestDeviceAdapter.RangeTestDeviceClickListener {}, RangeTestDeviceConnection.AVAILABLE, true, false, true)
            rvConfiguredDevices.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))

            btClose.setOnClickListener {
                dismiss()
            }
        }
    }
}
