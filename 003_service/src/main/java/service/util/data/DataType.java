/*
 * Static helpers that turn loosely typed values into boolean, String, int, float or double, and
 * that format or parse dates with SimpleDateFormat. The one-argument converters reject null and
 * wrap any failure in an Exception with a message naming the method. The two-argument forms return
 * the default for null. The int, float and double forms also return the default when conversion
 * fails, while the boolean form rethrows. Numbers that are not already of the target type go
 * through getString and then Double.valueOf. A fresh SimpleDateFormat is built on every call, so
 * no formatter is shared between calls.
 */
package service.util.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataType {

    /**
     * 将对象转换为布尔型
     * 
     * @param src
     *            不能为空
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static boolean getBoolean(Object src) throws Exception {
        if (src == null) {
            throw new Exception("DataType:getBoolean(Object src):转换对象不能为空");
        }
        try {
            // Any non-Boolean value goes through its string form, and parseBoolean is true only
            // for "true" in any case. So "yes" or 1 give false rather than an error.
            if ((src instanceof Boolean)) {
                return (Boolean) src;
            }
            return Boolean.parseBoolean(getString(src));
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getBoolean(Object src):转换对象为boolean类型发生错误,原因："
                            + e.getMessage(), e);
        }
    }

    /**
     * 将对象转换为布尔型，如果发生错误则返回默认值
     * 
     * @param src
     *            可以为空,为空将返回默认值
     * @param def
     *            默认值
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static boolean getBoolean(Object src, boolean def) throws Exception {
        // A non-null value that fails to convert is rethrown here instead of yielding def, unlike
        // the int, float and double versions.
        try {
            if (src == null) {
                return def;
            }
            return getBoolean(src);
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getBoolean(Object src,boolean def):转换对象为boolean类型发生错误,原因："
                            + e.getMessage(), e);
        }
    }

    /**
     * 将对象转换为字符串
     * 
     * @param src
     *            可以为空,为空将返回null
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static String getString(Object src) throws Exception {
        if (src == null) {
            return null;
        }
        try {
            // 如果是日期类型则转换为yyyy-MM-dd格式的字符串
            if ((src instanceof Date)) {
                return getDateString((Date) src);
            }
            return src.toString();
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getString(Object src):转换对象对String类型时出错，原因："
                            + e.getMessage(), e);
        }
    }

    /**
     * 将对象转换为字符串
     * 
     * @param src
     *            可以为空,为空将返回默认值
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static String getString(Object src, String def) throws Exception {

        try {
            if (src == null) {
                return def;
            }
            // Unlike getString(Object), a Date here is not reformatted; its own toString() text is
            // returned.
            return src.toString();
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getString(Object src,String def):转换对象对String类型时出错，原因："
                            + e.getMessage());
        }
    }

    /**
     * 将对象转换为int类型
     * 
     * @param src
     *            不能为空
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static int getInt(Object src) throws Exception {
        if (src == null) {
            throw new Exception("DataType:getInt(Object src):转换对象不能为空");
        }
        try {

            if ((src instanceof Integer)) {
                return (Integer) src;
            }
            // Parsing through Double accepts decimal text and truncates it toward zero, so "3.9"
            // gives 3 and "-2.7" gives -2. Other Number types, such as Long, also take this string
            // path.
            return Double.valueOf(getString(src)).intValue();
        } catch (Exception e) {
            throw new Exception("DataType:getInt(Object src):转换对象为int类型发生错误,原因："
                    + e.getMessage(), e);
        }
    }

    /**
     * 将对象转换为int类型
     * 
     * @param src
     *            可以为空,为空将返回默认值
     * @param def
     *            默认值
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static int getInt(Object src, int def) throws Exception {
        // Null and unconvertible values both give def, so a caller cannot tell the two apart.
        if (src == null) {
            return def;
        }
        try {
            return getInt(src);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 将对象转换为float类型
     * 
     * @param src
     *            不能为空
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static float getFloat(Object src) throws Exception {
        if (src == null) {
            throw new Exception("DataType:getFloat(Object src):转换对象不能为空");
        }
        try {
            if ((src instanceof Float)) {
                return (Float) src;
            }
            // Parsed as a double first and then narrowed, so precision beyond float range is lost.
            return Double.valueOf(getString(src)).floatValue();
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getFloat(Object src):转换对象为float类型发生错误,原因："
                            + e.getMessage(), e);
        }
    }

    /**
     * 将对象转换为float类型
     * 
     * @param src
     *            可以为空,为空将返回默认值
     * @param def
     *            默认值
     * @return
     */
    public static float getFloat(Object src, float def) {
        if (src == null) {
            return def;
        }
        try {
            // Any failure gives def, so this form declares no checked exception.
            return getFloat(src);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 将对象转换为double类型
     * 
     * @param src
     *            不能为空
     * @return
     * @throws Exception
     *             如果转换发生错误则抛出异常
     */
    public static double getDouble(Object src) throws Exception {
        if (src == null) {
            throw new Exception("DataType:getDouble(Object src):转换对象不能为空");
        }
        try {
            if ((src instanceof Double)) {
                return (Double) src;
            }
            // Reached for every non-Double value, including Integer and Float, through their
            // string form.
            return Double.valueOf(getString(src));
        } catch (Exception e) {
            throw new Exception(
                    "DataType:getDouble(Object src):转换对象为double类型发生错误,原因："
                            + e.getMessage());
        }
    }

    /**
     * 将对象转换为double类型
     * 
     * @param src
     *            可以为空,为空将返回默认值
     * @param def
     *            默认值
     * @return
     * @throws Exception
     */
    public static double getDouble(Object src, double def) throws Exception {
        if (src == null) {
            return def;
        }
        try {
            return getDouble(src);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 获取当前日期时间
     * 
     * @return
     * @throws Exception
     */
    public static Date getNowDate() throws Exception {
        Calendar now = Calendar.getInstance();
        return now.getTime();
    }

    public static Date getNowDate(String dateFormat) throws Exception {

        // Formats the current time and parses it back, which keeps only the fields in the pattern.
        // With "yyyy-MM-dd" the result is midnight of today in the default time zone.
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        Calendar now = Calendar.getInstance();
        String dateString = myFormat.format(now.getTime());
        return myFormat.parse(dateString);
    }

    /**
     * 将字符串转换为日期类型
     * 
     * @param 待转换的日期字符串
     * @return 返回相应的日期类型
     * @throws Exception
     */
    public static Date ParseDate(String dateString) throws Exception {
        // Uses a fixed yyyy-MM-dd pattern. Text that does not start in that form throws a
        // ParseException.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        return myFormat.parse(dateString);
    }

    /**
     * 将指定的字符串转换为日期
     * 
     * @param dateString
     *            日期字符串
     * @param dateFormat
     *            字符串相应的格式
     * @return 日期
     * @throws Exception
     */
    public static Date parseDate(String dateString, String dateFormat)
            throws Exception {
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        return myFormat.parse(dateString);
    }

    /**
     * 获取日期字符串
     * 
     * @param dateFormat
     *            日期格式
     * @return 相应的字符串,示例:2011-04-14
     * @throws Exception
     */
    public static String getDateString(String dateFormat) throws Exception {
        // Formats the current moment; the other overloads below fix the pattern or supply the
        // date.
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        Calendar now = Calendar.getInstance();
        return myFormat.format(now.getTime());
    }

    /**
     * 将传入的日期按dateFormat格式生成字符串
     * 
     * @param dateFormat
     *            日期格式
     * @return 相应的字符串,示例:2011-04-14
     * @throws Exception
     */
    public static String getDateString(Date srcDate, String dateFormat)
            throws Exception {
        SimpleDateFormat myFormat = new SimpleDateFormat(dateFormat);
        return myFormat.format(srcDate);
    }

    /**
     * 获取当前日期字符串 默认的格式为yyyy-MM-dd示例:2011-04-14
     * 
     * @return
     * @throws Exception
     */
    public static String getDateString() throws Exception {
        return getDateString("yyyy-MM-dd");
    }

    /**
     * 将传入的日期按yyyy-MM-dd格式生成字符串
     * 
     * @param 日期
     *            类型
     * @return 相应的字符串,示例:2011-04-14
     * @throws Exception
     */
    public static String getDateString(Date srcDate) throws Exception {
        return getDateString(srcDate, "yyyy-MM-dd");
    }

    /**
     * 获取详细时间的当前时间 默认的格式为yyyy-MM-dd HH:mm:ss 示例:2011-04-14 09:02:04
     * 
     * @return
     * @throws Exception
     */
    public static String getDateTimeString() throws Exception {
        return getDateString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将传入的时间按yyyy-MM-dd HH:mm:ss格式生成字符串
     * 
     * @param 时间
     *            类型
     * @return 相应的字符串,示例:2011-04-14 09:02:04
     * @throws Exception
     */
    public static String getDateTimeString(Date srcDate) throws Exception {
        return getDateString(srcDate, "yyyy-MM-dd HH:mm:ss");
    }
}
