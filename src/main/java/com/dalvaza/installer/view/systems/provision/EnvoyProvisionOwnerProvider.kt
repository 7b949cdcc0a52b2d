package com.dalvaza.installer.view.systems.provision

import androidx.fragment.app.Fragment

/**
 * Supplies the given [Fragment], used as the owner producer for the fragment's view models.
 *
 * @param owner The fragment that is returned.
 */
class EnvoyProvisionOwnerProvider(private val owner: Fragment) : () -> Fragment {
    /**
     * The same instance is always returned, so view models are scoped to this fragment and not to
     * its parent or activity.
     */
    override fun invoke() = owner
}
