/*
 * Provides a logic-free splash fragment that only inflates fragment_splash, which
 * SplashScreenActivity adds into root_view during onCreate.
 */
package com.dalvaza.installer.view.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState

class SplashScreenFragment : BaseFragment() {
  companion object {

    fun newInstance(): SplashScreenFragment {
      return SplashScreenFragment()
    }

  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager attaches the view itself.
    return inflater.inflate(R.layout.fragment_splash, container, false)
  }

  /**
   * Connectivity changes are ignored here.
   */
  override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

  }
}
