/*
 * Lists the four grid connection types. Each pairs a string resource for its label with a numeric
 * type code from 1 to 4.
 */
package com.dalvaza.installer.utils

import androidx.annotation.StringRes

import com.dalvaza.installer.R

/**
 * Each entry's type equals its ordinal plus one, but the two are separate values.
 */
enum class GridConnectionTypeOptions(
    @StringRes val stringRes: Int,
    val type: Int
) {
    NET_BILLING_TARIFF(
        stringRes = R.string.grid_connection_type_net_billing_tariff,
        type = 1
    ),
    NET_METERING(
        stringRes = R.string.grid_connection_type_net_metering,
        type = 2,
    ),
    NET_FEED_IN_TARIFF(
        stringRes = R.string.grid_connection_type_net_feed_in_tariff,
        type = 3
    ),
    GROSS_FEED_IN_TARIFF(
        stringRes = R.string.grid_connection_type_gross_feed_in_tariff,
        type = 4
    );
}
