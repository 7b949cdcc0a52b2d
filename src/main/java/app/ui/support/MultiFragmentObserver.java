/*
 * Acts as a lifecycle observer that dispatches each changed value to a static handler on one of
 * five classes, chosen by the constructor's selector. No fragment is held, so the handlers get
 * only the emitted value. Each branch casts the value to the type it expects, so an instance must
 * observe only a source emitting that type; otherwise onChanged throws ClassCastException.
 */
package app.ui.support;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.dalvaza.installer.model.data.envoy.EnvoyProvision;
import com.dalvaza.installer.view.support.ServiceFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;
import com.dalvaza.installer.view.systems.zallerio.ZalleRioProdKeyValidateTask;
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;

import java.util.ArrayList;
import java.util.HashSet;

public final class MultiFragmentObserver implements Observer {
    public final int selector;
    public MultiFragmentObserver(int i) {
        this.selector = i;
    }
    public final void onChanged(Object obj) {
        switch (selector) {
            case 0:
                ServiceFragment.h((Boolean) obj);
                break;
            case 1:
                RangeTestFragment.m((HashSet) obj);
                break;
            case 2:
                ZalleRioProdKeyValidateTask.a((WorkInfo) obj);
                break;
            case 3:
                DorveRaConfigActivity.C((ArrayList) obj);
                break;
            // Any selector of 4 or more, or below 0, casts to ZalleRioStatus.
            default:
                EnvoyProvisionFragment.g((EnvoyProvision.ZalleRioStatus) obj);
                break;
        }
    }
}
