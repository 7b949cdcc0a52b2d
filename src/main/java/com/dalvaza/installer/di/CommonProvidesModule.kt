/*
 * Provider functions that build or fetch shared dependencies from a Context: an image loader, an
 * API client, the database and its settings DAO, a poller, an event manager, preferences and a
 * JSON parser. Several delegate to getInstance singletons, while the poller and Gson are created
 * anew on each call.
 */
package com.dalvaza.installer.di

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.essupdate.ESSDataPoller
import com.dalvaza.installer.utils.essupdate.EssPoller
import com.google.gson.Gson

object CommonProvidesModule {

    /**
     * The Glide request manager shows the background colour both while an image loads and when
     * loading fails.
     */
    fun injectGlide(context: Context): RequestManager {
        return Glide.with(context)
            .setDefaultRequestOptions(
                RequestOptions().placeholder(R.color.background).error(R.color.background)
            )
    }

    fun providesApiClientHelper(context: Context): OAuth2ApiClientKtxHelper.OAuth2ApiClient {
        return OAuth2ApiClientKtxHelper.getInstance(context)
    }

    fun providesDatabaseHelper(context: Context): DatabaseHelper {
        return DatabaseHelper.getInstance(context)
    }

    /**
     * Takes the helper from providesDatabaseHelper rather than a Context.
     */
    fun providesDefaultAppSettingsDao(databaseHelper: DatabaseHelper): AppDefaultSettingsDao {
        return databaseHelper.appDefaultSettingsDao()
    }

    fun providesESSPoller(context: Context): EssPoller {
        return ESSDataPoller(context)
    }

    fun providesDalvazaEventManager(context: Context): DalvazaEventManager {
        // The !! throws NullPointerException if getInstance returns null.
        return DalvazaEventManager.getInstance(context)!!
    }

    fun providesPreferenceManager(context: Context): PreferencesManager {
        // Uses the same non-null assertion as the event manager provider.
        return PreferencesManager.getInstance(context)!!
    }

    fun injectGson(): Gson {
        return Gson()
    }
}
