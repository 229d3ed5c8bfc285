/*
 * Builds a Pixabay search URL from the type argument of the caller's callback, fetches it on a
 * shared cached thread pool, and parses the JSON with Gson into that same type. Every outcome,
 * whether success, HTTP error or exception, is posted through a Handler on the main looper. The
 * single static instance means all searches share one executor.
 */
package api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.SearchCallback;
import callback.SearchError;
import config.PixabayConfig;
import network.ResponseInfo;
import search.ImageSearchResult;

/**
 * Pixabay's search API. The callback's result type picks the endpoint: ImageSearchResult asks for images,
 * any other (SearchResponse) for videos. Callbacks run on the main thread.
 */
public class PixabayApi {

    private static final String BASE_URL = "https://pixabay.com/api/";
    private static final PixabayApi instance = new PixabayApi();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static PixabayApi getInstance() {
        return instance;
    }

    public <T> void search(String query, int page, int perPage, SearchCallback<T> callback) {
        // The type comes from the first interface of the callback's concrete class. The callback
        // must therefore be a class, such as an anonymous one, that implements SearchCallback with
        // a concrete type argument. For a lambda the cast throws ClassCastException on the
        // caller's thread before any request is made.
        Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        // Example: the query "red car", page 2 and perPage 20 yield
        // ".../api/?key=...&q=red%20car&page=2&per_page=20", since Uri.encode turns the space into
        // %20.
        String url = BASE_URL + (type == ImageSearchResult.class ? "" : "videos/")
                + "?key=" + encode(PixabayConfig.getInstance().getApiKey()) + "&q=" + encode(query)
                + "&page=" + page + "&per_page=" + perPage;
        // The Handler is bound to the main looper explicitly, so search can be called from any
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                // On a status other than 200, only the status line's message is reported and no
                // body is parsed.
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    mainHandler.post(() -> callback.onFailure(new SearchError(code, message)));
                    return;
                }
                T result;
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    result = new Gson().fromJson(reader, type);
                }
                // The reported URL is the full request URL, so it includes the encoded key.
                ResponseInfo info = new ResponseInfo(url, code);
                mainHandler.post(() -> callback.onSuccess(result, info));
            } catch (Exception e) {
                // Network, I/O and Gson parse failures all arrive here and are reported as code -1
                // with the exception's text.
                mainHandler.post(() -> callback.onFailure(new SearchError(-1, String.valueOf(e))));
            }
        });
    }

    private static String encode(String text) {
        // A null becomes "", so a missing key or query still produces a well-formed parameter.
        return Uri.encode(text == null ? "" : text);
    }
}
