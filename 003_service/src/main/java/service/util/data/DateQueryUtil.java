/*
 * Computes calendar boundaries such as the start or end of a day, week, month or year. Each
 * boundary is taken either from the date returned by Convert.getNowDate() or from a given date.
 * Every Date-returning method except addDay and getStart itself finishes in getStart, which cuts
 * the time to midnight in the default time zone. "Next" boundaries are found by moving to the last
 * day of the period and adding one day, so month and year lengths come from Calendar. Week methods
 * set DAY_OF_WEEK on a Calendar from Calendar.getInstance(), so which Sunday or Saturday is chosen
 * follows that Calendar's week definition.
 */
package service.util.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateQueryUtil {

    /**
     * 返回本周的第一天 本周第一天定义为：周日
     * 
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfWeek() throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // getActualMinimum(DAY_OF_WEEK) is Sunday. The Sunday chosen is the one in the Calendar's
        // current week, which depends on its first day of week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMinimum(Calendar.DAY_OF_WEEK));
        return getStart(cal.getTime());
    }

    /**
     * 根据指定的日期获取所在的周第一天 本周第一天定义为：周日
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfWeek(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMinimum(Calendar.DAY_OF_WEEK));
        return getStart(cal.getTime());
    }

    /**
     * 返回本周的最后一天 本周最后一天定义为：周六
     * 
     * @return
     */
    public static Date getLastDayOfWeek() throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // getActualMaximum(DAY_OF_WEEK) is Saturday, resolved within the Calendar's current week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        return getStart(cal.getTime());
    }

    /**
     * 根据指定的日期获取所在的周最后一天 本周最后一天定义为：周六
     * 
     * @param date
     * @return 返回周六日期
     * @throws Exception
     */
    public static Date getLastDayOfWeek(Date date) throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        return getStart(cal.getTime());
    }

    /**
     * 获取下周的第一天 下周第一天定义为：周日
     * 
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfNextWeek() throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // Moving to Saturday and adding one day lands on the Sunday after it, even when that
        // crosses a month or year.
        cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
        cal.add(Calendar.DATE, 1);
        return getStart(cal.getTime());
    }

    /**
     * 获取上周日
     * 
     * @return
     * @throws Exception
     */
    public static Date getLastWeekSun() throws Exception {

        Calendar cal = Calendar.getInstance();

        cal.setTime(Convert.getNowDate());

        // 获取上周日: the date goes back a week, then to Sunday within that Calendar week. Reading
        // the millis forces that field change to be applied.
        cal.add(Calendar.DAY_OF_MONTH, -7);

        // Sunday is placed within the week reached by going back seven days. Whether that comes
        // before or after the Monday from getLastWeekMon depends on the Calendar's first day of
        // week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.setTimeInMillis(cal.getTimeInMillis());
        return getStart(cal.getTime());
    }

    /**
     * 获取上周一
     * 
     * @return
     * @throws Exception
     */
    public static Date getLastWeekMon() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // 获取上周一
        cal.add(Calendar.DAY_OF_MONTH, -7);

        // Set to Monday within the week seven days back, then the millis are read so the change is
        // applied before getStart.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.setTimeInMillis(cal.getTimeInMillis());

        return getStart(cal.getTime());
    }

    /**
     * 返回本月的第一天
     * 
     * @return
     */
    public static Date getFirstDayOfMonth() throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // getActualMinimum(DAY_OF_MONTH) is 1, so this is day 1 of the current month at midnight.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return getStart(cal.getTime());
    }

    /**
     * 根据指定的日期获取所在的月第一天
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfMonth(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return getStart(cal.getTime());
    }

    /**
     * 返回下个月的第一天
     * 
     * @return
     */
    public static Date getFirstDayOfNextMonth() throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // 下个月第一天
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return getStart(cal.getTime());
    }

    /**
     * 返回指定月下个月的第一天
     * 
     * @return 指定月的下一个月
     */
    public static Date getFirstDayOfNextMonth(Date date) throws Exception {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // 下个月第一天
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return getStart(cal.getTime());
    }

    /**
     * 返回上个月的第一天
     * 
     * @return 上个月第一天
     */
    public static Date getFirstDayOfPreviousMonth() throws Exception {

        // Day 1 of this month minus one day is the last day of the previous month, and its month's
        // first day is the result. This also rolls back across a year boundary.
        return getFirstDayOfMonth(getYesterday(DateQueryUtil.getFirstDayOfMonth()));

    }

    /**
     * 返回上个月的最后一天
     * 
     * @return 上个月最后一天
     */
    public static Date getLastDayOfPreviousMonth() throws Exception {

        // Same path as getFirstDayOfPreviousMonth. The day before this month's first is already
        // the answer, and getLastDayOfMonth only resolves it again.
        return getLastDayOfMonth(getYesterday(DateQueryUtil.getFirstDayOfMonth()));

    }

    /**
     * 返回本月的最后一天
     * 
     * @return
     */
    public static Date getLastDayOfMonth() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // getActualMaximum uses the month's real length, so it covers 28, 29, 30 or 31 days.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getStart(cal.getTime());
    }

    /**
     * 根据指定的日期获取所在的月最后一天
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getLastDayOfMonth(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getStart(cal.getTime());
    }

    /**
     * 返回本年的第一天
     * 
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfYear() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMinimum(Calendar.DAY_OF_YEAR));
        return getStart(cal.getTime());
    }

    /**
     * 根据指定的日期获取本年的第一天
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfYear(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMinimum(Calendar.DAY_OF_YEAR));
        return getStart(cal.getTime());
    }

    /**
     * 返回下一年的第一天
     * 
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfNextYear() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        // 设置本年的最后一天
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));

        // 设置为下年的第一天
        cal.add(Calendar.DATE, 1);
        return getStart(cal.getTime());
    }

    /**
     * 返回本年的最后一天
     * 
     * @return
     * @throws Exception
     */
    public static Date getLastDayOfYear() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());

        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        return getStart(cal.getTime());
    }

    /**
     * 获取指定日期所在年的最后一天
     * 
     * @param date
     *            指定日期
     * @return
     * @throws Exception
     */
    public static Date getLastDayOfYear(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        return getStart(cal.getTime());
    }

    /**
     * 获取今天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @return
     * @throws Exception
     */
    public static Date getToday() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());
        return getStart(cal.getTime());
    }

    /**
     * 获取明天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @return
     * @throws Exception
     */
    public static Date getTomorrow() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());
        cal.add(Calendar.DATE, 1);
        return getStart(cal.getTime());
    }

    /**
     * 获取指定日期的明天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param dateString
     *            yyyy-MM-dd格式的日期
     * @return
     * @throws Exception
     */
    public static Date getNextDay(String dateString) throws Exception {

        // Parsing yyyy-MM-dd text gives midnight, and getNextDay(Date) then adds one day. Bad text
        // throws a ParseException.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = myFormat.parse(dateString);

        return getNextDay(date);
    }

    /**
     * 获取指定日期的明天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getNextDay(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);
        return getStart(cal.getTime());
    }

    /**
     * 获取昨天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @return
     * @throws Exception
     */
    public static Date getYesterday() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());
        cal.add(Calendar.DATE, -1);
        return getStart(cal.getTime());
    }

    /**
     * 获取指定日期的昨天 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param date
     * @return
     * @throws Exception
     */
    public static Date getYesterday(Date date) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        return getStart(cal.getTime());
    }

    /**
     * 返回N天之前的时间 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param n
     * @return
     * @throws Exception
     */
    public static Date getFirstDayOfPreviousNDay(int n) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());
        // For n = 3 this is three days before today at midnight. A negative n moves forward
        // instead.
        cal.add(Calendar.DATE, -n);
        return getStart(cal.getTime());
    }

    /**
     * 返回然后N天的时间 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param n
     * @return
     * @throws Exception
     */
    public static Date getLastDayOfNextNDay(int n) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Convert.getNowDate());
        // For n = 3 this is three days after today at midnight. A negative n moves backward.
        cal.add(Calendar.DATE, n);
        return getStart(cal.getTime());
    }

    /**
     * 获取日期的年月日 返回具有年月日完整日期的值，其余的均清零
     * 
     * @param srcDate
     * @return
     * @throws Exception
     */
    public static Date getStart(Date srcDate) throws Exception {
        // Formatting to yyyy-MM-dd and parsing back drops hours, minutes, seconds and
        // milliseconds. Any afternoon time becomes 00:00:00.000 of the same day in the default
        // time zone.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowStr = myFormat.format(srcDate);
        return myFormat.parse(nowStr);
    }

    /**
     * 获取指定日期之前N周
     * 
     * @param srcDate
     *            日期
     * @param weeks
     *            周数
     * @return 日期
     * @throws Exception
     */
    public static Date getDayPrevWeek(Date srcDate, int weeks) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(srcDate);
        // With weeks = 2 this moves back 14 days and truncates to midnight. A negative count moves
        // forward.
        cal.add(Calendar.DATE, -(7 * weeks));
        return getStart(cal.getTime());
    }

    /**
     * 获取指定日期之前N周，返回日期字符串
     * 
     * @param srcDate
     *            日期
     * @param weeks
     *            周数
     * @return 日期字符串
     * @throws Exception
     */
    public static String getDayPrevWeekString(Date srcDate, int weeks)
            throws Exception {

        return Convert.getDateString(getDayPrevWeek(srcDate, weeks));
    }

    /**
     * 将日期加上指定的天数
     * 
     * @param srcDate
     *            日期
     * @param days
     *            天数
     * @return 日期
     * @throws Exception
     */
    public static Date addDay(Date srcDate, int days) throws Exception {

        // Unlike the other methods here, the result keeps srcDate's time of day, because getStart
        // is not applied.
        Calendar cal = Calendar.getInstance();
        cal.setTime(srcDate);
        cal.add(Calendar.DATE, days);

        return cal.getTime();
    }
}
