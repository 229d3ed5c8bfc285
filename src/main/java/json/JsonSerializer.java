/*
 * A callback that turns an object of a given type into a JSON element tree.
 */
package json;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T t, Type type, JsonSerializationContext jsonSerializationContext);
}
