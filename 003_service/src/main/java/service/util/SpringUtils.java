package service.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;

/**
 * Moves JSON between servlet requests and responses. requestBody reads the body once, logs it
 * through LogUtil and returns it; each return method sets a UTF-8 JSON content type, writes the
 * serialised value through the response writer, and flushes and closes that writer in finally. On
 * an IOException the return methods also set status 1 and the exception text on the object they
 * were given.
 */
public class SpringUtils<T> {
    private static final Logger log = LoggerFactory.getLogger(SpringUtils.class);

    /**
     * body请求body里的JSON字符
     * @param request 请求
     * @return java.lang.String
     */
    public static String requestBody(HttpServletRequest request) {

        // Lines are appended without separators because readLine strips them; a JSON body stays
        // valid since line breaks only separate tokens. After an IOException the text read so far
        // is still returned.
        StringBuffer requestParamsStr = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                requestParamsStr.append(line);
            }
        }catch (IOException e){
            log.error("RequestBody解析异常,异常信息:『" + e.getMessage() + "』");
            e.printStackTrace();
        }finally {
            try {
                if (reader != null)
                        reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
            }
        }

        try {
            // This LogUtil overload logs URL, method and IP plus the given text without touching
            // the input stream, which the loop above has already consumed; LogUtil prints only
            // when SystemUpdateManager.getDebug() is true.
            LogUtil.request(request, "JSON", requestParamsStr.toString());
        } catch (Exception e){
            // A logging failure is swallowed so the body is still returned.
            ;
        }
        return requestParamsStr.toString();
    }

    /**
     * 封装到 FastJson输出格式
     * @param response 返回流
     */
    public static void returnFastJson( HttpServletResponse response, R r){
        // WriteMapNullValue keeps null fields of R, so every key appears in the output.
        String json =  JSON.toJSONString(r, SerializerFeature.WriteMapNullValue);
        log.info("信息:『" + json + "』");
        // Set before getWriter, because the writer's character encoding is fixed when getWriter is
        // first called.
        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(json);
        } catch (IOException e) {
            r.setStatus(1);
            r.setMessage(e.getMessage());
            e.printStackTrace();
            log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
        }finally {
            if (writer != null) {
                // Closing the writer ends the response body, so nothing can be added after these
                // methods return.
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * 封装到 NetSfJson输出格式
     * @param response 返回流
     */
    public static void returnNetSfJson(HttpServletResponse response, R r){
        // net.sf.json builds the object from R's bean getters; unlike the fastjson overload,
        // nothing is logged here.
        JSONObject fromObject = JSONObject.fromObject(r);

        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(fromObject.toString());
        } catch (IOException e) {
            r.setStatus(1);
            r.setMessage(e.getMessage());
            e.printStackTrace();
            log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
        }finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    public static void returnFastJson(HttpServletResponse response, com.alibaba.fastjson.JSONObject fromObject){

        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(fromObject.toString());
        } catch (IOException e) {
            // Failures are recorded under the key error, where the R overloads use setMessage.
            fromObject.put("status",1);
            fromObject.put("error",e.getMessage());
            e.printStackTrace();
            log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
        }finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Same as the fastjson object overload, but for a net.sf.json object, whose toString is also
     * its JSON text.
     */
    public static void returnNetSfJson(HttpServletResponse response, JSONObject fromObject){

        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(fromObject.toString());
        } catch (IOException e) {
            fromObject.put("status",1);
            fromObject.put("error",e.getMessage());
            e.printStackTrace();
            log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
        }finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    public static void returnFastJson(HttpServletResponse response, Map map){
        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            // Null map values are kept, as in the R overload.
            writer.write(JSON.toJSONString(map, SerializerFeature.WriteMapNullValue));
        } catch (IOException e) {
            map.put("status",1);
            map.put("error",e.getMessage());
            e.printStackTrace();
            log.error("关闭流发生异常,异常信息:『" + e.getMessage() + "』");
        }finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }
}
