/*
 * Shows a non-cancelable dialog that walks the user through firmware update steps, with a notes
 * row mixed into the list. onCreateView inflates the layout. onViewCreated then builds the row
 * list from two string arrays, binds it to a RecyclerView, picks an LED image from the device SKU,
 * wires the Done button and logs the popup's text. onResume widens the window to 90% of the
 * display width.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.selrobex.FirmwareUpdateStepsAdapter

/**
 * onDoneClicked runs before the dialog dismisses itself and defaults to a no-op. A null deviceSku
 * selects the combiner LED image.
 */
class FirmwareUpdateStepsDialog(private val onDoneClicked: () -> Unit = { }, private val deviceSku: String? = null) :
    DialogFragment() {

    enum class ListItemType {
        NOTES,
        STEP
    }

    // For STEP rows, dataIndex is the position in the step data; NOTES rows leave it null.
    data class FirmwareUpdateDialogItem(val itemType: ListItemType, val dataIndex: Int? = null)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_firmware_update_steps, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume so the window tracks the current display; for example, a 1080
        // px wide display gives a 972 px dialog, and the height wraps the content.
        DisplayMetrics().let {
            activity?.windowManager?.defaultDisplay?.getMetrics(it)
            val width = (it.widthPixels * .9).toInt()
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set the dialog cannot be dismissed by pressing the back button and touching outside.
        isCancelable = false

        val firmwareUpdateStepsInfo = resources.getStringArray(R.array.frimware_upload_steps)
        val firmwareUpdateStepsNotes = resources.getStringArray(R.array.frimware_upload_steps_desc)

        val listItems = mutableListOf<FirmwareUpdateDialogItem>()
        // The row count comes from the notes array alone and is one more than its size.
        val stepsAndTips = firmwareUpdateStepsNotes.size
        // The notes entry sits at position 3; steps after it are shifted back by one.
        val notesIndex = 3
        // With 5 notes the rows are STEP0, STEP1, STEP2, NOTES, STEP3, STEP4. The NOTES row
        // appears only when the array has at least 3 entries.
        for (i in 0..stepsAndTips) {
            if (i == notesIndex) {
               listItems.add(FirmwareUpdateDialogItem(ListItemType.NOTES))
            } else {
                listItems.add(FirmwareUpdateDialogItem(ListItemType.STEP, if(i > notesIndex) (i-1) else i ))
            }
            if(i == stepsAndTips){
                break
            }
        }

        val firmwareUpdateStepsAdapter =
            FirmwareUpdateStepsAdapter(firmwareUpdateStepsInfo, firmwareUpdateStepsNotes, listItems)
        this.view!!.rvEnvoyUpdateSteps.layoutManager = LinearLayoutManager(context)
        this.view!!.rvEnvoyUpdateSteps.adapter = firmwareUpdateStepsAdapter
        this.view!!.rvEnvoyUpdateSteps.adapter?.notifyDataSetChanged()

        // Any SKU containing "ENV" gets the ic_led_info image; every other SKU, and null, gets the
        // combiner image.
        if (deviceSku != null && deviceSku.contains("ENV")) {
            this.view!!.imgEnvoyLED.setImageResource(R.drawable.ic_led_info)
        } else this.view!!.imgEnvoyLED.setImageResource(R.drawable.ic_led_info_combiner)
        // The callback runs first, so it executes while the fragment is still attached.
        this.view!!.btDone.setOnClickListener {
            onDoneClicked()
            dismiss()
        }

        // Logs whatever text the title and info views hold from the layout.
        ActivationLogUtils.logInfoPopupEvent(
            context,
            this.view!!.tvfirmwareUpdateStepsTitle.text.toString(),
            this.view!!.tvfirmwareUpdateStepsInfo.text.toString()
        )
    }
}

// Views of dialog_firmware_update_steps
private val View.rvEnvoyUpdateSteps: RecyclerView get() = findViewById(R.id.rvEnvoyUpdateSteps)
/**
 * Each getter calls findViewById on every access, with no caching.
 */
private val View.imgEnvoyLED: ImageView get() = findViewById(R.id.imgEnvoyLED)
private val View.btDone: Button get() = findViewById(R.id.btDone)
private val View.tvfirmwareUpdateStepsTitle: TextView get() = findViewById(R.id.tvfirmwareUpdateStepsTitle)
private val View.tvfirmwareUpdateStepsInfo: TextView get() = findViewById(R.id.tvfirmwareUpdateStepsInfo)
