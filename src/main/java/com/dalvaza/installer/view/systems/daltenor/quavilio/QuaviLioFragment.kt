/*
 * Shows the screen for adding a load control kit to a system. From here the installer can scan the
 * kit, open a support case, read more, or pay to unlock it through a web checkout. Pricing and
 * cart URLs come from LoadControlViewModel through LiveData observers registered in onViewCreated.
 * Buying runs as a chain: the buy button, a confirmation dialog, getcarturl, the carturl observer,
 * addWebView, and finally onActivityResult with request code 1. That last step reports a
 * successful purchase through the view model and then leaves the screen. Connectivity decides
 * whether the buy button is enabled, rechecked through updateRefresh on resume and on visibility
 * changes.
 */
package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.enstore.EnstorePurchase
import com.dalvaza.installer.core.data.enstore.EnstoreTransactionDetails
import com.dalvaza.installer.core.data.enstore.PurchaseDetails
import com.dalvaza.installer.databinding.FragmentQuaviLioBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.cases.AddCaseFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioKnowMoreFragment
import timber.log.Timber

class QuaviLioFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only through newInstance. When it is null, getcarturl does nothing, the support case
     * gets SITE_ID 0, and the transaction record carries a null system id.
     */
    private var system: EnSystem? = null
    /**
     * Inflated in onCreateView; its root is the view that requireView returns to the view lookups
     * at the end of the file.
     */
    private lateinit var binding : FragmentQuaviLioBinding
    private val loadControlViewModel : LoadControlViewModel by viewModels()
    private var requiredURL : String? = null
    /**
     * Starts at 199.0 and is replaced by each non-null value from the pricing LiveData; a null
     * emission keeps the previous price.
     */
    private var quaviLioPrice : Double ?= 199.0
    /**
     * Stays -1 unless newInstance supplies an index, and is passed unchanged to
     * AddDeviceSerialNumbersFragment.
     */
    private var envoyIndex : Int = -1

    companion object {
        /**
         * Both values are stored in this instance's fields, not in its arguments Bundle.
         */
        fun newInstance(system: EnSystem?, envoyIndex: Int): QuaviLioFragment {
            return QuaviLioFragment().apply {
                this.system = system
                this.envoyIndex = envoyIndex
            }
        }
    }

    /**
     * Each time the fragment becomes visible, it rechecks connectivity and requests pricing again.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("QuaviLioFragment: doWhenVisible called")
        updateRefresh()
        getpricing()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentQuaviLioBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Only connectivity is rechecked here; pricing is fetched on view creation and on visibility
     * changes.
     */
    override fun onResume() {
        super.onResume()
        Timber.i("QuaviLioFragment onResume called")
        updateRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateUI()
        tvKnowMore.setOnClickListener(this)
        tbQuaviLio.setHeaderClickListner(this)
        btnScanQRCode.setOnClickListener(this)
        tvHavingTroubleText.setOnClickListener(this)
        btnBuyQuaviLio.setOnClickListener(this)
        tbQuaviLio.setOption(R.drawable.ic_close, this)
        // The retry link only rechecks connectivity; it does not request pricing again.
        resetLayout.findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener {
            updateRefresh()
        }
        getQuaviLioCount(system)
        // Formats the price held at this moment, so 199.0 gives "$199.0".
        btnBuyQuaviLio.text = context?.getString(R.string.payment_to_unlock_load_control_kit, "$"+quaviLioPrice)
        // A non-null cart URL opens the checkout screen; a null one shows the store failure toast.
        loadControlViewModel.carturl.observe(viewLifecycleOwner) {
            this.requiredURL = it
            if (it != null) {
                addWebView(it)
            } else {
                Utility.showToast(context,getString(R.string.enstore_failure))
            }
        }

        loadControlViewModel.loading.observe(viewLifecycleOwner) {
            // Passes whether the emitted value is non-null, together with the value itself.
            DialogUtils.showDialog(activity, (it != null),it)
        }

        loadControlViewModel.pricing.observe(viewLifecycleOwner) {
            if (it == null) {
                Utility.showToast(context,getString(R.string.enstore_failure))
            } else {
                // This price feeds the unlock dialog text and both amount fields of the
                // transaction record.
                quaviLioPrice = it
            }
        }

        // A non-null error only shows the retry layout; hiding it again is left to updateRefresh.
        loadControlViewModel.networkError.observe(viewLifecycleOwner) {
            if (it != null) {
                resetLayout.visibility = View.VISIBLE
            }
        }
        getpricing()
    }

    /**
     * Expected kit count minus scanned kits; for example, 3 expected and 1 scanned gives 2. A null
     * system gives 0 - 0 = 0.
     */
    private fun getQuaviLioCount(system: EnSystem?): Int {
        return (system?.expQuaviLioCount ?: 0)-(system?.quaviLio?.scanned?.size ?: 0)
    }

    /**
     * Starts the checkout activity with request code 1, the same code onActivityResult checks
     * before reading the purchase extras.
     */
    private fun addWebView(url : String) {
        ActivationLogUtils.logLoadControllerScreenOpenCloseEvent(context, this)
        Timber.i("LCK purchase initiated")
        activity?.let {
            val intent = Intent(context,
                com.dalvaza.installer.view.systems.WebViewActivity::class.java)
            intent.putExtra("URL",url)
            intent.putExtra("NAME",getString(R.string.payment_for_load_control_software))
            intent.putExtra("ROUTE",true)
            it.startActivityFromFragment(this, intent, 1)
        }
    }

    private fun getpricing() {
        // Returns without a request when the fragment has no context.
        loadControlViewModel.getpricing(context ?: return)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1) {
            val extras = data?.extras
            val status : String? = extras?.getString("ENSTORE_PURCHASE_STATUS")
            val orderId : String? = extras?.getString("ENSTORE_PURCHASE_ORDER_ID")
            Timber.i("LCK purchase result: status: ${status} === orderId: ${orderId}")
            // Any non-null status other than "failure" or "invalid" counts as a completed
            // purchase.
            if(status != "failure" && status != "invalid" && status != null) {
                val purchaseDetails = PurchaseDetails(
                    context?.getString(R.string.load_control_kit_sku),
                    1
                )

                // Records the order as pending. A missing order id becomes 0, and a price of 199.0
                // becomes 199.0f in both amount fields.
                val transactionDetails = EnstoreTransactionDetails(
                    orderId?.toInt() ?: 0,
                    "pending",
                    quaviLioPrice?.toFloat(),
                    quaviLioPrice?.toFloat(),
                    0,
                    purchaseDetails,
                    system?.systemId?.toInt()
                )

                Timber.i(
                    """LCK purchase complete: 
                        purchaseDetails = $purchaseDetails
                        transactionDetails = $transactionDetails
                        """.trimIndent()
                )
                context?.let { loadControlViewModel.sendtransactiondetails(it,transactionDetails) }
                }
            // Every non-null status is logged, including failures.
            status?.let {
                ActivationLogUtils.logLoadControllerPurchaseStatusEvent(context, this, it)
            }
            // With a null status the screen stays open. Any other status, success or failure, goes
            // back and logs the screen as closed.
            status?: return
            (activity as? ComponentActivity)?.onBackPressed()
            ActivationLogUtils.logLoadControllerScreenOpenCloseEvent(context, this, true)
        }
    }

    /**
     * When the system has no encharges, the paid path is hidden and the info text switches to the
     * unlock-without-payment message.
     */
    private fun updateUI() {
        tvSubHeader.visibility = View.GONE
        tvHeader.text = context?.getString(R.string.add_load_control_kit)
        if((system?.encharges?.size ?: 0) == 0){
            btnBuyQuaviLio.visibility = View.GONE
            tvOrText.visibility = View.GONE
            tvUnLockInfo.text = getString(R.string.unlock_auxiliary_contact_for_load_control_without_pay)
        }
    }

    /**
     * Offline, the buy button is disabled and dimmed to half opacity while the retry layout shows.
     * Online, both are reversed.
     */
    private fun updateRefresh() {
        if(NetworkUtility.isDeviceOnLine(context)) {
            resetLayout.visibility = View.GONE
            btnBuyQuaviLio.isEnabled = true
            btnBuyQuaviLio.alpha = 1.0f
        } else {
            resetLayout.visibility = View.VISIBLE
            btnBuyQuaviLio.isEnabled = false
            btnBuyQuaviLio.alpha = 0.5f
        }
    }

    override fun onClick(view: View) {
        // Dispatches on view id, because this one listener is registered for the links, the
        // buttons and the toolbar.
        when (view.id) {
            tvKnowMore.id -> {
                (activity as? MainActivity)?.addFragment(
                    QuaviLioKnowMoreFragment.newInstance(
                        system
                    ), true, true, MainActivity.Tab.HOME
                )
            }

            ivTwo.id, ivBack.id -> {
                activity?.onBackPressed()
            }

            btnScanQRCode.id -> {
                (activity as MainActivity).addFragment(
                    AddDeviceSerialNumbersFragment.newInstance(
                        system,
                        DeviceType.LOAD_CONTROL_KIT,
                        envoyIndex = envoyIndex
                    ), true, true
                )
            }

            tvHavingTroubleText.id -> {
                val bundle = Bundle()
                // The site name falls back from the system's name to the name held by
                // SiteDataManager, then to "NA". SITE_ID falls back to 0.
                bundle.putLong("SITE_ID",system?.systemId ?: 0)
                bundle.putString(
                    "SITE_Name",
                    system?.systemName ?: SiteDataManager.getInstance().site?.systemName
                    ?: "NA"
                )
                val fragment = AddCaseFragment.newInstance(deviceType = DeviceType.LOAD_CONTROL_KIT).apply {
                    arguments = bundle
                }
                (activity as? MainActivity)?.addFragment(
                    fragment, true, true, MainActivity.Tab.HOME
                )
            }

            btnBuyQuaviLio.id -> {
                // Offline taps do nothing, which matches updateRefresh disabling the button.
                if(NetworkUtility.isDeviceOnLine(context)) {
                    // The dialog shows the same "$" plus price text as the button, using the
                    // latest observed price.
                    DialogUtils.showUnlockQuaviLioDialog(context, this, "$" + this.quaviLioPrice,
                        DialogInterface.OnClickListener { di, i -> onUnlockConfirmed(di, i) })
                }
            }
        }
    }

    /**
     * The dialog and button index are ignored; confirming always requests a cart URL.
     */
    private fun onUnlockConfirmed(di: DialogInterface, i: Int) {
        getcarturl()
    }

    private fun getcarturl() {
        // Requests a cart for one kit at 0f. The URL comes back through the carturl observer in
        // onViewCreated rather than as a return value.
        system?.let {
            val purchase = (EnstorePurchase(
                context?.getString(R.string.load_control_kit_sku),
                1,
                0f,
                system?.systemId?.toInt()
            ))
            context?.let { it1 -> loadControlViewModel.getQuaviLioCartURL(it1, it, purchase) }
        }
    }

    }

