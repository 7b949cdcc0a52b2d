/*
 * Shows a system's arrays in two lists, those provisioned to an envoy and those without one, lets
 * the user pick an envoy for an array, and opens the array builder. Arrays arrive from
 * MicroInverterAndArrayViewModel.fetchArrays, which runs on resume, on connectivity change, on
 * pull-to-refresh and on a tap of the error text. The arrays observer copies each list into system
 * and calls updateArraysList, which may auto-assign arrays and then hands off to setAdapterData to
 * redraw both lists. An envoy choice runs through onSelectEnvoyClick, a BottomOptionsSheet and
 * onBottomOptionsSelected, with currentArray holding the array between those calls. The listener
 * and observer classes in this package call back into the public fields and methods here, so they
 * rely on onViewCreated having set viewModel and system.
 */
package com.dalvaza.installer.view.systems


import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.ArraysListWithMicroInvertersAdapter
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.MicroInverterAndArrayViewModel

/**
 * Purpose : Class is to display list of Arrays associated with the system
 *
 */
class ArraysFragment : EnvoyBaseFragment(), BottomOptionsSheet.BottomOptionsSelected {

    /**
     * Stays null until onViewCreated; every use goes through ?., so calls made before that are
     * dropped.
     */
    var viewModel: MicroInverterAndArrayViewModel? = null
    /**
     * Overwritten with the SiteDataManager site in onViewCreated and again after the array builder
     * returns, so the value given to newInstance does not survive to the drawn lists.
     */
    var system: EnSystem? = null
    /**
     * Read once, at the end of onViewCreated, to open the builder as soon as the view is set up.
     */
    var launchArrayBuilder = false
    /**
     * Turns on the move-microinverters toolbar, status ribbon and instructions, and is passed to
     * every fetchArrays call.
     */
    var isMoveMicros = false
    /**
     * Set by onSelectEnvoyClick before the envoy sheet opens and read by onBottomOptionsSelected
     * when a choice comes back.
     */
    var currentArray: Array? = null

    override fun onConnectivityChange(connected: Boolean) {
        // The button check runs 2000 ms later on this thread's looper, while the fetch below
        // starts at once; if the view is gone by then, showArrayBuilderButton does nothing because
        // it starts from view?.
        Handler().postDelayed({
            showArrayBuilderButton()
        }, 2000)
        system?.systemId?.let { systemId ->
            viewModel?.fetchArrays(systemId, isMoveMicros)
        }
    }

