package com.rallatra.patrol;

import java.util.ArrayList;

public class DateValidator extends IntArraySet {
  public DateValidator(ArrayList ds) {
    super(ds);
  }

  /**
   * Month lengths for a non-leap year, indexed by month-1, so m must be 1..12.
   */
  public static final int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  // True when d is the last day of month m.
  public boolean isLastDayOfMonth(int d, int m, boolean leap) {
    if (leap && m == 2) {
      return d == 29;
    }
    int days = daysInMonth[m - 1];
    return d == days;
  }

  // An accepted 32 matches the last day of any month.
  public boolean isValidDate(int d, int m, boolean leap) {
    // 32 is only considered for d > 27, since no month ends earlier. For example, d=30, m=4 passes
    // when 32 is accepted.
    return super.accept(d) || (d > 27 && accept(32) && isLastDayOfMonth(d, m, leap));
  }
}
