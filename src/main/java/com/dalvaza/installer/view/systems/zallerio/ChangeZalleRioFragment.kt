/*
 * Lets the user choose a ZalleRio profile for one or more envoys or integrator gateways of a
 * system, then writes the choice to those devices and reports it back through an activity-scoped
 * view model. onViewCreated asks the view model to load the profile list, then on an IO coroutine
 * works out the defaults: feature gates, country and state lists, the user's country and state,
 * the profile on the first device, and the site-recommended and user-default profiles. After that
 * it wires the UI on Main and observes viewModel.zalleRioList. Each emission, and each filter
 * change, refilters by country, state and profile type, adds the device and user profiles when
 * they fit, sorts by section header and rebuilds the adapter. Done checks the selection, may offer
 * the site profile in a dialog, and then updates the devices and pops the back stack.
 * zalleRioList, selectedZalleRio and the filter options are plain fields shared by the IO
 * coroutines, the Main callbacks and the inner adapter.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentChangeZalleRioBinding
import com.dalvaza.installer.databinding.ItemZalleRioBinding
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.OptionType
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.gone
import com.dalvaza.installer.utils.visible
import com.dalvaza.installer.utils.isValidZalleRioId
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.utils.prependAgf
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.getValueElseNa
import com.dalvaza.installer.utils.suffixWith
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.setOnTextChanged
import com.dalvaza.installer.utils.showHideIcon
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * system, when given, replaces the view model's system data. envoyIndex picks the envoy whose
 * expected SOLROVO count decides the ensemble rules. forIntegratorGateway switches both the
 * current-profile lookup and the final update from envoys to integrator gateways.
 */
