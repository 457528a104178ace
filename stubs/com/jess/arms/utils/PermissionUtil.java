// Stand-in for MVPArms' PermissionUtil. requestPermission asks for the permissions not yet granted
// through RxPermissions and answers the callback: all granted, some denied, or denied for good (the
// system will no longer ask). Errors go to the RxErrorHandler.
package com.jess.arms.utils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static void requestPermission(final RequestPermission callback, RxPermissions rxPermissions, RxErrorHandler errorHandler,
                                         String... permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            callback.onRequestPermissionSuccess();
            return;
        }
        rxPermissions.requestEach(needed.toArray(new String[0])).buffer(needed.size())
                .subscribe(new ErrorHandleSubscriber<List<Permission>>(errorHandler) {
                    @Override
                    public void onNext(List<Permission> results) {
                        List<String> denied = new ArrayList<>();
                        List<String> deniedForGood = new ArrayList<>();
                        for (Permission p : results) {
                            if (!p.granted) {
                                (p.shouldShowRequestPermissionRationale ? denied : deniedForGood).add(p.name);
                            }
                        }
                        // When some permissions are denied and others are denied for good, this
                        // stub calls only onRequestPermissionFailure, while MVPArms calls
                        // onRequestPermissionFailureWithAskNeverAgain as well.
                        if (!denied.isEmpty()) {
                            callback.onRequestPermissionFailure(denied);
                        } else if (!deniedForGood.isEmpty()) {
                            callback.onRequestPermissionFailureWithAskNeverAgain(deniedForGood);
                        } else {
                            callback.onRequestPermissionSuccess();
                        }
                    }
                });
    }

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }
}
