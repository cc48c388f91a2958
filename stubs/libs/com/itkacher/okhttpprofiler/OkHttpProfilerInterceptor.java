// Stand-in for OkHttpProfiler's OkHttpProfilerInterceptor (com.itkacher.okhttpprofiler): passes every call straight through.
package com.itkacher.okhttpprofiler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class OkHttpProfilerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
