/*
 * Gson adapter that reads and writes java.sql.Date as text in the pattern "MMM d, yyyy":
 * abbreviated month name, unpadded day and four-digit year. It uses the default locale and time
 * zone. FACTORY is the only way to get an instance, and it creates a fresh adapter with its own
 * formatter each time Gson asks for java.sql.Date.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlDateTypeAdapter extends TypeAdapter<Date> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null for any other type tells Gson to try its next factory.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // The pattern carries only the calendar day, so the result is midnight in the default
            // time zone. Unparseable text comes out as JsonSyntaxException.
            long time = dateFormat.parse(in.nextString()).getTime();
            return new Date(time);
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        // A null value is written as JSON null; otherwise the time of day is dropped from the
        // output.
        out.value(value == null ? null : dateFormat.format(value));
    }

    private SqlDateTypeAdapter() {
    }
}
