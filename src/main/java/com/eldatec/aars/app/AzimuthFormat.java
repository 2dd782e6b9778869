/*
 * Formats and parses an angle in degrees, held in this.value, through a pattern of d/D, m/M and
 * s/S, with lowercase letters for whole degrees, minutes or seconds and uppercase letters for
 * their fraction digits. On output, appendField derives every field from the same value and
 * appends it through appendInt, marking its span in a FieldPosition when one matches. On input,
 * parseField reads digits at an index and adds their degree equivalent to this.value, so
 * successive fields accumulate; it returns the next index or a negative error code. The two
 * private readers do the digit scanning, limited by the width given in count.
 */
package com.eldatec.aars.app;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class AzimuthFormat extends BasePatternFormat {

    /**
     * FieldPosition attributes, one per letter, compared by identity in appendField; the uppercase
     * names mark fraction fields.
     */
    public static class DmsField extends Format.Field {
        public static final DmsField DEGREE_FRACTION = new DmsField("D");
        public static final DmsField DEGREE_INTEGER = new DmsField("d");
        public static final DmsField MINUTE_INTEGER = new DmsField("m");
        public static final DmsField MINUTE_FRACTION = new DmsField("M");
        public static final DmsField SECOND_INTEGER = new DmsField("s");
        public static final DmsField SECOND_FRACTION = new DmsField("S");

        public DmsField(String str) {
            super(str);
        }
    }

    public AzimuthFormat(String str) {
        super(str);
    }

    /**
     * Reads up to width characters as digits after a decimal point, so "25" gives 0.25. Reading runs
     * to the end when width is negative or covers the rest. Leading blanks and tabs are skipped and
     * count toward width. width == 0 always fails.
     */
    private Number parseDecimal(int width, String text, ParsePosition parsePosition) {
        // The scan limit shrinks to index + width only when width is positive and smaller than
        // what remains: with "12345", index 1 and width 2, only "23" is read, giving 0.23.
        int length = text.length();
        int index = parsePosition.getIndex();
        if (width > 0 && width < length - index) {
            length = index + width;
        }
        while (index < length && (text.charAt(index) == ' ' || text.charAt(index) == '\t')) {
            index++;
        }
        if (width == 0) {
            parsePosition.setErrorIndex(index);
            return null;
        }
        // d2 is the place-value divisor and grows tenfold per digit, so "125" adds 0.1, then 0.02,
        // then 0.005.
        double d = 0.0d;
        double d2 = 1.0d;
        while (index < length) {
            int digit = Character.digit(text.charAt(index), 10);
            if (digit == -1) {
                break;
            }
            d2 *= 10.0d;
            double d3 = digit;
            d += d3 / d2;
            index++;
        }
        // If the index has not moved from the start, nothing was consumed, and the error index is
        // set to that start.
        if (index == parsePosition.getIndex()) {
            parsePosition.setErrorIndex(index);
            return null;
        }
        parsePosition.setIndex(index);
        return Double.valueOf(d);
    }

    /**
     * Same scan as parseDecimal, but builds a whole number: each digit shifts the total one
     * decimal place, so "045" yields 45. A width of 0 fails, a negative width reads to the end,
     * and leading blanks and tabs are skipped within the width.
     */
    private Number parseInteger(int width, String text, ParsePosition parsePosition) {
        int length = text.length();
        int index = parsePosition.getIndex();
        if (width > 0 && width < length - index) {
            length = index + width;
        }
        while (index < length && (text.charAt(index) == ' ' || text.charAt(index) == '\t')) {
            index++;
        }
        if (width == 0) {
            parsePosition.setErrorIndex(index);
            return null;
        }
        int result = 0;
        while (index < length) {
            int digit = Character.digit(text.charAt(index), 10);
            if (digit == -1) {
                break;
            }
            result = (result * 10) + digit;
            index++;
        }
        if (index == parsePosition.getIndex()) {
            parsePosition.setErrorIndex(index);
            return null;
        }
        parsePosition.setIndex(index);
        return Integer.valueOf(result);
    }

    @Override // com.eldatec.aars.app.BasePatternFormat
    public int parseField(String text, int index, char c, int count) {
        int indexOf = "dDmMsS".indexOf(c);
        if (indexOf == -1) {
            throw new IllegalArgumentException("Unknown pattern character '" + c + "'");
        } else if (indexOf == 0) {
            ParsePosition parsePosition = new ParsePosition(index);
            Number parseInteger = parseInteger(count, text, parsePosition);
            if (parseInteger == null) {
                return -parsePosition.getErrorIndex() - 1;
            }
            double d = this.value;
            double intValue = parseInteger.intValue();
            this.value = d + intValue;
            return parsePosition.getIndex();
        } else if (indexOf == 1) {
            ParsePosition parsePosition2 = new ParsePosition(index);
            // 'D' reads its digits as a fraction of a degree, so "75" adds 0.75.
            Number parseDecimal = parseDecimal(count, text, parsePosition2);
            if (parseDecimal == null) {
                return -parsePosition2.getErrorIndex() - 1;
            }
            double d2 = this.value;
            double doubleValue = parseDecimal.doubleValue();
            this.value = d2 + doubleValue;
            return parsePosition2.getIndex();
        } else if (indexOf == 2) {
            ParsePosition parsePosition3 = new ParsePosition(index);
            Number parseInteger2 = parseInteger(count, text, parsePosition3);
            if (parseInteger2 == null) {
                return -parsePosition3.getErrorIndex() - 1;
            }
            double d3 = this.value;
            double intValue2 = parseInteger2.intValue();
            // 30 whole minutes add 0.5 degree.
            this.value = d3 + (intValue2 / 60.0d);
            return parsePosition3.getIndex();
        } else if (indexOf == 3) {
            ParsePosition parsePosition4 = new ParsePosition(index);
            // 'M' reads a fraction of a minute, so "5" adds 0.5 / 60 degrees.
            Number parseDecimal2 = parseDecimal(count, text, parsePosition4);
            if (parseDecimal2 == null) {
                return -parsePosition4.getErrorIndex() - 1;
            }
            double d4 = this.value;
            double doubleValue2 = parseDecimal2.doubleValue();
            this.value = d4 + (doubleValue2 / 60.0d);
            return parsePosition4.getIndex();
        } else if (indexOf == 4) {
            ParsePosition parsePosition5 = new ParsePosition(index);
            Number parseInteger3 = parseInteger(count, text, parsePosition5);
            if (parseInteger3 == null) {
                return -parsePosition5.getErrorIndex() - 1;
            }
            double d5 = this.value;
            double intValue3 = parseInteger3.intValue();
            // 36 whole seconds add 0.01 degree.
            this.value = d5 + (intValue3 / 3600.0d);
            return parsePosition5.getIndex();
        } else if (indexOf != 5) {
            return index;
        } else {
            ParsePosition parsePosition6 = new ParsePosition(index);
            Number parseDecimal3 = parseDecimal(count, text, parsePosition6);
            if (parseDecimal3 == null) {
                return -parsePosition6.getErrorIndex() - 1;
            }
            double d6 = this.value;
            double doubleValue3 = parseDecimal3.doubleValue();
            this.value = d6 + (doubleValue3 / 3600.0d);
            return parsePosition6.getIndex();
        }
    }

    @Override // com.eldatec.aars.app.BasePatternFormat
    public void validateChar(char c) {
        if ("dDmMsS".indexOf(c) == -1) {
            throw new IllegalArgumentException("Unknown pattern character '" + c + "'");
        }
    }

    @Override // com.eldatec.aars.app.BasePatternFormat
    public void appendField(StringBuffer stringBuffer, FieldPosition fieldPosition, char c, int count) {
        DmsField dmsField;
        // The position in "dDmMsS" doubles as the integer field id, so a FieldPosition built with
        // 2 matches 'm'.
        int indexOf = "dDmMsS".indexOf(c);
        int fieldValue = 0;
        if (indexOf != -1) {
            int length = stringBuffer.length();
            if (indexOf != 0) {
                if (indexOf == 1) {
                    dmsField = DmsField.DEGREE_FRACTION;
                    int pow = (int) Math.pow(10.0d, count);
                    double d = this.value;
                    double d2 = (int) d;
                    double d3 = pow;
                    // BigDecimal.valueOf subtracts the decimal texts, so 2.3 with count 1 gives 3.
                    // Plain doubles would leave 0.2999…, which truncates to 2.
                    fieldValue = BigDecimal.valueOf(d).subtract(BigDecimal.valueOf(d2)).multiply(BigDecimal.valueOf(d3)).intValue();
                } else if (indexOf == 2) {
                    dmsField = DmsField.MINUTE_INTEGER;
                    // The modulo removes the whole degrees already shown by d. For 0.5078125°,
                    // value × 60 is 30.46875, so m gives 30, and M with count 2 gives 46 from the
                    // leftover 0.46875.
                    fieldValue = ((int) (this.value * 60.0d)) % 60;
                } else if (indexOf == 3) {
                    dmsField = DmsField.MINUTE_FRACTION;
                    int pow2 = (int) Math.pow(10.0d, count);
                    double d5 = this.value * 60.0d;
                    double d6 = (int) d5;
                    double d7 = pow2;
                    fieldValue = BigDecimal.valueOf(d5).subtract(BigDecimal.valueOf(d6)).multiply(BigDecimal.valueOf(d7)).intValue();
                } else if (indexOf == 4) {
                    dmsField = DmsField.SECOND_INTEGER;
                    // For the same angle, value × 3600 is 1828.125, and 1828 % 60 gives s = 28. S
                    // with count 3 then gives 125, so the angle reads 0°30'28.125".
                    fieldValue = ((int) (this.value * 3600.0d)) % 60;
                } else if (indexOf != 5) {
                    dmsField = null;
                } else {
                    dmsField = DmsField.SECOND_FRACTION;
                    int pow3 = (int) Math.pow(10.0d, count);
                    double d9 = this.value * 3600.0d;
                    double d10 = (int) d9;
                    double d11 = pow3;
                    fieldValue = BigDecimal.valueOf(d9).subtract(BigDecimal.valueOf(d10)).multiply(BigDecimal.valueOf(d11)).intValue();
                }
            } else {
                dmsField = DmsField.DEGREE_INTEGER;
                // Whole degrees, truncated toward zero.
                fieldValue = (int) this.value;
            }
            appendInt(stringBuffer, count, fieldValue);
            // Marks the span of the first matching field only, while the FieldPosition's end index
            // is still 0; either way the digits are already appended.
            if ((fieldPosition.getFieldAttribute() == dmsField || (fieldPosition.getFieldAttribute() == null && fieldPosition.getField() == indexOf)) && fieldPosition.getEndIndex() == 0) {
                fieldPosition.setBeginIndex(length);
                fieldPosition.setEndIndex(stringBuffer.length());
                return;
            }
            return;
        }
        throw new IllegalArgumentException("Unknown pattern character '" + c + "'");
    }
}
