/*
 * Formats a double into text, and parses text back, by following a pattern made of runs of letters
 * and quoted literal text. The constructor validates the pattern once through validateChar.
 * formatTo and parse each walk the pattern the same way: literal characters are copied or matched,
 * and each run of one repeated letter goes as a single call to appendField or parseField with the
 * run length. The value field carries the number between the walk and these hooks, so it is
 * instance state rewritten on every call.
 */
package com.eldatec.aars.app;

import com.apps.lifecycle.StringUtils4;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public abstract class BasePatternFormat extends Format {

    /**
     * Kept as given and read on every format and parse call; checkPattern has already accepted it.
     */
    public String pattern = "";
    /**
     * formatTo stores its argument here before any appendField call. parse resets it to 0 and
     * returns whatever it holds after the last parseField call.
     */
    public double value = 0;
    /**
     * Shared by appendInt, which briefly changes the minimum digit count and then restores it.
     */
    public NumberFormat numberFormat;

    /**
     * Checks the pattern after storing it, so an unknown letter or an unterminated quote throws
     * IllegalArgumentException from the constructor.
     */
    public BasePatternFormat(String pattern) {
        Locale locale = Locale.getDefault();
        numberFormat = NumberFormat.getInstance(locale);
        // Grouping is turned off below so that 12345 is written as "12345" and not as "12,345".
        numberFormat.setParseIntegerOnly(true);
        numberFormat.setGroupingUsed(false);
        this.pattern = pattern;
        checkPattern(pattern);
    }

    /**
     * Sets only the error index and leaves the parse index where it was, so the caller sees the
     * failure as a null result.
     */
    private Double fail(ParsePosition pos, int start) {
        pos.setErrorIndex(start);
        return null;
    }

    // Walks the pattern and validates every run of pattern letters outside quotes.
    private void checkPattern(String pattern) {
        int len = pattern.length();
        int count = 0;
        int lastSymbol = -1;
        boolean inLiteral = false;
        for (int i = 0; i < len; ++i) {
            char c = pattern.charAt(i);
            // A quote ends any pending letter run. A quote directly after another quote resets
            // lastSymbol, so the doubled quote leaves the literal state as it was before the pair.
            if (c == '\'') {
                if (count > 0) {
                    validateChar((char) lastSymbol);
                    count = 0;
                }
                if (lastSymbol == c) {
                    lastSymbol = -1;
                } else {
                    lastSymbol = c;
                }
                inLiteral = !inLiteral;
            } else if (!inLiteral && (lastSymbol == c || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                // Extends the current run. In "HHmm", for example, validateChar is called once
                // with 'H' and once with 'm'.
                if (lastSymbol == c) {
                    ++count;
                } else {
                    if (count > 0) {
                        validateChar((char) lastSymbol);
                    }
                    lastSymbol = c;
                    count = 1;
                }
            } else {
                // Any character inside quotes, or any non-letter outside them, closes the current
                // run.
                if (count > 0) {
                    validateChar((char) lastSymbol);
                    count = 0;
                }
                lastSymbol = -1;
            }
        }

        // Flushes a run that reaches the end of the pattern.
        if (count > 0) {
            validateChar((char) lastSymbol);
        }

        // An odd number of single quotes leaves inLiteral set.
        if (inLiteral) {
            throw new IllegalArgumentException("Unterminated quote");
        }
    }

    /**
     * Gets the letter of one run and must throw for a letter the subclass does not support.
     */
    public abstract void validateChar(char c);

    /**
     * Must return the text index just past the field it read, or -(errorIndex + 1) on failure. For
     * example, -6 reports an error at index 5. A negative count means another letter run follows
     * this one directly, with no separator between them.
     */
    public abstract int parseField(String text, int index, char c, int count);

    /**
     * Starts at pos.getIndex(). On success it moves the index past the matched text and returns
     * value; on failure it returns null with the error index set.
     */
    public Double parse(String text, ParsePosition pos) {
        int count = 0;
        boolean inLiteral = false;
        int lastSymbol = -1;

        int i;
        int textIndex = pos.getIndex();
        int textLength = text.length();
        // Clears any number left from an earlier format or parse, so the result holds only this
        // call's fields.
        value = 0;

        for (i = 0; i < pattern.length(); ++i) {
            char symbol = pattern.charAt(i);
            if (symbol == '\'') {
                if (count > 0) {
                    textIndex = parseField(
                            text, textIndex, (char) lastSymbol, count);
                    if (textIndex < 0) {
                        return fail(pos, -textIndex - 1);
                    }
                    count = 0;
                }
                // A quote directly after another quote must match one literal quote in the text.
                if (lastSymbol == symbol) {
                    if (textIndex < textLength
                            && text.charAt(textIndex) == '\'') {
                        ++textIndex;
                        lastSymbol = -1;
                    } else {
                        return fail(pos, textIndex);
                    }
                } else {
                    lastSymbol = symbol;
                }
                inLiteral = !inLiteral;
            } else if (!inLiteral &&
                    (lastSymbol == symbol
                            || symbol >= 'a' && symbol <= 'z'
                            || symbol >= 'A' && symbol <= 'Z')) {
                if (lastSymbol == symbol) {
                    ++count;
                } else {
                    if (count > 0) {
                        // The count is negated because a different letter follows immediately.
                        textIndex = parseField(text, textIndex,
                                (char) lastSymbol, -count);
                        if (textIndex < 0) {
                            return fail(pos, -textIndex - 1);
                        }
                    }
                    lastSymbol = symbol;
                    count = 1;
                }
            } else {
                if (count > 0) {
                    textIndex = parseField(
                            text, textIndex, (char) lastSymbol, count);
                    if (textIndex < 0) {
                        return fail(pos, -textIndex - 1);
                    }
                    count = 0;
                }

                lastSymbol = -1;

                // Literal characters must match the text exactly at the current index; nothing is
                // skipped.
                if (textIndex < textLength
                        && text.charAt(textIndex) == symbol) {
                    ++textIndex;
                } else {
                    return fail(pos, textIndex);
                }
            }
        }

        if (count > 0) {
            textIndex = parseField(text, textIndex,
                    (char) lastSymbol, count);
            if (textIndex < 0) {
                return fail(pos, -textIndex - 1);
            }
        }

        pos.setIndex(textIndex);
        return value;
    }

    /**
     * The FieldPosition is created only to satisfy formatTo and is then dropped.
     */
    public String format(double value) {
        StringBuffer buffer = new StringBuffer();
        FieldPosition position = new FieldPosition(0);
        return formatTo(value, buffer, position).toString();
    }

    public StringBuffer formatTo(
            double value, StringBuffer buffer, FieldPosition pos) {

        this.value = value;

        // A null position is allowed here. Setting both ends to 0 lets appendField treat an end
        // index of 0 as "not yet recorded".
        if (pos != null) {
            pos.setBeginIndex(0);
            pos.setEndIndex(0);
        }

        int count = 0;
        boolean inLiteral = false;
        int lastSymbol = -1;

        int i;
        int len = pattern.length();
        for (i = 0; i < len; ++i) {
            char symbol = pattern.charAt(i);
            if (symbol == '\'') {
                if (count > 0) {
                    appendField(buffer, pos, (char) lastSymbol, count);
                    count = 0;
                }

                // A doubled quote writes a single quote to the output.
                if (lastSymbol == symbol) {
                    buffer.append('\'');
                    lastSymbol = -1;
                } else {
                    lastSymbol = symbol;
                }
                inLiteral = !inLiteral;
            } else if (!inLiteral
                    && (lastSymbol == symbol
                    || symbol >= 'a' && symbol <= 'z'
                    || symbol >= 'A' && symbol <= 'Z')) {
                if (lastSymbol == symbol) {
                    ++count;
                } else {
                    if (count > 0) {
                        appendField(buffer, pos, (char) lastSymbol, count);
                    }
                    lastSymbol = symbol;
                    count = 1;
                }
            } else {
                if (count > 0) {
                    appendField(buffer, pos, (char) lastSymbol, count);
                    count = 0;
                }

                lastSymbol = -1;
                // Literal characters are copied unchanged.
                buffer.append((char) symbol);
            }
        }

        if (count > 0) {
            appendField(buffer, pos, (char) lastSymbol, count);
        }

        return buffer;
    }

    /**
     * Pads with leading zeros up to width; for example, width 3 and value 7 give "007". Minimum
     * digits only pad, so longer numbers are not cut.
     */
    public void appendInt(StringBuffer buffer, int width, int value) {
        int minDigits = numberFormat.getMinimumIntegerDigits();
        numberFormat.setMinimumIntegerDigits(width);
        numberFormat.format(Integer.valueOf(value), buffer,
                new FieldPosition(0));
        numberFormat.setMinimumIntegerDigits(minDigits);
    }

    public abstract void appendField(StringBuffer buffer, FieldPosition pos,
                                     char symbol, int count);

    /**
     * Any Number is formatted through its double value. Any other class throws
     * IllegalArgumentException.
     */
    @Override
    public StringBuffer format(
            Object obj, StringBuffer buffer, FieldPosition pos) {
        if (obj instanceof Number) {
            return formatTo(((Number) obj).doubleValue(), buffer, pos);
        } else {
            throw new IllegalArgumentException(StringUtils4.newBuilder("Bad class: ").append(obj.getClass()).toString());
        }
    }

    /**
     * Returns null when parsing fails, which is how Format signals failure to its callers.
     */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return parse(source, pos);
    }

}
