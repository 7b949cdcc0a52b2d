/*
 * Returns a getter that always yields this same fragment instance.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import androidx.fragment.app.Fragment

fun Fragment.fragmentProducer(): () -> Fragment {
    return { this }
}
