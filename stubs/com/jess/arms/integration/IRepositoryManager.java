// Stand-in for MVPArms' IRepositoryManager.
package com.jess.arms.integration;

import android.content.Context;

/**
 * Lacks MVPArms's cache-service methods.
 */
public interface IRepositoryManager {
    <T> T obtainRetrofitService(Class<T> service);

    Context getContext();
}
