/*
 * Provides shared dependencies: the Context passed in, an app configuration built from that
 * Context, the gating manager object and the support repository singleton. The nested interfaces
 * expose a repository, an API call adapter and a default-settings use case as properties or a
 * getter.
 */
package com.dalvaza.installer.di

import android.content.Context
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsGetUseCase
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapter
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.support.SupportRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo

object RepoModule {

    fun provideContext(context: Context): Context = context

    /**
     * createInstance's result is forced non-null with !!, so a null result throws
     * NullPointerException here and never reaches callers.
     */
    fun provideAppConfig(context: Context): ITKAppConfig = ITKAppConfig.createInstance(context)!!

    fun injectABGatingManager(): AbGatingManager = AbGatingManager

    fun injectSupportRepo(): ISupportRepoInterface = SupportRepo.supportRepo

    internal interface SelreRoRepoEntryPoint {
        val selreRoRepo: SelreRoRepo
    }

    interface EnvoyTariffApiCallAdapterEntryPoint {
        fun getEnvoyTariffApiCallAdapter(): EnvoyTariffApiCallAdapter
    }

    interface AppDefaultSettingsUseCaseEntryPoint {
        val appDefaultSettingsUseCase: AppDefaultSettingsGetUseCase
    }
}
