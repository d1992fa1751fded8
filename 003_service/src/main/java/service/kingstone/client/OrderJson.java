/*
 * Converts an order reply string into the envelope sent back to the app. The envelope has code,
 * msg, eventType, sessionId and tableId, plus a data object built from the parsed reply, with menu
 * lines reshaped and fixed flags added. WriteMapNullValue keeps null fields in the output, and any
 * exception yields an empty string.
 */
package service.kingstone.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class OrderJson {
	public static String orderToAppJson(int eventType, int tableId, String res,String sessionId,int isCoin) throws Exception{
		//创建返回app点餐的对象
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", 0);
			jsonObject.put("msg", "");
			jsonObject.put("eventType", eventType);
			jsonObject.put("sessionId", sessionId);
			JSONObject dataJson =JSONObject.parseObject(res);
			int status = dataJson.getInteger("status");
			// A status of 9 stops early. The reply has code 1, the caller's tableId and the
			// empty-table message, with no data field.
			if(status == 9) {
				jsonObject.put("tableId", tableId);
				jsonObject.put("code", 1);
				jsonObject.put("msg", "空桌");
				return JSONObject.toJSONString(jsonObject,SerializerFeature.WriteMapNullValue);
			}
			//创建data属性内容
			jsonObject.put("tableId", dataJson.getString("tableId"));
			jsonObject.put("orderId", dataJson.getString("orderId"));
			JSONArray additional = new JSONArray();
			JSONObject info = new JSONObject();
			JSONArray menuInfo = new JSONArray();
			//解析menuList
			String menuList = dataJson.getString("menuList");
			JSONArray menuArray = JSONArray.parseArray(menuList);
			// A missing or empty menuList still yields additional as one object holding an empty
			// info array.
			if((menuArray != null) && (menuArray.size()>0)){
				for(int i=0;i<menuArray.size();i++){
					//获取菜单json对象
					JSONObject menu = menuArray.getJSONObject(i);
					JSONObject menuJson = new JSONObject();
					menuJson.put("price", menu.getString("price"));
					menuJson.put("unit", menu.getString("unit"));
					menuJson.put("name",menu.getString("menuName"));
					menuJson.put("num",menu.getString("num"));
					menuJson.put("describe",menu.getString("describe"));
					menuInfo.add(menuJson);
				}
			}
			info.put("info",menuInfo);
			//从dataJson中删除
			dataJson.remove("menuList");
			dataJson.remove("reqMsg");
			//赋值给additional
			additional.add(info);
			//将additional写入dataJson
			dataJson.put("additional",additional);
			dataJson.put("orderId",dataJson.getString("shopOrderId"));
			dataJson.put("isCoin",isCoin);

			//根据isPayOff设置支付状态
			String isPayOff = dataJson.getString("isPayOff");
			// payStatus is 1 for "true" or "1" and 0 for any other text; for example, "false"
			// gives 0. It is left out entirely when isPayOff is absent.
			if(isPayOff !=null ){
				if(isPayOff.equals("true")||isPayOff.equals("1")){
					dataJson.put("payStatus",1);
				}else{
					dataJson.put("payStatus",0);
				}
			}
			dataJson.put("confirm",1);
			dataJson.put("preOrder",0);
			dataJson.put("orderStatus",1);
			//拼接到data属性上
			jsonObject.put("data",dataJson);
			return JSONObject.toJSONString(jsonObject,SerializerFeature.WriteMapNullValue);
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";


	}


}
