package service.all.service;

import javax.servlet.http.HttpServletResponse;

import service.all.pojo.R;
import service.orm.all.dto.UserCacheDto;

public interface LoginUserService {

	/**
	 * 登陆(判断登陆用户是否是本系统的用户，直接调 loginUserInfo(account, password)接口,返回json，需拼接跟客户端一致的串再做比较)
	 *
	 * @param account
	 * @param password
	 * @param equipmentId
	 * @return
	 * @throws Exception
	 */
    public boolean loginUser(String account, String password, String equipmentId) throws Exception;

    /**
     * 登陆信息查询
     *
     * @param account  账号
     * @param password 密码
     * @return
     * @throws Exception
     */
    public R loginPeopleInfo(String account, String password) throws Exception;

   /**
     * 登陆信息查询
     *
     * @param account  账号
     * @param password 密码
     * @return
     * @throws Exception
     */
    public String loginUserInfo(String account, String password) throws Exception;

    /**
     * 通过accessToken查找用户信息
     *
     * @param accessToken
     * @return
     * @throws Exception
     */
    public UserCacheDto getUserInfo(String accessToken) throws Exception;

    /**
     * Also receives the response, so it can write the result to the client as well as return it.
     */
    boolean checkLoginUser(HttpServletResponse response, String account, String password, String auth) throws Exception;

    /**
     * 按工号查询用户名
     */
    String getUserName(String workNum)throws Exception;
}
