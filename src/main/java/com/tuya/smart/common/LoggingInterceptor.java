package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

import java.io.IOException;

import okhttp3.Interceptor;

public class LoggingInterceptor implements Interceptor {
    @Override public Response a(Chain chain) throws IOException {
        Request request = chain.a();

        long t1 = System.nanoTime();
        L.d("OkHttp", String.format("Sending request %s on %s%n%s",
                request.a(), chain.b(), request.c()));

        Response response = chain.a(request);

        long t2 = System.nanoTime();
        L.d("OkHttp", String.format("Received response for %s in %.1fms%n%s",
                response.a().a(), (t2 - t1) / 1e6d, response.f()));

        return response;
    }
}
