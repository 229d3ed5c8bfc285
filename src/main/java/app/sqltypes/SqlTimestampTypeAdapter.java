/*
 * Gson adapter for java.sql.Timestamp that delegates all text handling to the adapter Gson holds
 * for java.util.Date. It converts between the two types through millisecond values, so timestamps
 * follow that Gson instance's date format settings.
 */
package app.sqltypes;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() == Timestamp.class) {
                // Looked up from the requesting Gson instance at creation time, so the delegate
                // reflects whatever date adapter that instance has registered.
                TypeAdapter dateAdapter = gson.getAdapter(Date.class);
                return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateAdapter);
            }
            return null;
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    private SqlTimestampTypeAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        Date date = dateAdapter.read(in);
        // A null from the delegate passes through. Otherwise the millisecond value becomes the
        // Timestamp, with nanoseconds derived from it.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // A Timestamp is a java.util.Date, so it goes to the delegate without conversion.
        dateAdapter.write(out, value);
    }
}
