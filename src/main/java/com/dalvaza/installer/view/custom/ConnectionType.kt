/*
 * Renders one connection row from XML attributes: a name, an icon or a Wi-Fi or cellular signal
 * view, an active status, IP text, an optional switch or arrow, an error icon and a divider. The
 * constructor inflates the layout, then reads the attributes in a fixed order and routes most of
 * them through the same public setters callers use later. isActive, type, showSwitch, action and
 * error are shared state that several setters read, so one setter often changes views another set,
 * for example setError hiding the switch and setActive hiding the error icon. Later calls
 * overwrite visibility set by earlier ones, so call order decides the final look.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType.CELLULAR
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType.ETHERNET
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType.NONE
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo.SelroBexType.WIFI

class ConnectionType : ConstraintLayout {
    /**
     * Read by setConnectionStatus and setSignalStrength; it is lateinit but is assigned NONE at
     * the start of the constructor, before any setter can read it.
     */
    private lateinit var type: SelroBexType

    private var showSwitch = false

    private var disableDivider = false

    private var isActive = false

    var action = false
        /**
         * JvmName is needed because the explicit setAction(Boolean) below would otherwise have the
         * same JVM signature as this property's setter.
         */
        @JvmName("assignAction") set(value) {
            field = value
            // Setting true shows the arrow, but setShowSwitch can hide it again while a switch is
            // shown.
            findViewById<ImageView>(R.id.arrow).visibility =
                if (value) View.VISIBLE else View.INVISIBLE
        }

    private var error = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        type = NONE
        // Inflates into this layout, so every findViewById below searches the inflated children;
        // this must run before any setter touches a view.
        View.inflate(context, R.layout.view_connection_type, this)

        context.obtainStyledAttributes(
            attrs,
            R.styleable.ConnectionType,
        ).apply {
            val name = getString(R.styleable.ConnectionType_connection_name)

            // Runs while type is still NONE, so the ethernet icon choice in setConnectionStatus is
            // only applied by the second call further down.
            setActive(
                getBoolean(
                    R.styleable.ConnectionType_active,
                    isActive,
                ),
            )

            val connectionType = getInt(
                R.styleable.ConnectionType_connection_type,
                type.ordinal,
            )

            // The attribute is an int matched by SelroBexType.get, so the XML enum values
            // must follow the order of the Kotlin enum.
            type = SelroBexType.get(connectionType)

            disableDivider = this.getBoolean(
                R.styleable.ConnectionType_disableDivider,
                disableDivider,
            )

            setAction(
                getBoolean(
                    R.styleable.ConnectionType_action,
                    action,
                ),
            )

            // Runs after setAction so its arrow rule wins: with action true and showSwitch true
            // the arrow ends INVISIBLE, with action true and showSwitch false it ends VISIBLE.
            setShowSwitch(
                getBoolean(
                    R.styleable.ConnectionType_showSwitch,
                    showSwitch,
                ),
            )

            // Shows the matching signal view for WIFI or CELLULAR; the icon visibility set here is
            // overwritten by the next two blocks.
            findViewById<ImageView>(R.id.ivConnection).apply {
                when (type) {
                    WIFI -> {
                        this@ConnectionType.findViewById<WifiSignalView>(R.id.wifiSignal).visibility = View.VISIBLE
                        visibility = View.GONE
                    }

                    CELLULAR -> {
                        this@ConnectionType.findViewById<NetworkSignalView>(R.id.networkSignal).visibility =
                            View.VISIBLE
                        visibility = View.GONE
                    }

                    else -> {
                        visibility = View.VISIBLE
                    }
                }
            }

            val image =
                getResourceId(R.styleable.ConnectionType_connectionImage, 0)

            // A missing connectionImage reads as 0, which hides the icon; otherwise the drawable
            // is loaded and shown.
            findViewById<ImageView>(R.id.ivConnection).apply {
                if (image != 0) {
                    val drawable = AppCompatResources.getDrawable(context, image)
                    setImageDrawable(drawable)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            setError(
                getBoolean(
                    R.styleable.ConnectionType_error,
                    error,
                ),
            )

            // This block decides the icon last: for WIFI and CELLULAR it becomes INVISIBLE,
            // keeping its space even when an image was given, and for any other type it becomes
            // VISIBLE, even after the image block hid it for a 0 resource.
            findViewById<ImageView>(R.id.ivConnection).apply {
                visibility = when (type) {
                    WIFI -> {
                        this@ConnectionType.findViewById<WifiSignalView>(R.id.wifiSignal).visibility = View.VISIBLE
                        View.INVISIBLE
                    }

                    CELLULAR -> {
                        this@ConnectionType.findViewById<NetworkSignalView>(R.id.networkSignal).visibility =
                            View.VISIBLE
                        View.INVISIBLE
                    }

                    else -> {
                        View.VISIBLE
                    }
                }
            }

            findViewById<TextView>(R.id.tvConnectionName).text = name

            // Second call, now with the final type, so an active ETHERNET row replaces the icon
            // with ic_ethernet_active and an inactive one with ic_ethernet.
            setConnectionStatus()

            findViewById<View>(R.id.divider).visibility =
                if (disableDivider) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            // Releases the TypedArray; no attribute may be read after this.
            recycle()
        }
    }

    /**
     * The status text shows only when active; an active row also hides the error icon, while an
     * inactive one leaves it as setError left it.
     */
    private fun setConnectionStatus() {
        findViewById<TextView>(R.id.tvConnectionStatus).visibility =
            if (isActive) View.VISIBLE else View.GONE
        if (isActive) {
            findViewById<ImageView>(R.id.errorImg).visibility = View.GONE
        }
        if (ETHERNET == type) {
            findViewById<ImageView>(R.id.ivConnection).setImageResource(
                if (isActive) R.drawable.ic_ethernet_active else R.drawable.ic_ethernet,
            )
        }
    }

    /**
     * Any type other than WIFI, including NONE and ETHERNET, writes to the cellular signal view.
     */
    private fun setSignalStrength(value: Int) {
        if (type == WIFI) {
            findViewById<WifiSignalView>(R.id.wifiSignal).signalLevel = value
        } else {
            findViewById<NetworkSignalView>(R.id.networkSignal).signalLevel = value
        }
        invalidate()
    }

    fun setActive(value: Boolean) {
        this.isActive = value
        setConnectionStatus()
    }

    /**
     * first is the IP text and second is the checked state for the switch; both are applied by
     * setInfo().
     */
    private var info: Pair<String?, Boolean> = Pair(null, false)

    var ipAddress: Pair<String?, Boolean>? = null
        /**
         * Assigning runs setIpAddress(), which also rewrites the active flag; JvmName avoids a
         * clash with setIpAddress(Pair) below.
         */
        @JvmName("assignIpAddress") set(value) {
            field = value
            setIpAddress()
        }

    fun setAction(action: Boolean) {
        this.action = action
    }

    fun setIpAddress(value: Pair<String?, Boolean>?) {
        ipAddress = value
    }

    private var strength: Int = 0

    /**
     * An error hides the status text and the switch. Clearing it restores the switch from
     * showSwitch but not the status text, which only setConnectionStatus shows again.
     */
    fun setError(value: Boolean) {
        error = value
        findViewById<ImageView>(R.id.errorImg).visibility = if (value) View.VISIBLE else View.GONE
        if (findViewById<ImageView>(R.id.errorImg)?.visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tvConnectionStatus).visibility = View.GONE
            findViewById<SwitchCompat>(R.id.switchStatus).visibility = View.GONE
        } else {
            findViewById<SwitchCompat>(R.id.switchStatus).visibility =
                when (showSwitch) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }
        }
    }

    fun setInfo(value: Pair<String?, Boolean>) {
        info = value
        setInfo()
    }

    fun setShowSwitch(value: Boolean) {
        showSwitch = value
        findViewById<SwitchCompat>(R.id.switchStatus).visibility =
            if (value) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.arrow).visibility =
            if (value || !action) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Stores the value for getStrength and forwards it to the signal view chosen by the current
     * type.
     */
    fun setStrength(value: Int) {
        strength = value
        setSignalStrength(strength)
    }

    /**
     * Only stores the type: views already set up for the old type are not rebuilt, and later
     * signal and status calls use the new one.
     */
    fun setType(value: SelroBexType) {
        type = value
    }

    /**
     * Null or empty IP text hides the field. The switch is set from second only while it is
     * visible, so a hidden switch keeps its old checked state.
     */
    private fun setInfo() {
        findViewById<TextView>(R.id.tvIpAddress).text = info.first
        findViewById<TextView>(R.id.tvIpAddress).visibility = if (TextUtils.isEmpty(info.first)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        if (findViewById<SwitchCompat>(R.id.switchStatus).visibility == View.VISIBLE) {
            findViewById<SwitchCompat>(R.id.switchStatus).isChecked = info.second
        }
        invalidate()
    }

    /**
     * With a null pair the text becomes "-" and the row becomes inactive, which also hides the IP
     * field, so "-" is set but not shown.
     */
    private fun setIpAddress() {
        findViewById<TextView>(R.id.tvIpAddress).text = ipAddress?.first ?: "-"
        setActive(ipAddress?.second ?: false)
        findViewById<TextView>(R.id.tvIpAddress).visibility =
            if (isActive) View.VISIBLE else View.GONE
        if (findViewById<SwitchCompat>(R.id.switchStatus).visibility == View.VISIBLE) {
            findViewById<SwitchCompat>(R.id.switchStatus).isChecked = isActive
        }
        setConnectionStatus()
        invalidate()
    }

    fun setDisableDivider(value: Boolean) {
        disableDivider = value
    }

    fun getDisableDivider(): Boolean = disableDivider

    fun getError(): Boolean = error

    fun getInfo(): Pair<String?, Boolean> = info

    fun getShowSwitch(): Boolean = showSwitch

    fun getStrength(): Int = strength

    fun getType(): SelroBexType = type
}
