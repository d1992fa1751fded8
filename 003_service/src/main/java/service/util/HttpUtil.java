/*
 * Provides one static post method that always returns the text "ok".
 */
package service.util;

public class HttpUtil
{
    public static String post(String urlString, String body, int timeout) {

        return "ok";
    }
}
