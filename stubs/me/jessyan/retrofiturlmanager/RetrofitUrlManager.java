// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager): an OkHttp interceptor that sends
// each request to the domain named by its "Domain-Name" header, else to the global domain, keeping
// the domain's own path in front of the request's. A URL marked with "#url_ignore" goes unchanged.
package me.jessyan.retrofiturlmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    public static final String DOMAIN_NAME = "Domain-Name";
    public static final String DOMAIN_NAME_HEADER = DOMAIN_NAME + ": ";
    public static final String IDENTIFICATION_IGNORE = "#url_ignore";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private final Map<String, HttpUrl> mDomains = new ConcurrentHashMap<>();
    private volatile HttpUrl mGlobalDomain;
    private final Interceptor mInterceptor = chain -> chain.proceed(processRequest(chain.request()));

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(mInterceptor);
    }

    public Request processRequest(Request request) {
        String url = request.url().toString();
        if (url.contains(IDENTIFICATION_IGNORE)) {
            return request.newBuilder().url(url.replace(IDENTIFICATION_IGNORE, "")).build();
        }
        String name = request.header(DOMAIN_NAME);
        HttpUrl domain = name != null ? mDomains.get(name) : mGlobalDomain;
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        if (domain == null) {
            return builder.build();
        }
        String prefix = domain.encodedPath();
        prefix = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        return builder.url(request.url().newBuilder().scheme(domain.scheme()).host(domain.host())
                .port(domain.port()).encodedPath(prefix + request.url().encodedPath()).build()).build();
    }

    /** A null or empty url clears the global domain. */
    public void setGlobalDomain(String url) {
        mGlobalDomain = url == null || url.isEmpty() ? null : HttpUrl.get(url);
    }

    public HttpUrl getGlobalDomain() {
        return mGlobalDomain;
    }

    public void putDomain(String domainName, String url) {
        mDomains.put(domainName, HttpUrl.get(url));
    }

    public HttpUrl fetchDomain(String domainName) {
        return mDomains.get(domainName);
    }
}
