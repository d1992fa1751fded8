/*
 * Serves a page-layout editor for a menu, in which pages (pad_menu_module) are grouped under types
 * (pad_menu_module_type) and hold elements (pad_menu_module_detail) that usually point at menu
 * dishes. Each public handler reads request parameters and writes its reply straight to the
 * response writer, as JSON from the database service or as a plain status text. menuPage and
 * modifyModule branch on a "cmd" parameter to list data or to save and delete types, pages and
 * elements. queryDetail lists the elements of one page, and upLoad stores element images on disk
 * and updates the element and menu rows. A page is keyed by a composite code made by joining the
 * digits of its page id and its priority, and element rows refer to their page through that code
 * in their menuModuleId column.
 */
package service.sys.page.action;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.stringtree.json.JSONWriter;

import service.all.action.BaseMultiAction;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.sys.page.service.MenuPageService;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;

public class MenuPageAction extends BaseMultiAction
{
	private static Logger logger = LoggerFactory.getLogger(MenuPageAction.class);

	private MenuPageService menuPageService;
	/**
	 * Used only when saving page elements, to fetch the name and category of a dish by its id; set
	 * through setQueryUniqerResult.
	 */
	private QueryUniqerResult queryUniqerResult;

	/**
	 * Values of "cmd" for menuPage, compared ignoring case.
	 */
	private final static String PAGE_INIT = "pageInit";
	private final static String PAGE_INIT_TYPE = "pageInitType";
	private final static String PAGE_INIT_CATE = "pageInitCate";
	
	/**
	 * Values of "cmd" for modifyModule, compared ignoring case.
	 */
	private final static String SAVE_TYPE = "save_type";
	private final static String SAVE_MODULE = "save_module";
	private final static String SAVE_DETAIL = "save_detail";
	
	private final static String DEL_MODULE = "del_module";
	private final static String UP_MODULE = "up_module";
	private final static String DEL_DETAIL = "delete_detail";

	public ModelAndView pageShow(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return new ModelAndView("sys/set_page");
	}

