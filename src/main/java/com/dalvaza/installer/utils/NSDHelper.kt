/*
 * Discovers network services of one DNS-SD type through Android's NsdManager, resolves them one at
 * a time, and passes each resolved address that has the dotted four-group shape to a registered
 * listener. All state lives in the companion object, so every instance shares the manager, the
 * listeners, the pending queue and the resolved list. Discovery callbacks either start a resolve
 * or queue the service. The failure callback, and the success callback while a listener is set,
 * poll the queue to start the next resolve. The secondary constructor must run before
 * startDiscovery, because it sets the manager and resolve listener that the null-safe calls rely
 * on.
 */
package com.dalvaza.installer.utils

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class NSDHelper() {

    companion object {
        var mServerFoundListener: ServerFoundListener? = null
        /**
         * True while a resolve is in flight; compareAndSet in onServiceFound sets it, and only
         * resolveNextInQueue clears it, when the queue is empty.
         */
        var mResolveListenerBusy = AtomicBoolean(false)
        /**
         * Services found while a resolve was busy, taken in arrival order.
         */
        var mPendingNsdServices = ConcurrentLinkedQueue<NsdServiceInfo>()
        /**
         * Synchronized wrapper; iterating it needs a lock on the list itself, as onServiceLost
         * does.
         */
        var mResolvedNsdServices: MutableList<NsdServiceInfo> = Collections.synchronizedList(
            mutableListOf()
        )

        /**
         * Hands the oldest queued service to the shared resolve listener; with nothing queued it
         * releases the busy flag, so the next found service resolves directly.
         */
        private fun resolveNextInQueue() {
            Timber.i("resolve next NSD service available in Queue..")
            val nextNsdService = mPendingNsdServices.poll()
            if (nextNsdService != null) {
                mResolveListener?.let {
                    mNsdManager?.resolveService(
                        nextNsdService,
                        it
                    )
                }
            } else {
                mResolveListenerBusy.set(false)
            }
        }

        fun isValidIP(ip: String) = Regex("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\$").matches(ip)

        var mNsdManager: NsdManager? = null
        var mResolveListener: NsdManager.ResolveListener? = null
        private var mDiscoveryListener: NsdManager.DiscoveryListener? = null

    }

    /**
     * Overwrites the shared manager and resolve listener, so a later instance replaces them for
     * all instances.
     */
    constructor(nsdManager: NsdManager) : this() {
        mNsdManager = nsdManager
        mResolveListener = ResolveListener()
    }

    fun startDiscovery(serverFoundListener: ServerFoundListener) {

        // Unregisters any earlier discovery listener before a new one is created and stored for
        // stopDiscovery.
        stopDiscovery()
        mServerFoundListener = serverFoundListener
        val listener = DiscoveryListener()
        mDiscoveryListener = listener
        // Start service discovery
        mNsdManager?.discoverServices("_dalvaza-envoy._tcp.", NsdManager.PROTOCOL_DNS_SD, listener)
    }

    fun stopDiscovery() {
        // Does nothing when no listener is stored; clearing it afterwards makes a second call a
        // no-op.
        if (mDiscoveryListener != null) {
            mNsdManager!!.stopServiceDiscovery(mDiscoveryListener!!)
            mDiscoveryListener = null
        }
    }

    interface ServerFoundListener {
        fun onServerFound(ip: String)
    }

    class ResolveListener : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            Timber.i("onResolveFailed..%s", serviceInfo.serviceName)

            when (errorCode) {
                NsdManager.FAILURE_ALREADY_ACTIVE -> Timber.i("FAILURE_ALREADY_ACTIVE")
                NsdManager.FAILURE_INTERNAL_ERROR -> Timber.i("FAILURE_INTERNAL_ERROR")
                NsdManager.FAILURE_MAX_LIMIT -> Timber.i("FAILURE_MAX_LIMIT")
            }
            // Moving on after a failure keeps one failed service from leaving the busy flag set
            // and stalling the queue.
            resolveNextInQueue()
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            Timber.i("onServiceResolved.. %s", serviceInfo.serviceName)

            if (mServerFoundListener != null) {
                // Stored even when the address fails isValidIP, so onServiceLost can still remove
                // it by name.
                mResolvedNsdServices.add(serviceInfo)
                val serverIpAddress = serviceInfo.host.hostAddress

                if (isValidIP(serverIpAddress)) {
                    mServerFoundListener!!.onServerFound(serverIpAddress)
                }
                resolveNextInQueue()
            }
        }
    }

    class DiscoveryListener: NsdManager.DiscoveryListener {

        override fun onDiscoveryStarted(serviceType: String) {
            Timber.i("onDiscoveryStarted : %s", serviceType)
        }
        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            Timber.i("onServiceFound %s", serviceInfo.serviceName)
            // Only an exact type match whose name contains "envoy" is resolved; anything else is
            // logged and dropped.
            if (serviceInfo.serviceType != "_dalvaza-envoy._tcp.") {
                Timber.i("Unknown service type")
            } else if (serviceInfo.serviceName.contains("envoy")) {
                Timber.i("onServiceFound")
                // Only one resolve runs at a time; further services wait in the queue
                if (mResolveListenerBusy.compareAndSet(false, true)) {
                    mNsdManager?.resolveService(serviceInfo, mResolveListener)
                } else {
                    mPendingNsdServices.add(serviceInfo)
                }
            }
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            Timber.i("onServiceLost..%s", serviceInfo.serviceName)

            // Removes every queued and resolved entry with the lost service's name, including
            // duplicates.
            val iterator = mPendingNsdServices.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().serviceName == serviceInfo.serviceName) {
                    iterator.remove()
                }
            }

            synchronized(mResolvedNsdServices) {
                val resolvedIterator = mResolvedNsdServices.iterator()
                while (resolvedIterator.hasNext()) {
                    if (resolvedIterator.next().serviceName == serviceInfo.serviceName) {
                        resolvedIterator.remove()
                    }
                }
            }

        }

        override fun onDiscoveryStopped(serviceType: String) {
            Timber.i("onDiscoveryStopped")
        }

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            Timber.i("onStartDiscoveryFailed $serviceType $errorCode")
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            Timber.i("onStopDiscoveryFailed $errorCode")
            // Retries the stop with this listener; an IllegalArgumentException, thrown when the
            // listener is not registered, is logged instead of propagating.
            if (mNsdManager != null) {
                try {
                    mNsdManager?.stopServiceDiscovery(this)
                } catch (e: IllegalArgumentException) {
                    Timber.i("Discovery listener no longer registered: %s", e.message)
                }
            }
        }


    }
}
