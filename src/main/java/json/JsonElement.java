package json;

/**
 * Base of the tree nodes: JsonObject, JsonArray, JsonPrimitive and JsonNull.
 */
public abstract class JsonElement {
}
