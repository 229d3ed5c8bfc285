/*
 * Gson target for a video search response: its list of movie items.
 */
package search;

import java.util.List;

import hit.MovieItem;

public class SearchResponse {

    public List<MovieItem> hits;
}
