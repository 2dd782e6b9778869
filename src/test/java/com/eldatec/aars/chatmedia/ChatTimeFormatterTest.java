package com.eldatec.aars.chatmedia;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.*;

public class ChatTimeFormatterTest {

    private static long at(int daysBack, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void bucketsByCalendarDayWithTheTimeOfDay() {
        assertEquals("下午 02:05", ChatTimeFormatter.formatChatTime(at(0, 14)));
        assertEquals("昨天 凌晨 01:05", ChatTimeFormatter.formatChatTime(at(1, 1)));
        assertTrue(ChatTimeFormatter.formatChatTime(at(3, 20)).matches("周[一二三四五六日] 晚上 08:05"));
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(at(30, 9));
        String expected = String.format("%02d月%02d日 早上 09:05", old.get(Calendar.MONTH) + 1, old.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, ChatTimeFormatter.formatChatTime(old.getTimeInMillis()));
    }
}
