/*
 * Converts a millisecond timestamp into a Jalali year, month and day held in public fields.
 * setTimeMillis first derives a Gregorian date from 365-day years with a leap correction. It then
 * converts a day count taken from 1600 into the Jalali date and records the day of the Jalali
 * year.
 */
package Belvono;

public final class PersianDate {
  private long gregYear, gregMonth, gregDay;
  private long dayOfYear, jalaliDayOfYear;

  public long year;
  public long month;
  public long day;

  final void setTimeMillis(long millis)
  {
    int[] gregDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    int[] jalaliDays = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };

    millis /= 1000L;

    // approximate Gregorian date from the epoch seconds
    this.gregYear = (millis / 31536000L);

    this.dayOfYear = (millis % 31536000L / 86400L);

    this.dayOfYear -= (this.gregYear - 2L) / 4L;

    int isLeap = 0;
    // Years with (gregYear - 2) % 4 == 0, such as 1972, get February 29 and a one-day shift.
    if ((this.gregYear - 2L) % 4L == 0L) {
      this.dayOfYear += 1L;
      isLeap = 1;
    }

    this.gregYear += 1970L;

    int month = 0;
    long days = this.dayOfYear;

    gregDays[1] += isLeap;

    while (days > gregDays[month]) {
      days -= gregDays[(month++)];
    }

    this.gregDay = days;
    this.gregMonth = (month + 1);

    gregDays = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    jalaliDays = new int[] { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
    
    // Gregorian to Jalali conversion
    long jalaliDay;
    long gd, gm, gy;
    gy = this.gregYear - 1600L;
    gm = this.gregMonth - 1L;
    gd = this.gregDay - 1L;

    long g_day_no = 365L * gy + (int)((gy + 3L) / 4L) - (int)((gy + 99L) / 100L) + (int)((gy + 399L) / 400L);

    for (int i = 0; i < gm; i = i + 1) {
      g_day_no += gregDays[i];
    }
    if ((gm > 1L) && (((gy % 4L == 0L) && (gy % 100L != 0L)) || (gy % 400L == 0L))) {
      g_day_no += 1L;
    }
    g_day_no += gd;

    long j_day_no = g_day_no - 79L;

    // 12053 days are 33 years of 365 days plus 8 leap days, and 1461 days are four years including
    // one leap day.
    long j_np = (long)((int)(j_day_no / 12053L));
    j_day_no %= 12053L;

    long jalaliYear = 979L + 33L * j_np + 4L * (int)(j_day_no / 1461L);

    j_day_no %= 1461L;

    if (j_day_no >= 366L) {
      jalaliYear += (int)((j_day_no - 1L) / 365L);
      j_day_no = (j_day_no - 1L) % 365L;
    }

    int i = 0;

    while ((i < 11) && (j_day_no >= jalaliDays[i])) {
      j_day_no -= jalaliDays[(i++)];
    }
    long jalaliMonth = i + 1;
    jalaliDay = j_day_no + 1L;

    this.year = jalaliYear;
    this.month = jalaliMonth;
    this.day = jalaliDay;
    this.jalaliDayOfYear = 0L;
    // Adds the lengths of the earlier months to the day. Month 3, day 5 gives 31 + 31 + 5 = 67.
    for (i = 1; i < this.month; i++) {
      this.jalaliDayOfYear += jalaliDays[(i - 1)];
    }
    this.jalaliDayOfYear += this.day;
  }
}
