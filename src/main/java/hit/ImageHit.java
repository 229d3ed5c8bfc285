/*
 * One image result, filled by Gson; url reads the JSON webformatURL field.
 */
package hit;

import com.google.gson.annotations.SerializedName;

public class ImageHit {

    public long favorites;
    public long downloads;
    @SerializedName("webformatURL")
    public String url;
}
