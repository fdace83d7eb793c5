/* Stand-in for the treasury base library: date arithmetic on calendar days. */
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    public static Date getNextDay(Date date, int days) {
        return toDate(toLocalDate(date).plusDays(days));
    }

    /** The date the text gives in the format, or null when it gives none. */
    public static Date stringToDate(String text, String format) {
        try {
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The term from start to end, such as 1y2m5d; zero parts are left out. */
    public static String getDiff_ymd(Date start, Date end) {
        Period period = Period.between(toLocalDate(start), toLocalDate(end));
        return (period.getYears() == 0 ? "" : period.getYears() + "y")
                + (period.getMonths() == 0 ? "" : period.getMonths() + "m")
                + (period.getDays() == 0 ? "" : period.getDays() + "d");
    }

    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
