package hit;

/**
 * The sizes a video hit is offered in.
 */
public class MovieDetails {

    public Video large;
    public Video medium;
    public Video small;
    public Video tiny;

    public static class Video {
        public String url;
        public int width;
        public int height;
        public long size;
    }
}
