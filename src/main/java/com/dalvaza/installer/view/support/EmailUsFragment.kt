/*
 * Shows a write-to-us form, prefills it from the stored profile, and sends it through
 * ReportSender. The view binding is created in onCreateView and used for the toolbar. The form
 * fields themselves are read by id through requireView. Submitting first checks that topic and
 * details are not blank, and only then collects all five fields into a map for sending.
 */
package com.dalvaza.installer.view.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentWriteUsFormBinding
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ReportSender
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import java.util.HashMap

class EmailUsFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; touching it before then throws.
     */
    private lateinit var binding: FragmentWriteUsFormBinding

    companion object{
        fun newInstance(): EmailUsFragment {
            return EmailUsFragment()
        }
    }

    private fun submitButtonClicked() {
        // If the fragment is detached, nothing is sent.
        context?.let {
            // Keys are localized label strings, so the key text follows the device language. Name,
            // email and phone may be sent empty.
            val item = HashMap<String, String>()
            item[getString(R.string.name)] = requireView().findViewById<AppCompatEditText>(R.id.etName).text.toString()
            item[getString(R.string.email)] = requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString()
            item[getString(R.string.phone)] = requireView().findViewById<AppCompatEditText>(R.id.etPhone).text.toString()
            item[getString(R.string.details)] = requireView().findViewById<AppCompatEditText>(R.id.etDetails).text.toString()
            item[getString(R.string.topic)] = requireView().findViewById<AppCompatEditText>(R.id.etTopic).text.toString()
            ReportSender().sendSupportMail(it,item)
        }
    }


    private fun updateNavigationBar() {
        binding.tbWriteUs.addHeaderTitles(binding.tbWriteUs.context.getString(R.string.write_to_us))
        binding.tbWriteUs.setNavigationIcon(R.drawable.ic_back)
        binding.tbWriteUs.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the root view.
        binding = FragmentWriteUsFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            updateNavigationBar()
            val profile = Profile.createInstance(it)
            profile?.let {
                // Only the first name is placed in the name field.
                requireView().findViewById<AppCompatEditText>(R.id.etName).setText(profile.userDetails.firstName)
                requireView().findViewById<AppCompatEditText>(R.id.etEmail).setText(profile.userDetails.email)
                requireView().findViewById<AppCompatEditText>(R.id.etPhone).setText(profile.userDetails.phone)
            }
            requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                // Trimming makes whitespace-only input count as empty; for example "  " becomes ""
                // and triggers the toast.
                if(requireView().findViewById<AppCompatEditText>(R.id.etTopic).text?.trim()
                        ?.isEmpty()!!||
                        requireView().findViewById<AppCompatEditText>(R.id.etDetails).text?.trim()
                                ?.isEmpty()!!){

                    // Shows a toast and sends nothing, so the user can correct the form.
                    Utility.showToast(context, getString(R.string.please_provice_valid_input))

                }else submitButtonClicked()
            }
        }
    }

    /**
     * Connectivity changes are ignored here.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }
}
