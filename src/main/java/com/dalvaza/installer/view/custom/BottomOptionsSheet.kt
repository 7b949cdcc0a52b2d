/*
 * Shows a list of options in a dialog anchored to the bottom of the screen and reports the chosen
 * one through callbacks. When the view is created, setUpDefaults, setUpRecyclerView and
 * setUpUserActionListeners run in that order, and onResume then sizes the list and the window.
 * Tapping a row stores its data in currentItem, rebinds every row so the tick moves, and returns
 * the result at once if dismissOnItemClick is set; otherwise the Done buttons report it. The sheet
 * and its inner adapter share currentItem, profType, toProvideOtherOption and items. Typing in the
 * search box narrows the adapter's Filter or, when dialogType is 5, rebuilds the rows from dataSet
 * and extraDataSet.
 */
package com.dalvaza.installer.view.custom

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewOptionBinding
import com.dalvaza.installer.databinding.LayoutBottomOptionsDialogBinding
import com.dalvaza.installer.model.data.ObteRenLoadControlIcon
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.OptionType
import com.dalvaza.installer.model.data.OptionType.COUNTRY_CODE_SELECT
import com.dalvaza.installer.model.data.OptionType.GRID_PROFILE_COUNTRY
import com.dalvaza.installer.model.data.OptionType.GRID_PROFILE_LOCATION_FILTER
import com.dalvaza.installer.model.data.OptionType.GRID_PROFILE_STATE
import com.dalvaza.installer.model.data.OptionType.NOTES_FILE_UPLOAD
import com.dalvaza.installer.model.data.PhoneCodeCountryOption
import com.dalvaza.installer.model.data.RangeTestDeviceType
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.capitalizeWords
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.visible
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.postloginsetup.defaultgridprofile.INoDataListner
import timber.log.Timber

/**
 * unsavedProfile overrides profType only when its first value is false and its second value is a
 * non-empty string. setUpDefaults may set items to null before the adapter is built.
 */
