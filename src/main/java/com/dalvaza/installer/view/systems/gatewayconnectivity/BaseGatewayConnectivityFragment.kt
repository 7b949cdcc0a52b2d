/*
 * Declares an abstract subclass of BaseFragment that adds no members of its own.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import com.dalvaza.installer.view.base.BaseFragment

abstract class BaseGatewayConnectivityFragment : BaseFragment()
