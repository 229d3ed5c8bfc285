/*
 * Holds one feature record (id, name, description, optional icon number, group id and favorite
 * flag), set only through the constructor and read through getters. The DAO binds these getters
 * into SQL and rebuilds instances from query rows.
 */
package app.feature;

public class Feature {

    private int id;

    private String name;

    private String description;

    /**
     * Boxed so a missing icon can be null; the DAO writes null here as SQL NULL and reads NULL
     * back as null.
     */
    private Integer iconUri;

    private int groupId;

    private boolean favorite;

    public Feature(int id, String name, String description,
                   Integer iconUri, int groupId, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUri = iconUri;
        this.groupId = groupId;
        this.favorite = isFavorite;
    }

    public String getDescription() {
        return description;
    }

    public int getGroupId() {
        return groupId;
    }

    public Integer getIconUri() {
        return iconUri;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
