/*
 * Checks staff logins and loads user details against the users table, with fallback tables chosen
 * by the SQL version reported by SqlVersion. loginPeopleInfo is the main path: it returns an R
 * whose status 0 means success and 1 means failure with a message, and on a users-table match it
 * also caches the user's limits through getUserInfo and UserCacheUtils. checkLoginUser wraps that
 * call for request filtering and writes the failure reply to the response itself. User-supplied
 * values are concatenated into SQL only after escapeSql doubles their quotes.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;
import service.all.service.LoginUserService;
import service.all.support.Assert;
import service.all.support.SqlVersion;
import service.orm.all.Users;
import service.orm.all.dto.LoginUserVO;
import service.orm.all.dto.UserCacheDto;
import service.util.OAuthUtils;
import service.util.SpringUtils;
import service.util.StringUtils;
import service.util.UserCacheUtils;
import service.util.hibernate.PageInfo;

/**
 * @see service.all.service.LoginUserService
 */
public class LoginUserServiceImpl extends AbstractServiceImpl implements LoginUserService {

    private static final Logger logger = LoggerFactory.getLogger(LoginUserServiceImpl.class);

    /**
     * Uses positional parameters for the id and password; returns true when at least one Users row
     * matches, logging the first match's name.
     */
    @Override
    public boolean loginUser(String userName, String password, String ip) throws Exception {
        String hql = "From Users where userId=? and userPwd=? ";
        PageInfo pageInfo = getDatabaseService().executePageInfo(hql, new Object[]{userName, password});
        if (!pageInfo.hasResult()) {
            return false;
        }

        Users user = (Users) pageInfo.getResults().get(0);
        logger.info("Login User:" + user.getUserName());
        return true;
    }

    /**
     * When checkOAuth returns false the request passes with no login lookup; otherwise a failed
     * loginPeopleInfo result is written to the response as JSON and false is returned.
     */
    @Override
    public boolean checkLoginUser(HttpServletResponse response, String workNum, String code, String auth) throws Exception {
        if (OAuthUtils.checkOAuth(workNum, auth)) {
            R r = loginPeopleInfo(workNum.trim(), code);
            if (r.getStatus() == 0) {
                if (OAuthUtils.checkOAuth(workNum, auth)) {
                    SpringUtils.returnFastJson(response, new R(1, new Object(), "权限不足"));
                    return false;
                }
                return true;
            } else {
                SpringUtils.returnFastJson(response, r);
                return false;
            }

        } else {
            return true;
        }

    }

    /**
     * Returns status 1 with a message for a missing code, an unreadable version, no matching
     * account, or any exception; on success the first matching row becomes the data as a
     * LoginUserVO.
     */
    @Override
    public R loginPeopleInfo(String workNum, String code) throws Exception {

        R r = new R();
        if (Assert.isNULL(code)) {
            r.setStatus(1);
            r.setMessage("请重新登陆金小二！");
            return r;
        }

        // The version decides which fallback table holds staff credentials when the users table
        // has no match.
        String ver = SqlVersion.getVersion();

        try{
            if (Assert.notNULL(ver)) {
                String sql = "select userId , userName as name , Access as access from users where userId = '" + escapeSql(workNum) + "' and userPWd = '" + escapeSql(code) + "'";

                String str = getDatabaseService().queryAllAsJson(sql);
                JSONObject jsonObject = JSON.parseObject(str);
                Object rows = jsonObject.get("rows");
                // An empty result is detected by its JSON text being exactly "[]".
                if ("[]".equals(rows.toString())) {
                    // KC_SQL databases keep staff in hsys_user with palm_password and gong_hao;
                    // others use peopleinfo with workNum and code.
                    if (ver.equalsIgnoreCase(SqlVersion.KC_SQL)) {
                        sql = "select name from hsys_user where palm_password='" + escapeSql(code) + "' and gong_hao='" + escapeSql(workNum) + "'";
                    } else {
                        sql = "select workNum as userId , name from peopleinfo where workNum='" + escapeSql(workNum) + "' and code='" + escapeSql(code) + "'";
                    }
                    logger.info("验证数据库版本为:" + ver);
                    str = getDatabaseService().queryAllAsJson(sql);
                    jsonObject = JSON.parseObject(str);
                    rows = jsonObject.get("rows");
                    if ("[]".equals(rows.toString())) {
                        r.setStatus(1);
                        r.setMessage("账号/密码错误");
                        return r;
                    }
                } else {
                    // Only a users-table match is cached; fallback-table logins skip the cache.
                    if(r.getStatus() == 0){
                        UserCacheDto userCache = getUserInfo(workNum);
                        UserCacheUtils.putUserCach(workNum, userCache);
                    }
                }
                // Rows from any of the three tables are mapped onto LoginUserVO, so their column
                // aliases must match its fields.
                List<LoginUserVO> loginUserList = JSONArray.parseArray(rows.toString(), LoginUserVO.class);
                return r.setData(loginUserList.get(0));
            } else {
                r.setStatus(1);
                r.setMessage("服务端版本信息读取异常");
            }
        }catch (Exception e){
            // The exception message becomes the client-facing message.
            r.setStatus(1);
            r.setMessage(e.getMessage());
        }
        return r;
    }

    /**
     * Matches on UserName rather than UserID, and returns the raw query JSON unparsed.
     */
    @Override
    public String loginUserInfo(String workNum, String code) throws Exception {
        String sql = "SELECT UserID, UserName From Users where UserName='" + escapeSql(workNum) + "'and userPwd='" + escapeSql(code) + "'";
        return getDatabaseService().queryAllAsJson(sql);
    }

    /**
     * Loads the discount and permission limits of one user; returns null when no row matches,
     * otherwise the first row as UserCacheDto.
     */
    @Override
    public UserCacheDto getUserInfo(String workNum) throws Exception {
        String sql = "SELECT UserID, UserName,Access,powerBase,MAXDiscount,MaxDisAmount,MaxOddment,MaxAllDsRate,MaxAllDsAmount,CheckPwd  From Users where UserID = '" + escapeSql(workNum) + "';";
        String userStr = getDatabaseService().queryAllAsJson(sql);
        JSONObject userPageJson = JSONObject.parseObject(userStr);
        JSONArray userJsonArray = JSONArray.parseArray(userPageJson.get("rows").toString());
        if(userJsonArray.isEmpty()){
            return null;
        }
        return JSONObject.parseObject(userJsonArray.get(0).toString(),  UserCacheDto.class);
    }

    /**
     * Returns an empty string for a null or empty workNum without querying; otherwise the stored
     * name, with "" as the fallback value.
     */
    @Override
    public String getUserName(String workNum) throws Exception {
        if(StringUtils.isNotEmptyOrNull(workNum)){
            String sql = "SELECT UserName  From Users where UserID = '" + escapeSql(workNum) + "'";
            return getDatabaseService().getUniqueResultTSQL(sql).stringValue("");
        }
        return "";
    }

    //转义单引号,用于拼接到SQL字符串常量中
    private static String escapeSql(String value) {
        // Doubles single quotes for use inside a quoted SQL literal; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

}
