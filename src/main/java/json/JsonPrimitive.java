/*
 * An immutable JSON scalar holding one Number, String or Boolean. The getters convert between
 * those forms: numbers render through toString, strings are parsed on demand, and getAsNumber
 * wraps a string in a LazilyParsedNumber. equals compares whole-number types by long value and
 * other numbers by double value, and hashCode picks its bits by the same split.
 */
package json;

import java.math.BigInteger;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class JsonPrimitive extends JsonElement {

    private final Object value;

    public JsonPrimitive(Number number) {
        // checkNotNull rejects null, so value is always one of the three accepted types.
        this.value = $Gson$Preconditions.checkNotNull(number);
    }

    public JsonPrimitive(String str) {
        this.value = $Gson$Preconditions.checkNotNull(str);
    }

    public JsonPrimitive(Boolean bool) {
        this.value = $Gson$Preconditions.checkNotNull(bool);
    }

    /**
     * Only whole-number boxed types and BigInteger count; Float, Double and other Number
     * subclasses such as LazilyParsedNumber do not.
     */
    private static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Object obj = jsonPrimitive.value;
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if ((number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public String getAsString() {
        if (isNumber()) {
            // A number prints through its own toString; for example, Integer 5 gives "5" and
            // Double 5.0 gives "5.0".
            return getAsNumber().toString();
        }
        if (isBoolean()) {
            return ((Boolean) this.value).toString();
        }
        return (String) this.value;
    }

    public double getAsDouble() {
        // A string value is parsed, so "2.5" gives 2.5, and text that is not a number throws
        // NumberFormatException.
        return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
    }

    public int getAsInt() {
        // Numbers are truncated by intValue, so Double 2.9 gives 2; strings go through
        // Integer.parseInt, so "2.9" throws.
        return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
    }

    public Number getAsNumber() {
        // String values are wrapped in LazilyParsedNumber, not parsed here.
        return this.value instanceof String ? new LazilyParsedNumber((String) this.value) : (Number) this.value;
    }

    public long getAsLong() {
        return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
    }

    public boolean getAsBoolean() {
        if (isBoolean()) {
            return ((Boolean) this.value).booleanValue();
        }
        // Non-Boolean values go through Boolean.parseBoolean: only "true", in any case, gives
        // true, so the number 1 gives false.
        return Boolean.parseBoolean(getAsString());
    }

    public boolean isString() {
        return this.value instanceof String;
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || JsonPrimitive.class != obj.getClass()) {
            return false;
        }
        JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
        if (this.value == null) {
            return jsonPrimitive.value == null;
        } else if (isIntegral(this) && isIntegral(jsonPrimitive)) {
            // For example, Integer 3 and Long 3 both give long 3 and are equal.
            if (getAsNumber().longValue() != jsonPrimitive.getAsNumber().longValue()) {
                return false;
            }
            return true;
        } else {
            Object obj2 = this.value;
            if (!(obj2 instanceof Number) || !(jsonPrimitive.value instanceof Number)) {
                // When either side is a String or a Boolean, plain equals decides, so the number 1
                // and the string "1" differ.
                return obj2.equals(jsonPrimitive.value);
            }
            // Other numbers compare by double value; two NaN values count as equal
            double doubleValue = getAsNumber().doubleValue();
            // Float 0.5f and Double 0.5 widen to the same double and match, but Float 0.1f does
            // not match Double 0.1, because 0.1f widens to a slightly different double.
            double doubleValue2 = jsonPrimitive.getAsNumber().doubleValue();
            if (doubleValue != doubleValue2) {
                if (!Double.isNaN(doubleValue) || !Double.isNaN(doubleValue2)) {
                    return false;
                }
                return true;
            }
            return true;
        }
    }

    public int hashCode() {
        long doubleToLongBits;
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            doubleToLongBits = getAsNumber().longValue();
        } else {
            Object obj = this.value;
            if (!(obj instanceof Number)) {
                // Strings and Booleans use their own hashCode.
                return obj.hashCode();
            }
            // Other numbers hash their double bit pattern, so Double 0.5 and Float 0.5f get the
            // same hash.
            doubleToLongBits = Double.doubleToLongBits(getAsNumber().doubleValue());
        }
        // Folds the 64 bits into 32 by XOR-ing the high and low halves; Long 1 hashes to 1.
        return (int) (doubleToLongBits ^ (doubleToLongBits >>> 32));
    }
}