	/**
	 * Writes an empty string when cmd is missing or matches no branch, so callers always get a
	 * body.
	 */
	public void menuPage(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		response.setCharacterEncoding("UTF-8");

		String result = "";

		String cmd = getRequestParameter(request, "cmd").stringValue(null);
		if (Assert.notNULL(cmd))
		{
			if (cmd.equalsIgnoreCase(PAGE_INIT_TYPE))//pad_menu_module_type
			{
				// 99 is the category id meaning "not a dish page"; it matches the synthetic id 99
				// row that PAGE_INIT_CATE returns.
				int categoryId = getRequestParameter(request, "categoryId").intValue(99);

				// Counts, per type, the distinct pages that have elements in the category;
				// isnull(c.categoryId,X)=X also keeps elements with no category and pages with no
				// elements at all. With categoryId 3 the filter becomes moduleType=1 (dish types);
				// with 99 it becomes moduleType<>1.
				String sql = new StringBuilder("select a.id,a.name,a.sortNo,a.enable,count(b.menuModuleId) as cc,imgPath,moduleType,menuNum from  pad_menu_module_type a left outer join ")
						.append(" ( select b.menuModuleId,b.menuModuleType from pad_menu_module b left outer join pad_menu_module_detail c on b.moduleSortNo=c.menuModuleId  where isnull(c.categoryId,").append(categoryId).append(")=")
						.append(categoryId).append(" group by b.menuModuleId,b.menuModuleType ").append(") b on b.menuModuleType=a.id where moduleType")
						.append(categoryId != 99 ? "=" : "<>").append("1 group by a.id,a.name,a.sortNo,a.enable,imgPath,moduleType,menuNum").toString();

				result = getDatabaseService().queryAllAsJson(sql);
			}
			else if (cmd.equalsIgnoreCase(PAGE_INIT))
			{
				int categoryId = getRequestParameter(request, "categoryId").intValue(99);
				String likeName = getRequestParameter(request, "likeName").stringValue("");

				// Each clause starts with " and" because the query below already has "where 1=1".
				String where = "";
				if (categoryId != 99)
				{
					where += " and isnull(b.categoryId," + categoryId + ")=" + categoryId;
				}

				if (Assert.notNULL(likeName))
				{
					where += " and menuName like '%" + likeName.replace("'", "''") + "%'";
				}
				int typeId = getRequestParameter(request, "typeId").intValue(0);
				if(typeId>0){
					where += " and a.menuModuleType = "+typeId;
				}
				int currentPage = getRequestParameter(request, "page").intValue(1);
				int pageSize = getRequestParameter(request, "rows").intValue(15);
				// The SUBSTRING cuts the page id digits off the front of moduleSortNo to give back
				// the priority: menuModuleId 12 and moduleSortNo 123 give len 2, start 3, length
				// 1, so "3".
				String sql = new StringBuilder(" select a.menuModuleId,menuModuleName,c.menuNum,moduleSortNo,menuModuleColor, ")
						.append(" SUBSTRING(convert(varchar,moduleSortNo),len(a.menuModuleId)+1,len(moduleSortNo)-len(a.menuModuleId)) as moduleSortNo, ")
						.append(" count(menuId) as menuCount,a.typeAddress from  pad_menu_module a left join pad_menu_module_detail b on a.moduleSortNo=b.menuModuleId left outer join ")
						.append(" pad_menu_module_type c on c.id=a.menuModuleType  where 1=1 ").append(where)
						.append("  group by a.menuModuleId,menuModuleName,menuModuleColor,SUBSTRING(convert(varchar,moduleSortNo),len(a.menuModuleId)+1,len(moduleSortNo)-len(a.menuModuleId)),a.typeAddress,c.menuNum,moduleSortNo ")
						.append(" order by moduleSortNo ").toString();
				
				// Paged with "page" and "rows" (defaults 1 and 15), and the reply is
				// {"rows":[...],"total":n}.
				result = menuPageInfo(currentPage, pageSize, sql);
			}
			else if (cmd.equalsIgnoreCase(PAGE_INIT_CATE))
			{
				// The first half adds one synthetic row, id 99, that counts elements under
				// non-dish types; the second half gives one row per Category, counting only
				// elements whose sortNo is 1 or null.
				String sql = "SELECT 99 as id,'非菜品设置' as name,count(b.menuModuleId) AS cateNum from pad_menu_module a left join pad_menu_module_detail b on a.moduleSortNo=b.menuModuleId " +
						"left outer join pad_menu_module_type c on c.id=a.menuModuleType where c.moduleType<>1 union "+
						" SELECT a.id, a.name, COUNT(b.menuModuleId) AS cateNum FROM Category a LEFT OUTER JOIN pad_menu_module_detail b ON a.ID = b.categoryId "+
						" WHERE (ISNULL(b.sortNo, 1) = 1) GROUP BY a.ID, a.Name ORDER BY a.ID ";
				
				result = getDatabaseService().queryAllAsJson(sql);
			}
		}
		else
		{
			logger.info("在[MenuPageAction]中没有传递(cmd)参数");
		}
		response.getWriter().write(result);
	}

