/*
 * Turns a sequence of JsonWriter calls into JsonElement nodes. stack holds the open arrays and
 * objects, innermost last. open attaches a new container to its parent through put before pushing
 * it, and close pops it after checking its type. put sends each value to the pending name of the
 * top object, to the top array, or to the top-level product, which get returns once nothing is
 * left open.
 */
package tree;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonWriter;

import json.JsonArray;
import json.JsonElement;
import json.JsonNull;
import json.JsonObject;
import json.JsonPrimitive;

/**
 * A JsonWriter that builds a tree of json's elements instead of writing text.
 */
public final class JsonTreeWriter extends JsonWriter {
    /**
     * The base class needs a Writer, but every writing method is overridden, so reaching this one
     * fails with AssertionError.
     */
    private static final Writer UNWRITABLE_WRITER = new Writer() {
        @Override
        public void write(char[] buffer, int off, int len) {
            throw new AssertionError();
        }

        @Override
        public void flush() {
            throw new AssertionError();
        }

        @Override
        public void close() {
            throw new AssertionError();
        }
    };

    private final List<JsonElement> stack = new ArrayList<>();
    /**
     * Set by name and cleared by the next value, so each name takes exactly one value.
     */
    private String pendingName;
    /**
     * Stays JsonNull if no top-level value is written.
     */
    private JsonElement product = JsonNull.INSTANCE;

    public JsonTreeWriter() {
        super(UNWRITABLE_WRITER);
    }

    public JsonElement get() {
        if (!stack.isEmpty()) {
            throw new IllegalStateException("Expected one JSON element but was " + stack);
        }
        return product;
    }

    private JsonElement peek() {
        return stack.get(stack.size() - 1);
    }

    private JsonWriter put(JsonElement value) {
        if (pendingName != null) {
            // A null under a name is dropped unless nulls are serialised. For example,
            // beginObject, name("a"), nullValue() yields an empty object.
            if (!(value instanceof JsonNull) || getSerializeNulls()) {
                ((JsonObject) peek()).add(pendingName, value);
            }
            pendingName = null;
        } else if (stack.isEmpty()) {
            product = value;
        } else if (peek() instanceof JsonArray) {
            ((JsonArray) peek()).add(value);
        } else {
            // A value with no name inside an object is rejected.
            throw new IllegalStateException();
        }
        return this;
    }

    private JsonWriter open(JsonElement container) {
        put(container);
        stack.add(container);
        return this;
    }

    private JsonWriter close(Class<? extends JsonElement> type) {
        // Rejects a close with nothing open, a close with a name still waiting for its value, or a
        // close of the wrong kind, such as endArray on an object.
        if (stack.isEmpty() || pendingName != null || !type.isInstance(peek())) {
            throw new IllegalStateException();
        }
        stack.remove(stack.size() - 1);
        return this;
    }

    private JsonWriter number(Number value) {
        double d = value.doubleValue();
        // NaN and infinities pass only in lenient mode. Long values skip this check because they
        // are always finite.
        if (!isLenient() && (Double.isNaN(d) || Double.isInfinite(d))) {
            throw new IllegalArgumentException("JSON forbids NaN and infinities: " + value);
        }
        return put(new JsonPrimitive(value));
    }

    @Override
    public JsonWriter beginArray() {
        return open(new JsonArray());
    }

    @Override
    public JsonWriter endArray() {
        return close(JsonArray.class);
    }

    @Override
    public JsonWriter beginObject() {
        return open(new JsonObject());
    }

    @Override
    public JsonWriter endObject() {
        return close(JsonObject.class);
    }

    @Override
    public JsonWriter name(String name) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        // A name is taken only directly inside an object, and only one at a time.
        if (stack.isEmpty() || pendingName != null || !(peek() instanceof JsonObject)) {
            throw new IllegalStateException();
        }
        pendingName = name;
        return this;
    }

    @Override
    public JsonWriter value(String value) {
        return value == null ? nullValue() : put(new JsonPrimitive(value));
    }

    @Override
    public JsonWriter jsonValue(String value) {
        // Raw JSON text cannot become a node here.
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonWriter nullValue() {
        return put(JsonNull.INSTANCE);
    }

    @Override
    public JsonWriter value(boolean value) {
        return put(new JsonPrimitive(value));
    }

    @Override
    public JsonWriter value(Boolean value) {
        return value == null ? nullValue() : put(new JsonPrimitive(value));
    }

    @Override
    public JsonWriter value(float value) {
        return number(value);
    }

    @Override
    public JsonWriter value(double value) {
        return number(value);
    }

    @Override
    public JsonWriter value(long value) {
        return put(new JsonPrimitive(value));
    }

    @Override
    public JsonWriter value(Number value) {
        return value == null ? nullValue() : number(value);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws IOException {
        // Closing with a container still open is an error; otherwise there is nothing to flush.
        if (!stack.isEmpty()) {
            throw new IOException("Incomplete document");
        }
    }
}
