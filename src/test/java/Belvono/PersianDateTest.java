package Belvono;

import static org.junit.Assert.*;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;

/** The Jalali date that the prayer times screen shows and reads its row by. */
public class PersianDateTest {
    static String jalali(String gregorian, int hour) {
        PersianDate date = new PersianDate();
        date.setTimeMillis(LocalDate.parse(gregorian).atTime(hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
        return date.year + "/" + date.month + "/" + date.day;
    }

    @Test
    public void newYearAndMonthEnds() {
        assertEquals("1402/12/29", jalali("2024-03-19", 23));
        assertEquals("1403/1/1", jalali("2024-03-20", 0));
        assertEquals("1403/1/31", jalali("2024-04-19", 12));
        assertEquals("1403/2/1", jalali("2024-04-20", 12));
        assertEquals("1403/6/31", jalali("2024-09-21", 12));
        assertEquals("1403/7/1", jalali("2024-09-22", 12));
    }

    @Test
    public void leapYears() {
        // a Gregorian leap day, and the 30th of Esfand that only a Jalali leap year has
        assertEquals("1402/12/10", jalali("2024-02-29", 12));
        assertEquals("1402/12/11", jalali("2024-03-01", 12));
        assertEquals("1403/12/30", jalali("2025-03-20", 12));
        assertEquals("1404/1/1", jalali("2025-03-21", 12));
        assertEquals("1403/10/11", jalali("2024-12-31", 23));
        assertEquals("1403/10/12", jalali("2025-01-01", 0));
    }
}
