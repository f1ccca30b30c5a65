/*
 * Sends GET requests through one Volley queue, either as raw strings or as JSON mapped to a class
 * by JsonRequest. Each string or typed get returns a Resolver whose latch opens after the success
 * or error listener has run, so a caller can block until the request settles or a timeout passes.
 * Response caching is turned off for these requests.
 */
package com.norrara.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static final String logTag = AppTag.getAppTag();

    private RequestQueue requestQueue;

    /**
     * The queue is built here from SDK.getInstance().getContext(), so the SDK context must be
     * available when an ApiClient is constructed.
     */
    public ApiClient() {
        requestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(SDK.getInstance().getContext().getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Inner class holding a latch of count 1 that the wrapped success or error listener counts
     * down to 0.
     */
    public class Resolver {
        private CountDownLatch latch = new CountDownLatch(1);

        public void await() throws InterruptedException {
            latch.await();
        }

        public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
            return latch.await(timeout, unit);
        }

        /**
         * A null delegate is allowed here; the latch is still released so waiters wake on failure.
         */
        public Response.ErrorListener onError(final Response.ErrorListener delegate) {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (delegate != null) {
                        delegate.onErrorResponse(error);
                    }
                    latch.countDown();
                }
            };
        }

        /**
         * Unlike onError this calls the delegate without a null check, so a listener must be
         * supplied.
         */
        public <T> Response.Listener<T> onSuccess(final Response.Listener<T> delegate) {
            return new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // The delegate runs before countDown, so state it sets is visible to the
                    // thread returning from await.
                    delegate.onResponse(response);
                    latch.countDown();
                }
            };
        }
    }

    public Resolver get(final String url, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        final Resolver resolver = new Resolver();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, resolver.onSuccess(successListener), resolver.onError(errorListener));
        stringRequest.setShouldCache(false);

        addToRequestQueue(stringRequest);

        return resolver;
    }

    public <T> Resolver get(final String url, Class<T> clazz, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        final Resolver resolver = new Resolver();

        JsonRequest<T> jsonRequest = new JsonRequest<T>(Request.Method.GET, url, clazz, resolver.onSuccess(successListener), resolver.onError(errorListener));
        jsonRequest.setShouldCache(false);

        addToRequestQueue(jsonRequest);

        return resolver;
    }

    /**
     * Request whose outcome is only logged; on error the status code and exception text are added
     * when a network response exists. Its Resolver is not kept.
     */
    public void get(final String url) {
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogF.i(logTag, "Response success on get: " + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogF.w(logTag, "Response error on get: " + url);
                if (error.networkResponse != null) {
                    LogF.w(logTag, "StatusCode: " + error.networkResponse.statusCode + "\n" + ExceptionUtil.exceptionToString(error));
                }
            }
        });
    }

}
