package com.lahm.library;

/**
 * Stand-in for EasyProtector's callback (see VirtualApkCheckUtil): told when a check finds a sign of
 * a virtual or cloned environment.
 */
public interface VirtualCheckCallback {

    void findSuspect();
}
