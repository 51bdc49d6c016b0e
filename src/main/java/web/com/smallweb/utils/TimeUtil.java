/*
 * Converts between epoch milliseconds, Date objects and strings, mostly in the "yyyy-MM-dd
 * HH:mm:ss" pattern, and derives display labels from them: relative day names, age buckets and
 * month gaps. Every method builds its own SimpleDateFormat, so no formatter is shared between
 * threads, and parsing and formatting use the device's default time zone. Parsing goes through
 * stringToDate, which yields null rather than throwing on bad input.
 */
package web.com.smallweb.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * On ParseException the trace is printed and null is returned, so callers must handle null.
     */
    public static Date stringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * long time to string
     *
     * @param timeInMillis
     * @return
     */
    public static String longToString(long timeInMillis) {
        Date date = new Date(timeInMillis);
        return new SimpleDateFormat(FORMAT_DATE_TIME).format(date);
    }

    /**
     * convert string to long
     *
     * @param time
     * @return
     */
    public static long stringToLong(String time) {
        Date date = stringToDate(time, FORMAT_DATE_TIME);
        // An unparseable string maps to 0, the same value as the epoch itself.
        if (date == null)
            return 0;
        else {
            return dateToLong(date);
        }
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * java.util.Date --> yy-MM-dd HH:mm
     *
     * @param millTime
     * @return
     */
    public static String getTime(long millTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
        String time = formatter.format(new Date(millTime));
        return time;
    }

    /**
     * java.util.Date --> HH:mm
     *
     * @param millTime
     * @return
     */
    public static String getHourAndMin(long millTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String time = formatter.format(new Date(millTime));
        return time;
    }

    /**
     * yyyy-MM-dd HH:mm:ss --> 优化显示
     *
     * @param dateTime
     * @return
     */
    public static String formatTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date one = null;
        try {
            one = format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String one_date = format2.format(now);
        String two_date = format2.format(one);
        // Both times are cut to midnight by formatting as yyyy-MM-dd and parsing back, then the
        // gap is divided by one day in milliseconds and rounded, so a 23- or 25-hour
        // daylight-saving day still counts as 1. For example, with now at 09:00 and a message at
        // 23:50 the previous evening, the midnights are one day apart and the result is "昨天
        // 23:50".
        long time_dure = Math.round((stringToDate(one_date, "yyyy-MM-dd").getTime() - stringToDate(two_date, "yyyy-MM-dd").getTime()) / (24 * 60 * 60 * 1000.0));
        long millTime = one.getTime();
        String result;
        // Gaps above two days, and future times, which give negative values, fall to the default
        // yy-MM-dd HH:mm form.
        switch ((int) time_dure) {
            case 0:
                result = "今天 " + getHourAndMin(millTime);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(millTime);
                break;
            case 2:
                result = "前天 " + getHourAndMin(millTime);
                break;
            default:
                result = getTime(millTime);
                break;
        }
        return result;
    }

    /**
     * Buckets the age of a past timestamp by whole elapsed days, truncated: under 1 day gives 1, 1
     * to 6 gives 2, 7 to 29 gives 3, 30 to 59 gives 4, anything older 5. For example, 36 hours ago
     * is day 1 and yields 2; a future time gives a day count below 1 and yields 1.
     */
    public static int getFileTime(long time) {
        long current = System.currentTimeMillis();
        long interval = current - time;
        int day = (int) (interval / (24 * 60 * 60 * 1000));
        int cls;
        if (day < 1) {
            cls = 1;
        } else if (day >= 1 && day < 7) {
            cls = 2;
        } else if (day >= 7 && day < 30) {
            cls = 3;
        } else if (day >= 30 && day < 60) {
            cls = 4;
        } else {
            cls = 5;
        }
        return cls;
    }

    /**
     * 获取两个时间相差的月份
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static int getTimeDistance(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            return 1;
        }
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        begin.setTime(TimeUtil.stringToDate(startTime, TimeUtil.FORMAT_DATE_TIME));
        end.setTime(TimeUtil.stringToDate(endTime, TimeUtil.FORMAT_DATE_TIME));
        // Counts calendar month boundaries and ignores the day, so the 31st of one month to the
        // 1st of the next gives 1; a zero gap is reported as 1, while an end before the start
        // gives a negative count.
        int months = (end.get(Calendar.YEAR) - begin.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - begin.get(Calendar.MONTH);
        if (months == 0) {
            return 1;
        } else {
            return months;
        }
    }

    /**
     * 获取日历时间
     *
     * @param dateString
     * @return
     */
    public static Calendar stringToCanlendar(String dateString) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeUtil.stringToDate(dateString, TimeUtil.FORMAT_DATE_TIME));
        return c;
    }

    /**
     * 两个时间比较是否在同一天
     *
     * @param date
     * @param otherDate
     * @return
     */
    public static boolean isSameDate(Date date, Date otherDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Calendar otherCal = Calendar.getInstance();
        otherCal.setTime(otherDate);

        boolean sameYear = cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR);
        boolean sameMonth = sameYear && cal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH);
        boolean sameDate = sameMonth && cal.get(Calendar.DATE) == otherCal.get(Calendar.DATE);

        return sameDate;
    }

    /**
     * 获得当前时间
     *
     * @return
     */
    public static String getNowTime() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
