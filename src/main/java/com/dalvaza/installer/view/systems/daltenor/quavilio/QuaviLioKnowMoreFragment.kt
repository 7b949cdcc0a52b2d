package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentQuaviLioKnowMoreBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.WebViewActivity

class QuaviLioKnowMoreFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: FragmentQuaviLioKnowMoreBinding

    private var requiredURL: String? = null

    private var system: EnSystem? = null

    private var loadControlViewModel: LoadControlViewModel? = null

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The toolbar reuses this fragment as its header click listener, so the back icon
            // arrives here with the other buttons.
            ivBack.id -> activity?.onBackPressed()

            // Called with a null context the environment lookup depends on Utility; the purchase
            // link comes from the environment, not from the cart URL observed below.
            btnPurchase.id -> addWebView(Utility.getEnvironment(context).quaviLioHardwareUrl)

            // The PDF is wrapped in a Google Docs viewer URL so the web view can render it inline
            // instead of handing it to a download.
            btnViewSpecifications.id -> addWebView(
                "http://docs.google.com/gview?embedded=true&url=https://vendor.example/docs/load-controller-datasheet.pdf"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Button state is refreshed on every resume because connectivity may have changed while
        // another screen, such as the web view, was in front.
        updateRefresh()
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is called between [onCreate] and [onViewCreated].
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentQuaviLioKnowMoreBinding.inflate(
            inflater,
            container, false
        )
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
        // Scoped to this fragment, so the view model is created anew for each instance and not
        // shared with the purchase detail screen.
        loadControlViewModel = ViewModelProvider(this)[LoadControlViewModel::class.java]
        tvSubHeader.visibility = View.GONE
        tvHeader.text = context?.getString(R.string.load_control_kit)
        tbControlKit.setHeaderClickListner(this)
        btnPurchase.setOnClickListener(this)
        btnViewSpecifications.setOnClickListener(this)

        loadControlViewModel?.run {
            // The observed cart URL is only stored; the purchase button opens the environment URL
            // instead.
            carturl.observe(viewLifecycleOwner) { url ->
                requiredURL = url
            }
            // A non-null message shows the progress dialog with that text and null hides it.
            loading.observe(viewLifecycleOwner) { message ->
                DialogUtils.showDialog(activity, message != null, message)
            }
        }
    }

    /**
     * Opens the given link in [WebViewActivity].
     *
     */
    private fun addWebView(link: String?) {
        activity?.let {
            val nextIntent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("URL", link)
                putExtra("NAME", getString(R.string.load_control_kit))
                putExtra("ROUTE", true)
            }
            // Request code 1 is passed so a result from the web view returns to this fragment.
            it.startActivityFromFragment(this, nextIntent, 1)
        }
    }

    /**
     * Enables or disables the buttons depending on network availability.
     *
     */
    private fun updateRefresh() {
        // Offline, both buttons are disabled and dimmed to half opacity, since each opens a web
        // page; online restores full opacity.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            btnPurchase.apply {
                isEnabled = false
                alpha = 0.5f
            }

            btnViewSpecifications.apply {
                isEnabled = false
                alpha = 0.5f
            }
        } else {
            btnPurchase.apply {
                isEnabled = true
                alpha = 1f
            }

            btnViewSpecifications.apply {
                isEnabled = true
                alpha = 1f
            }
        }

    }

    // Left empty: button state is only rechecked in onResume, not when connectivity changes while
    // visible.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

    companion object {
        fun newInstance(system: EnSystem?): QuaviLioKnowMoreFragment {
            val fragment = QuaviLioKnowMoreFragment()
            // Stored in a field rather than arguments, so it is lost if the fragment is recreated
            // by the system.
            fragment.system = system
            return fragment
        }
    }
}

// Views of the fragment's layout (and its toolbar), looked up under the fragment's view.
private val androidx.fragment.app.Fragment.btnPurchase: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btn_purchase)
private val androidx.fragment.app.Fragment.btnViewSpecifications: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btn_view_specifications)
private val androidx.fragment.app.Fragment.tbControlKit: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tb_control_kit)
private val androidx.fragment.app.Fragment.tvHeader: android.widget.TextView get() = requireView().findViewById(R.id.tvHeader)
private val androidx.fragment.app.Fragment.tvSubHeader: android.widget.TextView get() = requireView().findViewById(R.id.tvSubHeader)
private val androidx.fragment.app.Fragment.ivBack: android.widget.ImageView get() = requireView().findViewById(R.id.ivBack)
