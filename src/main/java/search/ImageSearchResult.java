/*
 * Gson target for an image search response: its list of image hits.
 */
package search;

import java.util.List;

import hit.ImageHit;

public class ImageSearchResult {

    public List<ImageHit> hits;
}
