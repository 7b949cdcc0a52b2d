/*
 * Lists the three kinds of gateway validation a status can carry.
 */
package com.dalvaza.installer.integratorgateway

enum class IntegratorGatewayValidationType {
    CONSUMPTION_METER,
    IQ_GATEWAY,
    EXTERNAL_GATEWAY
}