	/**
	 * Replies "true" unless a branch sets a message; any exception is logged and turned into an
	 * error text. The duplicate-code branches write their own reply and return early.
	 */
	public void modifyModule(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		response.setCharacterEncoding("UTF-8");

		String result = "true";
		try
		{
			String cmd = getRequestParameter(request, "cmd").stringValue(null);
			if (Assert.notNULL(cmd))
			{
				String hql = "";
				Object[] params;
				if (cmd.equalsIgnoreCase(SAVE_TYPE)){//保存类型
					int typeId = getRequestParameter(request, "typeId").intValue(-1);
					int typeSortNo = getRequestParameter(request, "typeSortNo").intValue(1);
					String typeName = getRequestParameter(request, "typeName").stringValue(null);
					int typeNum = getRequestParameter(request, "typeNum").intValue(1);//一行几列
					int typeEnable = getRequestParameter(request, "typeEnable").intValue(1);
					int moduleType = getRequestParameter(request, "module_type").intValue(1);
					
					// The type id comes from the client, so the lookup decides between update and
					// insert. Both statements take the same params array, so their column order
					// must stay in step with it, with the id last.
					int id = getDatabaseService().getUniqueResultTSQL("select id from pad_menu_module_type where id="+typeId)
							.intValue(-1);
					
					if(id>-1){
						hql = "update pad_menu_module_type set name=?,sortNo=?,moduleType=?,enable=?,menuNum=? where id=? ";
					}else{
						hql = "insert into pad_menu_module_type(name,sortNo,moduleType,enable,menuNum,id) values(?,?,?,?,?,?)";
					}
					params = new Object[]{typeName,typeSortNo,moduleType,typeEnable,typeNum,typeId};
					
					getDatabaseService().executeTransactHql(hql, params);
				} 
				else if (cmd.equalsIgnoreCase(SAVE_MODULE))//保存页面
				{
					int typeId = getRequestParameter(request, "typeId").intValue(-1);
					int typeSortNo = getRequestParameter(request, "typeSortNo").intValue(1);
					String typeName = getRequestParameter(request, "typeName").stringValue(null);
					int typeEnable = getRequestParameter(request, "typeEnable").intValue(1);
					int typeNum = getRequestParameter(request, "typeNum").intValue(1);//一行几列

					String name = getRequestParameter(request, "name").stringValue(null);
					int sortNo = getRequestParameter(request, "sortNo").intValue(1);
					int typeAddress = getRequestParameter(request, "typeAddress").intValue(1);//背景图地址
					int moduleType = getRequestParameter(request, "module_type").intValue(1);
					int moduleId = getRequestParameter(request, "moduleId").intValue(0);//页面编号
					String selectColor = getRequestParameter(request, "selectColor").stringValue("");
					
					// Upserts the page's type first, as SAVE_TYPE does; enable and moduleType swap
					// places here, and the params below match that order.
					int id = getDatabaseService().getUniqueResultTSQL("select id from pad_menu_module_type where id="+typeId)
							.intValue(-1);
					
					if(id>-1){
						hql = "update pad_menu_module_type set name=?,sortNo=?,enable=?,moduleType=?,menuNum=? where id=? ";
						}else{
						hql = "insert into pad_menu_module_type(name,sortNo,enable,moduleType,menuNum,id) values(?,?,?,?,?,?)";
						}
					
					params = new Object[]{typeName,typeSortNo,typeEnable,moduleType,typeNum,typeId};
							
					getDatabaseService().executeTransactHql(hql, params);
					
					// Builds the composite page code: moduleId 5 and priority 2 give "52", so 52.
					sortNo=Convert.getInt(moduleId+""+sortNo);
					// A clash lists the priorities already used under this page id, with a
					// trailing comma, and stops before the insert. The type upsert above has
					// already run by then.
					if(getDatabaseService().existsTSQL("select menuModuleId From pad_menu_module where menuModuleId="+moduleId+" and moduleSortNo="+sortNo))
					{
						hql = "select  SUBSTRING(convert(varchar,moduleSortNo),len(menuModuleId)+1,len(moduleSortNo)-len(menuModuleId)) as moduleSortNo from pad_menu_module where menuModuleId="+moduleId;
						
						List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
						StringBuilder sortNos = new StringBuilder();
						for (Map row : list)
						{
							sortNos.append(row.get("moduleSortNo")+",");
						}
						
						result = "此页面编码已存在[" + sortNos + "],请修改优先级";
						response.getWriter().write(result);
						return;
					}
					// The page row stores typeId as its menuModuleType and the composite code as
					// moduleSortNo.
					hql = "insert into pad_menu_module(menuModuleId,menuModuleName,menuModuleType,moduleSortNo,typeAddress,menuModuleColor) values(?,?,?,?,?,?)";
					params = new Object[]{moduleId,name,typeId,sortNo,typeAddress,selectColor};
					getDatabaseService().executeTransactHql(hql, params);
				} 
				else if (cmd.equalsIgnoreCase(SAVE_DETAIL))//保存页面元素
				{
					String menuIds = getRequestParameter(request, "menuIds").stringValue(null);
					int moduleId = getRequestParameter(request, "moduleId").intValue(0);//页面编号
					String moduleName = getRequestParameter(request, "moduleName").stringValue(null);
					int moduleSortNo = getRequestParameter(request, "moduleSortNo").intValue(1);//页面编号
					int typeAddress = getRequestParameter(request, "typeAddress").intValue(1);//背景图地址
					int startSortNo = getRequestParameter(request, "startSortNo").intValue(0);//编辑前的页面编号
					int startModuleId = getRequestParameter(request, "startModuleId").intValue(0);//编辑前的页面编号
					String selectColor = getRequestParameter(request, "selectColor").stringValue("");
					
					// Both the old and the new codes are turned into composites; the old one finds
					// the row being edited.
					startSortNo=Convert.getInt(startModuleId+""+startSortNo);
					moduleSortNo=Convert.getInt(moduleId+""+moduleSortNo);
					
					// The clash check is skipped when the code is unchanged, so saving a page in
					// place does not collide with itself.
					if(startSortNo != moduleSortNo && getDatabaseService().existsTSQL("select menuModuleId From pad_menu_module where menuModuleId="+moduleId+" and moduleSortNo="+moduleSortNo))
					{
						hql = "select  SUBSTRING(convert(varchar,moduleSortNo),len(menuModuleId)+1,len(moduleSortNo)-len(menuModuleId)) as moduleSortNo from pad_menu_module where menuModuleId="+moduleId;
						
						List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
						StringBuilder sortNos = new StringBuilder();
						for (Map row : list)
						{
							sortNos.append(row.get("moduleSortNo")+",");
						}
						
						result = "此页面编码已存在[" + sortNos + "],请修改优先级";
						response.getWriter().write(result);
						return;
					}
					// The page row is found by its old id and old code and given the new values.
					hql = "update pad_menu_module set menuModuleId=?,menuModuleName=?,moduleSortNo=?,typeAddress=?,menuModuleColor=? where menuModuleId=? and moduleSortNo=?";
					params = new Object[]{moduleId,moduleName,moduleSortNo,typeAddress,selectColor,startModuleId,startSortNo};
					
					getDatabaseService().executeTransactHql(hql, params);

					// Repoints every element from the old composite code to the new one, so
					// elements stay with the page after its id or priority changes.
					hql = "update pad_menu_module_detail set menuModuleId=? where menuModuleId=?";
					params = new Object[]{moduleSortNo,startSortNo};
					
					getDatabaseService().executeTransactHql(hql, params);
					// Each entry's place in the list, counting from 1, becomes both its address
					// and sortNo. Empty entries are skipped but still use up a place: "4,,7" puts
					// 4 at 1 and 7 at 3. Existing elements are not removed here.
					if(Assert.notNULL(menuIds)){
						String[] menu = menuIds.split(",");
						for(int i=0;i<menu.length;i++)
						{
							String menuIdText = menu[i];
							if(Assert.notNULL(menuIdText)){
								int menuId = Convert.getInt(menuIdText);
								
								Map<String, Object> map = queryUniqerResult.queryMenu(menuId);
								
								// Reads the moduleType of this page's type; a page with no
								// matching type counts as type 1 (dishes).
								hql = "select moduleType from pad_menu_module_type a inner join pad_menu_module b on a.id=b.menuModuleType where menuModuleId="+moduleId+" and b.moduleSortNo="+moduleSortNo;
								
								int type = getDatabaseService().getUniqueResultTSQL(hql).intValue(1);
								
								if(type == 1)
								{
									
									// For dish pages a row is only inserted when the dish lookup
									// returns data; unknown ids are passed over silently.
									if(map!=null && map.size()>0)
									{
										hql = "insert into pad_menu_module_detail(address,menuModuleId,menuId,menuName,categoryId,categoryName,sortNo) values(?,?,?,?,?,?,?) ";
										String menuName = Convert.getString(map.get("menuName"));
										int categoryId = Convert.getInt(map.get("categoryId"));
										String categoryName = Convert.getString(map.get("categoryName"));
										int position = i+1;
										params = new Object[]{position,moduleSortNo,menuId,menuName,categoryId,categoryName,position};
										getDatabaseService().executeTransactHql(hql, params);
									}
									
								}
								else
								{
									// Non-dish elements get a made-up menuId of at least 999999: a
									// max of 500 gives 999999, a max of 1000003 gives 1000004, and
									// an empty table (default 999999) gives 1000000. upLoad sends
									// images for ids above 999998 to the zip folder.
									menuId = getDatabaseService().getUniqueResultTSQL("select max(menuId) as menuId From pad_menu_module_detail").intValue(999999);
									if(menuId<999999)
									{
										menuId = 999999;
									}
									else
									{
										menuId++;
									}
									hql = "insert into pad_menu_module_detail(address,menuModuleId,menuId,menuName,sortNo) values(?,?,?,?,?) ";
									int position = i+1;
									params = new Object[]{position,moduleSortNo,menuId,moduleName,position};
									getDatabaseService().executeTransactHql(hql, params);
								}
							}
						}
					}
				}
				else if (cmd.equalsIgnoreCase(UP_MODULE))
				{
					String menus = getRequestParameter(request, "menus").stringValue(null);
					if (Assert.notNULL(menus))
					{
						// Each entry sets the same number as both the address and the sortNo of
						// the element with that menuId.
						String[] entries = menus.split(",");
						for (int i = 0; i < entries.length; i++)
						{
							// Each entry is "menuId_sortNo"; an entry without an underscore makes
							// parts[1] throw, which the outer catch turns into the error reply.
							String[] parts = entries[i].split("_");
							int menuId = Convert.getInt(parts[0], 0);
							int sortNo = Convert.getInt(parts[1], 0);
							hql = "update pad_menu_module_detail set address=?,sortNo=? where menuId=?";
							params = new Object[]{sortNo,sortNo,menuId};
							getDatabaseService().executeTransactHql(hql, params);
						}
					}
					else
					{
						result = "没有传递参数";
					}
				}
				else if (cmd.equalsIgnoreCase(DEL_MODULE))
				{
					int moduleId = getRequestParameter(request, "moduleId").intValue(0);
					int startSortNo = getRequestParameter(request, "startSortNo").intValue(0);
					// Rebuilt the same way as in SAVE_MODULE: moduleId 1 and startSortNo 23 give
					// 123.
					startSortNo = Convert.getInt(moduleId+""+startSortNo);
					System.out.println(startSortNo);
					// 拼成的编码可能与别的页面相同(页面1优先级23与页面12优先级3都是123):
					// 只删本页面, 别的页面还用这个编码时留下其元素
					params = new Object[]{startSortNo,startSortNo,moduleId};
					
					// The params fill, in order, the element's page code, the other page's code,
					// and the page id to exclude. Elements go first, then the page row, which is
					// matched by both code and id.
					hql = "delete pad_menu_module_detail where menuModuleId=? and not exists (select 1 from pad_menu_module where moduleSortNo=? and menuModuleId<>?)";
					getDatabaseService().executeTransactHql(hql, params);
					
					params = new Object[]{startSortNo,moduleId};
					hql = "delete pad_menu_module where moduleSortNo=? and menuModuleId=?";
					getDatabaseService().executeTransactHql(hql, params);
				}
				else if (cmd.equalsIgnoreCase(DEL_DETAIL))
				{
					// Type 0 clears the two image paths and keeps the element; type 1 deletes it.
					// Other values, or a menuId that is not positive, change nothing and still
					// reply "true".
					int menuId = getRequestParameter(request, "menuId").intValue(0);
					int type = getRequestParameter(request, "type").intValue(-1);
					if (menuId > 0 && type > -1)
					{
						if(type == 0)
						{
							
							hql = "update pad_menu_module_detail set imagePath=?,imageBigPath=?  where menuId=?";
							params = new Object[]{"","",menuId};
							getDatabaseService().executeTransactHql(hql, params);
						}
						else if (type == 1)
						{
							hql = "delete pad_menu_module_detail where menuId=?";
							params = new Object[]{menuId};
							
							getDatabaseService().executeTransactHql(hql, params);
						}
					}
				}
				
			}
			else
			{
				result = "没有传递参数";
			}
		}
		catch (Exception e)
		{
			logger.error("在[MenuPageAction]中更新出错:"+e.getMessage());
			result = "后台程序出错";
		}
		response.getWriter().write(result);
	}

