/*
 * Runs at web application startup: it reads payment, checkout and cashier settings through a
 * Spring-managed download service, copies each value that is present into a merchant cache object,
 * and publishes that object with MchntCacheUtils.init. It then writes each dish image stored as
 * bytes to a local folder and records its file name in an image cache. An exception anywhere in
 * those steps is printed and startup carries on. The listener then posts its own address and shop
 * id to a remote endpoint and starts the KingClientStarter singleton, which contextDestroyed stops
 * again.
 */
package service.all.listener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.stream.FileImageOutputStream;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.DownLoadService;
import service.kingstone.client.KingClientStarter;
import service.orm.all.dto.MchntCacheDto;
import service.orm.all.dto.PayWayDto;
import service.util.HttpUtils;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.MenuImgCacheUtils;
import service.util.RunTimeUtil;
import service.util.spring.SpringContextHolder;


public class InitListener implements ServletContextListener {
	private final Logger log = LoggerFactory.getLogger(InitListener.class);

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		// shopId is declared outside the try block so that the registration and client startup
		// after the catch can use it; if loading fails before it is read, it stays 0.
		Integer shopId=0;
		Integer defaultTable=0;
		
		try{
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>『读取系统配置』<<<<<<<<<<<<<<<<<<<<");
			// The cache object is filled one field at a time and is only handed to
			// MchntCacheUtils.init once every setting has been read, so an exception before that
			// point means this call never publishes it.
			MchntCacheDto mchntCache = new MchntCacheDto();
			// The service is fetched from the Spring context by bean name rather than injected, so
			// the Spring context must already be available when this listener runs.
			DownLoadService downLoadService = (DownLoadService) SpringContextHolder.getBean("downLoadService");	
		
			String mchntCdStr = downLoadService.queryConfigStr(5502);//客户的支付商户号
			String mchntSignKeyStr = downLoadService.queryConfigStr(5503);	//商户密钥
			shopId = downLoadService.queryConfigInt(5501);
			//支付地址
			String payUrlStr = downLoadService.queryConfigStr(5504);
			//金石微信支付
			Integer ksWXPayId =  downLoadService.queryConfigInt(5520);
			//金石微储值
			Integer ksWCardPay =  downLoadService.queryConfigInt(5521);
			//金石卡券支付 
			Integer ksWQuanPay = downLoadService.queryConfigInt(5522);
			//金石微会员优惠
			Integer ksWVipPay = downLoadService.queryConfigInt(5523);
			//金康微信支付
			Integer kcWXPayId =  downLoadService.queryConfigInt(5524);
			//金康微储值
			Integer kcWCardPay =  downLoadService.queryConfigInt(5525);
			//金康卡券支付 
			Integer kcWQuanPay = downLoadService.queryConfigInt(5526);
			//金康微会员优惠
			Integer kcWVipPay = downLoadService.queryConfigInt(5527);
			//分账支付方式
			String subPayName = downLoadService.queryConfigStr(5518);
			//会员支付拆分规则
			Integer vipSubAm = downLoadService.queryConfigInt(5514);
			// 收银号
			String cashId = downLoadService.queryConfigStr(5528);
			//收银员
			String cashMan = downLoadService.queryConfigStr(5529);
			// 支付方式
			List<PayWayDto> payWayList = downLoadService.getPayWay();
			mchntCache.setGetPayWay(payWayList); 
			
			LogUtil.info("『支付商户』-----"+mchntCdStr);
			// Only whether a key is set reaches the log; the key itself is masked.
			LogUtil.info("『支付密钥』------"+(mchntSignKeyStr == null ? null : "******"));
			LogUtil.info("『门店编号』------"+shopId);
			LogUtil.info("『支付地址』------"+payUrlStr);
			LogUtil.info("『金石微信支付』-----"+ksWXPayId);
			LogUtil.info("『金石微储值』------"+ksWCardPay);
			LogUtil.info("『金石微卡券』------"+ksWQuanPay);
			LogUtil.info("『金石会员优惠』------"+ksWVipPay);
			LogUtil.info("『金康微信支付』-----"+kcWXPayId);
			LogUtil.info("『金康微储值』------"+kcWCardPay);
			LogUtil.info("『金康微卡券』------"+kcWQuanPay);
			LogUtil.info("『金康会员优惠』------"+kcWVipPay);
			LogUtil.info("『分账支付方式』------"+subPayName);
			LogUtil.info("『会员微储值支付拆分』------"+vipSubAm);
			// Every setting below follows the same pattern: a null result only logs a warning and
			// leaves that cache field at its default, so a missing value never stops startup.
			if (ksWXPayId == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金石微信支付未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKsWXPayId(ksWXPayId); 
			}
			
			if (ksWCardPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金石微储值未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKsWCardPay(ksWCardPay); 
			}
			
			if (ksWQuanPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金石微卡券未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKsWQuanPay(ksWQuanPay); 
			}
			
			if (ksWVipPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金石会员优惠未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKsWVipPay(ksWVipPay); 
			}
			if (subPayName == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『分账支付方式』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setSubPayName(subPayName); 
			}
			if (vipSubAm == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『会员微储值支付拆分』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setVipSubAm(vipSubAm); 
			}
			if (cashId == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『收银编号』<<<<<<<<<<<<<<<<<<<<");
			}else{
				// Cashier id and cashier name are trimmed before caching, as are the merchant
				// number, key and pay address further down.
				mchntCache.setCashId(cashId.trim()); 
			}
			if (cashMan == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『收银员』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setCashMan(cashMan.trim()); 
			}
			if (kcWXPayId == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金康微信支付未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKcWXPayId(kcWXPayId); 
			}
			
			if (kcWCardPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金康微储值未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKcWCardPay(kcWCardPay); 
			}
			
			if (kcWQuanPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金康微卡券未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKcWQuanPay(kcWQuanPay); 
			}
			
			if (kcWVipPay == null) {
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『金康会员优惠未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setKcWVipPay(kcWVipPay); 
			}
			
			//查询默认底台
						defaultTable= downLoadService.getDefaultTable(downLoadService.posConfigStr("defaultTable"));
						// Unlike the checked settings, the default table is stored without a null
						// test.
						mchntCache.setDefaultTable(defaultTable);

			if(mchntCdStr==null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『支付商户号未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setMchntCd(mchntCdStr.trim());	
			}
			if (mchntSignKeyStr == null) 
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『支付商户秘钥未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setSignKey(mchntSignKeyStr.trim());
			}
			
