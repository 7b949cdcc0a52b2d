/*
 * Shows a full-screen dialog of notices, one at a time, each as a Picasso-loaded image or as HTML
 * text. newInstance sets the list directly and also stores a copy in the arguments, which onCreate
 * reads back when the fragment is recreated. Each notice shown is marked read, saved through the
 * database helper and logged as an event. updateUI needs dbHelper, so it can only run once
 * onViewCreated has set it. The cancel button and a 5-second timer on non-dismissable notices
 * share one rule: move to the second notice once, or close.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentBannerBinding
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.handleUrlClicks
import com.dalvaza.installer.utils.parseWebpageUrl
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import timber.log.Timber

class BannerFragment : DialogFragment() {
    private lateinit var notices: List<NoticeInfo>
    /**
     * Position of the notice on screen. It only ever goes from 0 to 1, so at most two notices are
     * shown.
     */
    private var index = 0
    private lateinit var dbHelper: DatabaseHelper

    companion object {
        fun newInstance(data: List<NoticeInfo>): BannerFragment {
            val args = Bundle()
            args.putParcelableArrayList("NOTICES", ArrayList(data))
            val fragment = BannerFragment()
            // Setting the field here lets onCreate skip reading the parcel. The arguments copy is
            // what survives recreation.
            fragment.notices = data
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: FragmentBannerBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read only when newInstance did not set the field, as after the system
        // recreates the fragment.
        if (!::notices.isInitialized) {
            if (arguments != null && arguments?.containsKey("NOTICES") == true) {
                val noticeList =
                    arguments?.getParcelableArrayList<NoticeInfo>("NOTICES")
                if (noticeList != null) {
                    notices = noticeList
                }
            }
        }
        // setStyle must run before the dialog is built, so it belongs in onCreate rather than
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogFullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBannerBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        // Back presses and outside taps can't close the dialog. Only the cancel button or
        // autoDismiss can.
        dialog?.setCancelable(false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before updateUI, which writes through the DAO. The !! throws if there is no
        // context.
        dbHelper = context?.let { DatabaseHelper.getInstance(it) }!!
        if (::notices.isInitialized) {
            // Needs a non-empty list, since index starts at 0.
            updateUI(notices[index])
        }
        binding?.cancelButton?.setOnClickListener {
            // Example: three notices, the first of type 1. A tap shows index 1, and the next tap
            // dismisses. If the first notice is type 2, the first tap dismisses.
            if (notices.size > 1 && index < 1 && notices[index].noticeType != 2) {
                index++
                updateUI(notices[index])
            } else {
                dismissAllowingStateLoss()
            }
        }
        // Links inside the HTML message open through an ACTION_VIEW intent.
        binding?.tvNoticeMsg?.handleUrlClicks {
            startActivity(Intent(Intent.ACTION_VIEW, (parseWebpageUrl(it))))
        }
        binding?.noticeImg?.setOnClickListener {
            notices[index].imageHref?.let { url ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        (parseWebpageUrl(url))
                    )
                )
            }
        }
    }

    /**
     * Runs from the timer with the same advance rule as the cancel button. isAdded guards against
     * the fragment having left its activity before the timer fires.
     */
    private fun autoDismiss() {
        if (notices.size > 1 && index < 1 && notices[index].noticeType != 2) {
            index++
            updateUI(notices[index])
        } else {
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * When a notice has both an image URL and a message, the message block runs later and wins,
     * hiding the image.
     */
    private fun updateUI(it: NoticeInfo?) {
        Timber.i("Notice shown - id ${it?.id}")
        it?.readInMain = true
        it?.let { notice -> dbHelper.noticeInfoDao().updateNotice(notice) }
        DalvazaEventManager.getInstance(context)?.logEvent(
            "itk_banner_noticed",
            DalvazaEventParam(
                eventAction = it?.id?.toString()
            )
        )
        binding?.cancelButton?.visibility =
            if (it?.dismissable == true) View.VISIBLE else View.GONE
        it?.imageSmUrl?.let { imgUrl ->
            binding?.noticeImg?.visibility = View.VISIBLE
            binding?.tvNoticeMsg?.visibility = View.GONE
            // The scale type follows the load result: FIT_CENTER on success, CENTER_INSIDE on
            // error.
            Picasso.get().load(imgUrl)
                .into(binding?.noticeImg, object : Callback {
                    override fun onSuccess() {
                        binding?.noticeImg?.scaleType = ImageView.ScaleType.FIT_CENTER
                    }

                    override fun onError(e: Exception) {
                        binding?.noticeImg?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                })
        }
        it?.message?.let { msg ->
            binding?.tvNoticeMsg?.text = Utility.getHtmlSpan(msg)
            binding?.tvNoticeMsg?.visibility = View.VISIBLE
            binding?.noticeImg?.visibility = View.GONE
        }
        it?.let { notice ->
            if (!notice.dismissable) {
                // Non-dismissable notices hide the cancel button, so this 5000 ms delay is the
                // only way to move on.
                Handler(Looper.getMainLooper()).postDelayed({ autoDismiss() }, 5000)
            }
        }
    }
}
