package com.dalvaza.installer.viewmodel;

import android.app.Application;

import com.dalvaza.installer.repository.MeterConfigBaseRepo;

/**
 * Base for meter configuration view models, with the repository limited to meter configuration
 * repositories.
 */
public abstract class MeterConfigViewModel<T extends MeterConfigBaseRepo> extends SelroBexBaseViewModel<T> {

    public MeterConfigViewModel(Application application, T t) {
        super(application, t);
    }

    /** The meter configuration repository, read by the subclasses as repo. */
    public T getRepo() {
        return getRepository();
    }
}
