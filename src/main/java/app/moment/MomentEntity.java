/*
 * Row model for the Moment table. The constructor sets all five fields, and only getters are
 * exposed. MomentDaoImpl reads those getters to bind statement parameters and calls the
 * constructor to rebuild entities from query rows.
 */
package app.moment;

public class MomentEntity {

    private int id;

    private String name;
    private String uri;

    private boolean locked;
    private boolean downloaded;

    public MomentEntity(
            int id,
            String name,
            String uri,
            boolean locked,
            boolean downloaded) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.locked = locked;
        this.downloaded = downloaded;
    }



    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int getId() {
        return id;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isLocked() {
        return locked;
    }
}
