package service.all.support;

/** 
* @类名 : PeopleAuth 
* @功能 :限制人数
*/
  
public class PeopleAuth {
	/**
	 * Each entry is a code:count pair separated by commas.
	 */
	private static final String ALL_AUTH = "dc:1,tc:1,zs:1,jq:1,cc:1";//最大菜单数
}