// Views of the fragment's layout (and its toolbar), looked up under the fragment's view.
private val androidx.fragment.app.Fragment.btnBuyQuaviLio: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btnBuyQuaviLio)
/**
 * Each access calls requireView, so it throws when the fragment has no view, and it repeats the
 * findViewById lookup every time.
 */
private val androidx.fragment.app.Fragment.btnScanQRCode: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btnScanQRCode)
private val androidx.fragment.app.Fragment.resetLayout: android.widget.LinearLayout get() = requireView().findViewById(R.id.resetLayout)
private val androidx.fragment.app.Fragment.tbQuaviLio: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbQuaviLio)
private val androidx.fragment.app.Fragment.tvHavingTroubleText: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvHavingTroubleText)
private val androidx.fragment.app.Fragment.tvKnowMore: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvKnowMore)
private val androidx.fragment.app.Fragment.tvOrText: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvOrText)
private val androidx.fragment.app.Fragment.tvUnLockInfo: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvUnLockInfo)
private val androidx.fragment.app.Fragment.tvHeader: android.widget.TextView get() = requireView().findViewById(R.id.tvHeader)
private val androidx.fragment.app.Fragment.tvSubHeader: android.widget.TextView get() = requireView().findViewById(R.id.tvSubHeader)
private val androidx.fragment.app.Fragment.ivBack: android.widget.ImageView get() = requireView().findViewById(R.id.ivBack)
private val androidx.fragment.app.Fragment.ivTwo: android.widget.ImageView get() = requireView().findViewById(R.id.ivTwo)
