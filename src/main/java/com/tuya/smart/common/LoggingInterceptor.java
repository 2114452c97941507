/*
 * Logs each HTTP request's URL, connection and headers, then the response URL, headers and elapsed
 * time, as an OkHttp interceptor wrapping chain.proceed.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        // chain.connection() is null for an application interceptor and then prints as null.
        L.d("OkHttp", String.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // Nanoseconds are divided by 1e6 to get milliseconds: 2,500,000 ns prints 2.5ms.
        L.d("OkHttp", String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        return response;
    }
}
