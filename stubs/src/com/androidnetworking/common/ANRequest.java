// Stand-in for Fast Android Networking's ANRequest, which cannot be had here: runs the GET through OkHttp on a background thread of the request's priority and answers on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AndroidNetworking");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final Priority priority;

    private ANRequest(GetRequestBuilder builder) {
        this.url = builder.url;
        this.priority = builder.priority;
    }

    /** Sends the request; the listener hears the JSON object or the error on the main thread. */
    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Thread.currentThread().setPriority(priority.threadPriority);
            JSONObject answer = null;
            ANError error;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    // The status code and body go into the message here, as this ANError has no
                    // getErrorCode or getErrorBody.
                    error = new ANError("responseFromServerError", response.code() + " " + body, null);
                } else {
                    answer = new JSONObject(body);
                    error = null;
                }
            } catch (IOException | RuntimeException e) {
                error = new ANError("connectionError", String.valueOf(e.getMessage()), e);
            } catch (JSONException e) {
                error = new ANError("parseError", e.getMessage(), e);
            }
            JSONObject result = answer;
            ANError failure = error;
            main.post(() -> {
                if (failure != null) listener.onError(failure);
                else listener.onResponse(result);
            });
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        /**
         * Defaults to HIGH here, while the library's builder defaults to MEDIUM; the priority here
         * only sets the worker thread's priority instead of ordering requests in a queue.
         */
        private Priority priority = Priority.HIGH;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
