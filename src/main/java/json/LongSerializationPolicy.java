/*
 * Two policy constants, DEFAULT and STRING, each with an empty body.
 */
package json;

public enum LongSerializationPolicy {
    DEFAULT {
    },
    STRING {
    }
}
