/*
 * Exposes a MeterDetailsRepo created at construction and adds no behaviour of its own.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.repository.MeterDetailsRepo

class MeterDetailsViewModel(application: Application) :
    SelroBexBaseViewModel<MeterDetailsRepo>(application, MeterDetailsRepo()) {
    val repo get() = repository

    val meterDetailsRepo = repo
}
