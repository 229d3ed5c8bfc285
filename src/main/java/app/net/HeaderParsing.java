package app.net;

public final class HeaderParsing {
    /**
     * Returns the index of the first character at or after {@code pos} that occurs in
     * {@code characters}. If none exists, the length of the input is returned.
     */
    public static int skipUntil(String input, int pos, String characters) {
        // A pos already at or past the end is returned unchanged, not clamped to the length.
        for (; pos < input.length(); pos++) {
            if (characters.indexOf(input.charAt(pos)) != -1) {
                break;
            }
        }
        return pos;
    }

    /**
     * Returns the next index in the input which does not equal a whitespace, i.e.
     * ' ' or '\t'. If the end is reached, the length of the input is returned.
     */
    public static int skipWhitespace(String input, int pos) {
        for (; pos < input.length(); pos++) {
            char c = input.charAt(pos);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        return pos;
    }

    /**
     * Parses {@code input} as a number, clamping values above {@link Integer#MAX_VALUE}
     * to that maximum and negative values to 0. If the input is not a number,
     * {@code defaultValue} is returned.
     */
    public static int parseIntOrDefault(String input, int defaultValue) {
        try {
            // Parsing as long lets out-of-range ints clamp instead of failing: "3000000000" gives
            // 2147483647 and "-5" gives 0. Null input, non-digits and values beyond the long range
            // throw NumberFormatException and fall through to defaultValue.
            long parsed = Long.parseLong(input);
            // The input is bigger than the max 32bit integer
            if (parsed > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            // The input is negative
            if (parsed < 0) {
                return 0;
            }
            // The checks above keep parsed within 0..Integer.MAX_VALUE, so the cast cannot
            // overflow.
            return (int) parsed;
        } catch (NumberFormatException e) {}

        return defaultValue;
    }
}