    companion object {
        /**
         * Static method To obtain an instance of ArraysFragment
         *
         * @param system the system to which the arrays belong
         * @return ArraysFragment
         */
        fun newInstance(
            system: EnSystem?,
            launchArrayBuilder: Boolean = false, isMoveMicros: Boolean = false
        ): ArraysFragment {
            // Values are plain fields; only the move-micros flag is also kept in the arguments, so
            // a fragment recreated by the system keeps its mode and starts with the other defaults
            // (false, null system).
            val fragment = ArraysFragment()
            fragment.system = system
            fragment.launchArrayBuilder = launchArrayBuilder
            fragment.isMoveMicros = isMoveMicros
            fragment.arguments = Bundle().apply { putBoolean("is_move_micros", isMoveMicros) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The field's current value is the default, so a null bundle or a missing key leaves it
        // unchanged.
        isMoveMicros = arguments?.getBoolean("is_move_micros", isMoveMicros) ?: isMoveMicros
        return inflater.inflate(
            R.layout.fragment_arrays,
            container,
            false
        )
    }

    override fun onResume() {
        super.onResume()
        // Uses the site's id from SiteDataManager rather than the system field; viewModel is
        // already set here because onViewCreated runs before the first onResume.
        SiteDataManager.getInstance().site?.systemId?.let { systemId ->
            viewModel?.fetchArrays(systemId, isMoveMicros)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutPullToRefresh: ReloadFrameLayout = requireView().findViewById(R.id.layoutPullToRefresh)
        this.updatePullToRefresh(layoutPullToRefresh)

        // Scoped to this fragment, so the view model and its LiveData outlive a configuration
        // change of the fragment.
        this.viewModel = ViewModelProvider(this).get(MicroInverterAndArrayViewModel::class.java)
        // Replaces whatever newInstance stored, and the view model receives that same site.
        this@ArraysFragment.system = SiteDataManager.getInstance().site
        this.viewModel?.updateSystemData(this.system)

        if (this.isMoveMicros) {
            val toolbarTitle: String = getString(R.string.move_microinverters)
            // The move-micros toolbar is shown, titled, and given a back arrow that hands off to
            // the activity's back handling.
            requireView().findViewById<Toolbar>(R.id.tbMoveMicroInverters).visibility = View.VISIBLE
            requireView().findViewById<CustomToolbar>(R.id.tbMoveMicroInverters).apply {
                addHeaderTitles(toolbarTitle, null)
                setNavigationIcon(R.drawable.ic_back)
                setNavigationOnClickListener {
                    this@ArraysFragment.activity?.onBackPressed()
                }
            }

            // The ribbon appears only when the system has at least one envoy, using the connection
            // value known now; a null system or zero envoys hides it, and StateObserver kind 1
            // repeats this check whenever the connection value changes.
            requireView().findViewById<TextView>(R.id.tvSelroBexStatus).visibility =
                if ((this@ArraysFragment.system?.envoys?.size ?: 0) > 0) {
                    updateEnvoyStatusRibbon(
                        requireView().findViewById(R.id.tvSelroBexStatus),
                        this@ArraysFragment.viewModel?.isPhoneEnvoyConnected?.value == true
                    )
                    View.VISIBLE
                } else {
                    View.GONE
                }

            requireView().findViewById<View>(R.id.moveMicrosInstructionLayout).visibility =
                View.VISIBLE
        }

        // Sets the first builder-button state from current connectivity, before any fetch result
        // arrives.
        this.showArrayBuilderButton()
        // Tapping the error text retries the fetch.
        requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvError)
            .setOnClickListener(ArrayActionClickListener(0, this))

        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed;
        // the arrays observer stores the list into system first so onBottomOptionsSelected later
        // finds the same arrays.
        this.viewModel?.apply {
            this.arrays.observe(viewLifecycleOwner, Observer<ArrayList<Array>> { arrayList ->
                this@ArraysFragment.system?.arrays = arrayList
                updateArraysList(arrayList)
            })
            // Kind 0 drives the refresh spinner from isLoading; kind 1 redraws the envoy ribbon
            // from isPhoneEnvoyConnected.
            this.isLoading.observe(viewLifecycleOwner, StateObserver(0, this@ArraysFragment))
            this.isPhoneEnvoyConnected.observe(viewLifecycleOwner, StateObserver(1, this@ArraysFragment))
        }

        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder)
            .setOnClickListener(ArrayActionClickListener(1, this))

        // Draws whatever arrays the site already holds, so the screen is filled before the first
        // fetch returns.
        this.updateArraysList(system?.arrays)
        if (this.launchArrayBuilder) launchArrayBuilderActivity()

        // Pull-to-refresh only starts a fetch; the spinner is stopped by the isLoading observer.
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).apply {
            this.setRefreshListener {
                this@ArraysFragment.system?.systemId?.let { systemId ->
                    this@ArraysFragment.viewModel?.fetchArrays(systemId, this@ArraysFragment.isMoveMicros)
                }
            }
        }
    }

    /**
     * Online shows the builder button and hides the helper text, offline does the reverse; the
     * .also blocks set the helper text while the visibility value is chosen. Nothing happens when
     * the fragment has no view.
     */
    fun showArrayBuilderButton() {
        view?.findViewById<ConstraintLayout>(R.id.clArrayBuilder)?.apply {
            this.visibility =
                if (NetworkUtility.isDeviceOnLine(this@ArraysFragment.context)) View.VISIBLE.also {
                    requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(
                        R.id.tvCreateArrayHelperText
                    ).visibility = View.GONE
                } else View.GONE.also {
                    requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(
                        R.id.tvCreateArrayHelperText
                    ).visibility = View.VISIBLE
                }
        }
    }