	/**
	 * Elements store the page's composite code in menuModuleId, so "moduleId" here must be that
	 * code (e.g. 123), not the bare page id; missing gives 0.
	 */
	public void queryDetail(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		response.setCharacterEncoding("UTF-8");
		int menuModuleId = getRequestParameter(request, "moduleId").intValue(0);
		String sql = new StringBuilder(
				"select typeAddress,address,menuModuleId,menuId,menuName,imagePath,imageBigPath,description,a.sortNo,menuIngredient,menuDishes,b.name_english as english from pad_menu_module_detail a left join menu b on a.menuId=b.id where menuModuleId=")
				.append(menuModuleId).toString();
		String result = getDatabaseService().queryAllAsJson(sql);
		response.getWriter().write(result);
	}

	/**
	 * A multipart request carries numbered fields and image files per row; otherwise plain
	 * parameters with a "totalNum" row count update the text columns only. Replies "true" or an
	 * error text.
	 */
	public void upLoad(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		response.setCharacterEncoding("UTF-8");
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		String result = "";
		try
		{
			if (isMultipart)
			{
				FileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload fileload = new ServletFileUpload(factory);
				// Caps the whole request at 40 MB; a larger one makes parseRequest throw, and the
				// catch below reports it.
				fileload.setSizeMax(1024 * 1024 * 40);

				List<FileItem> files = fileload.parseRequest(request);

				Iterator<FileItem> iterator = files.iterator();

				// Finds the web app root from the classpath root: /app/WEB-INF/classes/ resolves
				// to /app/WEB-INF/, and cutting at "WEB-INF" leaves /app/.
				String root = getClass().getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
				root = root.substring(0, root.indexOf("WEB-INF"));
				String bigPath = root + "upload/bigMenu/";
				File exist = new File(bigPath);
				if (!exist.exists())
				{
					exist.mkdirs();
				}
				String smallPath = root + "upload/smallMenu/";
				exist = new File(smallPath);
				if (!exist.exists())
				{
					exist.mkdirs();
				}
				
				String zipPath = root + "infoZip/images/";
				exist = new File(zipPath);
				if (!exist.exists())
				{
					exist.mkdirs();
				}

				Map<String, Object> upLoadMap = new HashMap<String, Object>();

				while (iterator.hasNext())
				{
					FileItem item = iterator.next();
					if (item.isFormField())
					{
						String name = item.getFieldName();
						// Form fields come in decoded as ISO-8859-1; taking those bytes back and
						// reading them as GB2312 recovers text the client sent in that charset.
						String value = new String(item.getString().getBytes("ISO-8859-1"), "GB2312");
						upLoadMap.put(name, value);
					}

				}

				int fieldCount = upLoadMap.size();
				// Rows are counted as form fields divided by 6, rounded up: 13 fields give 2 + 1 =
				// 3 rows, indexed 0 to 2 by the "_i" suffix.
				int size = fieldCount / 6 + (fieldCount % 6 > 0 ? 1 : 0);

				for (int i = 0; i < size; i++)
				{
					int menuId = Convert.getInt(upLoadMap.get("menu_id_" + i), 0);
					String bigImg = "";
					String smallImg = "";
					// The files are scanned again for each row, and only the items named
					// menu_bimg_i or menu_simg_i for that row are written.
					iterator = files.iterator();
					while (iterator.hasNext())
					{
						FileItem item = iterator.next();
						if (!item.isFormField())
						{
							String name = item.getFieldName();
							String fileName = item.getName();
							String pic = ".jpg";
							// Ids above 999998 are the made-up non-dish ids from SAVE_DETAIL;
							// their images go to the zip folder and touch the infoZip timestamp,
							// while other ids touch the images folder timestamp.
							if(menuId>999998)
							{
								bigPath = zipPath;
								smallPath = zipPath;
								
								File file = new File(root+"infoZip");
			                    file.setLastModified(System.currentTimeMillis());
							}
							else
							{
								File file = new File(root+"images");
			                    file.setLastModified(System.currentTimeMillis());
							}
							
							if (Assert.notNULL(fileName))
							{
								// The file is saved as menuId plus a known image suffix (".jpg" if
								// the suffix is not known), so a new upload for the same id
								// overwrites the old file.
								pic = imageSuffix(fileName.substring(fileName.lastIndexOf(".") + 1), pic);
								if (Assert.notNULL(name))
								{
									if (name.equalsIgnoreCase("menu_bimg_" + i))
									{
										bigImg = menuId + pic;
										String path = bigPath + bigImg;
										item.write(new File(path));
									}
									else if (name.equalsIgnoreCase("menu_simg_" + i))
									{
										smallImg = menuId + pic;
										String path = smallPath + smallImg;
										item.write(new File(path));
									}
								}
							}
						}
					}
					if (menuId >= 1)
					{
						String hql = "";
						Object[] params;
						int menuSortNo = Convert.getInt(upLoadMap.get("menu_sortNo_" + i), 1);
						int menuAddress = Convert.getInt(upLoadMap.get("menu_address_" + i), 1);
						String menuDesc = Convert.getString(upLoadMap.get("menu_desc_" + i), "");
						String menuIngredient = Convert.getString(upLoadMap.get("menu_ingredient_" + i), "");
						String menuDishes = Convert.getString(upLoadMap.get("menu_dishes_" + i), "");
						String english = Convert.getString(upLoadMap.get("menu_english_" + i), "");

						// Each of the four branches sets only the image columns whose file was
						// written in this request, so an image that was not re-sent keeps its old
						// path. typeAddress is always set to 1.
						if (Assert.notNULL(bigImg))
						{
							if (Assert.notNULL(smallImg))
							{
								hql = "update pad_menu_module_detail set typeAddress=?,address=?,imagePath=?,imageBigPath=?,description=?,sortNo=? where menuId=? ";
								params = new Object[]{1,menuAddress,smallImg,bigImg,menuDesc,menuSortNo,menuId};
								
								getDatabaseService().executeTransactHql(hql, params);
							}
							else
							{
								hql = "update pad_menu_module_detail set typeAddress=?,address=?,imageBigPath=?,description=?,sortNo=? where menuId=? ";
								params = new Object[]{1,menuAddress,bigImg,menuDesc,menuSortNo,menuId};
								getDatabaseService().executeTransactHql(hql, params);
							}
						}
						else
						{
							if (Assert.notNULL(smallImg))
							{
								hql = "update pad_menu_module_detail set typeAddress=?,address=?,imagePath=?,description=?,sortNo=? where menuId=? ";
								params = new Object[]{1,menuAddress,smallImg,menuDesc,menuSortNo,menuId};
								getDatabaseService().executeTransactHql(hql, params);
							}
							else
							{
								hql = "update pad_menu_module_detail set typeAddress=?,address=?,description=?,sortNo=? where menuId=? ";
								params = new Object[]{1,menuAddress,menuDesc,menuSortNo,menuId};
								getDatabaseService().executeTransactHql(hql, params);
							}
						}
						// The ingredient, dish and English name fields are stored on the menu row
						// itself, keyed by the same id.
						hql = "update menu set menuIngredient=?,menuDishes=?,name_english=? where id=?";
						params = new Object[]{menuIngredient,menuDishes,english,menuId};
						getDatabaseService().executeTransactHql(hql, params);
					}
				}
			}
			else
			{
				// Without multipart data no images are touched; unsent text fields are written as
				// null.
				int totalNum = getRequestParameter(request, "totalNum").intValue(0);
				for (int i = 0; i < totalNum; i++)
				{
					int menuId = getRequestParameter(request, "menu_id_" + i).intValue(0);

					int menuSortNo = getRequestParameter(request, "menu_sortNo_" + i).intValue(1);
					int menuAddress = getRequestParameter(request, "menu_address_" + i).intValue(1);
					String menuDesc = getRequestParameter(request, "menu_desc_" + i).stringValue(null);
					String english = getRequestParameter(request, "menu_english_" + i).stringValue(null);
					String menuIngredient = getRequestParameter(request, "menu_ingredient_" + i).stringValue(null);
					String menuDishes = getRequestParameter(request, "menu_dishes_" + i).stringValue(null);
					
					String hql = "update pad_menu_module_detail set typeAddress=?,address=?,description=?,sortNo=? where menuId=? ";
					Object[] params = new Object[]{1,menuAddress,menuDesc,menuSortNo,menuId};
					getDatabaseService().executeTransactHql(hql, params);
					hql = "update menu set menuIngredient=?,menuDishes=?,name_english=? where id=?";
					params = new Object[]{menuIngredient,menuDishes,english,menuId};
					getDatabaseService().executeTransactHql(hql, params);
				}
			}
			result = "true";
		}
		catch (Exception e)
		{
			logger.error("在[MenuPageAction]上传图片错误:"+e.getMessage());
			result = "后台出错 图片大于4M,请查看日志";
		}

		response.getWriter().write(result);
	}