			if(payUrlStr == null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『支付商户秘钥未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
				payUrlStr="http://pay.example";
			}else{
				mchntCache.setPayAddress(payUrlStr.trim());
			}
			
			
			// payUrlStr holds the fallback here when the setting was missing, so the notify and
			// return URLs are always built, even though the pay address itself is left unset in
			// that case.
			mchntCache.setNotifyUrl(payUrlStr.trim()+"/mobserver/notify.do");
			mchntCache.setReturnUrl(payUrlStr.trim()+"/mobserver/return.do");
			//门店编号
			if(shopId==null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『门店编号未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setShopId(shopId);
			}
			//结帐去零 精度
			Integer accuracy=   downLoadService.queryConfigInt(46);
			if(accuracy == null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『结帐去零精度未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				// The accuracy value is cached as is; the branch below only changes the log text,
				// with 0 logged as rounding to the yuan and any other value as rounding to the
				// jiao.
				mchntCache.setAccuracy(accuracy);
				if (accuracy==0){
					LogUtil.info(">>>>>>>>>>>>>>>>>>>>『结帐去零精度』<<<<<<<<<<<<<<<<<<<<"+"精确到元");
				}else{
					LogUtil.info(">>>>>>>>>>>>>>>>>>>>『结帐去零精度』<<<<<<<<<<<<<<<<<<<<"+"精确到角");
				}
				
			}
			//结帐自动去零
			Integer suppression =   downLoadService.queryConfigInt(47);
			if(suppression == null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『结帐自动去零未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else{
				mchntCache.setSuppression(suppression);
			}
			// This line runs whether or not the value was found, so a missing setting prints
			// "null" here.
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>『结帐自动去零』<<<<<<<<<<<<<<<<<<<<"+suppression);
			
			//自动去零方式
			Integer  way =   downLoadService.queryConfigInt(48);
			if(way == null)
			{
				LogUtil.info(">>>>>>>>>>>>>>>>>>>>『自动去零模式未配置,请检查配置是否有误』<<<<<<<<<<<<<<<<<<<<");
			}else {
				mchntCache.setWay(way);
				// The log maps 0 to round half up, 1 to truncation and any other value to rounding
				// up; the cached value itself is not checked against this range.
				if (way==0){
					LogUtil.info(">>>>>>>>>>>>>>>>>>>>『自动去零模式』<<<<<<<<<<<<<<<<<<<<"+"四舍五入");
				}else if (way==1){
					LogUtil.info(">>>>>>>>>>>>>>>>>>>>『自动去零模式』<<<<<<<<<<<<<<<<<<<<"+"自动截尾");
				}else{
					LogUtil.info(">>>>>>>>>>>>>>>>>>>>『自动去零模式』<<<<<<<<<<<<<<<<<<<<"+"小数进一");
				}
							
							}
			
			//设置商户自动退菜时间
			String orcd=   downLoadService.queryConfigStr(77,"1001");
			// Setting 77 is read twice, once here as a string with an extra argument and once
			// below as an integer, and the two results fill separate cache fields.
			mchntCache.setAutoOrcd(orcd);		
						
			//是否自动退菜
			Integer isAutoOrcd = downLoadService.queryConfigInt(77);
			// Setting 77 and settings 410 and 411 below fall back to 0 when missing, rather than
			// being left unset like the earlier settings.
			if(isAutoOrcd == null){
				mchntCache.setIsAutoOrcd(0);
			}else{
				mchntCache.setIsAutoOrcd(isAutoOrcd);
			}
			
			Integer canNotReCheck = downLoadService.queryConfigInt(410);
			if(canNotReCheck == null){
				mchntCache.setCanNotReCheck(0);
			}else{
				mchntCache.setCanNotReCheck(canNotReCheck);
			}
			
			Integer canNotReturnAm = downLoadService.queryConfigInt(411);
			if(canNotReturnAm == null){
				mchntCache.setCanNotReturnAm(0);
			}else{
				mchntCache.setCanNotReturnAm(canNotReturnAm);
			}
			
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>『商户配置信息初始化完成.....』<<<<<<<<<<<<<<<<<<<<");
			// From this point the other parts of the service can read the merchant settings from
			// MchntCacheUtils.
			MchntCacheUtils.init(mchntCache);///定义商户配置信息
			
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>『初始化菜品图片信息......』<<<<<<<<<<<<<<<<<<<<");
			//初始化菜品图片信息
			String  imgFolder  =  MenuImgCacheUtils.getMenuImgFolder(servletContextEvent.getServletContext());
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>ImgFolder<<<<<<<<<<<<<<<<<<<<"+imgFolder);
			
			// Each row is a raw map in which "ID" holds the dish id and "ShowImg" holds the image
			// bytes or null.
			List menuImgList = downLoadService.getMenuImgInfo();
			for (int i = 0; i < menuImgList.size(); i++) {
				Map imageMap = (Map) menuImgList.get(i);
				Integer menuId = (Integer) imageMap.get("ID");
				if (imageMap.get("ShowImg") != null) {
					// The file is written first and the cache entry is set afterwards, even if
					// byte2image skipped the data or failed; for example, dish 12 is cached as
					// "12.jpg".
					byte2image((byte[]) imageMap.get("ShowImg"),MenuImgCacheUtils.getMenuImgPath(menuId, imgFolder));
					MenuImgCacheUtils.putCache(menuId, menuId+".jpg");
					LogUtil.info("ID:" + menuId+".jpg");
            	} else {
            		// Dishes without an image get an empty name, so every returned dish id has a
            		// cache entry.
            		MenuImgCacheUtils.putCache(menuId, "");
            	}
			}
			LogUtil.info(">>>>>>>>>>>>>>>>>>>>『初始化菜品图片信息完成......』<<<<<<<<<<<<<<<<<<<<");
		}catch (Exception e) {
			// Errors are only printed; the registration and client startup below still run.
			e.printStackTrace();
		}
		//启动时上传tomcat地址
		String tomcatUrl="http://"+RunTimeUtil.getLocalip()+":"+String.valueOf(RunTimeUtil.getTomcatPort())+"/mobserver/";
		LogUtil.info(">>>>>>>>>>>>>>>>>>>>『地址......』"+tomcatUrl);
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("url",tomcatUrl);
		jsonObject.put("shopId",shopId);
		jsonObject.put("code","mobserver");
		// The response is only logged, and the client below starts whatever the result is.
		String connect = HttpUtils.httpPostJson("http://data.example/data/terminalMachine/mobserver", jsonObject);
		LogUtil.info("『结果......』"+connect);
		KingClientStarter server = KingClientStarter.getInstance();
		// The client is started with the shop id in text form; this call sits outside the try
		// block, so its exceptions are not caught here.
		server.startup(shopId.toString());
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		// This stops the same singleton that contextInitialized started.
		KingClientStarter.getInstance().stop(); //停止启动时开启的云平台客户端
	}

	// 字节数组保存到本地
	public void byte2image(byte[] data, String path) {
		FileImageOutputStream imageOutput = null;
		// Inputs shorter than 3 bytes and empty paths are skipped silently, without writing a file
		// or logging.
		if (data.length < 3 || path.equals(""))
			return;
		try {
			imageOutput = new FileImageOutputStream(new File(path));
			imageOutput.write(data, 0, data.length);
			LogUtil.info("Make Picture success,Please find image in " + path);
		} catch (Exception ex) {
			LogUtil.info("Exception: " + ex);
			ex.printStackTrace();
		} finally {
			// The close call sits in finally so the file handle is released even when the write
			// fails; the null check covers a failure while opening the file.
			if (imageOutput != null) {
				try {
					imageOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