    /**
     * A null list leaves the screen unchanged.
     */
    fun updateArraysList(arrayList: ArrayList<Array>?) {
        arrayList?.let {
            // Only a system with exactly one envoy gets default assignment; with zero or several
            // envoys, arrays are drawn as they are.
            if (this.system?.envoys?.size == 1) {
                // With a single envoy, unassigned arrays are assigned to it by default
                val modifiedArrayList = ArrayList<Array>()
                val defaultAssignedEnvoy = this.system?.envoys?.first()
                defaultAssignedEnvoy?.let { envoy ->
                    arrayList.forEach { array ->
                        if (array.provisionedEnvoy == null) {
                            array.provisionedEnvoy = envoy.serialNumber
                            modifiedArrayList.add(array)
                        }
                    }
                }
                // For example, with envoy "A" and arrays x (no envoy) and y ("B"), x becomes "A",
                // and assignArray is then sent for both x and y with the flag true, because the
                // loop covers the whole list once anything changed.
                if (modifiedArrayList.isNotEmpty()) {
                    arrayList.forEach { array ->
                        array.id?.toInt()?.let { id ->
                            this.system?.systemId?.let { systemId ->
                                this.viewModel?.assignArray(
                                    systemId,
                                    id,
                                    array.provisionedEnvoy ?: "",
                                    array,
                                    true
                                )
                            }
                        }
                    }
                }
            }
            // The list is drawn after any default assignment, so those arrays already land in the
            // assigned list; the isRefresh value is set only when the host is a MainActivity.
            setAdapterData(arrayList)
            this@ArraysFragment.activity?.let { activity ->
                ((activity as? MainActivity)?.isRefresh)?.value = true
            }
            this.showArrayBuilderButton()
        }
    }

    /**
     * Pairs arrays with the system's inverters via SystemUtils.getArraysAndMicros; if the system
     * or its inverters are null, both lists below are null.
     */
    fun setAdapterData(arrays: List<Array>?) {
        val arraysAndMicros = this.system?.inverters?.let { inverters ->
            SystemUtils.getArraysAndMicros(
                arrays, inverters
            )
        }

        // An array counts as assigned when its provisionedEnvoy is neither null nor empty; the
        // unassigned filter below takes the exact opposite, so each pair lands in one list.
        val assignedArrays = arraysAndMicros?.filter {
            it.array?.provisionedEnvoy.isNullOrEmpty().not()
        }
        this.requireView().findViewById<RecyclerView>(R.id.rvArrays).apply {
            // Each adapter is built once, with listener kind 0 here and 1 for the unassigned list;
            // later calls swap its data and redraw everything.
            if (this.adapter == null) {
                this.adapter =
                    ArraysListWithMicroInvertersAdapter(assignedArrays, EnvoySelectClickListener(0, this@ArraysFragment))
                this.layoutManager = LinearLayoutManager(this@ArraysFragment.context, RecyclerView.VERTICAL, false)
            } else {
                (this.adapter as? ArraysListWithMicroInvertersAdapter)?.data = assignedArrays
                this.adapter?.notifyDataSetChanged()
            }
        }

        val unAssignedArrays = arraysAndMicros?.filter {
            it.array?.provisionedEnvoy.isNullOrEmpty()
        }

        // A null or empty unassigned list hides the whole unassigned section.
        if (unAssignedArrays.isNullOrEmpty()) {
            this.setUnassignedVisibility(View.GONE)
        } else {
            this.setUnassignedVisibility(View.VISIBLE)
            this.requireView().findViewById<RecyclerView>(R.id.rvUnassignedArrays).apply {
                if (this.adapter == null) {
                    this.adapter = ArraysListWithMicroInvertersAdapter(
                        unAssignedArrays,
                        EnvoySelectClickListener(1, this@ArraysFragment)
                    )
                    this.layoutManager = LinearLayoutManager(this@ArraysFragment.context, RecyclerView.VERTICAL, false)
                } else {
                    (this.adapter as? ArraysListWithMicroInvertersAdapter)?.data = unAssignedArrays
                    this.adapter?.notifyDataSetChanged()
                }
            }
            // Counts microinverters across all unassigned arrays, e.g. two arrays with 3 and 4
            // gives 7, formatted into inverters_count.
            this.requireView().findViewById<TextView>(R.id.tvNoOfInverters).text =
                this.resources.getString(R.string.inverters_count).format(unAssignedArrays
                    .map { it.microInverters }.flatten().size)
        }
        // The error text depends on the raw arrays argument, not on the paired lists: it shows for
        // a null or empty argument and hides otherwise.
        val errorMessage: String? = getString(R.string.no_arrays_available_tap_to_retry)
        val errorTextView = view?.findViewById<androidx.appcompat.widget.AppCompatTextView>(
            R.id.tvError
        )
        arrays?.let {
            if (it.isEmpty()) {
                errorTextView?.visibility = View.VISIBLE
                errorMessage?.let {
                    errorTextView?.text = it
                }
            } else errorTextView?.visibility = View.GONE
        } ?: run {
            errorTextView?.visibility = View.VISIBLE
            errorMessage?.let {
                errorTextView?.text = it
            }
        }
    }

