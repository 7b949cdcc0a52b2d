package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.databinding.LayoutQuaviLioPurchaseBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Ordered
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class QuaviLioPurchaseDetailFragment : EnvoyBaseFragment() {

    private lateinit var binding: LayoutQuaviLioPurchaseBinding

    private var loadControlViewModel: LoadControlViewModel? = null

    private var quaviLio: Ordered? = null

    private var system: EnSystem? = null

    /**
     * Used to set Load Control Kit purchase details.
     */
    private fun setQuaviLioPurchaseDetails() {
        // The string array must hold at least three labels, in order: order id, status, placed
        // date.
        val labelArray = resources.getStringArray(R.array.load_control_purchase_detail)
        val detailList = ArrayList<Pair<String, Any?>>()
        detailList.add(
            Pair(
                labelArray[0].toString(),
                if ((quaviLio?.order_id ?: 0) <= 0) getString(R.string.na)
                else quaviLio?.order_id
            )
        )
        detailList.add(
            Pair(
                labelArray[1].toString(),
                if ((quaviLio?.order_id ?: 0) <= 0) getString(R.string.na)
                else quaviLio?.status?.replaceFirstChar {
                    // Only the first character is title-cased, e.g. "shipped" becomes "Shipped";
                    // the rest is left as is.
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
            )
        )
        detailList.add(
            Pair(
                labelArray[2].toString(),
                if ((quaviLio?.order_id ?: 0) <= 0) getString(R.string.na)
                else SimpleDateFormat("yyyy-MM-dd, hh:mm a").format(
                    quaviLio?.placed_on?.let { Date(it.toLong() * 1000) }
                )
            )
        )
        // Rows are cleared first so calling this again does not duplicate them.
        llItemContainer.removeAllViews()
        for ((k, v) in detailList) {
            val itemView = LayoutDetailItemBinding.inflate(
                LayoutInflater.from(context),
                llItemContainer,
                false
            )
            itemView.tvStatus.text = k
            // Null values, such as a missing status, fall back to N/A.
            itemView.tvStatusValue.text = (v ?: getString(R.string.na)).toString()
            llItemContainer.addView(
                itemView.root
            )
        }
    }

    private fun updateNavigationBar(name: String, subName: String? = null) {
        binding.tbHome.run {
            addHeaderTitles(name, subName)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Fetches the envoy data again when the connectivity changes.
     *
     * @param isConnected whether app is connected to internet
     * @param tag Used to identify the call, which called this function
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Any connectivity change, connected or not, triggers a refetch.
        loadControlViewModel?.fetchEnvoyData()
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between [onCreate] and [onViewCreated].
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this
     * fragment is being re-constructed from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutQuaviLioPurchaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Called immediately after [onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadControlViewModel =
            ViewModelProvider(this)[LoadControlViewModel::class.java]

        // Set before the observers are registered so the refresh layout state is in place when the
        // first loading message arrives.
        updatePullToRefresh(binding.layoutPullToRefresh)

        // The order's own name is preferred as the title; the generic kit title is used when
        // absent.
        val name = quaviLio?.name ?: getString(R.string.load_control_kit)
        updateNavigationBar(name)
        setQuaviLioPurchaseDetails()

        loadControlViewModel?.run {
            loading.observe(viewLifecycleOwner) { message ->
                DialogUtils.showDialog(activity, message != null, message)

                // Only update the refresh indicator while pull to refresh is enabled
                if (!binding.layoutPullToRefresh.isDisabled) {
                    binding.layoutPullToRefresh.setRefreshing(
                        (message?.isNotEmpty() == true)
                    )
                    if (message == null) {
                        DialogUtils.showDialog(activity, false)
                    }
                } else {
                    DialogUtils.showDialog(activity, message != null, message)
                }
            }
            isPhoneEnvoyConnected().observe(viewLifecycleOwner) { isConnected ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isConnected == true)
            }
            system?.let {
                // System data must be given to the view model before the first fetch.
                updateSystemData(it)
            }
            fetchEnvoyData()
        }

        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                // Connectivity is rechecked before fetching so the ribbon and refresh state match
                // the result.
                loadControlViewModel?.checkSelroBex(system?.envoys)
                loadControlViewModel?.fetchEnvoyData()
            }
        })
    }

    companion object {
        /**
         * Create instance of Load Control Kit Screen.
         *
         * @param ordered This will provides details of purchased load Control kit.
         * @param system This will provides details of the system.
         */
        fun newInstance(
            ordered: Ordered?,
            system: EnSystem
        ): QuaviLioPurchaseDetailFragment {
            val fragment = QuaviLioPurchaseDetailFragment()
            // Both values are held in fields, not arguments, and are lost if the fragment is
            // recreated.
            fragment.quaviLio = ordered
            fragment.system = system
            return fragment
        }
    }
}

// Views of the fragment's layout, looked up under the fragment's view.
private val androidx.fragment.app.Fragment.llItemContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llItemContainer)
