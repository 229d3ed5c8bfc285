/*
 * Holds one Symphony row as SymphonyDaoImpl reads it from or writes it to the database, with
 * getters only.
 */
package data;

/**
 * Row of the Symphony table: a theme track of one genre (bucket), immutable after construction.
 */
public class Symphony {

    /**
     * The DAO's insert query stores an id of 0 as NULL.
     */
    private int id;

    private String name;
    private String bucket;
    private String uri;

    /**
     * Both flags are stored as the integers 0 or 1.
     */
    private boolean locked;
    private boolean downloaded;

    public Symphony(int id, String name, String bucket, String uri, boolean locked, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.bucket = bucket;
        this.uri = uri;
        this.locked = locked;
        this.downloaded = downloaded;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBucket() {
        return bucket;
    }

    public String getUri() {
        return uri;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
