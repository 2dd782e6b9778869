/*
 * Formats a number by first writing one of two sign texts and then the result of the inherited
 * formatTo. The pattern has the form "positive,negative,rest": stripPrefixes removes the two
 * comma-terminated prefixes before the superclass sees the rest, and the constructor keeps the two
 * texts.
 */
package com.eldatec.aars.app;

import java.text.FieldPosition;

public class SignedPatternFormat extends AzimuthFormat {

    public String negativeText = "";
    public String positiveText = "";

    /**
     * stripPrefixes runs first and throws unless there are two commas, so both indexOf calls below
     * succeed. For example, "+,-,AAAA" gives positiveText "+" and negativeText "-".
     */
    public SignedPatternFormat(String pattern) {
        super(stripPrefixes(pattern));
        int firstComma = pattern.indexOf(',', 0);
        int secondComma = pattern.indexOf(',', firstComma + 1);
        positiveText = pattern.substring(0, firstComma);
        negativeText = pattern.substring(firstComma + 1, secondComma);
    }

    // Returns the part of the pattern after the two comma-terminated sign prefixes.
    public static String stripPrefixes(String pattern) {
        int index = 0;
        // For "N,S,AAAA", the first comma is at 1, so index becomes 2; the second is at 3, so
        // index becomes 4, and "AAAA" is returned. Commas in the remainder are kept.
        for (int i = 0; i < 2; ++i) {
            index = pattern.indexOf(',', index);
            if (index == -1) {
                throw new IllegalArgumentException(pattern);
            }
            ++index;
        }
        return pattern.substring(index);
    }

    /**
     * Zero and -0.0 both take positiveText, because -0.0 >= 0.0 is true. NaN takes negativeText.
     */
    @Override
    public String format(double value) {
        StringBuffer source = new StringBuffer(
                value >= 0.0 ? positiveText : negativeText);
        FieldPosition pos = new FieldPosition(0);
        return formatTo(value, source, pos).toString();
    }

}
