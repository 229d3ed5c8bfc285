package json;

/**
 * Context handed to a JsonDeserializer.
 */
public interface JsonDeserializationContext {
}
