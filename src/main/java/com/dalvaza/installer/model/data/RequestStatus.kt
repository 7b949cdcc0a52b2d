/*
 * Lists three states a request can take: pending, requested or errored.
 */
package com.dalvaza.installer.model.data

enum class RequestStatus {
    PENDING, REQUESTED, ERRORED
}
