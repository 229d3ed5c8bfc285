/*
 * A JSON object that maps property names to elements in a LinkedTreeMap, which keeps insertion
 * order. add replaces any earlier value for the same name and stores JsonNull.INSTANCE for null.
 * Equality and hash follow the maps.
 */
package json;

import java.util.Map;
import java.util.Set;

import com.google.gson.internal.LinkedTreeMap;

public final class JsonObject extends JsonElement {
    private final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();

    public boolean equals(Object o) {
        return o == this || ((o instanceof JsonObject) && ((JsonObject) o).members.equals(this.members));
    }

    public int hashCode() {
        return this.members.hashCode();
    }

    public void add(String property, JsonElement value) {
        this.members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return this.members.entrySet();
    }
}
