/*
 * Shows a bottom-anchored dialog that lists systems from an activity-scoped RangeTestViewModel,
 * with a search box and paginated loading, and hands the tapped system to a listener before
 * closing. onViewCreated wires the recycler, adapter and search field. onActivityCreated
 * subscribes to the view model's LiveData and starts the first fetch only if no systems are
 * cached. handleSystemsListData then builds, appends to or replaces systemsList, which is the same
 * ArrayList the adapter reads. isLoadingMore is set by onLoadMore and cleared by text edits and by
 * each delivered result, and it decides whether a result is appended or replaces the list.
 */
package com.dalvaza.installer.view.custom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.rangetest.RangeTestViewModel
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

/**
 * The listener may be null, in which case a tap only updates the selection and dismisses.
 */
class BottomRangeTestSheet(private val onSelectedListener: BottomOptionSelectedListener?) :
    DialogFragment(), PaginatedRecyclerView.OnLoadBottomListener {

    /**
     * Assigned in onViewCreated, which runs before onActivityCreated reads it.
     */
    private lateinit var viewModel: RangeTestViewModel
    /**
     * Starts empty so the first valid result goes through the creation branch of
     * handleSystemsListData; after setAdapter it is the very instance held as the adapter's
     * dataSet.
     */
    private var systemsList: ArrayList<EnSystem>? = ArrayList()
    /**
     * Compared with equality against each bound row to pick the highlight colour and check icon.
     */
    var currentItem: EnSystem? = null
    private var systemListData: SystemsListData? = null
    private var isLoadingMore = false

    /**
     * Height is three quarters of the screen, multiplied before the integer division so little is
     * lost: 2400 px gives 1800, 1001 px gives 3003 / 4 = 750.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = (displayMetrics.heightPixels * 3) / 4
        dialog.window?.setLayout(width, height)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bottom_range_test, container, false)
    }

    /**
     * A new adapter wraps whatever list systemsList currently points to, so this must run again
     * after systemsList is reassigned; the new adapter also starts with showBottomLoader false.
     */
    private fun setAdapter() {
        rvOptions.adapter =
            SystemOptionAdapter(systemsList, View.OnClickListener { onSystemOptionSelected(it) })
    }

    /**
     * Reapplies the same full-width, three-quarter-height layout each time the dialog resumes.
     */
    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = (displayMetrics.heightPixels * 3) / 4
        dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so a fetched list outlives this dialog and is reused the next
        // time it opens.
        viewModel = ViewModelProvider(requireActivity()).get(RangeTestViewModel::class.java)
        rvOptions.layoutManager = LinearLayoutManager(context)
        // Makes this fragment receive the recycler's onLoadMore callbacks.
        rvOptions.listener = this
        setAdapter()
        setCancelable(true)
        setSearchField()
        // Only the Done action is consumed, by hiding the keyboard.
        etSearch.setOnEditorActionListener { v, actionId, _ ->
            onSearchEditorAction(v, actionId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are tied to the view lifecycle, so they stop when the dialog's view is
        // destroyed.
        viewModel.isLoading.observe(viewLifecycleOwner, ::handleLoadingChanged)
        viewModel.networkError.observe(viewLifecycleOwner) {
            showErrorSnackbar(it)
        }
        viewModel.apiError.observe(viewLifecycleOwner, ::showApiError)
        viewModel.systemsListData.observe(viewLifecycleOwner) {
            handleSystemsListData(it)
        }
        // A cached, non-empty list is not refetched, because the systemsList observer above
        // receives the current LiveData value on becoming active.
        if (viewModel.systemsListData.value?.systems?.size ?: 0 == 0) {
            viewModel.getSystems(requireActivity(), etSearch.text.toString().trim(), false, "1,2,3,4,5")
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * A null result skips all list handling. Example: with 20 systems shown and an empty box, a
     * next page of 20 is appended to give 40; with search text "ab", a result of 3 clears the list
     * and leaves those 3.
     */
    private fun handleSystemsListData(systemListData: SystemsListData?) {
        systemListData?.let { it ->
            progressBar.visibility = View.GONE
            val isValidData = isValidData(it)
            if (isValidData) {
                // The result's own systems list becomes systemsList, and setAdapter rebinds so the
                // adapter reads it.
                if (systemsList?.size == 0) {
                    Timber.i("Creating List")
                    this.systemListData = it
                    systemsList = this.systemListData?.systems
                    setAdapter()
                } else {
                    // With an empty search box, or for a load-more request, the result is treated
                    // as the next page and appended; otherwise with search text it replaces the
                    // whole list.
                    if (isLoadingMore || etSearch.text.toString().trim().isEmpty()) {
                        Timber.i("Adding Data")
                        this.systemListData = it
                        this.systemListData?.systems?.let {
                            systemsList?.addAll(it)
                        }
                    } else {
                        Timber.i("Searching Data")
                        this.systemListData = it
                        this.systemListData?.systems?.let {
                            systemsList?.run {
                                clear()
                                addAll(it)
                            }
                        }
                    }
                    (rvOptions.adapter as SystemOptionAdapter).notifyDataSetChanged()
                }
                // Pagination is marked finished when the result carries no next value.
                rvOptions.isLoadingComplete = it.next == null
            } else {
                // The shown list is left untouched, but isLoadingMore is still reset below.
                Timber.i("Duplicate data retrieved")
            }
            isLoadingMore = false
        }
        setSearchField()
    }

    // False when a search result holds exactly the systems already shown.
    private fun isValidData(data: SystemsListData): Boolean {
        // Uses equality and ignores order and repeats: shown [A, B] with search result [B, A]
        // counts as invalid, while the same result with an empty search box is valid.
        val dataSet = (rvOptions.adapter as SystemOptionAdapter).dataSet
        return !(dataSet?.isNotEmpty() == true
                && etSearch.text.toString().trim().isNotEmpty() &&
                dataSet.containsAll(data.systems ?: arrayListOf()) &&
                data.systems?.containsAll(dataSet) == true)
    }

    /**
     * Every text change starts a new fetch: the trimmed text when present, otherwise a null query.
     */
    private fun setSearchField() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isLoadingMore = false
                if (s.toString().trim().isNotEmpty()) {
                    viewModel.getSystems(
                        requireActivity(),
                        etSearch.text.toString().trim(),
                        false,
                        "1,2,3,4,5"
                    )
                } else {
                    Timber.i("Made Empty")
                    viewModel.getSystems(requireActivity(), null, false, "1,2,3,4,5")
                    (rvOptions.adapter as? SystemOptionAdapter)?.dataSet?.clear()
                    // systemListData is nulled first and then pushed through the LiveData, so its
                    // observer re-runs without the old result.
                    systemListData = null
                    viewModel.systemsListData.value = systemListData
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        etSearch.visibility = View.VISIBLE
    }

    /**
     * Shown only when the home tab's fragment check reports this dialog as on top; the Retry
     * action reloads without a search term.
     */
    private fun showErrorSnackbar(message: String?) {
        message?.let {
            if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(this)) {
                Snackbar.make(rvOptions, it, Snackbar.LENGTH_LONG).run {
                    setAction(
                        getString(R.string.retry),
                        ::retryLoadSystems
                    )
                    show()
                }
            }
        }
    }

    /**
     * The tag is set in setData, so it holds the row's EnSystem; a null view gives a null
     * selection. Any exception while refreshing, notifying or dismissing is caught and logged.
     */
    private fun onSystemOptionSelected(v: View?) {
        currentItem = v?.tag as EnSystem?
        try {
            rvOptions
                .adapter?.notifyDataSetChanged()
            onSelectedListener?.onBottomOptionsSelected(currentItem)
            dismiss()
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    private fun showApiError(message: String?) {
        message?.let {
            Utility.showToast(context, it)
            Timber.tag(viewModel.javaClass.simpleName).i("API Error : $it")
        }
    }

    /**
     * Ignores both the clicked view and the current search text and always requests with a null
     * query.
     */
    private fun retryLoadSystems(view: View) {
        viewModel.getSystems(requireActivity(), null, false, "1,2,3,4,5")
    }

    /**
     * Returning false for other actions leaves them to the default editor handling.
     */
    private fun onSearchEditorAction(v: TextView?, actionId: Int): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                Utility.hideKeyboard(etSearch)
                true
            }
            else -> false
        }
    }

    /**
     * An inner class so view holders can read the fragment's currentItem.
     */
    inner class SystemOptionAdapter(
        val dataSet: ArrayList<EnSystem>?,
        private val onClickListener: View.OnClickListener
    ) :
        RecyclerView.Adapter<SystemOptionAdapter.SystemOptionViewHolder>() {

        /**
         * The whole list is refreshed because toggling the loader adds or removes one row.
         */
        var showBottomLoader = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * With 10 systems and the loader showing this returns 11, and a null dataSet counts as 0.
         */
        override fun getItemCount(): Int {
            return if (showBottomLoader) {
                (dataSet?.size ?: 0) + 1
            } else {
                (dataSet?.size ?: 0)
            }
        }

        /**
         * Loader rows carry no data, so only system rows are bound.
         */
        override fun onBindViewHolder(holder: SystemOptionViewHolder, position: Int) {
            if (getItemViewType(position) == 4) {
                holder.setData(dataSet?.get(position))
            }
        }

        /**
         * Only system rows receive the click listener; the else branch, for types getItemViewType
         * never returns, builds a row with no listener.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemOptionViewHolder {
            return when (viewType) {
                3 -> {
                    SystemOptionViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_view_footer_loader,
                            parent,
                            false
                        )
                    )
                }
                4 -> {
                    SystemOptionViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_view_system_option,
                            parent,
                            false
                        ), onClickListener
                    )
                }
                else -> {
                    SystemOptionViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_view_system_option,
                            parent,
                            false
                        )
                    )
                }
            }
        }

        // 3 marks the bottom loader row, 4 a system row.
        override fun getItemViewType(position: Int): Int {
            // With 10 systems and the loader showing, position 10 is the loader and positions 0 to
            // 9 are systems.
            return if (showBottomLoader) {
                if (position == (dataSet?.size ?: 0)) 3 else 4
            } else {
                4
            }
        }

        inner class SystemOptionViewHolder(
            view: View,
            private val onClickListener: View.OnClickListener? = null
        ) :
            RecyclerView.ViewHolder(view) {

            /**
             * The name is shown as "name (id)", and the tag stored here is what
             * onSystemOptionSelected reads back on tap.
             */
            fun setData(data: EnSystem?) {
                itemView.tvSystemName.text = "${data?.systemName} (${data?.systemId})"
                itemView.tvSystemName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (currentItem == data) R.color.dusty_orange else R.color.greyish_brown
                    )
                )
                itemView.tvSystemAddress.text = data?.address?.format()
                itemView.ivSystemSelected.visibility =
                    if (currentItem == data) View.VISIBLE else View.GONE
                itemView.tag = data
                itemView.setOnClickListener(onClickListener)
            }
        }
    }

    /**
     * While loading with no bottom loader: an empty box with no cached data shows the full
     * progress bar, an empty box with data shows the small search indicator, and search text also
     * shows the indicator. When loading ends, every indicator, the recycler's loading flag and the
     * bottom loader are cleared.
     */
    private fun handleLoadingChanged(isLoading: Boolean?) {

        isLoading?.let {
            if (it) {
                if ((rvOptions.adapter as? SystemOptionAdapter)?.showBottomLoader == false) {
                    if (etSearch.text.toString().trim().isEmpty()) {
                        if (viewModel.systemsListData.value == null)
                            progressBar.visibility = View.VISIBLE
                        else {
                            progressBar.visibility = View.GONE
                            showSearchIndicator(true)
                        }
                    } else if (etSearch.text.toString().trim().isNotEmpty())
                        showSearchIndicator(true)
                }
            } else {
                showSearchIndicator(false)
                rvOptions.isLoading = false
                progressBar.visibility = View.GONE
                (rvOptions.adapter as? SystemOptionAdapter)?.showBottomLoader = false
            }
        }
    }

    /**
     * Toggles the small spinner and passes the same flag to the search field's showDrawableLeft.
     */
    private fun showSearchIndicator(isShow: Boolean) {        pbSearchRangeTest.visibility = if (isShow) View.VISIBLE else View.GONE
        etSearch.showDrawableLeft(isShow)
    }

    /**
     * When offline, no request is sent; only the recycler's loading flag is cleared.
     */
    override fun onLoadMore() {
        Timber.i("On Load More called")
        if (NetworkUtility.isDeviceOnLine(context)) {
            (rvOptions.adapter as SystemOptionAdapter).showBottomLoader = true
            // Load-more passes the current search text, or null when the box is empty.
            isLoadingMore = true
            viewModel.getSystems(
                requireActivity(),
                etSearch.text.toString().trim().takeIf { it.isNotEmpty() },
                true,
                "1,2,3,4,5"
            )
        } else
            rvOptions.isLoading = false
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface BottomOptionSelectedListener {
        fun onBottomOptionsSelected(selectedOption: EnSystem?)
    }
}

// Views of dialog_bottom_range_test
private val Fragment.rvOptions: PaginatedRecyclerView get() = requireView().findViewById(R.id.rvOptions)
/**
 * These getters run findViewById on every access, and requireView throws if the fragment has no
 * view, so they work only while the dialog's view exists.
 */
private val Fragment.etSearch: ClearEditText get() = requireView().findViewById(R.id.etSearch)
private val Fragment.progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
private val Fragment.pbSearchRangeTest: ProgressBar get() = requireView().findViewById(R.id.pbSearchRangeTest)

// Views of item_view_system_option
private val View.tvSystemName: TextView get() = findViewById(R.id.tvSystemName)
/**
 * Looked up on the row view each time setData runs.
 */
private val View.tvSystemAddress: TextView get() = findViewById(R.id.tvSystemAddress)
private val View.ivSystemSelected: ImageView get() = findViewById(R.id.ivSystemSelected)
