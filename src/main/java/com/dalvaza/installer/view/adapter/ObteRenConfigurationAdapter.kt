/*
 * Renders each ObteRenConfigData as a dry-contact row. The row's controls depend on the
 * adapter-wide action type and on the item's isConfigured and isValidated flags. onBindViewHolder
 * passes the item, the click handler and the type to the holder's invoke operator. That operator
 * fills in the name, the open/closed state, the button label, the visibilities and the click
 * listeners. Clicks go back to the DryConfigClickHandler with an action type and the holder
 * itself. In CONFIGURE mode, configured rows are tapped as a whole, while unconfigured rows offer
 * the button. In VALIDATE mode a row shows a disabled button, an enabled one, or the validated
 * mark.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.SheddingType

import java.util.ArrayList
import java.util.Locale
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.btnConfigure: View get() = findViewById(R.id.btnConfigure)
private val View.ivNavigate: View get() = findViewById(R.id.ivNavigate)
private val View.ivValidated: View get() = findViewById(R.id.ivValidated)
private val View.tvObteRenName: TextView get() = findViewById(R.id.tvObteRenName)
private val View.tvObteRenStatus: TextView get() = findViewById(R.id.tvObteRenStatus)

class ObteRenConfigurationAdapter(private var data: ArrayList<ObteRenConfigData>,
                                     val obteRenType: ObteRenActionType,
                                     private val onClickListener: DryConfigClickHandler) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_view_dry_contact_config, parent, false)
        return ObteRenConfigurationHolder(view, onClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ObteRenConfigurationHolder){
            // Calls the holder's invoke operator with the item at this position.
            holder(data[position], onClickListener, obteRenType)
        }
    }

    class  ObteRenConfigurationHolder(view: View, onClickListener: DryConfigClickHandler): RecyclerView.ViewHolder(view) {
        /**
         * All views are read from itemView through the extension properties, so every call to this
         * operator looks each view up again by id.
         */
        operator fun invoke(
            obteRenConfigData: ObteRenConfigData,
            onClickListener: DryConfigClickHandler,
            obteRenType: ObteRenActionType
        ): Unit = with(itemView){
            // the status is matched against the lower-cased "open"/"closed" labels
            val configState = obteRenConfigData.status?.let { status ->
                when (status) {
                    // The status is compared with the lower-cased, localized labels. A status
                    // equal to the lower-cased closed label shows the closed label. Any other
                    // non-null status, including one in a different case, shows the open label.
                    context.getString(R.string.open).lowercase(Locale.getDefault()) -> context.getString(R.string.open)
                    context.getString(R.string.closed).lowercase(Locale.getDefault()) -> context.getString(R.string.closed)
                    else -> context.getString(R.string.open)
                }
            }
            // This becomes a "state, " prefix for the status line, or empty when the status is
            // null.
            val configurationState = configState?.let { "$it, " } ?: ""
            tvObteRenName.text = with("${context.getString(R.string.dry_contact)} ") {
                "$this${obteRenConfigData.name?.uppercase()}"
            }
            with(btnConfigure) {
                // Only CONFIGURE labels the button "configure"; every other type, VALIDATE
                // included, labels it "validate".
                text = with(obteRenType) {
                    when (this) {
                        ObteRenActionType.CONFIGURE -> {
                            context.getString(R.string.configure)
                        }
                        else -> context.getString(R.string.validate)
                    }
                }
                if (this != null) {
                    // The button reports the adapter's own type, while a configured row's tap
                    // below always reports VALIDATE.
                    setOnClickListener {
                        onClickListener.invoke(obteRenType, this@ObteRenConfigurationHolder)
                    }
                }
            }
            when (obteRenType) {
                ObteRenActionType.CONFIGURE -> {
                    if (obteRenConfigData.isConfigured == true) {
                        ivNavigate.visibility = View.VISIBLE
                        btnConfigure.visibility = View.GONE
                        // This listener sits on the whole row, because the with block's receiver
                        // is itemView.
                        setOnClickListener {
                            onClickListener.invoke(ObteRenActionType.VALIDATE,this@ObteRenConfigurationHolder)
                        }
                        // A configured row's status is the state prefix followed by the
                        // shedding-type heading.
                        tvObteRenStatus.text = "$configurationState${
                            SheddingType.getHeading(context, obteRenConfigData.sheddingType.text)}"
                    } else {
                        ivNavigate.visibility = View.GONE
                        btnConfigure.visibility = View.VISIBLE
                        // The row listener is cleared so that a recycled holder from a configured
                        // item stops sending VALIDATE taps.
                        setOnClickListener(null)
                        tvObteRenStatus.text = "$configurationState${itemView.context.getString(R.string.not_configured)}"
                    }
                }
                ObteRenActionType.VALIDATE -> {
                    // isConfigured is tested first, so an unconfigured item shows the disabled
                    // button whatever its isValidated value.
                    if (obteRenConfigData.isConfigured == false) {
                        ivNavigate.visibility = View.GONE
                        ivValidated.visibility = View.GONE
                        btnConfigure.visibility = View.VISIBLE
                        // The button stays visible but cannot be pressed until the item is
                        // configured.
                        btnConfigure.isEnabled = false
                        tvObteRenStatus.text = "$configurationState${itemView.context.getString(R.string.not_configured)}"
                    } else if (obteRenConfigData.isValidated == false) {
                        ivNavigate.visibility = View.GONE
                        ivValidated.visibility = View.GONE
                        btnConfigure.visibility = View.VISIBLE
                        // Configured items that are not yet validated re-enable the button, which
                        // a previous binding may have disabled.
                        btnConfigure.isEnabled = true
                        tvObteRenStatus.text = "$configurationState${
                            SheddingType.getHeading(
                                context, obteRenConfigData.sheddingType.text
                            )
                        }"
                    } else if (obteRenConfigData.isValidated == true) {
                        // Holders are recycled and isEnabled is not reset here, so a reused row
                        // can keep that state from an earlier item.
                        ivNavigate.visibility = View.GONE
                        // A validated item swaps the button for the validated mark.
                        ivValidated.visibility = View.VISIBLE
                        btnConfigure.visibility = View.GONE
                        tvObteRenStatus.text = "$configurationState${
                            SheddingType.getHeading(
                                context, obteRenConfigData.sheddingType.text
                            )
                        }"
                    }
                }
            }
        }
    }
}
