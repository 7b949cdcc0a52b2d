/*
 * Shows a flag and a "+code" label for a selected country and keeps the matching PhoneCodeCountry
 * in currentCountrySelected. Each successful update sets the country, then its flag, then its
 * phone code text.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.dalvaza.installer.databinding.CountryCodePickerBinding
import com.dalvaza.installer.model.data.PhoneCodeCountry
import com.dalvaza.installer.utils.CountryUtils

class CountryCodePicker : RelativeLayout {

    /**
     * Set to the default country in the constructor, so it can be read before any setter runs.
     */
    lateinit var currentCountrySelected: PhoneCodeCountry

    private lateinit var itemBinding: CountryCodePickerBinding

    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : super(context, attrs) {
        currentCountrySelected = CountryUtils.getDefaultCountry(context)
        val layoutInflater = LayoutInflater.from(context)
        itemBinding = CountryCodePickerBinding.inflate(layoutInflater)
        addView(itemBinding.root)
    }

    fun setFromCountryCode(phoneCode: String, currentCountryCode: String?) {
        // A single match for the phone code wins; otherwise prefer the current country,
        // then the first match, then the default country.
        val countryFromCode = CountryUtils.getCountryFromPhoneCode(context, phoneCode)

        when {
            phoneCode.isNotEmpty() && countryFromCode.size == 1 -> {
                countryFromCode.firstOrNull()?.let {
                    currentCountrySelected = it
                    val flagRes = CountryUtils.getFlagDrawableResId(it)
                    setFlagRes(flagRes)
                    setPhoneCode(it.phonecode)
                }
            }
            else -> {
                // With several matches or none, a current ISO whose phone code equals phoneCode is
                // kept. An unknown ISO falls back to "1", so it only matches when phoneCode is
                // "1".
                if (currentCountryCode != null) {
                    val countryCode = CountryUtils.getCountryFromIso(context, currentCountryCode)?.phonecode ?: "1"
                    if (countryCode == phoneCode) {
                        setFromCountryIso(currentCountryCode)
                        return
                    }
                }
                // Codes starting with "1" never take the first match and go straight to the
                // default country.
                if (!phoneCode.startsWith("1") && countryFromCode.isNotEmpty()) {
                    countryFromCode.first()?.let {
                        setFromCountryIso(it.iso)
                    }
                } else {
                    setFromCountryIso(CountryUtils.getDefaultCountry(context).iso)
                }
            }
        }
    }

    /**
     * An ISO that is not found changes nothing: the selection, flag and text keep their old
     * values.
     */
    fun setFromCountryIso(countryIso: String) {
        CountryUtils.getCountryFromIso(context, countryIso)?.let {
            currentCountrySelected = it
            val flagRes = CountryUtils.getFlagDrawableResId(it)
            setFlagRes(flagRes)
            setPhoneCode(it.phonecode)
        }
    }

    private fun setPhoneCode(phoneCode: String) {
        // Prefixes the stored code with "+" for display.
        itemBinding.selectedCountryTv.text = "+$phoneCode"
    }

    private fun setFlagRes(@DrawableRes flag: Int) {
        itemBinding.flagImv.setImageResource(flag)
    }
}
