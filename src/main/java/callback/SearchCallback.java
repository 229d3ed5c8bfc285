package callback;

import network.ResponseInfo;

/**
 * Receives the result of a Pixabay search on the main thread.
 */
public interface SearchCallback<T> {

    void onSuccess(T result, ResponseInfo info);

    void onFailure(SearchError error);
}
