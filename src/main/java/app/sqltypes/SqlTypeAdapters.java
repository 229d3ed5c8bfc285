/*
 * Decides at class initialization whether java.sql types can be loaded. If they can, it publishes
 * the Date and Timestamp DateType conversions and the three adapter factories; otherwise every
 * published field is null. Code that uses these fields has to check SQL_TYPES_SUPPORTED, or test
 * for null, before handing them to Gson.
 */
package app.sqltypes;

import java.sql.Date;
import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

public final class SqlTypeAdapters {
    public static final boolean SQL_TYPES_SUPPORTED;
    public static DateType<? extends java.util.Date> DATE_TYPE;
    public static DateType<? extends java.util.Date> TIMESTAMP_TYPE;
    public static TypeAdapterFactory DATE_ADAPTER_FACTORY;
    public static TypeAdapterFactory TIME_ADAPTER_FACTORY;
    public static TypeAdapterFactory TIMESTAMP_ADAPTER_FACTORY;

    static {
        boolean sqlTypesSupported;
        try {
            // If the runtime cannot load this class, control lands in the catch and SQL types are
            // marked unsupported.
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException classNotFoundException) {
            sqlTypesSupported = false;
        }
        SQL_TYPES_SUPPORTED = sqlTypesSupported;

        if (SQL_TYPES_SUPPORTED) {
            // Each DateType turns a parsed java.util.Date into the SQL type by copying its
            // millisecond value, so a parsed time t becomes new Date(t) or new Timestamp(t).
            DATE_TYPE = new DateType<Date>(Date.class) {
                @Override
                protected Date deserialize(java.util.Date date) {
                    return new Date(date.getTime());
                }
            };
            TIMESTAMP_TYPE = new DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            // The adapter classes are referenced only inside this branch, so they are not
            // initialized when java.sql is unavailable.
            DATE_ADAPTER_FACTORY = SqlDateTypeAdapter.FACTORY;
            TIME_ADAPTER_FACTORY = SqlTimeTypeAdapter.FACTORY;
            TIMESTAMP_ADAPTER_FACTORY = SqlTimestampTypeAdapter.FACTORY;
        } else {
            DATE_TYPE = null;
            TIMESTAMP_TYPE = null;
            DATE_ADAPTER_FACTORY = null;
            TIME_ADAPTER_FACTORY = null;
            TIMESTAMP_ADAPTER_FACTORY = null;
        }
    }
}
