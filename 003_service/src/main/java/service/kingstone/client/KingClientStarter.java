/*
 * Keeps one shared KingWebClient behind a singleton. startup builds a client for a shop by
 * appending shopId to the server base address, then connects it; send forwards text through it,
 * and stop shuts it down. send and stop need startup to have run first, since myClient starts
 * null.
 */
package service.kingstone.client;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

import service.util.LogUtil;

public class KingClientStarter {
	private final static KingClientStarter INSTANCE = new KingClientStarter();
	private KingWebClient myClient = null;
	public static final KingClientStarter getInstance() {
        return INSTANCE;
    }
    public void startup(String shopId) {
    	LogUtil.info("『------ 开始创建web socket ------......』");
    	try {
            myClient= new KingWebClient(new URI(Const.SERVER+shopId));
            myClient.setShopId(shopId);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    	myClient.connect();
    }
    //发送信息
    public void send(String text){
    		// Every message except the literal ping is parsed and logged with its eventType and
    		// length. Such text must therefore be a JSON object carrying eventType.
    		if (!text.equals("ping")) {
        		//log日志
        		JSONObject msgJson=JSONObject.parseObject(text);
            	//消息类型
            	int eventType=msgJson.getInteger("eventType");
            	int len = text.length();
                LogUtil.info("发送：eventType={"+eventType+"},len={"+len+"},信息="+text);
    		}
    	myClient.send(text);
    }
    //停止客户端(应用关闭时)
    public void stop(){
    	myClient.stop();
    }
}
