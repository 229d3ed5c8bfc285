/*
 * The base for converters between Java values and JSON streams; subclasses implement read and
 * write. nullSafe wraps an adapter so that JSON null reads as Java null and a null value writes as
 * JSON null, passing everything else to the wrapped adapter. toJsonTree writes a value into an
 * in-memory tree writer and returns the tree it built.
 */
package json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import tree.JsonTreeWriter;

public abstract class TypeAdapter<T> {
    public abstract T read(JsonReader in) throws IOException;

    public abstract void write(JsonWriter out, T t) throws IOException;

    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T t) throws IOException {
                if (t == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, t);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // peek consumes nothing, so a token that is not null is still there for the
                // wrapped adapter.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(in);
            }
        };
    }

    public final JsonElement toJsonTree(T t) {
        try {
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            write(treeWriter, t);
            return treeWriter.get();
        } catch (IOException e) {
            // The IOException is rethrown unchecked as a JsonIOException.
            throw new JsonIOException(e);
        }
    }
}