class ChangeZalleRioFragment( private val system: EnSystem?
                                 ,val envoyIndex: Int
                                 ,val forIntegratorGateway: Boolean = false
                                 ) : Hilt_ChangeZalleRioFragment() {

    /**
     * The framework needs a no-argument constructor to re-create a fragment. This one passes a
     * null system and index 0, so enSystem then comes only from what viewModel.systemData already
     * holds.
     */
    constructor() : this(null, 0)

    /**
     * viewModel belongs to this fragment alone. sharedViewModel is scoped to the activity, so the
     * chosen profile reaches whichever screen observes it.
     */
    internal val viewModel by viewModels<ZalleRioViewModel>()
    private val sharedViewModel by activityViewModels<ZalleRioSharedViewModel>()

    internal lateinit var binding: FragmentChangeZalleRioBinding
    /**
     * Both context fields are set in onAttach and are used from background coroutines as well as
     * from the UI.
     */
    lateinit var nnContext: Context
    /**
     * The host must be MainActivity or the cast in onAttach throws. Back navigation, closing and
     * snackbar anchoring all go through its activeTab and views.
     */
    private lateinit var nnActivity: MainActivity

    lateinit var gson: Gson

    /**
     * Copied from viewModel.systemData in onViewCreated. While it is null, onDonePress and
     * setZalleRioAndClose return without doing anything.
     */
    var enSystem: EnSystem? = null

    /**
     * Serial numbers of the devices to update, taken from the route parameters. Only the first
     * entry is used to find the profile currently on a device.
     */
    var envoySnList = ArrayList<String>()

    //Grid profiles shown in the list
    var zalleRioList = ArrayList<ZalleRio?>()

    //Ids of all grid profiles stored in the local database
    var zalleRioIdList: List<String?> = emptyList()

    //Recommended grid profile of system and region
    private var siteZalleRio: ZalleRio? = null

    //User grid profile non ensemble
    var userNonEnsembleZalleRio: ZalleRio? = null

    //User grid profile ensemble
    var userEnsembleZalleRio: ZalleRio? = null

    //User object from local storage
    private var userObj: Profile? = null

    //User default country/state
    private var defaultCountryName: String = ""
    /**
     * Country code from the user profile. It becomes the unique value of the default country
     * filter option.
     */
    private var defaultCountryCode: String? = null

    /**
     * Taken from the site address when the site is in the user's own country, otherwise from the
     * user profile's state.
     */
    private var defaultStateCode: String? = null
    /**
     * Either "state, country" or the country name alone when the state name is N/A. It is used
     * only for the first filter caption.
     */
    private var defaultStateCountry: String = ""
    private var defaultStateName: String = ""
    /**
     * The user's country entry from the countries fetch. Its regions turn defaultStateCode into a
     * readable name.
     */
    private var defaultCountryObj: CountriesResponse.Country? = null

    /**
     * The profile type last confirmed in the filter sheet. Null means most common, and the value
     * is handed back to the sheet so it opens on that type.
     */
    var profType: String? = null


    //Grid profile used by the screen options menu
    private var menuCurrentSelectionZalleRio: ZalleRio? = null

    var isEnsembleEnvoy = false

    /**
     * True only when the envoy at envoyIndex expects SOLROVO devices and this is not for a
     * gateway. It picks the ensemble or non-ensemble site and user profiles, sets the list labels,
     * and is passed to every filter call.
     */
    var isEnsembleCondition = false

    //selected grid profile
    var selectedZalleRio: ZalleRio? = null

    //invoked after the fragment is closed
    var startProvisioning : (() -> Unit)? = null

    //route to known where the fragment is started from
    var route: ZalleRioRoute = ZalleRioRoute.NONE

    /**
     * Every US and AU region in name order, after one shared "All" item. This list is used for any
     * country other than US and AU.
     */
    private val allStateList: ArrayList<BottomOptionsSheet.OptionItem> by lazy {
        ArrayList()
    }

    /**
     * The shared "All" item followed by US regions only. The state sheet uses it when the US is
     * the selected country.
     */
    private val usStateList: ArrayList<BottomOptionsSheet.OptionItem> by lazy {
        ArrayList()
    }

    /**
     * The shared "All" item followed by AU regions only, in name order.
     */
    private val auStateList: ArrayList<BottomOptionsSheet.OptionItem> by lazy {
        ArrayList()
    }

    /**
     * Countries sorted by lower-cased name. It stays empty when the fetch returns nothing, and
     * then the country sheet does not open.
     */
    private val countriesList: ArrayList<BottomOptionsSheet.OptionItem> by lazy {
        ArrayList()
    }

    /**
     * Feature gate. When on, the filter caption shows and lists are filtered by state and country
     * with the most-common ordering. When off, the caption hides and lists are filtered by country
     * code only.
     */
    internal var isZalleRioFilterAllowed: Boolean = false
    /**
     * Feature gate that adds the Country row to the location filter sheet.
     */
    private var isCountryFilterAllowed: Boolean = false

    /**
     * Set while resetSearchText clears the search box, so that its text-change handler skips
     * filtering. It is cleared again in doOnZalleRioListDataChanged once the new adapter is in
     * place.
     */
    var isResetSearchText: Boolean = false

    //Selected and current state
    var selectedSortFilterOption: BottomOptionsSheet.OptionItem? = null
    /**
     * Country filter choice. Its unique value carries the country code, and its name is compared
     * with "US" and "AU" to decide whether state filtering applies.
     */
    internal var selectedLocationFilterCountryOption: BottomOptionsSheet.OptionItem? = null
    /**
     * State filter choice. Its option value is passed to the state/country filter, and its name is
     * matched against a profile's state list.
     */
    private var selectedLocationFilterStateOption: BottomOptionsSheet.OptionItem? = null
    private var selectedLocationFilterOption: BottomOptionsSheet.OptionItem? = null
    /**
     * Rebuilt on every showLocationFilterPopup call. The country and state pickers clear it before
     * reopening that sheet.
     */
    private var locationFilterOptionsList = ArrayList<BottomOptionsSheet.OptionItem>()

    /**
     * The check box state and profile type are kept from the sheet's callback and passed back in
     * on the next open, so an unconfirmed choice survives reopening the sheet.
     */
    private var isCheckedSaved = false
    private var unsavedProfileType: String? = null

    /**
     * When true, the label gets a default-profile suffix, back is blocked with a snackbar, the
     * back icon can be hidden, and the device's profile is not added to the list.
     */
    var isNotValidEnvoyZalleRioId = false

    /**
     * Set by onDonePress when neither the selection nor the user default is a locally stored id.
     * After that, back pops the screen without the check on the device's profile.
     */
    private var isUserProfileInvalid = false

    /**
     * The profile on the first device in envoySnList, looked up by trimmed id. It is added to the
     * list and preselected when the current filter leaves it out.
     */
    var zalleRioOnEnvoy: ZalleRio? = null

// endregion declarations --------------------------------------------------------------------------------

// region Lifecycle --------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching, because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentChangeZalleRioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so that coroutines started from onViewCreated can read resources, the database and
        // preferences.
        nnContext = context
        nnActivity = context as MainActivity
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.i("Host Activity name: ${activity?.javaClass?.simpleName}")
        // A system passed to the constructor overrides the view model's data. After re-creation
        // the system is null, so the existing data is left as is.
        system?.let { viewModel.updateSystemData(it) }

        enSystem = viewModel.systemData.value

        // Without a system there is nothing to edit, so the screen closes through jumpBack.
        if ( enSystem == null){jumpBack()}

        // Database, network and preference work runs on IO inside lifecycleScope, so it is
        // cancelled with the fragment. The UI setup switches to Main only after setUpDefaults, so
        // the observer's first filtering pass already sees the gates, the filter options and the
        // ensemble flag.
        lifecycleScope.launch(Dispatchers.IO) {
            // The loaded list arrives later through viewModel.zalleRioList, which subscribeToData
            // observes.
            viewModel.requestZalleRioListFromApi()
            setUpDefaults()
            withContext(Dispatchers.Main) {
                setUpNavigationBar()
                setUpRecyclerView()
                setUpUserActionListeners()
                subscribeToData()
            }
        }
    }

    /**
     * Connectivity changes are ignored here. Offline state is read only when the devices are
     * updated.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

// endregion Lifecycle -----------------------------------------------------------------------------


// region onCreate Methods -------------------------------------------------------------------------------
    internal fun setUpNavigationBar() {
        binding.tbZalleRio.apply {
            // Toolbar title, back icon and the second option slot, which setUpUserActionListeners
            // fills with the info icon.
            addHeaderTitles(getString(R.string.select_grid_profile))
            setHeaderAttributes()
            setNavigationIcon(R.drawable.ic_back)
            setOption_2_Visibility(true)
        }
    }
    /**
     * Runs on IO and switches to Main only for view work. prepareDefaultCountryAndStateOfUser must
     * come before setUpDefaultLocationFilters, because the default options are built from the
     * values it sets.
     */
    private suspend fun setUpDefaults() {

        // Both gates are string-keyed lookups. Their results decide the filter path for the whole
        // lifetime of this view.
        isZalleRioFilterAllowed = AbGatingManager.isAbGatedFor(nnContext, "ITK_Grid_Profile_Filters")
        isCountryFilterAllowed = AbGatingManager.isAbGatedFor(nnContext, "ITK_country_grid_profile")

        // The sort starts on most common profiles, to match the first caption written by
        // prepareDefaultCountryAndStateOfUser.
        selectedSortFilterOption = BottomOptionsSheet.OptionItem(
            getString(R.string.most_common_profiles),
            getString(R.string.most_common_profiles)
        )

        // Network fetch, so it runs here on IO before the user can open any filter sheet.
        prepareCountryAndStateLists()

        withContext(Dispatchers.Main){
            // Writes tvFilterSort, so it must run on Main.
            prepareDefaultCountryAndStateOfUser()
        }

        // Only launches a Main coroutine, so its changes can land after
        // setUpDefaultLocationFilters. With the gate off it sets the country to the default and
        // clears the state in either order.
        disableZalleRioFilterIfAbGated()

        setUpDefaultLocationFilters()

        // Route decides which tag sendZalleRioBasedOnRoute attaches to the result. It falls back
        // to NONE when no parameters came with the system.
        route = enSystem?.changeZalleRioParams?.route ?: ZalleRioRoute.NONE

        // populate necessary fields and data based on the route
        envoySnList = enSystem?.changeZalleRioParams?.envoySnList ?: arrayListOf()
        isEnsembleEnvoy = enSystem?.changeZalleRioParams?.isEnsembleEnvoy ?: false
        // Ensemble rules apply when the envoy at envoyIndex expects at least one SOLROVO, and
        // never for integrator gateways.
        isEnsembleCondition = SystemUtils.getExpectedCountFromEnvoyIndex(enSystem, envoyIndex, DeviceType.SOLROVO) > 0 && !forIntegratorGateway
        // The first serial in envoySnList picks the device. When no device matches, a fresh Envoy
        // or IntegratorGateway object is used instead.
        val envoy = enSystem?.envoys?.firstOrNull { it.serialNumber == envoySnList.firstOrNull() } ?: Envoy()
        var integratorGateway = enSystem?.integratorGateways?.firstOrNull { it.serialNumber == envoySnList.firstOrNull() } ?: IntegratorGateway()

        // The current profile id is read from the gateway or the envoy depending on the mode. It
        // is trimmed before the database lookup, and the result gets prependAgf and appendVersion
        // applied.
        var zalleRioId = if (forIntegratorGateway == true) integratorGateway.zalleRioId else envoy.zalleRioId
        zalleRioId = zalleRioId?.trimAgf()

        zalleRioOnEnvoy = DatabaseUtil().getZalleRioById(zalleRioId, nnContext).prependAgf().appendVersion()

        // Ids of every locally stored profile. isValidZalleRioId checks against this list for the
        // Done button, the options icon and the fallback in onDonePress.
        zalleRioIdList = DatabaseUtil().getAllZalleRioList(nnContext).map {
            it.id
        }

        // The site-recommended profile follows the ensemble condition. In the list it gets the
        // Recommended label, and onDonePress offers it when the selection differs.
        siteZalleRio = if(!isEnsembleCondition){
            DatabaseUtil().getSiteRegionNonEnsembleZalleRio(enSystem, nnContext).prependAgf().appendVersion()
        }else{
            DatabaseUtil().getSiteRegionEnsembleZalleRio(enSystem, nnContext).prependAgf().appendVersion()
        }

        // When no user default is stored, a placeholder named with R.string.na is used. The list
        // code compares names with R.string.na to leave that placeholder out.
        userNonEnsembleZalleRio = ZalleRio.convert( Utility.getNonEnsembleUserZalleRio(nnContext) ?: GridProfilesResponse.ZalleRio().apply {
            name = getString(R.string.na)
        } )
        userEnsembleZalleRio = ZalleRio.convert( Utility.getEnsembleUserZalleRio(nnContext) ?: GridProfilesResponse.ZalleRio().apply {
            name = getString(R.string.na)
        }   )

        withContext(Dispatchers.Main){
            // Applies the gate a second time on Main once all defaults exist, so the caption
            // visibility and the country option match the final default values.
            disableZalleRioFilterIfAbGated()
        }
    }

    /**
     * Builds the country list and three state lists from one countries fetch. The same "All" item
     * heads every state list. Null countries and regions are skipped, and regions are added only
     * for US and AU, both to allStateList and to that country's own list.
     */
    private fun prepareCountryAndStateLists() {
        val allOption = BottomOptionsSheet.OptionItem(
            getString(R.string.all),
            getString(R.string.all),
            null,
            type = OptionType.GRID_PROFILE_STATE
        )
        allStateList.add(allOption)
        auStateList.add(allOption)
        usStateList.add(allOption)

        // A null response leaves countriesList empty and each state list holding only "All".
        NetworkUtility.fetchCountries(context)?.also { networkResponse ->

            networkResponse.countries?.apply {

                sortedBy { country ->
                    country?.name?.lowercase()
                }.forEach { country ->

                    if (country == null) return@forEach

                    countriesList.add(
                        BottomOptionsSheet.OptionItem(
                            country.name.orEmpty(),
                            country.name.orEmpty(),
                            country.code.orEmpty(),
                            type = OptionType.GRID_PROFILE_COUNTRY
                        )
                    )

                    // Only US and AU regions take part in state filtering. Other countries get no
                    // state rows.
                    if (country.regions?.isNotEmpty() == true && country.code in listOf(
                            "US",
                            "AU"
                        )
                    ) {
                        country.regions?.apply {
                            sortedBy { region ->
                                region?.name?.lowercase()
                            }.forEach { region ->
                                if (region == null) return@forEach
                                allStateList.add(
                                    BottomOptionsSheet.OptionItem(
                                        region.name.orEmpty(),
                                        region.name.orEmpty(),
                                        region.code,
                                        type = OptionType.GRID_PROFILE_STATE
                                    )
                                )
                                // Each region also goes into its own country's list, so the state
                                // sheet shows only that country's regions once US or AU is chosen.
                                when (country.code) {
                                    "US" ->
                                        usStateList.add(
                                            BottomOptionsSheet.OptionItem(
                                                region.name.orEmpty(),
                                                region.name.orEmpty(),
                                                region.code,
                                                type = OptionType.GRID_PROFILE_STATE
                                            )
                                        )
                                    "AU" ->
                                        auStateList.add(
                                            BottomOptionsSheet.OptionItem(
                                                region.name.orEmpty(),
                                                region.name.orEmpty(),
                                                region.code,
                                                type = OptionType.GRID_PROFILE_STATE
                                            )
                                        )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on Main because it writes the caption. It reads the user profile and fetches countries
     * again to turn stored codes into readable names.
     */
    private fun prepareDefaultCountryAndStateOfUser() {
        userObj = Profile.createInstance(nnContext,true)

        defaultCountryCode = userObj?.profileCountry
        defaultCountryObj = NetworkUtility.fetchCountries(context)?.countries?.find { country -> country?.code == userObj?.profileCountry }
        defaultCountryName = defaultCountryObj?.name ?: getString(R.string.na)
        // The site's state is used only when the site and the user are in the same country.
        // Otherwise a site state would not belong to the user's country's regions.
        defaultStateCode = if(enSystem?.address?.country == userObj?.profileCountry){
            enSystem?.address?.state
        }else{
            userObj?.profileState
        }
        // When the state code is not among the country's regions, the name becomes N/A, and the
        // caption then shows only the country.
        defaultStateName = defaultCountryObj?.regions?.find { region -> region?.code == defaultStateCode }?.name ?: getString(R.string.na)
        defaultStateCountry = if (defaultStateName == getString(R.string.na)){
            defaultCountryName
        }else{
            "$defaultStateName, $defaultCountryName"
        }

        // First caption: the most-common label followed by "state, country" or the country alone.
        binding.tvFilterSort.text = Utility.getHtmlSpan(String.format(
            getString(R.string.showing_most_common_profiles),
            getString(R.string.most_common_profiles),
            defaultStateCountry
        ))


    }

    /**
     * Built fresh on every tap and tied to menuCurrentSelectionZalleRio, not to a list row.
     * Download and make-default are hidden, and any item click shows that profile's description in
     * an OK-only dialog.
     */
    fun setUpPopupMenu(): PopupMenu {
        val popUpMenu = PopupMenu( nnContext, binding.ivMoreOptions)
        popUpMenu.menuInflater.inflate(R.menu.grid_profile_options, popUpMenu.menu)
        with(popUpMenu) {
            with(menu) {
                findItem(R.id.makeDefault).isVisible = false
                findItem(R.id.download).isVisible = false
                findItem(R.id.description).isVisible = true
                findItem(R.id.description).title = getString(R.string.menu_view_details)
            }
            setOnMenuItemClickListener { menuItem: MenuItem ->
                val msg = menuCurrentSelectionZalleRio?.description ?: getString(R.string.na)

                DialogUtils.showBasicYesNoDialog(
                    nnContext,
                    false,
                    0,
                    null,
                    0,
                    null,
                    msg ,
                    null,
                    getString(R.string.ok),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false
                )
                true
            }
        }
        return popUpMenu
    }

    fun setUpRecyclerView() {
        // The adapter is attached separately, because every list refresh replaces it.
        binding.rvZalleRio.layoutManager = LinearLayoutManager(nnContext)
        setUpRecyclerViewAdapter()
    }

    private fun setUpRecyclerViewAdapter() {
        // The adapter keeps the list object it is given. Since zalleRioList is reassigned on every
        // refresh, a new adapter is built each time.
        binding.rvZalleRio.adapter = ChangeZalleRioAdapter(
            this.zalleRioList,
            onItemClickListener = { zalleRio ->
                onZalleRioItemClickListener(zalleRio)
            },
            onMenuClickListener = { zalleRio, optionViewId ->
                onMenuClickListener( zalleRio,  optionViewId)
            }
        )
    }

    fun setUpUserActionListeners() {
        with(binding) {
            // Tapping the toolbar header scrolls the list back to the top.
            tbZalleRio.setHeaderClickListner {
                rvZalleRio.smoothScrollToPosition(0)
            }

            // Toolbar back follows the same rules as the activity back button.
            tbZalleRio.setNavigationOnClickListener {
                checkOnBackPress()
            }

            binding.tbZalleRio.setOption_2( R.drawable.ic_info, {
                DialogUtils.showZalleRioInfoDialog(nnContext,layoutInflater)
            } )

            binding.ivMoreOptions.setOnSafeClickListener {setUpPopupMenu().show()}

            // Typing filters the current adapter by name. It is skipped while resetSearchText is
            // clearing the box before a list refresh.
            binding.etSearch.setOnTextChanged(handler = { text ->
                if (!isResetSearchText) {
                    (rvZalleRio.adapter as? ChangeZalleRioAdapter)?.filter?.filter(text)
                }
            })

            binding.layoutDoneCancel.root.setOnSafeClickListener {}
            binding.layoutDoneCancel.btnDone.setOnSafeClickListener { onDonePress() }

            // The caption acts as the button that opens the location filter sheet.
            binding.tvFilterSort.setOnSafeClickListener {
                showLocationFilterPopup()
            }
        }
    }
//endregion

    fun setCurrentSelectionTo( zalleRio: ZalleRio?){
        // The label gets the default-profile suffix only when the device's own profile id is
        // flagged as invalid.
        binding.tvLabel.text = if( isNotValidEnvoyZalleRioId) "${getString(R.string.current_selection)} ".suffixWith(getString(R.string.default_grid_profile_with_brackets)) else getString(R.string.current_selection)
        // Sets both the shown selection and the menu target, so the Done press and the
        // more-options menu act on the same profile.
        binding.tvProfileName.text = zalleRio?.name.getValueElseNa()
        selectedZalleRio = zalleRio
        menuCurrentSelectionZalleRio = zalleRio
        // The options icon shows only when the profile's id is in the local id list. An unknown or
        // null id hides it.
        binding.ivMoreOptions.visibility = if ( isValidZalleRioId(menuCurrentSelectionZalleRio?.id, zalleRioIdList)) View.VISIBLE else View.GONE
    }

    /**
     * Builds the caption from the unique values of the selected options. With state "X" and
     * country "Y" it reads "X, Y". When the state is empty, "All" or N/A, only the country is
     * shown.
     */
    internal fun refreshFilterText(profileType : String?){
        var filterCountry = if (selectedLocationFilterCountryOption?.unique != null) {selectedLocationFilterCountryOption?.unique} else {""}
        val filterState = if (selectedLocationFilterStateOption?.unique != null) {selectedLocationFilterStateOption?.unique} else {""}
        if (filterState != "" && !filterState.equals("All", ignoreCase = true) && !filterState.equals(getString(R.string.na), ignoreCase = true)){
            filterCountry = "$filterState, $filterCountry"
        }
        Timber.d("refreshFilterText - profType : $profType")
        // The given profile type is shown only once profType is set. Before any sheet confirmation
        // the most-common label is used.
        binding.tvFilterSort.text =
            if (profType != null) {
                Utility.getHtmlSpan(String.format(
              getString(R.string.showing_most_common_profiles),
              profileType,
                    filterCountry
          ))}
            else {
                Utility.getHtmlSpan(String.format(
              getString(R.string.showing_most_common_profiles),
              getString(R.string.most_common_profiles),
                    filterCountry
          ))}
    }

    /**
     * Shows the loader, then picks the all-profiles path for that label. Every other value,
     * including null, takes the most-common path, and both paths hide the loader when they finish.
     */
    internal fun refreshProfileListBasedOnFilters(profileType : String?){
        showLoader()
        if (profileType == getString(R.string.most_common_profiles)){
            Timber.i("Most Common Profile called")
            setCommonSortOnGridProfilesListAndRefreshUI()

        } else if(profileType == getString(R.string.all_grid_profiles)){
            Timber.i("All Grid Profiles called")
            setAllGridProfilesWithSelectedCountryAndState()
        } else{
            Timber.i("Most Common Profile called")
            setCommonSortOnGridProfilesListAndRefreshUI()
        }
    }

    internal fun doOnZalleRioListDataChanged(){
        // The adapter is rebuilt, not notified, because zalleRioList now points to a new list.
        binding.tvNoGridProfiles.visibility = if(zalleRioList.size > 0) View.GONE else View.VISIBLE
        setUpRecyclerViewAdapter()

        hideLoader()
        // Done is enabled when the selection is stored locally, or when the ensemble or
        // non-ensemble user default is. onDonePress falls back to that default when needed.
        binding.layoutDoneCancel.btnDone.isEnabled =  isValidZalleRioId(selectedZalleRio?.id, zalleRioIdList) || if(isEnsembleCondition) isValidZalleRioId(userEnsembleZalleRio?.id, zalleRioIdList) else isValidZalleRioId(userNonEnsembleZalleRio?.id, zalleRioIdList)
        isResetSearchText = false
    }

    /**
     * Runs in lifecycleScope on IO. isManualSelection is false only for observer-driven passes,
     * and only those fall back to all profiles when the filtered list comes out empty.
     */
    private fun setCommonSortOnGridProfilesListAndRefreshUI( isManualSelection : Boolean = true )=  lifecycleScope.launch(Dispatchers.IO){
        zalleRioList =  SystemUtils.getFilteredGridProfilesBasedOnStateAndCountry(
            viewModel.zalleRioList.value ?: listOf(),
            selectedLocationFilterStateOption?.option,
            selectedLocationFilterCountryOption?.name,
            selectedLocationFilterCountryOption?.unique,
            nnContext,
            isEnsembleCondition,
            true,
            true ).toArrayList()

        // Ids of the filtered profiles. They are used to decide whether the device and user
        // profiles still need to be added.
        val zalleRioIdList = ArrayList<String?>(zalleRioList.size)

        zalleRioList.forEach{
            zalleRioIdList.add(it?.id)
        }

        // Header for profiles added below. With US or AU it reads "COUNTRY TITLE, STATE TITLE" in
        // upper case, otherwise the default country name in upper case.
        var header = if (selectedLocationFilterCountryOption?.name == "US" || selectedLocationFilterCountryOption?.name == "AU") {
            "${selectedLocationFilterCountryOption?.title?.toUpCase()}, ${selectedLocationFilterStateOption?.title?.toUpCase()}"
        }else{
            defaultCountryName.toUpCase()
        }

        // the grid profile on the envoy is added when the current filter does not already contain it
        if (zalleRioOnEnvoy != null && getString(R.string.na) != zalleRioOnEnvoy?.name) {
            if (!zalleRioIdList.contains(zalleRioOnEnvoy?.id?.trimAgf()) && !isNotValidEnvoyZalleRioId) {
                val stateList = zalleRioOnEnvoy?.states?.dataset?.filter { !it.isNullOrBlank() }
                val countryList = zalleRioOnEnvoy?.countries?.dataset?.filter { !it.isNullOrBlank() }
                Timber.i("zalleRioOnEnvoy: ${zalleRioOnEnvoy?.name}")
                Timber.i("State List for zalleRioOnEnvoy: $stateList")
                Timber.i("Country List for zalleRioOnEnvoy: $countryList")
                zalleRioOnEnvoy?.headerTitle = header
                if (countryList?.contains(selectedLocationFilterCountryOption?.name) == true) {
                    if (stateList?.isEmpty() != true) {
                        if (stateList?.contains(selectedLocationFilterStateOption?.name) == true) {
                            Timber.i("zalleRioOnEnvoy Added")
                            zalleRioList.add(zalleRioOnEnvoy)
                        }
                    } else {
                        Timber.i("zalleRioOnEnvoy Added")
                        zalleRioList.add(zalleRioOnEnvoy)
                    }
                }
                if (stateList?.isEmpty() == true && countryList?.isEmpty() == true) {
                    zalleRioList.add(zalleRioOnEnvoy)
                    zalleRioOnEnvoy?.headerTitle = getString(R.string.other)
                }
                selectedZalleRio = zalleRioOnEnvoy
            }
        }

        // Only the user default for the current ensemble condition is considered. It takes the
        // header and the selection only when there is no device profile, and it is added under the
        // same country/state rules.
        if (isEnsembleCondition) {
            if (userEnsembleZalleRio != null && getString(R.string.na) != userEnsembleZalleRio?.name) {
                if (!zalleRioIdList.contains(userEnsembleZalleRio?.id?.trimAgf())) {
                    val stateList = userEnsembleZalleRio?.states?.dataset?.filter { !it.isNullOrBlank() }
                    val countryList = userEnsembleZalleRio?.countries?.dataset?.filter { !it.isNullOrBlank() }
                    Timber.i("userEnsembleZalleRio: ${userEnsembleZalleRio?.name}")
                    Timber.i("State List for userEnsembleZalleRio: $stateList")
                    Timber.i("Country List for userEnsembleZalleRio: $countryList")
                    if (zalleRioOnEnvoy == null) {
                        userEnsembleZalleRio?.headerTitle = header
                        selectedZalleRio = userEnsembleZalleRio
                    }
                    // Compares trimmed ids with the list as it stands now, so a user default that
                    // matches the device profile just added is not listed twice.
                    if (zalleRioList.none { it?.id?.trimAgf() == userEnsembleZalleRio?.id?.trimAgf() }) {
                        if (countryList?.contains(selectedLocationFilterCountryOption?.name) == true) {
                            if (stateList?.isEmpty() != true) {
                                if (stateList?.contains(selectedLocationFilterStateOption?.name) == true) {
                                    Timber.i("userEnsembleZalleRio Added")
                                    zalleRioList.add(userEnsembleZalleRio)
                                }
                            } else {
                                Timber.i("userEnsembleZalleRio Added")
                                zalleRioList.add(userEnsembleZalleRio)
                            }
                        }
                        if (stateList?.isEmpty() == true && countryList?.isEmpty() == true) {
                            zalleRioList.add(userEnsembleZalleRio)
                            userEnsembleZalleRio?.headerTitle = getString(R.string.other)
                        }
                    }
                }
            }
        } else if (userNonEnsembleZalleRio != null) {
            if (getString(R.string.na) != userNonEnsembleZalleRio?.name) {
                if (!zalleRioIdList.contains(userNonEnsembleZalleRio?.id?.trimAgf())) {
                    val stateList = userNonEnsembleZalleRio?.states?.dataset?.filter { !it.isNullOrBlank() }
                    val countryList = userNonEnsembleZalleRio?.countries?.dataset?.filter { !it.isNullOrBlank() }
                    Timber.i("userNonEnsembleZalleRio: ${userNonEnsembleZalleRio?.name}")
                    Timber.i("State List for userNonEnsembleZalleRio: $stateList")
                    Timber.i("Country List for userNonEnsembleZalleRio: $countryList")
                    if (zalleRioOnEnvoy == null) {
                        userNonEnsembleZalleRio?.headerTitle = header
                        selectedZalleRio = userNonEnsembleZalleRio
                    }
                    if (zalleRioList.none { it?.id?.trimAgf() == userNonEnsembleZalleRio?.id?.trimAgf() }) {
                        if (countryList?.contains(selectedLocationFilterCountryOption?.name) == true) {
                            if (stateList?.isEmpty() != true) {
                                if (stateList?.contains(selectedLocationFilterStateOption?.name) == true) {
                                    Timber.i("userNonEnsembleZalleRio Added")
                                    zalleRioList.add(userNonEnsembleZalleRio)
                                }
                            } else {
                                Timber.i("userNonEnsembleZalleRio Added")
                                zalleRioList.add(userNonEnsembleZalleRio)
                            }
                        }
                        if (stateList?.isEmpty() == true && countryList?.isEmpty() == true) {
                            zalleRioList.add(userNonEnsembleZalleRio)
                            userNonEnsembleZalleRio?.headerTitle = getString(R.string.other)
                        }
                    }
                }
            }
        }

        Timber.d("setCommonSortOnGridProfilesListAndRefreshUI : isManualSelection : $isManualSelection, zalleRioIdList size : ${zalleRioList.size}")

        // An observer-driven pass that finds nothing switches the sort to all profiles across
        // every state. A manual filter choice keeps the empty result and shows the no-profiles
        // text.
        if ( !isManualSelection && zalleRioList.isEmpty() ) {
            Timber.d("setCommonSortOnGridProfilesListAndRefreshUI switching to All filter")
            withContext(Dispatchers.Main){
                setUpAllSortFilter()
                setAllGridProfilesWithSelectedCountryAndState(true)
            }
            return@launch
        } else {
            Timber.d("setCommonSortOnGridProfilesListAndRefreshUI continuing flow")
            // Sorts by header and leaves a header only on the first item of each group before the
            // adapter is rebuilt.
            zalleRioList = getProfileListSortedByHeaderName()
            withContext(Dispatchers.Main){
                doOnZalleRioListDataChanged()
            }
        }
    }

    /**
     * Runs in its own IO scope and toggles the loader on Main. With the filter gate on, it filters
     * by state and country, and isShowAll replaces the chosen state with "All". With the gate off,
     * only the country code is used.
     */
    internal fun setAllGridProfilesWithSelectedCountryAndState( isShowAll : Boolean = false ) = CoroutineScope(Dispatchers.IO).launch {

        withContext(Dispatchers.Main){
            showLoader()
        }

        zalleRioList =  if(isZalleRioFilterAllowed){
            SystemUtils.getFilteredGridProfilesBasedOnStateAndCountry(
                viewModel.zalleRioList.value ?: listOf(),
                if (isShowAll) getString(R.string.all) else selectedLocationFilterStateOption?.option,
                selectedLocationFilterCountryOption?.name,
                selectedLocationFilterCountryOption?.unique,
                nnContext,
                isEnsembleCondition,
                false,
                true).toArrayList()
        }else{
            SystemUtils.getFilteredGridProfilesBasedOnLocation(
                viewModel.zalleRioList.value ?: listOf(),
                selectedLocationFilterCountryOption?.unique,
                nnContext,
                isEnsembleCondition,
                true ).toArrayList()
        }
        // Both filter paths share the same header grouping, so the section titles look the same in
        // either mode.
        zalleRioList = getProfileListSortedByHeaderName()

        withContext(Dispatchers.Main){
            doOnZalleRioListDataChanged()
        }
    }

    /**
     * Touches views, so it always runs on Main. Gating the filter off clears the state choice and
     * resets the country to the user's default, so later lists are filtered by country code alone.
     */
    private fun disableZalleRioFilterIfAbGated() = CoroutineScope(Dispatchers.Main).launch {
        Timber.i("isZalleRioFilterAllowed: $isZalleRioFilterAllowed")
        if (isZalleRioFilterAllowed) {
            binding.tvFilterSort.visible()
        } else {
            binding.tvFilterSort.gone()
            selectedLocationFilterStateOption = null
            selectedLocationFilterCountryOption = BottomOptionsSheet.OptionItem(
                defaultCountryName,
                defaultCountryName,
                defaultCountryCode, type = OptionType.GRID_PROFILE_COUNTRY)
        }
    }

    /**
     * Rows shown: Country when the country gate is on, and State when the country is US or AU. N/A
     * is the only row when neither applies. Picking Country opens the country sheet, and any other
     * row opens the state sheet.
     */
    private fun showLocationFilterPopup(){
        Timber.i("Filter location type launched")

        locationFilterOptionsList = ArrayList()

        if(isCountryFilterAllowed){
            locationFilterOptionsList.add(
                BottomOptionsSheet.OptionItem(
                    getString(R.string.country),
                    selectedLocationFilterCountryOption?.unique,
                    type = OptionType.GRID_PROFILE_LOCATION_FILTER
                )
            )
        }
        if(selectedLocationFilterCountryOption?.name == "US" || selectedLocationFilterCountryOption?.name == "AU"){
            locationFilterOptionsList.add(
                BottomOptionsSheet.OptionItem(
                    getString(R.string.state),
                    selectedLocationFilterStateOption?.unique,
                    type = OptionType.GRID_PROFILE_LOCATION_FILTER
                )
            )
        }
        if(!isCountryFilterAllowed && (selectedLocationFilterCountryOption?.name != "US" && selectedLocationFilterCountryOption?.name != "AU"))
            locationFilterOptionsList.add(
            BottomOptionsSheet.OptionItem(
                getString(R.string.na),
                null,
                type = OptionType.GRID_PROFILE_LOCATION_FILTER
            )
        )

        // The lists themselves change only through filterSort when the sheet's done button is
        // pressed. The country and state pickers only update the selected options and reopen this
        // sheet.
        showFilterBottomSheet(
            getString(R.string.filter_grid_profiles),
            selectedLocationFilterOption,
            locationFilterOptionsList,
            30,
            object : BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem>{
                override fun onBottomOptionsSelected(requestType: Int, option: BottomOptionsSheet.OptionItem?, position: Int) {
                    if (option == null) return
                    Timber.i("Filter location type selected: ${option.toJson()}")
                    if(option.option == getString(R.string.country)){
                        showLocationFilterCountryPopup()
                    }else{
                        showLocationFilterStatePopup()
                    }
                }
            },
            sortBy = profType,
            filterSort = { _, _, _, profileType ->
                profType = profileType
                refreshFilterText(profileType)
                resetSearchText()
                refreshProfileListBasedOnFilters(profileType)
            },
            checkboxTextKey = object : BottomOptionsSheet.BottomCheckboxSelected{
                override fun onCheckboxSelected (isCheckBoxSaved : Boolean, profileType : String?) {
                    isCheckedSaved = isCheckBoxSaved
                    unsavedProfileType = profileType
                }
            },
            checkBoxSelectedAndProfileType = Pair(isCheckedSaved,unsavedProfileType)
        )
    }

    /**
     * Shows one of the grid profile filter sheets: [sortBy] is the profile type shown, [filterSort]
     * runs on done, [checkboxTextKey] hears the saved-profile check box and [onBackPressed] the back
     * button.
     */
    private fun showFilterBottomSheet(
        title: String,
        defaultItem: BottomOptionsSheet.OptionItem?,
        options: List<BottomOptionsSheet.OptionItem>,
        requestType: Int,
        listener: BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem>,
        sortBy: String?,
        filterSort: (Int, BottomOptionsSheet.OptionItem?, Int, String?) -> Unit = { _, _, _, _ -> },
        checkboxTextKey: BottomOptionsSheet.BottomCheckboxSelected? = null,
        checkBoxSelectedAndProfileType: Pair<Boolean, String?>? = null,
        onBackPressed: () -> Unit = {},
    ) {
        // Each sheet gets the current profile type and any unsaved check box state, so it reopens
        // where the user left it.
        val sheet = BottomOptionsSheet(title, options, profType = sortBy, checkboxListener = checkboxTextKey,
            unsavedProfile = checkBoxSelectedAndProfileType)
        sheet.listener = listener
        sheet.dialogType = requestType
        sheet.currentItem = defaultItem
        sheet.btnDoneListener = filterSort
        sheet.ibBackListener = onBackPressed
        // Shown through the child fragment manager, tagged with the sheet's class name.
        DialogUtils.launchDialog(sheet, childFragmentManager, BottomOptionsSheet::class.java.simpleName)
    }

    /**
     * Returns silently when the countries fetch gave nothing. After a pick it reopens the location
     * sheet instead of reloading the list.
     */
    private fun showLocationFilterCountryPopup(){
        Timber.i("Filter country launched")
        if( countriesList.isEmpty()) return

        showFilterBottomSheet(
            getString(R.string.filter_grid_profiles),
            selectedLocationFilterCountryOption,
            countriesList,
            31,
            object : BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem>{
                override fun onBottomOptionsSelected(requestType: Int, option: BottomOptionsSheet.OptionItem?, position: Int) {
                    if (option == null) return
                    selectedLocationFilterCountryOption = option
                    // Choosing a country resets the state to "All", since the previous state may
                    // belong to another country.
                    selectedLocationFilterStateOption = BottomOptionsSheet.OptionItem(
                        getString(R.string.all),
                        getString(R.string.all),
                        null,
                        type = OptionType.GRID_PROFILE_STATE
                    )
                    locationFilterOptionsList.clear()
                    showLocationFilterPopup()
                }
            },
            sortBy = profType,
            onBackPressed = {
                Timber.i("Filter country back pressed")
                showLocationFilterPopup()
            }
        )
    }

    /**
     * The state sheet shows the US or AU list for those countries and the combined list for any
     * other. Each guard stops it from opening an empty sheet.
     */
    private fun showLocationFilterStatePopup(){
        Timber.i("Filter state launched")

        if(allStateList.isEmpty()) return
        if( selectedLocationFilterCountryOption?.name == "US" && usStateList.isEmpty()) return
        if( selectedLocationFilterCountryOption?.name == "AU" && auStateList.isEmpty()) return

        val stateList = when(selectedLocationFilterCountryOption?.name){
            "US" -> usStateList
            "AU" -> auStateList
            else -> allStateList
        }

        showFilterBottomSheet(
            getString(R.string.filter_grid_profiles),
            selectedLocationFilterStateOption,
            stateList,
            32,
            object : BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {
                override fun onBottomOptionsSelected(requestType: Int, option: BottomOptionsSheet.OptionItem?, position: Int) {
                    if (option == null) return
                    Timber.i("Filter state: ${option.toJson()}")
                    selectedLocationFilterStateOption = option
                    // The location rows are cleared and rebuilt, so the State row reflects the new
                    // choice.
                    locationFilterOptionsList.clear()
                    showLocationFilterPopup()
                }
            },
            sortBy = profType,
            onBackPressed = {
                Timber.i("Filter state back pressed")
                showLocationFilterPopup()
            }
        )
    }

    /**
     * The shimmer and the list are shown in turn. doOnZalleRioListDataChanged always ends by
     * calling this.
     */
    fun hideLoader() {
        binding.itemShimmerZalleRioLoading.root.gone()
        binding.rvZalleRio.visible()
    }

    fun showLoader() {
        binding.itemShimmerZalleRioLoading.root.visible()
        binding.rvZalleRio.gone()
    }

    /**
     * Sorts in place by header, then by name. compareValues puts null before non-null values. Then
     * only the first item of each header keeps its title, so headers [A, A, B] become [A, null, B]
     * and each section title shows once. Null items are dropped from the result.
     */
    private fun getProfileListSortedByHeaderName(): ArrayList<ZalleRio?> {

        val distinctState = ArrayList<String?>()
        val newZalleRioList = ArrayList<ZalleRio?>()

        if (zalleRioList.count() > 1) {
            zalleRioList.sortWith(object : Comparator<ZalleRio?> {
                override fun compare(o1: ZalleRio?, o2: ZalleRio?): Int {
                    val headerComparison = compareValues(o1?.headerTitle, o2?.headerTitle)
                    return if (headerComparison != 0) headerComparison else compareValues(o1?.name, o2?.name)
                }
            })
        }

        zalleRioList.forEach { zalleRio ->
            if(zalleRio != null){
                if (!distinctState.contains(zalleRio.headerTitle)) {
                    distinctState.add(zalleRio.headerTitle)
                } else {
                    // Changes the shared ZalleRio object, so a later sort sees a null header on
                    // these items and groups them together.
                    zalleRio.headerTitle = null
                }
                newZalleRioList.add(zalleRio)
            }
        }
        return newZalleRioList
    }

    /**
     * The flag is set before setText, so the text-change handler does not filter during the reset.
     */
    private fun resetSearchText(){
        isResetSearchText = true
        binding.etSearch.setText("")
    }

    /**
     * Hides the toolbar back icon while the device's profile id is flagged invalid, and restores
     * it otherwise.
     */
    fun hideBackCancelBtnsIfZalleRioIsInvalid() {

        if (isNotValidEnvoyZalleRioId) {
            binding.tbZalleRio.hideBackIcon()
        }else{
            binding.tbZalleRio.setNavigationIcon(R.drawable.ic_back)
        }

    }

    /**
     * Changes only selectedSortFilterOption. profType and the caption are left as they were.
     */
    fun setUpAllSortFilter() {
        selectedSortFilterOption = BottomOptionsSheet.OptionItem(
            getString(R.string.all_grid_profiles),
            getString(R.string.all_grid_profiles)
        )
    }

    /**
     * Fills only the options that are still null, so a country already set by the gate check is
     * kept.
     */
    private fun setUpDefaultLocationFilters() {
        if ( selectedLocationFilterCountryOption == null ) {
            selectedLocationFilterCountryOption =
                BottomOptionsSheet.OptionItem(
                    defaultCountryName,
                    defaultCountryName,
                    defaultCountryCode, type = OptionType.GRID_PROFILE_COUNTRY)
        }
        if ( selectedLocationFilterStateOption == null) {
            selectedLocationFilterStateOption =
                BottomOptionsSheet.OptionItem(
                    defaultStateName,
                    defaultStateName ,
                    defaultStateCode, type = OptionType.GRID_PROFILE_STATE)
        }
    }

    /**
     * Enables Done, points the menu at the tapped profile and shows the label without the default
     * suffix. The selection is stored with prependAgf applied.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onZalleRioItemClickListener(zalleRio: ZalleRio?){

       if (zalleRio == null) return

        binding.layoutDoneCancel.btnDone.isEnabled = true

        menuCurrentSelectionZalleRio = zalleRio

        binding.ivMoreOptions.visible()

        binding.tvLabel.text = getString(R.string.current_selection)

        binding.tvProfileName.text =  zalleRio.name.getValueElseNa()

        selectedZalleRio = zalleRio.prependAgf()

        // Rows compare their id with selectedZalleRio at bind time, so every row must be rebound
        // to move the check mark and the colour.
        binding.rvZalleRio.adapter?.notifyDataSetChanged()
    }

    /**
     * Only the description item is handled. Any other menu id does nothing.
     */
    private fun onMenuClickListener(zalleRio: ZalleRio?, optionViewId: Int){

        if (zalleRio == null) return

        when (optionViewId) {
            R.id.description -> {
                val msg = zalleRio.description ?: getString(R.string.na)

                DialogUtils.showBasicYesNoDialog(
                    nnContext,
                    false,
                    0,
                    null,
                    0,
                    null,
                    msg ,
                    null,
                    getString(R.string.ok),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false
                )
            }
        }
    }

    /**
     * Does nothing once the fragment is detached or being removed. It pops the active tab's child
     * back stack and runs startProvisioning only while that tab's fragment is added.
     */
    internal fun jumpBack() {
        Timber.i("Closing ChangeZalleRioFragment")

        if ( !isAdded || isRemoving ) return

        if (nnActivity.activeTab.fragment.isAdded) {
            nnActivity.activeTab.fragment.childFragmentManager.popBackStack()
            startProvisioning?.invoke()
        }
    }

    /**
     * Entry point for the activity's back handling, so hardware back and toolbar back follow the
     * same rules.
     */
    fun mainActivityBackPress() {
        checkOnBackPress()
    }

    /**
     * After a failed Done check the screen can always be left. Otherwise an invalid device profile
     * blocks back with a snackbar anchored above the bottom button layout.
     */
    private fun checkOnBackPress(){
        if(isUserProfileInvalid){
            nnActivity.activeTab.fragment.childFragmentManager.popBackStack()
        }else{
            if (isNotValidEnvoyZalleRioId) {
                Utility.showSnackBar(
                    binding.root,
                    R.string.please_select_grid_profile_to_proceed,
                    nnActivity.findViewById(R.id.layoutBottomFab)
                )
                return
            }
            nnActivity.activeTab.fragment.childFragmentManager.popBackStack()
        }
    }

    /**
     * An unstored selection is replaced by the user default for the current ensemble condition. If
     * that is not stored either, a snackbar asks the user to download one and the back icon comes
     * back.
     */
    private fun onDonePress()  {
        Timber.i("Grid Profile DONE button pressed with selected grid profile")

        if( enSystem == null  ) return

        if (!isValidZalleRioId(selectedZalleRio?.id, zalleRioIdList)) {
            isUserProfileInvalid = !(if(isEnsembleCondition) isValidZalleRioId(userEnsembleZalleRio?.id, zalleRioIdList) else isValidZalleRioId(userNonEnsembleZalleRio?.id, zalleRioIdList))

            if(isUserProfileInvalid){
                Utility.showSnackBar(
                    binding.root,
                    R.string.please_ensure_grid_profile_is_downloaded_from_settings,
                    nnActivity.findViewById(R.id.layoutBottomFab)
                )
                binding.tbZalleRio.showBackIcon()
                return
            }

            selectedZalleRio = if(isEnsembleCondition) userEnsembleZalleRio  else userNonEnsembleZalleRio
        }

        val countryOfUserAccount = Profile.createInstance(nnContext,true)?.profileCountry
        val countryOfSite : String?  = enSystem?.address?.country


        // When both countries are known and the site profile's trimmed id is set and differs from
        // the selection, a dialog lets the user choose. Its first callback switches the selection
        // to the site profile and the second keeps the user's choice, and both then save and
        // close.
        if (!countryOfUserAccount.isNullOrBlankOrNaOrNullString() && !countryOfSite.isNullOrBlankOrNaOrNullString()&&
            siteZalleRio?.id?.trimAgf().isNullOrBlankOrNaOrNullString().not()&&
            siteZalleRio?.id?.trimAgf() != selectedZalleRio?.id?.trimAgf()){
            // Any open dialog with the same tag is removed first. The transaction goes on the back
            // stack, so back dismisses the dialog.
            val ft = nnActivity.supportFragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            val prev = nnActivity.supportFragmentManager.findFragmentByTag(
                "ZalleRioOptionsDialogFragment"
            )
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            val zalleRioOptionsDialogFragment = ZalleRioOptionsDialogFragment( siteZalleRio, selectedZalleRio, {selectedZalleRio = siteZalleRio; setZalleRioAndClose()}, {setZalleRioAndClose()} )
            zalleRioOptionsDialogFragment.show(ft, "ZalleRioOptionsDialogFragment")
        }else{
            setZalleRioAndClose()
        }
    }


    /**
     * Runs in its own scope, not lifecycleScope, so the update and its callback outlive the view;
     * sendZalleRioBasedOnRoute and jumpBack each guard on isAdded/isRemoving for that reason.
     */
    private fun setZalleRioAndClose() = CoroutineScope(Dispatchers.IO).launch {
        // Every later step needs a system id, the device list for the chosen mode, and a selected
        // id.
        if( enSystem?.systemId  == null ||
            enSystem?.envoys  == null ||
            (forIntegratorGateway == true && enSystem?.integratorGateways == null) ||
            selectedZalleRio?.id == null ) return@launch

        // The analytics event stores the profile name under grid_id. The event manager gets the
        // id.
        val eventBundle = Bundle().apply {
            putString("grid_id", selectedZalleRio?.name )
        }
        AnalyticsUtil.getInstance().logEvent(nnContext, "grid_selected", eventBundle)

        DalvazaEventManager.getInstance(context)?.logEvent( "envoy_grid_profile_selected", DalvazaEventParam(selected_grid_profile_id = selectedZalleRio?.id))

        withContext(Dispatchers.Main) {
            showLoader()
        }

        // Each envoy whose serial is in envoySnList is changed in place inside enSystem and
        // collected. Serials [A, B] against envoys [A, B, C] update A and B only. Devices are
        // marked as updated offline when there is no network.
        if( forIntegratorGateway == false){
            Timber.i("Call Envoys Api, Store ZalleRio In Database and Download it")

            val isOfflineModeEnabled = !NetworkUtility.isDeviceOnLine(context)

            //create an array of envoys to update
            val updatedEnvoys = arrayListOf<Envoy>()
            enSystem?.envoys?.forEach { envoy ->
                for ( sNum in envoySnList.iterator()){
                    if (envoy.serialNumber == sNum) {
                        Timber.i("Envoy serial number list contains envoy serialnumber and adding selected grid profile")
                        envoy.zalleRioId = selectedZalleRio?.id
                        envoy.zalleRioName = selectedZalleRio?.name
                        if (isOfflineModeEnabled) envoy.updatedOffline = true
                        updatedEnvoys.add(envoy)
                    }
                }
            }

            // systemId was checked non-null at the top. The callback reports the result by route
            // first and then closes the screen.
            viewModel.updateEnvoysWithApi(
                enSystem?.systemId!!,
                updatedEnvoys,
                selectedZalleRio ,
                {
                    sendZalleRioBasedOnRoute(selectedZalleRio)
                    jumpBack()
                },
                envoyIndex = envoyIndex
                )
        } else if(forIntegratorGateway == true) {

            Timber.i("Call Envoys Api, Store ZalleRio In Database and Download it")

            val isOfflineModeEnabled = !NetworkUtility.isDeviceOnLine(context)

            //create an array of integrator gateways to update
            val updatedEnvoys = arrayListOf<IntegratorGateway>()

            // Same matching and in-place update as for envoys, applied to the system's integrator
            // gateways.
            enSystem?.integratorGateways?.forEach { envoy ->
                for ( sNum in envoySnList.iterator()){
                    if (envoy.serialNumber == sNum) {
                        Timber.i("Integrator Gateway serial number list contains envoy serialnumber and adding selected grid profile")
                        envoy.zalleRioId = selectedZalleRio?.id
                        envoy.zalleRioName = selectedZalleRio?.name
                        if (isOfflineModeEnabled) envoy.updatedOffline = true
                        updatedEnvoys.add(envoy)
                    }
                }
            }

            viewModel.updateIntegratorGatewaysWithApi(
                enSystem?.systemId!!,
                updatedEnvoys,
                selectedZalleRio,
            ) {
                // The same callback order as the envoy path: report, then close.
                sendZalleRioBasedOnRoute(selectedZalleRio)
                jumpBack()
            }
        }
    }

    fun subscribeToData(){
        // Tied to the view's lifecycle. Every non-null emission refilters with the current
        // options: most-common with the automatic fallback when the gate is on, or all profiles by
        // country when it is off.
        viewModel.zalleRioList.observe( viewLifecycleOwner) { zalleRioList ->

            Timber.d("subscribeToData : update received for ZalleRioList. Size : ${zalleRioList?.size}")

            if ( zalleRioList == null ) {
                return@observe
            }

            if (isZalleRioFilterAllowed) {
                setCommonSortOnGridProfilesListAndRefreshUI(false)
            } else {
                setAllGridProfilesWithSelectedCountryAndState()
            }
        }
    }

    /**
     * Sends the profile and system tagged with the current route. Route values not listed here
     * send nothing, and nothing is sent once the fragment is detached or being removed.
     */
    fun sendZalleRioBasedOnRoute(zalleRio: ZalleRio?) {
        if (!isAdded || isRemoving) return

        when (route) {
            ZalleRioRoute.NONE -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem, route = ZalleRioRoute.NONE))
            ZalleRioRoute.ENVOY_DETAILS -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.ENVOY_DETAILS))
            ZalleRioRoute.SYSTEM_STATUS -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.SYSTEM_STATUS))
            ZalleRioRoute.ENVOY_CONNECTIVITY -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.ENVOY_CONNECTIVITY))
            ZalleRioRoute.ADD_DEVICE_COUNT -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.ADD_DEVICE_COUNT))
            ZalleRioRoute.ADD_DEVICE_SN -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.ADD_DEVICE_SN))
            ZalleRioRoute.ADD_DEVICE_SN_SOLROVO_ENVOY -> sharedViewModel.sendZalleRio(SvmZalleRioResource(zalleRio = zalleRio, system = enSystem,route = ZalleRioRoute.ADD_DEVICE_SN_SOLROVO_ENVOY))
            else -> {}
        }
    }

    /**
     * An inner class, so rows can read the fragment's selection, site and user profiles when they
     * bind. zalleRioList is the full list and localDataSet is the part the search currently shows.
     */
    inner class ChangeZalleRioAdapter(
        private val zalleRioList: ArrayList<ZalleRio?>,
        private val onItemClickListener: ((ZalleRio?) -> Unit)?,
        private val onMenuClickListener: ((ZalleRio?, Int) -> Unit)?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

        var localDataSet: ArrayList<ZalleRio?> = zalleRioList

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ChangeZalleRioViewHolder).setData(localDataSet[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeZalleRioViewHolder {
            val binding = ItemZalleRioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ChangeZalleRioViewHolder(binding, onItemClickListener, onMenuClickListener)
        }

        // filters the shown grid profiles by name
        override fun getFilter(): Filter = object : Filter() {
            // A blank query restores the full list. Otherwise the match is a case-insensitive
            // substring of the name: "ab" matches "XAbY". Items with null names are dropped.
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val query = constraint?.toString().orEmpty()
                val filtered = if (query.isBlank()) {
                    zalleRioList
                } else {
                    ArrayList(zalleRioList.filter { it?.name?.contains(query, ignoreCase = true) == true })
                }
                return Filter.FilterResults().apply { values = filtered }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // The results are cast back to a list. If the cast fails, the full list is shown.
                localDataSet = results?.values as? ArrayList<ZalleRio?> ?: zalleRioList
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = localDataSet.size

        inner class ChangeZalleRioViewHolder(
            private val itemBinding: ItemZalleRioBinding,
            private val onItemClickListener: ((ZalleRio?) -> Unit)?,
            private val onMenuClickListener: ((ZalleRio?, Int) -> Unit)?
        ) : RecyclerView.ViewHolder(itemBinding.root) {

            /**
             * One popup per holder, inflated once. The clicked item is looked up at click time, so
             * a recycled holder acts on the row it now shows.
             */
            private val popup = PopupMenu(itemBinding.root.context, itemBinding.ivMoreOptions)

            init {
                popup.menuInflater.inflate(R.menu.grid_profile_options, popup.menu)
                popup.setOnMenuItemClickListener { item ->
                    onMenuClickListener?.invoke(localDataSet[adapterPosition], item.itemId)
                    true
                }
            }

            fun setData(profile: ZalleRio?) {
                with(itemBinding) {
                    // The check icon appears when the row's trimmed id equals the selection's.
                    tvProfileName.showHideIcon(
                        nnContext,
                        selectedZalleRio?.id?.trimAgf() == profile?.id?.trimAgf(),
                        R.drawable.ic_check_m,
                        R.color.brighter_orange,
                        3
                    )
                    ivDownloaded.gone()
                    // Only the first row of each header group keeps a title, so the state header
                    // shows once per section.
                    tvState.visibility = if (profile?.headerTitle.isNullOrBlank()) View.GONE else View.VISIBLE
                    tvState.text = profile?.headerTitle.toString().toUpCase()

                    val profileId = profile?.id?.trimAgf()
                    tvDefaultORRecommended.visibility =
                        if (profileId == siteZalleRio?.id?.trimAgf() ||
                            profileId == userEnsembleZalleRio?.id?.trimAgf() ||
                            profileId == userNonEnsembleZalleRio?.id?.trimAgf()) View.VISIBLE else View.GONE

                    // The checks run in order, so a profile that is both site-recommended and the
                    // user default is labelled Recommended. Under the ensemble condition only the
                    // ensemble default gets Default, and otherwise only the non-ensemble one.
                    val label = if (isEnsembleCondition) {
                        when (profile?.id?.trimAgf()) {
                            siteZalleRio?.id?.trimAgf() -> ZalleRioListLabel.Recommended
                            userEnsembleZalleRio?.id?.trimAgf() -> ZalleRioListLabel.Default
                            else -> null
                        }
                    } else {
                        when (profile?.id?.trimAgf()) {
                            siteZalleRio?.id?.trimAgf() -> ZalleRioListLabel.Recommended
                            userNonEnsembleZalleRio?.id?.trimAgf() -> ZalleRioListLabel.Default
                            else -> null
                        }
                    }

                    if (label != null) {
                        tvDefaultORRecommended.visibility = View.VISIBLE
                        tvDefaultORRecommended.text = getString(label.text)
                        tvDefaultORRecommended.background = this@ChangeZalleRioFragment.context?.let {
                            ContextCompat.getDrawable(it, label.background)
                        }
                    } else {
                        tvDefaultORRecommended.visibility = View.GONE
                    }

                    tvProfileName.text = profile?.name
                    // The selected row's name is orange and all others are grey-brown, matching
                    // the check icon.
                    tvProfileName.setTextColor(
                        ContextCompat.getColor(
                            itemBinding.root.context,
                            if (selectedZalleRio?.id?.trimAgf() == profile?.id?.trimAgf()) R.color.dusty_orange else R.color.greyish_brown
                        )
                    )

                    // The menu items are reset on every click, because the popup lives as long as
                    // the holder.
                    ivMoreOptions.setOnClickListener {
                        with(popup.menu) {
                            findItem(R.id.makeDefault).isVisible = false
                            findItem(R.id.download).isVisible = false
                            findItem(R.id.description).isVisible = true
                            findItem(R.id.description).title = itemView.context.getString(R.string.menu_view_details)
                        }
                        popup.show()
                    }

                    // The click passes the bound profile. onZalleRioItemClickListener ignores
                    // null.
                    root.setOnClickListener { onItemClickListener?.invoke(profile) }
                }
            }
        }
    }

}