	/**
	 * Drops one leading dot and checks the rest against the suffixes ImageIO can read, ignoring
	 * case, returning it with the caller's casing ("PNG" gives ".PNG", "txt" gives the default). A
	 * file name with no dot passes the whole name as the suffix.
	 */
	private static String imageSuffix(String suffix, String defaultSuffix)
	{
		String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
		for (String known : ImageIO.getReaderFileSuffixes())
		{
			if (known.equalsIgnoreCase(ext))
			{
				return "." + ext;
			}
		}
		return defaultSuffix;
	}

	/**
	 * Runs the query through a paged PageInfo with splitting on, then serializes a map of the page
	 * rows and the total count as JSON.
	 */
	private String menuPageInfo(int currentPage, int pageSize, String sql) throws Exception
	{
		PageInfo pageInfo = getPageInfoFactory().newTransactHqlPageInfo();
		pageInfo.setCurrentPage(currentPage);
		pageInfo.setAllowSplit(true);
		pageInfo.setPageSize(pageSize);
		pageInfo.setHql(sql);
		pageInfo = getDatabaseService().executePageInfo(pageInfo);
		
		Map res = new HashMap();
		res.put("rows", pageInfo.getResults());
		res.put("total", pageInfo.getTotalCount());
		
		JSONWriter json = new JSONWriter();
		return json.write(res);

	}

	public void setMenuPageService(MenuPageService menuPageService)
	{
		this.menuPageService = menuPageService;
	}

	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult)
	{
		this.queryUniqerResult = queryUniqerResult;
	}

	
}
