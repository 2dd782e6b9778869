/*
 * Turns a millisecond timestamp into a Chinese chat-list label whose detail shrinks with age. It
 * shows the time of day for today, adds a prefix for yesterday, a weekday name within a week, and
 * a month-day date beyond that. formatTimeOfDay supplies the part-of-day word and clock time for
 * every branch.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.DateTimeValue;
import com.apps.lifecycle.DayCount;
import com.apps.lifecycle.StringUtils4;

public class ChatTimeFormatter {
    public static String formatChatTime(long timestamp) {
        DateTimeValue now = new DateTimeValue();
        DateTimeValue ts = new DateTimeValue(timestamp);
        // The day count is made absolute, so a timestamp one day in the future gets the same label
        // as one from yesterday. A count of 0 shows only the time.
        int daysBetween = Math.abs(DayCount.between(ts, now).days);
        if(daysBetween < 1) {
            return formatTimeOfDay(ts);
        } else if(daysBetween == 1) {
            // Prefixed with 昨天, yesterday.
            return new StringBuilder("昨天 ").append(formatTimeOfDay(ts)).toString();
        } else if(daysBetween <= 7) {
            // day of week: 1 = Monday ... 7 = Sunday
            switch (ts.getChronology().dayOfWeek().get(ts.getMillis())) {
                case 1:
                    return new StringBuilder("周一 ").append(formatTimeOfDay(ts)).toString();
                case 2:
                    return new StringBuilder("周二 ").append(formatTimeOfDay(ts)).toString();
                case 3:
                    return new StringBuilder("周三 ").append(formatTimeOfDay(ts)).toString();
                case 4:
                    return new StringBuilder("周四 ").append(formatTimeOfDay(ts)).toString();
                case 5:
                    return new StringBuilder("周五 ").append(formatTimeOfDay(ts)).toString();
                case 6:
                    return new StringBuilder("周六 ").append(formatTimeOfDay(ts)).toString();
                case 7:
                    return new StringBuilder("周日 ").append(formatTimeOfDay(ts)).toString();
                default:
                    return "";
            }
        } else {
            // Beyond seven days, the month-day text and the formatted time of day are combined
            // into one string, which is passed to ts.toString as its pattern.
            return ts.toString(new StringBuilder("MM月dd日 ").append(formatTimeOfDay(ts)).toString());
        }
    }

    public static String formatTimeOfDay(DateTimeValue dt) {
        int hour = dt.getChronology().hourOfDay().get(dt.getMillis());
        String timeOfDay;
        // Hours are bucketed from the top down: 18 to 23 gives 晚上, 13 to 17 下午, 11 to 12 中午, 5 to
        // 10 早上 and 0 to 4 凌晨. For example, hour 12 fails the first two tests and stops at 中午.
        if(hour >= 18) {
            timeOfDay = "晚上";
        } else if(hour >= 13) {
            timeOfDay = "下午";
        } else if(hour >= 11) {
            timeOfDay = "中午";
        } else if(hour >= 5) {
            timeOfDay = "早上";
        } else {
            timeOfDay = "凌晨";
        }

        return StringUtils4.concatBuilder(timeOfDay, " ").append(dt.toString("hh:mm")).toString();
    }

}
