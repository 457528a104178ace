// Stand-in for MVPArms' AppComponent (there a Dagger component; Dagger is not run here): the app's
// shared objects, built once in Application.onCreate (from then on AppManager keeps the activities),
// and handed out through App.getAppComponent().
package com.jess.arms.di.component;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.jess.arms.http.imageloader.ImageLoader;
import com.jess.arms.integration.AppManager;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.integration.RepositoryManager;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class AppComponent {
    private final Application mApplication;
    private final Gson mGson;
    private final IRepositoryManager mRepositoryManager;
    private final ImageLoader mImageLoader = new ImageLoader();
    private final RxErrorHandler mRxErrorHandler;

    /**
     * baseUrl is where Retrofit services go while RetrofitUrlManager holds no domain for them;
     * gson also converts their bodies.
     */
    public AppComponent(Application application, String baseUrl, Gson gson) {
        mApplication = application;
        mGson = gson;
        mRepositoryManager = new RepositoryManager(application, baseUrl, gson);
        mRxErrorHandler = RxErrorHandler.builder().with(application)
                .responseErrorListener((context, t) -> Log.w("RxErrorHandler", t)).build();
        AppManager.getAppManager().init(application);
    }

    public AppComponent(Application application) {
        this(application, "http://127.0.0.1/", new Gson());
    }

    public Application application() {
        return mApplication;
    }

    public Gson gson() {
        return mGson;
    }

    public IRepositoryManager repositoryManager() {
        return mRepositoryManager;
    }

    public ImageLoader imageLoader() {
        return mImageLoader;
    }

    public RxErrorHandler rxErrorHandler() {
        return mRxErrorHandler;
    }
}
