package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Backs the gateway troubleshooting tips: the phone-to-gateway link for the ribbon and the
 * troubleshooting brief from the support documents.
 */
@HiltViewModel
class EnvoyTroubleshootingTipsFragmentViewModel @Inject constructor(
    private val repo: SelroBexBaseRepo,
    private val supportRepo: ISupportRepoInterface
) : ViewModel() {

    val isPhoneEnvoyConnected: MutableLiveData<Boolean> = repo.isPhoneEnvoyConnected()

    fun getTroubleshootingUrl(context: Context): String? = supportRepo.getGatewayTroubleshootingData(context)?.url
}
