package json;

/**
 * Context handed to a JsonSerializer.
 */
public interface JsonSerializationContext {
}