class BottomOptionsSheet<T : Option>(
    private val title: String,
    private var items: List<T>?,
    private val dismissOnItemClick: Boolean = false,
    private val forceWrapContent: Boolean = false,
    private var profType: String? = null,
    private val checkboxListener: BottomCheckboxSelected? = null,
    private val unsavedProfile: Pair<Boolean, String?>? = null
) : DialogFragment() {

    /**
     * Builds a sheet with an empty title and no items, so the fragment can be created with no
     * arguments.
     */
    constructor() : this("", null)

    /**
     * Assigned in onCreateView. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LayoutBottomOptionsDialogBinding
    private var profileType: String = ""
    /**
     * Called by returnResult, which runs from tvDone or from a row tap when dismissOnItemClick is
     * true.
     */
    var listener: BottomOptionsSelected<T>? = null
    /**
     * Becomes true once any ObteRenLoadControlIcon row is bound and is never reset here. The
     * adapter's filter reads it.
     */
    var toProvideOtherOption = false
    /**
     * Passed back in every result callback. The value 5 switches the search box to grid-profile
     * mode.
     */
    var dialogType: Int = -1
    /**
     * The selected option. Rows compare against it by title and uniqueId when they are bound.
     */
    var currentItem: T? = null
    /**
     * Read only by the dialogType 5 search, together with extraDataSet.
     */
    var dataSet: ArrayList<ZalleRio>? = null
    var extraDataSet: ArrayList<OptionItem>? = null
    /**
     * Copied into isCancelable in setUpDefaults, so it must be set before the view is created.
     */
    var isCancellableOnScrimClick = false
    var ibCloseListener: () -> Unit = {}
    var ibBackListener: () -> Unit = {}
    /**
     * Receives dialogType, currentItem, the index of currentItem in items (or -1), and profType.
     */
    var btnDoneListener: (Int, T?, Int, String?) -> Unit = { _, _, _, _ -> }

    /**
     * A transparent window background lets the layout's own background show. Bottom gravity pins
     * the sheet to the screen edge.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dia = super.onCreateDialog(savedInstanceState)
        dia.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dia.window?.attributes?.gravity = Gravity.BOTTOM
        dia.window?.attributes?.windowAnimations = R.style.DialogAnimation
        return dia
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutBottomOptionsDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * List height: with more than 3 items and no forceWrapContent, half the screen minus a third
     * of that. For a 2000 px screen: 1000 − 333 = 667 px. Otherwise WRAP_CONTENT (−2) stays −2,
     * because −2 / 3 is 0 in integer division.
     */
    override fun onResume() {
        super.onResume()

        val outMetrics = DisplayMetrics()
        var recyclerViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val rvParams: ViewGroup.LayoutParams = binding.rvOptions.layoutParams
        activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        if (items?.size ?: 0 > 3) {
            if (!forceWrapContent)
                recyclerViewHeight = outMetrics.heightPixels / 2
        }
        rvParams.width = outMetrics.widthPixels
        rvParams.height = recyclerViewHeight - (recyclerViewHeight / 3)
        binding.rvOptions.layoutParams = rvParams

        // The window spans the full display width, and its height follows the content.
        dialog?.window?.setLayout(outMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * setUpDefaults must run before setUpRecyclerView, because it can null items, which the
     * adapter then receives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpDefaults()
        setUpRecyclerView()
        setUpUserActionListeners()
    }

    /**
     * A null or unrecognised profType falls back to the most-common radio button. The safe calls
     * tolerate layouts that lack either button.
     */
    private fun initializeProfileTypeTextView(profType: String?) {
        when (profType) {
            context?.getString(R.string.most_common_profiles) -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_most_common_profile)?.isChecked = true
            }

            context?.getString(R.string.all_grid_profiles) -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.rbAllZalleRio)?.isChecked = true
            }

            else -> {
                requireView().findViewById<AppCompatRadioButton>(R.id.rb_most_common_profile)?.isChecked = true
            }
        }
        Timber.i("Profile Selection Initialised")
    }

    /**
     * Besides restoring profType, this shows the search box for more than 10 items (11 shows it,
     * 10 hides it). The country and state headers always show search. The header chosen depends
     * only on the first item's optionType.
     */
    private fun setUpDefaults() {
        if (unsavedProfile != null) {
            if (!unsavedProfile.first) {
                val text = unsavedProfile.second
                if (text != null) {
                    if (text.isNotEmpty())
                        profType = unsavedProfile.second
                }
            }
        }
        initializeProfileTypeTextView(profType)
        isCancelable = isCancellableOnScrimClick
        binding.tvOptionTitle.text = title
        binding.etSearch.isVisible = items?.size ?: 0 > 10
        binding.tvDone.isVisible = !dismissOnItemClick
        binding.showProfileFilter.isVisible = false

        when (items?.firstOrNull()?.optionType) {
            GRID_PROFILE_COUNTRY -> {
                binding.clHeader2.visible()
                binding.tvHeader2.text = context?.getString(R.string.select_country)?.capitalizeWords()
                binding.etSearch.visible()
                binding.showProfileFilter.gone()
                binding.btnCancel.gone()
            }

            GRID_PROFILE_STATE -> {
                binding.clHeader2.visible()
                binding.tvHeader2.text = context?.getString(R.string.select_state)?.capitalizeWords()
                binding.etSearch.visible()
                binding.showProfileFilter.gone()
                binding.btnCancel.gone()
            }

            GRID_PROFILE_LOCATION_FILTER -> {
                // If the first location-filter item's uniqueId equals the "n/a" string, items
                // becomes null. The list then shows no rows, and result callbacks report index -1.
                if (items?.firstOrNull()?.uniqueId == getString(R.string.na)) {
                    items = null
                }
                binding.clDone.visible()
                binding.ibClose.gone()
                binding.divider.visible()
                binding.tvDone.gone()
                binding.showProfileFilter.visible()
                binding.btnCancel.visible()
            }

            else -> {}
        }
    }

    /**
     * The row click handler reads the view's tag, which setData sets to the bound option. It makes
     * that option current and rebinds all rows so the colour and tick follow it. Exceptions from
     * the rebind are swallowed.
     */
    private fun setUpRecyclerView() {
        binding.rvOptions.run {
            layoutManager = LinearLayoutManager(context)
            adapter = OptionAdapter(items, { view ->
                currentItem = view?.tag as T
                try {
                    binding.rvOptions.adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                }
                if (dismissOnItemClick) {
                    returnResult()
                }
            }, object : INoDataListner {
                override fun onNoData(show: Boolean) {
                    binding.tvNodDataBottomSheet.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }
    }

    private fun setUpUserActionListeners() {
        binding.tvDone.setOnClickListener { returnResult() }
        binding.ibBack.setOnClickListener {
            ibBackListener()
            dismiss()
        }
        binding.ibClose.setOnClickListener {
            ibCloseListener()
            dismiss()
        }
        // Runs the close callback and reports true with the current profType, just as btnDone
        // does.
        binding.btnCancel.setOnClickListener {
            ibCloseListener()
            checkboxListener?.onCheckboxSelected(true, profType)
            dismiss()
        }
        // The index comes from items, the unfiltered list, so a choice made while searching still
        // maps to its original position.
        binding.btnDone.setOnClickListener {
            btnDoneListener(dialogType, currentItem, items?.indexOf(currentItem) ?: -1, profType)
            checkboxListener?.onCheckboxSelected(true, profType)
            dismiss()
        }
        // Each radio change updates profType and reports false, unlike Cancel and Done, which
        // report true.
        binding.rgProfileType?.setOnCheckedChangeListener { _, checkedId ->

            profType =
                if (checkedId == R.id.rb_most_common_profile) getString(R.string.most_common_profiles)
                else getString(R.string.all_grid_profiles)
            checkboxListener?.onCheckboxSelected(false, profType)
        }

        with(binding.etSearch) {

            this.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // In dialogType 5, the untrimmed text goes to SystemUtils; other dialog types trim
                // it before filtering.
                override fun afterTextChanged(p0: Editable?) {
                    // dialog type 5 searches the grid profiles of a state
                    if (dialogType == 5) {
                        val filteredGridList = ArrayList<OptionItem>()
                        // Each profile returned here becomes an OptionItem. A missing profile name
                        // falls back to the "unknown" string.
                        val filteredGrid = dataSet?.let { SystemUtils.getFilteredGridOnState(it, p0.toString()) }
                        // Extra rows match case-insensitively on their option text and are
                        // appended after the grid rows.
                        val filteredExtraData = extraDataSet?.toList()?.filter { it.option.contains(p0.toString(), true) }
                            ?.let { ArrayList(it) }

                        filteredGrid?.forEach { profile ->
                            filteredGridList.add(
                                OptionItem(
                                    option = profile?.get()?.profileNameWithVersion ?: getString(R.string.unknown),
                                    unique = profile?.id,
                                    name = profile?.name,
                                    headerTitle = profile?.headerTitle,
                                    type = OptionType.NONE
                                )
                            )
                        }
                        (filteredExtraData ?: ArrayList()).forEach { item ->
                            filteredGridList.add(item)
                        }

                        (binding.rvOptions.adapter as? BottomOptionsSheet<T>.OptionAdapter)?.updateGrid(filteredGridList as List<T>?)
                    } else {
                        // Blank or whitespace-only text filters with "", which restores the
                        // adapter's full list.
                        if (p0.toString().trim().isNotEmpty()) {
                            val filter = (binding.rvOptions.adapter as? BottomOptionsSheet<T>.OptionAdapter)?.getFilter()
                            filter?.filter(p0.toString().trim())
                        } else {
                            val filter = (binding.rvOptions.adapter as? BottomOptionsSheet<T>.OptionAdapter)?.getFilter()
                            filter?.filter("")
                        }
                    }
                }
            })
        }
    }

    /**
     * The position is the index of the option in the sheet's items, or -1.
     */
    interface BottomOptionsSelected<T : Option?> {
        fun onBottomOptionsSelected(requestType: Int, option: T?, position: Int)
    }

    /**
     * isCheckBoxSaved is true from Cancel and Done, and false from a radio change.
     */
    interface BottomCheckboxSelected {
        fun onCheckboxSelected(isCheckBoxSaved: Boolean, profileType: String?)
    }

    /**
     * Reports before dismissing. The index is looked up in items, not in the displayed list.
     */
    private fun returnResult() {
        listener?.onBottomOptionsSelected(
            dialogType, currentItem, items?.indexOf(currentItem) ?: -1
        )
        dismiss()
    }


    /**
     * dataSet keeps the full list passed in, while localDataSet holds the rows on screen, which
     * Filter results or updateGrid replace. As an inner class, it reads the sheet's currentItem
     * and toProvideOtherOption.
     */
    inner class OptionAdapter(
        dataSet: List<T>?, private val onClickListener: View.OnClickListener, val noDataListener: INoDataListner
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
        val dataSet: List<T>?
        var localDataSet: ArrayList<T>?

        init {
            this.dataSet = dataSet
            // A separate ArrayList, so replacing the displayed rows never alters dataSet.
            this.localDataSet = this.dataSet?.let { ArrayList(it) }
        }

        inner class OptionViewHolder(
            val itemBinding: ItemViewOptionBinding, private val onClickListener: View.OnClickListener
        ) : RecyclerView.ViewHolder(itemBinding.root) {
            /**
             * Each branch sets or resets view state, because RecyclerView reuses holders.
             */
            fun <T : Option> setData(data: T?) {
                if (data is PhoneCodeCountryOption) {
                    // For example, title "France" and subTitle "33" give "France   +33". The grey
                    // span starts at the first '+', so a '+' in the title would start it earlier.
                    val spannable = SpannableString("${data.title}   +${data.subTitle}")
                    val textColor = Color.GRAY
                    spannable.setSpan(
                        ForegroundColorSpan(textColor), spannable.indexOf('+'), spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // 48 dp converted to pixels for the row's minimum height.
                    val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
                    itemBinding.cbItemName.minimumHeight = height
                    itemBinding.cbItemName.text = spannable
                } else {

                    itemBinding.cbItemName.text = (data?.title)
                }
                (data as? OptionItem).let {
                    if (it?.makeBold == true) {
                        itemBinding.cbItemName.setTypeface(null, Typeface.BOLD)
                    } else {
                        itemBinding.cbItemName.setTypeface(null, Typeface.NORMAL)
                    }
                }
                // Because T extends Option, any non-null currentItem matches on both title and
                // uniqueId. With a null row or null currentItem, it falls back to equality, so two
                // nulls count as checked.
                val isChecked = if (currentItem is Option && data != null) {
                    currentItem?.title == data.title && currentItem?.uniqueId == data.uniqueId
                } else {
                    currentItem == data
                }

                // The row shows selectedIcon when checked and icon otherwise. This branch also
                // turns on the "other" search rule.
                if (data is ObteRenLoadControlIcon) {
                    itemBinding.currentIcon.isVisible = true
                    toProvideOtherOption = true
                    itemBinding.currentIcon.apply {
                        setBackgroundResource(
                            if (isChecked) data.selectedIcon
                            else data.icon
                        )
                    }
                } else if (data is PhoneCodeCountryOption) {
                    itemBinding.secondaryIcon.isVisible = true
                    itemBinding.cbItemNameTitle.isVisible = false

                } else {
                    itemBinding.currentIcon.isVisible = false
                }
                itemBinding.cbItemName.setTextColor(
                    ContextCompat.getColor(
                        itemBinding.root.context, if (isChecked) R.color.dusty_orange else R.color.greyish_brown
                    )
                )
                // Adds the tick drawable on checked rows and clears it on the rest.
                showTickMark(itemBinding.cbItemName, isChecked)
                // The click handler reads this tag to find the tapped option.
                itemBinding.root.tag = data
                // The subtitle view is shown only when subTitle is non-null, with its text set
                // first.
                itemBinding.tvSubTitle.isVisible = data?.subTitle?.let {
                    itemBinding.tvSubTitle.text = it
                    true
                } ?: false
                // Only Site rows show the signal view, set to their bar count.
                itemBinding.currentNetworkWifiView.isVisible = if (data is Site) {
                    itemBinding.currentNetworkWifiView.signalLevel = data.bars
                    true
                } else false
                // apply runs on the isNullOrEmpty result: it fills the upper-cased state only when
                // one exists, and the negation then shows the view.
                itemBinding.tvState.isVisible = !data?.countryState.isNullOrEmpty().apply {
                    if (!this) {
                        itemBinding.tvState.text = data?.countryState.toString().toUpCase()
                    }
                }

                // RangeTestDeviceType rows skip all option-type styling below. Disabled ones are
                // greyed and get no listener here.
                if (data is RangeTestDeviceType) {
                    if (data.isEnabled == false) {
                        itemBinding.cbItemName.setTextColor(
                            ContextCompat.getColor(
                                itemBinding.root.context, R.color.black_30
                            )
                        )
                        return
                    }
                    itemBinding.root.setOnClickListener(onClickListener)
                    return
                }

                when (data?.optionType) {
                    GRID_PROFILE_LOCATION_FILTER -> {
                        val context = context
                        if (context != null) {
                            // Uses the sheet's binding, not the row's, so the sheet-level divider
                            // is shown.
                            binding.divider.visible()
                            itemBinding.cbItemName.isVisible = false
                            itemBinding.cbItemNameFilter.isVisible = true
                            itemBinding.cbItemNameTitle.isVisible = true
                            itemBinding.cbItemNameFilter.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, ContextCompat.getDrawable(
                                    context, R.drawable.ic_arrow_drop_down
                                ), null
                            )
                            itemBinding.cbItemNameFilter.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context, R.color.greyish_brown
                                )
                            )
                            itemBinding.tvSubTitle.gone()
                            // The dropdown text is the OptionItem's unique value, which may be
                            // null.
                            itemBinding.cbItemNameFilter.text = (data as? OptionItem)?.unique
                            itemBinding.cbItemNameFilter.background =
                                ContextCompat.getDrawable(context, R.drawable.selector_login_edit_text)
                            itemBinding.cbItemNameFilter.isVisible = true
                            // A row whose option equals the "country" string gets the country
                            // prompt; any other gets the state prompt.
                            itemBinding.cbItemNameTitle.text = if ((data as? OptionItem)?.option == getString(R.string.country))
                                getString(R.string.select_Country)
                            else getString(R.string.select_State)
                        }
                    }

                    NOTES_FILE_UPLOAD -> {
                        itemBinding.currentIcon.visible()
                        // Falls back to the platform delete icon when the row is not an
                        // OptionItem.
                        itemBinding.currentIcon.setImageResource((data as? OptionItem)?.leadingIcon ?: android.R.drawable.ic_delete)
                        itemBinding.cbItemName.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null
                        )
                    }

                    COUNTRY_CODE_SELECT -> {
                        itemBinding.secondaryIcon.visible()
                        // Requires every COUNTRY_CODE_SELECT row to be a PhoneCodeCountryOption;
                        // any other type throws ClassCastException.
                        itemBinding.secondaryIcon.setImageResource((data as PhoneCodeCountryOption).leadingIcon)
                        itemBinding.tvSubTitle.isVisible = false
                    }

                    else -> {}
                }

                itemBinding.root.setOnClickListener(onClickListener)
            }
        }

        /**
         * Binds from localDataSet, the filtered or replaced rows, not the original dataSet.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is BottomOptionsSheet<*>.OptionAdapter.OptionViewHolder) {
                holder.setData(localDataSet?.get(position))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = ItemViewOptionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return OptionViewHolder(binding, onClickListener)
        }

        /**
         * Replaces only the displayed rows. dataSet is untouched, so a later Filter search still
         * scans the original list.
         */
        fun updateGrid(grids: List<T>?) {
            localDataSet = grids?.let { ArrayList(it) }
            notifyDataSetChanged()
        }

        /**
         * Returns a new Filter on each call. Android runs performFiltering on a worker thread and
         * publishResults on the main thread.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * A row matches if its lower-cased title or subtitle contains the lower-cased
                 * text. An empty constraint returns dataSet itself.
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val s = constraint.toString()
                    val list = when {
                        s.isNotEmpty() -> dataSet?.filter {
                            val text = it.title.toLowCase().contains(s.toLowCase())
                                    || it.subTitle?.toLowCase()?.contains(s.toLowCase()) ?: false
                            // When a ObteRenLoadControlIcon row has been bound, any item whose
                            // title contains the "other" string survives every search, so the
                            // fallback choice stays reachable.
                            val otherText = toProvideOtherOption
                                    && it.title.toLowCase().contains(getString(R.string.other).toLowCase())
                            otherText || text
                        }

                        else -> dataSet
                    }
                    return FilterResults().apply {
                        values = list
                    }
                }

                /**
                 * Any failure, such as a null result, is logged, and the display is left
                 * unchanged.
                 */
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    try {
                        localDataSet = results?.values as ArrayList<T>
                        noDataListener.onNoData(localDataSet!!.isEmpty())
                        notifyDataSetChanged()
                    } catch (e: Throwable) {
                        Timber.e(e.localizedMessage)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return localDataSet?.size ?: 0
        }

        /**
         * The ID is just the position, so it changes whenever filtering reorders the rows.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Every position has its own view type, so RecyclerView reuses a holder only at the same
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    /**
     * A general option row whose init copies its fields into the Option base fields that setData
     * reads. Changing leadingIcon later does not update leadIcon.
     */
    data class OptionItem(
        val option: String,
        val unique: String? = null,
        val name: String? = null,
        val headerTitle: String? = null,
        val makeBold: Boolean = false,
        @DrawableRes var leadingIcon: Int = android.R.drawable.ic_delete,
        val type: OptionType = OptionType.NONE,
        val subText: String? = null,
    ) : Option() {
        init {
            countryState = headerTitle
            optionType = type
            leadIcon = leadingIcon
            subTitle = subText
        }

        /**
         * The title is the option text, and uniqueId falls back to it when unique is null, so two
         * plain items with the same text share an ID.
         */
        override val title: String
            get() = option
        override val uniqueId: String
            get() = unique ?: option

        /**
         * Equality and hashing come from Option, not from the data-class fields.
         */
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }
    }

    /**
     * The tick is the right-hand compound drawable. Nothing happens when the fragment has no
     * context.
     */
    private fun showTickMark(checkBox: TextView?, showTick: Boolean) {
        context?.let { c ->
            if (showTick) checkBox?.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(c, R.drawable.ic_check_m), null
            )
            else checkBox?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
