/*
 * Picks the training site address for the device's language. The two-letter language of the
 * default locale selects a country and language pair, and any language not listed gets the English
 * and US pair.
 */
package com.dalvaza.installer.utils

import java.util.Locale

class URLUtil {

    companion object{


        fun getHelpUrl():String{
            // Only the language part of the locale is read, so es and pt each map to one fixed
            // regional variant whatever the device's region is.
            val lang = Locale.getDefault().language
            /**
             * URL for training and university base URL
             */

            return when(lang) {
                "en" -> "https://university.example/?ccode=US&lang=en"
                "nl" -> "https://university.example/?ccode=NL&lang=nl"
                "pl" -> "https://university.example/?ccode=PL&lang=pl"
                "es" -> "https://university.example/?ccode=US&lang=es_mx"
                "fr" -> "https://university.example/?ccode=FR&lang=fr"
                "it" -> "https://university.example/?ccode=IT&lang=it"
                "de" -> "https://university.example/?ccode=DE&lang=de"
                "pt" -> "https://university.example/?ccode=BR&lang=pt_br"
                else -> "https://university.example/?ccode=US&lang=en"
            }
        }

    }


}
