package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PCCountryResponse
import com.dalvaza.installer.model.data.PhoneCodeCountry
import com.google.gson.Gson
import java.util.Locale
import timber.log.Timber

/** The countries of the phone-number picker: their ISO code, calling code and flag. */
object CountryUtils {

    private const val COUNTRIES_FILE = "phone_code_countries.json"
    private val US = PhoneCodeCountry("US", "1", "United States")

    private var countries: List<PhoneCodeCountry>? = null

    /** The countries of the app's list, read once from its assets. */
    private fun getCountries(context: Context): List<PhoneCodeCountry> = countries ?: try {
        context.assets.open(COUNTRIES_FILE).bufferedReader().use { reader ->
            Gson().fromJson(reader, PCCountryResponse::class.java)?.countries.orEmpty()
        }
    } catch (e: Exception) {
        Timber.e(e, "Countries list could not be read")
        listOf(US)
    }.also { countries = it }

    /** The country of the phone's locale, else the United States. */
    @JvmStatic
    fun getDefaultCountry(context: Context): PhoneCodeCountry =
        getCountryFromIso(context, Locale.getDefault().country) ?: US

    @JvmStatic
    fun getCountryFromIso(context: Context, iso: String?): PhoneCodeCountry? =
        getCountries(context).firstOrNull { it.iso.equals(iso, ignoreCase = true) }

    /** Every country with that calling code (several countries share "1", for example). */
    @JvmStatic
    fun getCountryFromPhoneCode(context: Context, phoneCode: String): List<PhoneCodeCountry> =
        getCountries(context).filter { it.phonecode == phoneCode.removePrefix("+") }

    /** The flag drawable of the country ("flag_us" for the United States), 0 when there is none. */
    @JvmStatic
    fun getFlagDrawableResId(country: PhoneCodeCountry): Int = try {
        R.drawable::class.java.getField("flag_${country.iso.lowercase(Locale.ROOT)}").getInt(null)
    } catch (e: Exception) {
        0
    }
}
