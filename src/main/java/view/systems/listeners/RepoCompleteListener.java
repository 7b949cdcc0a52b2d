/*
 * Adapts the repository completion callback to static completion methods on two repositories.
 * Context captured at construction, a flag and a first payload are joined with the result
 * delivered to onComplete. The constructor used fixes the kind, and that kind decides how both the
 * stored payload and the incoming payload are cast.
 */
package view.systems.listeners;

import android.content.Context;

import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.SelroBexBaseRepo;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayRepo;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo;

import okhttp3.ResponseBody;

/**
 * The repo field is typed to the shared base class and cast down to the concrete repository in
 * onComplete.
 */
public final class RepoCompleteListener implements CallCompleteListener {
    public final int kind;
    public final SelroBexBaseRepo repo;
    public final boolean flag;
    public final Context context;
    /**
     * This holds an EnSystem for kind 0 and a Boolean for kind 1.
     */
    public final Object payload;

    /**
     * This constructor sets kind 0, for the device data fetch on DeviceAndArrayRepo.
     */
    public RepoCompleteListener(DeviceAndArrayRepo deviceAndArrayRepo, Context context, boolean z, EnSystem enSystem) {
        this.kind = 0;
        this.repo = deviceAndArrayRepo;
        this.context = context;
        this.flag = z;
        this.payload = enSystem;
    }

    /**
     * This constructor sets kind 1, for the provisioning call on EnvoyProvisionRepo. It differs
     * from the kind 0 constructor by taking the flag first and a Boolean payload.
     */
    public RepoCompleteListener(boolean flag, EnvoyProvisionRepo repo, Context context, Boolean payload) {
        this.kind = 1;
        this.flag = flag;
        this.repo = repo;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final void onComplete(Boolean isSuccess, Object payload) {
        switch (this.kind) {
            case 0:
                DeviceAndArrayRepo.onDeviceDataFetched((DeviceAndArrayRepo) this.repo, this.context, this.flag,
                        (EnSystem) this.payload, isSuccess, (EnSystem) payload);
                return;
            default:
                // In this branch the incoming payload is cast to an OkHttp ResponseBody, whereas
                // kind 0 casts it to an EnSystem.
                EnvoyProvisionRepo.onProvisionComplete(this.flag, (EnvoyProvisionRepo) this.repo, this.context, (Boolean) this.payload,
                        isSuccess, (ResponseBody) payload);
                return;
        }
    }
}
