package com.dalvaza.installer.view.rates

/** The LiveData stream a [TariffAndStorageObserver] handles: the loading flag or the tariff-updated flag. */
internal enum class TariffAndStorageObserverType {
    API_CALL_IN_PROGRESS,
    IS_TARIFF_UPDATED
}
