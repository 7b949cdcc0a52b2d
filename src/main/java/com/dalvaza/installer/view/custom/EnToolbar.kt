/*
 * Builds a toolbar by inflating simple_toolbar_layout as its child, then drives that layout's back
 * icon, header texts, icon and text options and secondary progress bar through setters. Every
 * setter finds its child view by id at call time through the extension properties at the end, so
 * the class holds no view references. Most click setters wrap the listener so that it receives a
 * fixed child view.
 */
package com.dalvaza.installer.view.custom

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import timber.log.Timber

class EnToolbar(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        addToolView()
    }

    private fun addToolView() {
        // The layout is inflated without a root, so its layout params are set by hand: full width
        // and wrapped height.
        val toolbarView =
            LayoutInflater.from(context).inflate(R.layout.simple_toolbar_layout, null)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        toolbarView.layoutParams = params
        addView(toolbarView)
    }

    /**
     * A null headerSub hides the subtitle, while an empty string still shows it.
     */
    fun addHeaderTitles(headerMain: String, headerSub: String?=null) {
        tvHeader.text = headerMain
        headerSub?.let {
            tvSubHeader.text = it
            tvSubHeader.visibility = View.VISIBLE
        } ?: run {
            tvSubHeader.visibility = View.GONE
        }

    }

    fun enableDisableTextViewOne(enable: Boolean) {
        with(tvOne) {
            isEnabled = enable
            if (enable) {
                setTextColor(ContextCompat.getColor(context, R.color.dusty_orange))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.dusty_orange_25))
            }
        }
    }

    /**
     * The defaults give a single-line header with marquee truncation.
     */
    fun setHeaderAttributes(isSingleLine: Boolean = true, ellipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.MARQUEE) {
        tvHeader.apply {
            this.ellipsize = ellipsize
            setSingleLine(isSingleLine)
        }
    }

    /**
     * The same listener serves both the header text and the back icon.
     */
    fun setHeaderClickListner(listener: OnClickListener) {
        tvHeader.setOnClickListener(listener)
        ivBack.setOnClickListener(listener)
    }

    fun setHeaderTextTypeface(typeface: Typeface) {
        tvHeader.typeface = typeface
    }

    /**
     * On each safe click, DialogUtils.showDialog is called with the hosting Activity, or with null
     * when the context is not one. Any exception it throws is only logged, and the listener still
     * runs.
     */
    fun setNavigationOnClickListener(listener: OnClickListener) {
        ivBack.setOnSafeClickListener{
            try {
                DialogUtils.showDialog((context as? Activity) , false)
            } catch (e: Exception) {
                Timber.e("Exception while dismissing progress dialog : "+e.message)
            }

            listener.onClick(it)
        }
    }

    fun setOption_1(icon: Int, listener: OnClickListener) {
        ivOne.visibility = View.VISIBLE
        ivOne.setImageResource(icon)
        // The click is forwarded with ivOne as the source view.
        ivOne.setOnClickListener { listener.onClick(ivOne) }
    }

    fun setOption(icon: Int, listener: OnClickListener) = setOption_1(icon, listener)

    /**
     * Without longPressListener, any earlier long-click listener on ivTwo stays in place.
     */
    fun setOption_2(icon: Int, listener: OnClickListener, longPressListener : OnLongClickListener?=null) {
        ivTwo.visibility = View.VISIBLE
        ivTwo.setImageResource(icon)
        ivTwo.setOnClickListener { listener.onClick(ivTwo) }
        longPressListener?.let {
            ivTwo.setOnLongClickListener(it)
        }
    }

    fun setOption_3(listener: OnClickListener) {
        video_icon.visibility = View.VISIBLE
        video_icon.setOnClickListener { listener.onClick(ivTwo) }
    }

    /**
     * This affects only ivOne and ivTwo; video_icon and tvOne keep their visibility.
     */
    fun setOptionsVisibility(visibility: Int) {
        ivOne.visibility = visibility
        ivTwo.visibility = visibility
    }

    fun setTextOption1(text: String, onClick: OnClickListener) {
        tvOne.visibility = View.VISIBLE
        tvOne.text = text
        tvOne.setOnClickListener(onClick)
    }

    /**
     * With ignoreOtherOptions true, only the progress bar changes. Otherwise the two icons get the
     * opposite visibility, so hiding the loader shows ivOne and ivTwo even if they were hidden
     * before.
     */
    fun showSecondaryLoader(isShow: Boolean, ignoreOtherOptions: Boolean=false) {
        pbSecondary.visibility = if (isShow) View.VISIBLE else View.GONE
        if(ignoreOtherOptions){
            return
        }
        ivTwo.visibility = if (isShow) View.GONE else View.VISIBLE
        ivOne.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    fun enableOptionOne(enable: Boolean) {
        ivOne.isEnabled = enable
    }

    fun hideBackIcon() {
        setNavigationVisibility(View.GONE)
    }

    /**
     * Only VISIBLE counts as visible; INVISIBLE and GONE both give false.
     */
    fun isOptionTwoVisible(): Boolean = (ivTwo.visibility == View.VISIBLE)

    fun isSecondaryLoaderVisible(): Boolean = (pbSecondary.visibility == View.VISIBLE)

    fun setNavigationIcon(resIcon: Int) {
        ivBack.setImageResource(resIcon)
    }

    fun setNavigationVisibility(visibility: Int) {
        ivBack.visibility = visibility
    }

    fun setOption_1_Visibility(show: Boolean) {
        ivOne.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOption_2_Visibility(show: Boolean) {
        ivTwo.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOption_3_Visibility(show: Boolean) {
        video_icon.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun seticon_1(resId: Int) {
        ivOne.setImageResource(resId)
    }

    fun seticon_2(resId: Int) {
        ivTwo.setImageResource(resId)
    }

    fun showBackIcon() {
        setNavigationVisibility(View.VISIBLE)
    }
}

// Views of simple_toolbar_layout, looked up under this toolbar.
private val View.tvHeader: TextView get() = findViewById(R.id.tvHeader)
/**
 * Each access runs a new findViewById, and the non-null type makes a missing id fail at the point
 * of access.
 */
private val View.tvSubHeader: TextView get() = findViewById(R.id.tvSubHeader)
private val View.tvOne: TextView get() = findViewById(R.id.tvOne)
private val View.ivBack: ImageView get() = findViewById(R.id.ivBack)
private val View.ivOne: ImageView get() = findViewById(R.id.ivOne)
private val View.ivTwo: ImageView get() = findViewById(R.id.ivTwo)
private val View.video_icon: ImageView get() = findViewById(R.id.video_icon)
private val View.pbSecondary: ProgressBar get() = findViewById(R.id.pbSecondary)
