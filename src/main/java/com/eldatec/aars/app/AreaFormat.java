/*
 * Formats an area held in this.value through a letter pattern with five unit scales. Each scale
 * has a lowercase letter for its whole part and an uppercase letter for its fraction digits.
 * appendField scales the value, takes the whole part or the fraction digits, hands the number to
 * appendInt, and records the field's span in a FieldPosition when one matches. validateChar
 * rejects any letter outside the set.
 */
package com.eldatec.aars.app;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;

public class AreaFormat extends BasePatternFormat {

  /**
   * Attribute keys handed out through FieldPosition, one per pattern letter; appendField compares
   * them by identity.
   */
  public static class UnitField extends Format.Field {
    public static final UnitField LOWER_A = new UnitField("a");
    public static final UnitField LOWER_H = new UnitField("h");
    public static final UnitField LOWER_K = new UnitField("k");
    public static final UnitField LOWER_M = new UnitField("m");
    public static final UnitField LOWER_U = new UnitField("u");
    public static final UnitField UPPER_A = new UnitField("A");
    public static final UnitField UPPER_H = new UnitField("H");
    public static final UnitField UPPER_K = new UnitField("K");
    public static final UnitField UPPER_M = new UnitField("M");
    public static final UnitField UPPER_U = new UnitField("U");

    public UnitField(String str) {
      super(str);
    }
  }

  public AreaFormat(String str) {
    super(str);
  }

  @Override // com.eldatec.aars.app.BasePatternFormat
  public int parseField(String text, int index, char c, int count) {
    return 0;
  }

  @Override // com.eldatec.aars.app.BasePatternFormat
  public void validateChar(char c) {
    // Only m, a, h, u, k and their capitals pass; any other character throws.
    if ("mMaAhHuUkK".indexOf(c) == -1) {
      throw new IllegalArgumentException("Unknown pattern character '" + c + "'");
    }
  }

  @Override // com.eldatec.aars.app.BasePatternFormat
  public void appendField(StringBuffer stringBuffer, FieldPosition fieldPosition, char c, int count) {
    UnitField unitField;
    // The position in "mMaAhHuUkK" picks the case and is also the integer field id that a
    // FieldPosition without an attribute is matched against, so 'a' is field 2.
    int indexOf = "mMaAhHuUkK".indexOf(c);
    if (indexOf != -1) {
      int length = stringBuffer.length();
      int fieldValue = 0;
      if (indexOf == 0) {
        unitField = UnitField.LOWER_M;
        // Truncates toward zero, so 12.9 gives 12; CoordinateFormatter.formatArea only passes
        // Math.abs of its input.
        fieldValue = (int) this.value;
      } else if (indexOf == 1) {
        unitField = UnitField.UPPER_M;
        int pow = (int) Math.pow(10.0d, count);
        double d = this.value;
        double d2 = (int) d;
        double d3 = pow;
        // BigDecimal.valueOf works from each double's decimal text, so 2.3 minus 2 is exactly 0.3
        // and count 1 gives 3; plain double arithmetic gives 0.2999…, and truncation would then
        // produce 2.
        fieldValue = BigDecimal.valueOf(d).subtract(BigDecimal.valueOf(d2)).multiply(BigDecimal.valueOf(d3)).intValue();
      } else if (indexOf == 2) {
        unitField = UnitField.LOWER_A;
        // The lowercase letters after m divide before truncating: a value of 12345 gives 123 for
        // 'a', 1 for 'h', 18 for 'u' (12345 × 15 / 10000 = 18.5175) and 0 for 'k'.
        fieldValue = (int) (this.value / 100.0d);
      } else if (indexOf == 3) {
        unitField = UnitField.UPPER_A;
        int pow2 = (int) Math.pow(10.0d, count);
        double d5 = this.value / 100.0d;
        double d6 = (int) d5;
        double d7 = pow2;
        fieldValue = BigDecimal.valueOf(d5).subtract(BigDecimal.valueOf(d6)).multiply(BigDecimal.valueOf(d7)).intValue();
      } else if (indexOf == 4) {
        unitField = UnitField.LOWER_H;
        fieldValue = (int) (this.value / 10000.0d);
      } else if (indexOf == 5) {
        unitField = UnitField.UPPER_H;
        int pow3 = (int) Math.pow(10.0d, count);
        double d9 = this.value / 10000.0d;
        double d10 = (int) d9;
        double d11 = pow3;
        fieldValue = BigDecimal.valueOf(d9).subtract(BigDecimal.valueOf(d10)).multiply(BigDecimal.valueOf(d11)).intValue();
      } else if (indexOf == 6) {
        unitField = UnitField.LOWER_U;
        fieldValue = (int) ((this.value * 15.0d) / 10000.0d);
      } else if (indexOf == 7) {
        unitField = UnitField.UPPER_U;
        int pow4 = (int) Math.pow(10.0d, count);
        double d13 = (this.value * 15.0d) / 10000.0d;
        double d14 = (int) d13;
        double d15 = pow4;
        fieldValue = BigDecimal.valueOf(d13).subtract(BigDecimal.valueOf(d14)).multiply(BigDecimal.valueOf(d15)).intValue();
      } else if (indexOf == 8) {
        unitField = UnitField.LOWER_K;
        fieldValue = (int) (this.value / 1000000.0d);
      } else if (indexOf != 9) {
        unitField = null;
      } else {
        unitField = UnitField.UPPER_K;
        int pow5 = (int) Math.pow(10.0d, count);
        double d17 = this.value / 1000000.0d;
        double d18 = (int) d17;
        double d19 = pow5;
        fieldValue = BigDecimal.valueOf(d17).subtract(BigDecimal.valueOf(d18)).multiply(BigDecimal.valueOf(d19)).intValue();
      }
      appendInt(stringBuffer, count, fieldValue);
      // A span is recorded only while the FieldPosition's end index is still 0, so if a letter
      // repeats, the first occurrence wins. Otherwise the method returns with only the digits
      // appended.
      if ((fieldPosition.getFieldAttribute() != unitField && (fieldPosition.getFieldAttribute() != null || fieldPosition.getField() != indexOf)) || fieldPosition.getEndIndex() != 0) {
        return;
      }
      fieldPosition.setBeginIndex(length);
      fieldPosition.setEndIndex(stringBuffer.length());
    } else {
      throw new IllegalArgumentException("Unknown pattern character '" + c + "'");
    }
  }
}
