/*
 * Round-trips a Timestamp through Gson twice: first with the default timestamp adapter factory,
 * then with one built from a pattern that includes milliseconds. The second value has a
 * millisecond part of 123, so equality holds only if the SSS field keeps it.
 */
package app.sqltypes;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;

import org.junit.Test;

public class SqlTypeAdaptersTest {
    @Test
    public void timestampRoundTrip() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(SqlTypeAdapters.TIMESTAMP_ADAPTER_FACTORY).create();
        Timestamp time = new Timestamp(1_600_000_000_000L);
        assertEquals(time, gson.fromJson(gson.toJson(time), Timestamp.class));

        Gson patterned = new GsonBuilder()
                .registerTypeAdapterFactory(SqlTypeAdapters.TIMESTAMP_TYPE.createAdapterFactory("yyyy-MM-dd HH:mm:ss.SSS"))
                .create();
        Timestamp withMillis = new Timestamp(1_600_000_000_123L);
        assertEquals(withMillis, patterned.fromJson(patterned.toJson(withMillis), Timestamp.class));
    }
}
