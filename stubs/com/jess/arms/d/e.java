// Stand-in for MVPArms' permission helper, which the files know only by its decompiled name
// (class e, callback a_2). a asks for the permissions not yet granted through RxPermissions and
// answers the callback: a() all granted, a(list) some denied, b(list) denied for good (the system
// will no longer ask). Errors go to the RxErrorHandler.
package com.jess.arms.d;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public final class e {

    private e() {
    }

    public static void a(final a_2 callback, RxPermissions rxPermissions, RxErrorHandler errorHandler,
                         String... permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            callback.a();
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
                        if (!denied.isEmpty()) {
                            callback.a(denied);
                        } else if (!deniedForGood.isEmpty()) {
                            callback.b(deniedForGood);
                        } else {
                            callback.a();
                        }
                    }
                });
    }

    public interface a_2 {
        void a();

        void a(List<String> permissions);

        void b(List<String> permissions);
    }
}
