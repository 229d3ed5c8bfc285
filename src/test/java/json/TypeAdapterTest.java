/*
 * Checks that TypeAdapter.toJsonTree turns what an adapter's write emits into the matching tree,
 * including a null array element. It also checks that nullSafe maps a null value to JsonNull.
 */
package json;

import static org.junit.Assert.assertEquals;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.junit.Test;

public class TypeAdapterTest {
    @Test
    public void toJsonTreeBuildsTheTreeTheAdapterWrites() {
        TypeAdapter<String[]> adapter = new TypeAdapter<String[]>() {
            @Override
            public String[] read(JsonReader in) {
                // Only writing is exercised, so this is never reached.
                throw new UnsupportedOperationException();
            }

            @Override
            public void write(JsonWriter out, String[] names) throws IOException {
                out.beginObject().name("count").value(names.length).name("names").beginArray();
                for (String name : names) {
                    out.value(name);
                }
                out.endArray().name("ok").value(true).endObject();
            }
        };
        JsonArray names = new JsonArray();
        names.add(new JsonPrimitive("a"));
        // The null name in the input is written as a JSON null, so the expected array holds one in
        // its place.
        names.add(null);
        JsonObject expected = new JsonObject();
        expected.add("count", new JsonPrimitive(2));
        expected.add("names", names);
        expected.add("ok", new JsonPrimitive(true));

        assertEquals(expected, adapter.toJsonTree(new String[] {"a", null}));
        // write would throw on a null array at names.length, so this passes only if nullSafe
        // handles null without calling it.
        assertEquals(JsonNull.INSTANCE, adapter.nullSafe().toJsonTree(null));
    }
}
