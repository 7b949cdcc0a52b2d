/*
 * Reports success exactly when gateway data is present, and passes that data as the payload.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.integratorgateway.IntegratorGatewayData
import com.dalvaza.installer.utils.listeners.CallCompleteListener

private suspend fun notifyAssociatedEnvoyDataFetched(listener: CallCompleteListener<Any>, integratorGatewayData: IntegratorGatewayData?) =
    listener.onComplete(integratorGatewayData != null, integratorGatewayData)