    /**
     * Keeps the unassigned list, its label and its inverter count shown or hidden together.
     */
    fun setUnassignedVisibility(visibility: Int) {
        requireView().findViewById<RecyclerView>(R.id.rvUnassignedArrays).visibility = visibility
        requireView().findViewById<TextView>(R.id.tvUnassignedLabel).visibility = visibility
        requireView().findViewById<TextView>(R.id.tvNoOfInverters).visibility = visibility
    }

    /**
     * Only a view whose tag holds an Array does anything; a system or envoy list that is null
     * returns without feedback, while an empty envoy list shows a toast.
     */
    fun onSelectEnvoyClick(v: View) {
        val selectedArray = v.tag
        if (selectedArray is Array) {
            val availableEnvoys = this.system?.envoys?.map {
                EnvoySn(it.serialNumber)
            } ?: return
            if (availableEnvoys.isEmpty()) {
                val message = getString(R.string.no_envoys_found)
                context?.let { context ->
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        // A failing toast is printed and ignored, so the click never throws from
                        // here.
                        e.printStackTrace()
                    }
                }
            } else {
                // Remembered so the sheet's callback knows which array to change; the sheet opens
                // with the array's current envoy preselected and type 100, and nothing opens when
                // fragmentManager is null.
                this.currentArray = selectedArray
                this@ArraysFragment.fragmentManager?.let { fragmentManager ->
                    BottomOptionsSheet(
                        getString(R.string.choose_envoy),
                        availableEnvoys
                    ).apply {
                        this.currentItem = EnvoySn(selectedArray.provisionedEnvoy ?: "")
                        this.dialogType = 100
                        this.listener = this@ArraysFragment
                        this.show(
                            fragmentManager,
                            "${BottomOptionsSheet::class.java} : Requester : 100"
                        )
                    }
                }
            }
        }
    }

    /**
     * The type and index arguments are not read. A null option clears the envoy, and assignArray
     * then receives "" with the flag false.
     */
    override fun onBottomOptionsSelected(type: Int, option: Option?, index: Int) {
        val selectedEnvoy = option as EnvoySn?
        this.currentArray?.let {
            it.provisionedEnvoy = selectedEnvoy?.serialNumber
            // Redraws the assigned list at once, before the list is rebuilt below.
            requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter?.notifyDataSetChanged()
            this.system?.systemId?.let { systemId ->
                it.id?.toInt()?.let { id ->
                    this.viewModel?.assignArray(
                        systemId,
                        id,
                        it.provisionedEnvoy ?: "",
                        it,
                        false
                    )
                }
            }
        }
        // Copies the new envoy onto the array with the same id in system.arrays and rebuilds both
        // lists from it, so an array given an envoy moves from the unassigned list to the assigned
        // one.
        val arrays = this.system?.arrays
        arrays?.find { it.id == this.currentArray?.id }?.provisionedEnvoy =
            currentArray?.provisionedEnvoy
        this.setAdapterData(arrays)
    }

    fun launchArrayBuilderActivity() {
        val preferencesManager = PreferencesManager.getInstance(context)
        // A secondary account gets an access-denied dialog instead of the builder.
        if (preferencesManager?.isSecondaryAccountLoggedIn == true) {
            AlertDialog.Builder(context)
                .setMessage(R.string.access_denied)
                .setPositiveButton(R.string.ok, null)
                .show()
        } else {
            activity?.apply {
                val createNewArrayIntent = Intent(this, ArrayBuilderActivity::class.java)
                createNewArrayIntent.putExtra("MICROINVERTERS", true)
                createNewArrayIntent.putExtra("SYSTEM", this@ArraysFragment.system)
                // Request code 122 is the one onActivityResult matches.
                this@ArraysFragment.startActivityForResult(createNewArrayIntent, 122)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for 122, whatever the result code, reloads the site and asks MainActivity to
        // refresh its status screen for that system.
        if (requestCode == 122) {
            this@ArraysFragment.system = SiteDataManager.getInstance().site
            this@ArraysFragment.system?.systemId?.let { systemId ->
                (this.activity as? MainActivity)?.refreshSystemStatusScreen(
                    systemId
                )
            }
        }
    }
}
