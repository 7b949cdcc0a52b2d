/*
 * Base for meter screens that supplies empty default hooks for connectivity changes, meter errors
 * and channel data, which subclasses override as needed. It also clears the view cache once the
 * view is destroyed.
 */
package com.dalvaza.installer.view.meter;

import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.base.NetworkCallbackState;

import java.util.List;

public abstract class MeterBaseFragment extends BaseFragment {

    /**
     * {@inheritDoc}
     */
    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public void onConnectivityChange(boolean connectivity, NetworkCallbackState tag) {
    }

    public void onMeterError(List<String> errorMsg){
    }

    public void channelData(MeterReadingsResponse data){
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
