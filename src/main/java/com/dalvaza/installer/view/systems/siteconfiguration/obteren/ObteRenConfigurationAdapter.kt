/*
 * Shows a list of dry-contact entries, each row drawn by the nested holder, and turns row and
 * button taps into calls on the click handlers. The adapter keeps a mutable list and a `QuaviLio`
 * value and passes both, with its fixed mode and flags, into `setData` on every bind.
 * `refreshAdapter` and `refreshLoadControl` change that shared state and then force a full rebind.
 * `setData` sets the name and button text first, then branches on the mode, the row's
 * `isConfigured`/`unLocked`/`isValidated` flags and an A/B gate to set visibility, styling, tags
 * and listeners. The button's click listener acts on whatever tag the latest bind left on the
 * button, so tag and listener must be set in the same pass.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import java.util.Locale
import timber.log.Timber

/**
 * `data` is the caller's list object, not a copy, so `refreshAdapter` changes it in place and the
 * caller sees the change. `obteRenType` decides how every row is bound: the button text, and
 * whether the configure/unlock logic or the validate logic runs.
 */
class ObteRenConfigurationAdapter(
    private var data: ArrayList<ObteRenConfigData>,
    private var quaviLio: QuaviLio?,
    private val obteRenType: ObteRenActionType,
    private val onClickListener: DryConfigClickHandler,
    private val unlockHandler: UnlockObteRenHandler? = null,
    private val isEnsemble3ROWSystem: Boolean = false

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses one layout and one holder type, since `getItemViewType` is not overridden.
     * The handlers passed to the holder here are given to `setData` again on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ObteRenConfigurationHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_dry_contact_config, parent, false),
            onClickListener, unlockHandler
        )
    }

    /**
     * The type check always passes, because `onCreateViewHolder` only creates
     * `ObteRenConfigurationHolder`. The whole list goes to `setData` along with the position,
     * because unlock decisions count across all rows, not just the bound one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ObteRenConfigurationHolder) {
            holder.setData(
                data,
                position,
                onClickListener,
                obteRenType,
                quaviLio,
                unlockHandler,
                isEnsemble3ROWSystem
            )
        }
    }

    /**
     * Clears and refills the existing list object instead of replacing the reference. The caller's
     * original list therefore ends up holding the new contents too.
     */
    fun refreshAdapter(newData: ArrayList<ObteRenConfigData>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * A new `QuaviLio` can change the purchase-based limit in `quaviLioStatus`. That can flip
     * locked rows between the lock icon and the Unlock button, so every row is rebound.
     */
    fun refreshLoadControl(newData: QuaviLio?) {
        quaviLio = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The constructor parameters are not stored as properties. Each bind gets its handlers again
     * through `setData`.
     */
    class ObteRenConfigurationHolder(
        itemView: View, onClickListener: DryConfigClickHandler, unlockHandler: UnlockObteRenHandler?
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds one row. Holders are recycled, so each branch must reset every view property it
         * depends on; anything a branch leaves alone keeps the value from the row last shown in
         * this holder.
         */
        fun setData(
            dataList: ArrayList<ObteRenConfigData>, position: Int,
            onClickListener: DryConfigClickHandler, obteRenType: ObteRenActionType, quaviLio: QuaviLio?,
            unlockHandler: UnlockObteRenHandler?, isEnsemble3ROWSystem: Boolean,
        ) {
            // Throws if `position` is outside `dataList`. The adapter only passes positions below
            // `getItemCount`, which is `data.size`.
            val data = dataList[position]
            val context = itemView.context

            // Maps the raw status to the localized open or closed label, or to null when the
            // status is null.
            val status = getStatus(data.status, context)

            // A null status adds no prefix. Otherwise the label plus ", " is put in front of every
            // status line written below.
            val commaSeparatedStatus = status?.plus(", ") ?: ""

            // For this system type the label comes from `SystemUtils`. Otherwise it is the item's
            // own name, upper-cased with `Locale.ROOT` so the output does not depend on the device
            // locale.
            if (isEnsemble3ROWSystem) {
                val auxNameForEnsemble30RowSystem =
                    SystemUtils.getAuxNameForEnsemble30RowSystem(data)
                itemView.findViewById<AppCompatTextView>(R.id.tvObteRenName).text =
                    "${context.getString(R.string.dry_contact)} $auxNameForEnsemble30RowSystem"
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvObteRenName).text =
                    "${context.getString(R.string.dry_contact)} ${data.name?.uppercase(Locale.ROOT)}"
            }


            // Sets the default button text. In VALIDATE mode a row with `isValidated == true`
            // shows the re-validate text. Any mode not named here, such as UNLOCK, falls back to
            // the validate text. `updateUnlockObteRen` may later replace it with the unlock text.
            val buttonText = when (obteRenType) {
                ObteRenActionType.CONFIGURE -> context.getString(R.string.configure)
                ObteRenActionType.VALIDATE -> {
                    if (data.isValidated == true) {
                        context.getString(R.string.re_validate)
                    } else {
                        context.getString(R.string.validate)
                    }
                }
                ObteRenActionType.RE_VALIDATE -> context.getString(R.string.re_validate)
                else -> context.getString(com.dalvaza.installer.R.string.validate)
            }
            itemView.findViewById<Button>(R.id.btnConfigure).setText(buttonText)

            // The button's tag holds the action to report on click
            itemView.findViewById<Button>(R.id.btnConfigure)?.setOnClickListener { view ->
                Timber.i("Adapter Position $adapterPosition Tag : ${view.tag}")
                // `adapterPosition` is read when the tap happens, not when the row is bound, so it
                // reflects the row's current position. UNLOCK sets the handler's third argument to
                // true, and RE_VALIDATE adds a fourth argument of true. A null or unmatched tag
                // does nothing.
                when (view.tag) {
                    ObteRenActionType.CONFIGURE ->
                        onClickListener.validateClickListener(adapterPosition, true, false)
                    ObteRenActionType.UNLOCK ->
                        onClickListener.validateClickListener(adapterPosition, true, true)
                    ObteRenActionType.VALIDATE ->
                        onClickListener.validateClickListener(adapterPosition, true, false)
                    ObteRenActionType.RE_VALIDATE ->
                        onClickListener.validateClickListener(adapterPosition, true, false, true)
                }
            }


            // The gate is read once per bind. `checkUnlocked` reads it again for the first
            // CONFIGURE condition.
            val abGatingStatus =
                AbGatingManager.isAbGatedFor(context, "ITK_LC_Paywall")
            when(obteRenType){

                ObteRenActionType.CONFIGURE -> {
                    // `checkUnlocked` returns true whenever the gate is off. With the gate off,
                    // every configured row therefore takes this navigate-only branch, whatever its
                    // `unLocked` value.
                    if ((data.isConfigured == true && checkUnlocked(context, data))){
                        itemView.tag = ObteRenActionType.CONFIGURE
                        itemView.findViewById<ImageView>(R.id.ivNavigate)?.visibility = VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivLock)?.visibility = GONE
                        itemView.findViewById<Button>(R.id.btnConfigure)?.visibility = GONE


                        // The whole row becomes the tap target and calls the handler with two
                        // arguments. The button is hidden in this state.
                        itemView.setOnClickListener { onClickListener.validateClickListener(adapterPosition, true) }
                        itemView.findViewById<Button>(R.id.btnConfigure).background = ContextCompat.getDrawable(itemView.context, R.drawable.selector_orange_button)
                        itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text = commaSeparatedStatus + SheddingType.getHeading(
                            context,
                            data.sheddingType.text
                        )
                    }
                    else if (data.unLocked == true) {
                        // Gated and unlocked: `updateUnlockObteRen` with `true` always shows the
                        // configure look and sets the CONFIGURE tag.
                        if (abGatingStatus) {
                            updateUnlockObteRen(
                                itemView,
                                true,
                                adapterPosition,
                                dataList,
                                quaviLio,
                                commaSeparatedStatus
                            )
                            // Replaces any row listener left on this recycled view, so tapping the
                            // row does nothing here.
                            itemView.setOnClickListener { }
                            // Overrides the tag-dispatching listener set above. A tap then calls
                            // the two-argument form instead of the CONFIGURE mapping.
                            itemView.findViewById<Button>(R.id.btnConfigure)
                                .setOnClickListener {
                                    onClickListener.validateClickListener(adapterPosition, true)
                                }
                        } else {
                            // The gate is off, so `checkUnlocked` was true. This row is therefore
                            // unconfigured, and it gets the same plain configure look as the
                            // unlocked gated case.
                            itemView.findViewById<Button>(R.id.btnConfigure).tag =
                                ObteRenActionType.CONFIGURE
                            itemView.findViewById<ImageView>(R.id.ivNavigate).visibility =
                                VISIBLE
                            itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                            itemView.findViewById<ImageView>(R.id.ivLock).visibility = GONE
                            itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                                commaSeparatedStatus + itemView.context.getString(R.string.not_configured)
                            itemView.findViewById<Button>(R.id.btnConfigure)
                                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.white
                                )
                            )
                            itemView.findViewById<Button>(R.id.btnConfigure).background =
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.selector_orange_button
                                )
                        }
                    }else if (data.unLocked == false) {
                        // Gated and locked: `updateUnlockObteRen` shows either the lock icon or
                        // the Unlock button, depending on whether the unlock limit is reached.
                        if (abGatingStatus) {
                            updateUnlockObteRen(
                                itemView,
                                false,
                                adapterPosition,
                                dataList,
                                quaviLio,
                                commaSeparatedStatus
                            )

                            // The lock icon is only visible when the limit is reached. Tapping it
                            // asks the unlock handler to start unlocking, and nothing happens if
                            // no handler was supplied.
                            itemView.findViewById<ImageView>(R.id.ivLock).setOnClickListener {
                                unlockHandler?.unlockObteRenListner()
                            }
                            // Clears any row listener from a recycled view. The button listener
                            // set earlier stays, and it acts on the UNLOCK tag when the button is
                            // shown.
                            itemView.setOnClickListener { }

                        } else {
                            itemView.findViewById<Button>(R.id.btnConfigure).tag =
                                ObteRenActionType.CONFIGURE
                            itemView.findViewById<ImageView>(R.id.ivNavigate).visibility =
                                VISIBLE
                            itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                            itemView.findViewById<ImageView>(R.id.ivLock).visibility = GONE
                            itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                                commaSeparatedStatus + itemView.context.getString(R.string.not_configured)
                            itemView.findViewById<Button>(R.id.btnConfigure)
                                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.white
                                )
                            )
                            itemView.findViewById<Button>(R.id.btnConfigure).background =
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.drawable.selector_orange_button
                                )
                        }
                    }else{
                        // Reached when `unLocked` is null and the first condition failed. Only
                        // visibility and status are set here; the tag, lock icon and styling keep
                        // their earlier values.
                        itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                        itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                        itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                            commaSeparatedStatus + itemView.context.getString(R.string.not_configured)
                    }

                }

                ObteRenActionType.VALIDATE -> {

                    // A row with `isConfigured == false` cannot be validated, so its button stays
                    // visible but disabled. A null `isConfigured` skips this check and falls
                    // through to the validation checks.
                    if (data.isConfigured == false) {
                        Timber.i("Dry Contact Validation ${data.name} is not configured and status is  ${data.status}")
                        itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                        itemView.findViewById<ImageView>(R.id.ivLock).visibility = GONE
                        itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                        itemView.findViewById<Button>(R.id.btnConfigure).isEnabled = false
                        itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                            commaSeparatedStatus + itemView.context.getString(R.string.not_configured)
                        itemView.findViewById<Button>(R.id.btnConfigure).tag =
                            ObteRenActionType.VALIDATE
                        itemView.findViewById<Button>(R.id.btnConfigure).background =
                            ContextCompat.getDrawable(itemView.context, R.drawable.selector_orange_button)
                    } else if (data.isValidated == false) {
                        Timber.i("Dry Contact Validation ${data.name} is not validated and status is  ${data.status}")
                        itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                        itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                        itemView.findViewById<Button>(R.id.btnConfigure).isEnabled = true
                        itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text = commaSeparatedStatus + SheddingType.getHeading(
						context, data.sheddingType.text)

                        // The comparison ignores case and uses the localized "open" string, so an
                        // open contact cannot be validated.
                        if (data.status.equals(itemView.context.getString(R.string.open), true)) {
                            itemView.findViewById<Button>(R.id.btnConfigure).isEnabled = false
                        }
                        itemView.findViewById<Button>(R.id.btnConfigure).tag =
                            ObteRenActionType.VALIDATE
                        itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                            ContextCompat.getColor(context, R.color.white)
                        )
                        itemView.findViewById<Button>(R.id.btnConfigure).background = ContextCompat.getDrawable(itemView.context, R.drawable.selector_orange_button)
                    } else if (data.isValidated == true) {
                        Timber.i("Dry Contact Validation ${data.name} is validated and status is  ${data.status}")
                        itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                        // The validated marker is hidden here; the stroke-style button with the
                        // RE_VALIDATE tag marks the state instead.
                        itemView.findViewById<ImageView>(R.id.ivValidated).visibility = GONE
                        itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                        itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                            ContextCompat.getColor(context, R.color.dusty_orange)
                        )
                        // Re-validation is allowed only while the status is not open, using the
                        // same case-insensitive check as the unvalidated branch.
                        itemView.findViewById<Button>(R.id.btnConfigure).isEnabled =
                            !data.status.equals(itemView.context.getString(R.string.open), true)
                        itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text = commaSeparatedStatus + SheddingType.getHeading(
						context, data.sheddingType.text)
                        // The RE_VALIDATE tag makes a tap pass the fourth argument as true.
                        itemView.findViewById<Button>(R.id.btnConfigure).tag =
                            ObteRenActionType.RE_VALIDATE
                        itemView.findViewById<Button>(R.id.btnConfigure).background = ContextCompat.getDrawable(itemView.context, R.drawable.selector_orange_button_stroke)
                    }
                }

                else -> {}
            }
        }

        /**
         * Chooses one of three looks: unlocked gives Configure; locked with the limit reached
         * gives only a lock icon; locked with unlocks still left gives an Unlock button. `status`
         * is the already-built prefix, such as "Open, " or empty.
         */
        private fun updateUnlockObteRen(
            itemView: View,
            isUnlocked: Boolean,
            position: Int,
            data: ArrayList<ObteRenConfigData>,
            quaviLio: QuaviLio?,
            status: String
        ) {
            // Used only in the Unlock-button case, where the status line depends on whether the
            // row is configured.
            val configData = data[position]
            if (isUnlocked) {
                itemView.findViewById<Button>(R.id.btnConfigure).tag =
                    ObteRenActionType.CONFIGURE
                itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = VISIBLE
                itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                itemView.findViewById<ImageView>(R.id.ivLock).visibility = GONE
                itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                    status + itemView.context.getString(R.string.not_configured)
                itemView.findViewById<Button>(R.id.btnConfigure)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )
                itemView.findViewById<Button>(R.id.btnConfigure).background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.selector_orange_button)
            } else if (quaviLioStatus(data, quaviLio)) {
                // The purchased unlock limit is used up. The button is hidden and only the lock
                // icon shows, and its tap handler is set by the caller.
                itemView.findViewById<ImageView>(R.id.ivLock).visibility = VISIBLE
                itemView.findViewById<Button>(R.id.btnConfigure).visibility = GONE
                itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                    status + itemView.context.getString(R.string.not_configured)

            } else {
                // Unlocks are still available. The UNLOCK tag makes a tap call the handler with
                // its third argument true.
                itemView.findViewById<Button>(R.id.btnConfigure).tag =
                    ObteRenActionType.UNLOCK
                itemView.findViewById<Button>(R.id.btnConfigure).visibility = VISIBLE
                itemView.findViewById<ImageView>(R.id.ivNavigate).visibility = GONE
                itemView.findViewById<ImageView>(R.id.ivLock).visibility = GONE
                // Replaces the text chosen by the mode switch in `setData`.
                itemView.findViewById<Button>(R.id.btnConfigure).text =
                    itemView.context.getString(R.string.unlock)
                itemView.findViewById<Button>(R.id.btnConfigure).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.dusty_orange
                    )
                )
                itemView.findViewById<Button>(R.id.btnConfigure)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_padlock_dusty_orange
                        ), null, null, null
                    )
                // A locked row that is already configured shows its shedding heading, so its setup
                // stays visible while it is locked.
                if (configData.isConfigured == true ){
                    itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text = status + SheddingType.getHeading(
					itemView.context, configData.sheddingType.text)
                }else{
                    itemView.findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
                        status + itemView.context.getString(R.string.not_configured)
                }
                itemView.findViewById<Button>(R.id.btnConfigure).background =
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.selector_orange_round_cornered_rect
                    )
            }
        }


        // Whether the unlocked count matches the limit for the number of purchased load control kits
        fun quaviLioStatus(
            data: ArrayList<ObteRenConfigData>,
            quaviLio: QuaviLio?
        ): Boolean {

            // Counts unlocked rows across the whole list, not only this row, so one row's lock
            // state depends on all the others.
            val purchasedAndConfiguredCount = data.count() { it.unLocked == true }

            val totalAdditionLoadKit = purchasedAndConfiguredCount

            // Purchase count 1 needs exactly 2 unlocked rows, and counts 2 or 3 need exactly 4.
            // For example, with count 1 and two unlocked rows the result is true, so every other
            // locked row shows only the lock icon. The check is an equality, so with count 1 and
            // three unlocked rows the result is false. Any other purchase count also returns
            // false.
            return when (LoadControlUtils.getQuaviLioPresentCountPurchaseSuccess(
                quaviLio
            )) {
                1 -> {
                    totalAdditionLoadKit == 2
                }
                2 -> {
                    totalAdditionLoadKit == 4
                }
                3 -> {
                    totalAdditionLoadKit == 4
                }
                else -> {
                    false
                }
            }

        }


        /**
         * Returns null only for a null status. The input must match the lower-cased localized
         * "open" or "closed" string, lower-cased with the default locale, exactly; a different
         * case, or any other value such as "unknown", is shown as open.
         */
        private fun getStatus(status: String?, context: Context): String? {
            if (status == null) return null
            return if (status == context.getString(R.string.open).lowercase(Locale.getDefault())) {
                context.getString(R.string.open)
            } else if (status == context.getString(R.string.closed)
                    .lowercase(Locale.getDefault())
            ) {
                context.getString(R.string.closed)
            } else {
                context.getString(R.string.open)
            }
        }

        /**
         * Same as `!gate || configData.unLocked == true`. A null `unLocked` counts as unlocked
         * only while the gate is off.
         */
        fun checkUnlocked(context: Context,configData: ObteRenConfigData):Boolean{

            val abGatingStatus = AbGatingManager.isAbGatedFor(context,"ITK_LC_Paywall")

            return (abGatingStatus && configData.unLocked == true) || !abGatingStatus
        }


    }

}
