/*
 * Gson adapter for java.sql.Time that uses the 12-hour pattern "hh:mm:ss a", so "03:15:00 PM"
 * parses to 15:15:00 in the default time zone. Instances come only from FACTORY, which returns
 * null for every other type and gives each adapter its own formatter.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlTimeTypeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // Only time fields are in the text, so the date part is whatever the formatter
            // supplies for fields absent from the input.
            Date date = timeFormat.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) throws IOException {
        // Writes hours, minutes, seconds and the AM/PM marker only. Milliseconds are lost, so
        // 15:15:00.500 round-trips as 15:15:00.000.
        out.value(value == null ? null : timeFormat.format(value));
    }

    private SqlTimeTypeAdapter() {
    }

}
