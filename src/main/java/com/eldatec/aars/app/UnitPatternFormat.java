/*
 * Formats a distance held in metres. Each pattern letter writes one part: A chooses metres or
 * kilometres to fit its width, m and M write the whole and fraction parts of the metres, and k and
 * K do the same for kilometres. appendField also records the span of the first field that matches
 * the caller's FieldPosition.
 */
package com.eldatec.aars.app;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;

public class UnitPatternFormat extends BasePatternFormat {

    public UnitPatternFormat(String pattern) {
        super(pattern);
    }

    @Override
    public void validateChar(char c) {
        // Only A, m, M, k and K are accepted; any other letter outside quotes makes the
        // constructor throw.
        if ("AmMkK".indexOf(c) == -1) {
            throw new IllegalArgumentException(
                    "Unknown pattern character '" + c + "'");
        }
    }

    @Override
    public int parseField(String text, int index, char c, int count) {
        return 0;
    }

    @Override
    public void appendField(StringBuffer buffer, FieldPosition pos,
                            char c, int count) {

        // A letter's index in this string is also its FieldPosition field number, from A = 0 to K
        // = 4, and the check at the end compares against it.
        int type = "AmMkK".indexOf(c);
        int start = buffer.length();
        UnitField field = null;
        switch (type) {
            case 0: {
                // Value in metres, or in kilometres when it needs more digits than given
                field = UnitField.UNIT;

                double value = this.value;
                // Counts the integer digits. Zero is handled on its own because log10(0) is
                // negative infinity. For 123.4, the count is (int) 2.09 + 1 = 3.
                int integerDigits = value == 0 ? 1 : (int) Math.log10(
                        Math.abs(value)) + 1;
                int decimalDigits = 0;

                char suffix = 'm';
                // For 123.4 with "AAAAA", there are 3 digits within 5, so decimalDigits is 1 and
                // the output is "123.4m". With "AAAA", decimalDigits is 0 and the output is "
                // 123m", where the space fills the width.
                if (integerDigits <= count) {
                    int integerPart = (int) value;
                    decimalDigits = count - integerDigits - 1;
                    if (decimalDigits == 0) {
                        buffer.append(' ');
                    }
                    appendInt(buffer, integerDigits, integerPart);
                    if (decimalDigits > 0) {
                        buffer.append('.');
                        int factor = (int) Math.pow(10, decimalDigits);
                        int decimalPart = fraction(value, factor);
                        appendInt(buffer, decimalDigits, decimalPart);
                    }
                } else {
                    // For 12345 with "AAAA", 5 digits do not fit, so the value becomes 12.345,
                    // with 2 integer digits and 1 decimal. fraction then gives 3, and the output
                    // is "12.3k".
                    value /= 1000.0;
                    int integerPart = (int) value;
                    integerDigits = (int) Math.log10(
                            Math.abs(value)) + 1;
                    decimalDigits = count - integerDigits - 1;

                    if (decimalDigits == 0) {
                        buffer.append(' ');
                    }

                    appendInt(buffer, integerDigits, integerPart);
                    if (decimalDigits > 0) {
                        buffer.append('.');
                        int factor = (int) Math.pow(10, decimalDigits);
                        int decimalPart = fraction(value, factor);
                        appendInt(buffer, decimalDigits, decimalPart);
                    }
                    suffix = 'k';
                }

                buffer.append(suffix);

                break;
            }
            case 1: { //m

                field = UnitField.METRE_INTEGER;

                // Reads the value field and truncates it, then pads to the run length; for
                // example, 7.9 with "mmm" gives "007".
                int integerValue = (int) value;
                appendInt(buffer, count, integerValue);
                break;
            }
            case 2: {
                field = UnitField.METRE_FRACTION;

                // Fraction digits of the metres; for example, 123.45 with "MM" gives "45".
                int factor = (int) Math.pow(10, count);
                int decimalPart = fraction(value, factor);
                appendInt(buffer, count, decimalPart);
                break;
            }
            case 3: {
                field = UnitField.KILOMETRE_INTEGER;

                // For example, 12345 with "kk" gives "12".
                double integerValue = value / 1000.0;
                appendInt(buffer, count, (int) integerValue);
                break;
            }
            case 4: {
                field = UnitField.KILOMETRE_FRACTION;

                // For example, 12345 with "KKK" gives fraction(12.345, 1000), which is "345".
                int factor = (int) Math.pow(10, count);
                double scaled = value / 1000.0;
                int decimalPart = fraction(scaled, factor);
                appendInt(buffer, count, decimalPart);

                break;
            }
            default:
                throw new IllegalArgumentException(
                        "Unknown pattern character '" + c + "'");
        }

        // The span is recorded only while the end index is still 0, so only the first matching
        // field counts. With "mm.MM" and FieldPosition(2), the MM digits are marked.
        if ((pos.getFieldAttribute() == field
                || pos.getFieldAttribute() == null && pos.getField() == type)
                && pos.getEndIndex() == 0) {
            pos.setBeginIndex(start);
            pos.setEndIndex(buffer.length());
        }
    }

    /**
     * The fraction of value times factor, truncated. It is read from the value's decimal form, so
     * 123.3 with factor 10 gives 3, where the binary value would give 2.
     */
    private static int fraction(double value, int factor) {
        // The remainder keeps the sign of value, so -123.4 with factor 10 gives -4, and appendInt
        // then prints the minus sign.
        return BigDecimal.valueOf(value).remainder(BigDecimal.ONE)
                .multiply(BigDecimal.valueOf(factor)).intValue();
    }

    /**
     * Field attributes named after their pattern letters. appendField compares them by identity
     * with the caller's FieldPosition attribute.
     */
    public static class UnitField extends Format.Field {

        public UnitField(String name) {
            super(name);
        }

        public static final UnitField UNIT = new UnitField("A");
        public static final UnitField KILOMETRE_FRACTION = new UnitField("K");
        public static final UnitField METRE_FRACTION = new UnitField("M");
        public static final UnitField KILOMETRE_INTEGER = new UnitField("k");
        public static final UnitField METRE_INTEGER = new UnitField("m");

    }

}
