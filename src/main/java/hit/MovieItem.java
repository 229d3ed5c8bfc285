/*
 * One video result filled by Gson, with picture_id read into pictureId.
 */
package hit;

import com.google.gson.annotations.SerializedName;

public class MovieItem {

    public long favorites;
    public long downloads;
    @SerializedName("picture_id")
    public String pictureId;
    public MovieDetails videos;
}
