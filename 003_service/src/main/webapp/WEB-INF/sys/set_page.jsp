<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>页面设置</title></head>
<body>
<%@ include file="load.jspf"%>
<form method="get" action="${pageContext.request.contextPath}/menuPage/menuPage.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="pageInitCate">
	<input type="submit" value="类别列表">
</form>
<form method="get" action="${pageContext.request.contextPath}/menuPage/menuPage.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="pageInitType">
	类别编号 <input type="text" name="categoryId" value="99">
	<input type="submit" value="类型列表">
</form>
<form method="get" action="${pageContext.request.contextPath}/menuPage/menuPage.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="pageInit">
	类别编号 <input type="text" name="categoryId" value="99">
	名称 <input type="text" name="likeName">
	类型编号 <input type="text" name="typeId">
	页码 <input type="text" name="page" value="1">
	每页行数 <input type="text" name="rows" value="15">
	<input type="submit" value="页面列表">
</form>
<form method="get" action="${pageContext.request.contextPath}/menuPage/queryDetail.do" onsubmit="return send(this)">
	页面编码 <input type="text" name="moduleId">
	<input type="submit" value="页面元素">
</form>
<form method="get" action="${pageContext.request.contextPath}/menu/menuTree.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="module_menu">
	页面编码 <input type="text" name="zjId" value="99">
	<input type="submit" value="菜品树">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="save_type">
	类型编号 <input type="text" name="typeId">
	类型名称 <input type="text" name="typeName">
	排序 <input type="text" name="typeSortNo">
	每行列数 <input type="text" name="typeNum">
	启用 <input type="text" name="typeEnable">
	模块类型 <input type="text" name="module_type">
	<input type="submit" value="保存类型">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="save_module">
	类型编号 <input type="text" name="typeId">
	类型名称 <input type="text" name="typeName">
	类型排序 <input type="text" name="typeSortNo">
	每行列数 <input type="text" name="typeNum">
	启用 <input type="text" name="typeEnable">
	模块类型 <input type="text" name="module_type">
	页面编号 <input type="text" name="moduleId">
	页面名称 <input type="text" name="name">
	优先级 <input type="text" name="sortNo">
	背景图地址 <input type="text" name="typeAddress">
	颜色 <input type="text" name="selectColor">
	<input type="submit" value="保存页面">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="save_detail">
	原页面编号 <input type="text" name="startModuleId">
	原优先级 <input type="text" name="startSortNo">
	页面编号 <input type="text" name="moduleId">
	页面名称 <input type="text" name="moduleName">
	优先级 <input type="text" name="moduleSortNo">
	背景图地址 <input type="text" name="typeAddress">
	颜色 <input type="text" name="selectColor">
	菜品编号(逗号分隔) <input type="text" name="menuIds">
	<input type="submit" value="保存页面元素">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="up_module">
	菜品(编号_排序,如 101_1,102_2) <input type="text" name="menus">
	<input type="submit" value="保存排序">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="del_module">
	页面编号 <input type="text" name="moduleId">
	优先级 <input type="text" name="startSortNo">
	<input type="submit" value="删除页面">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuPage/modifyModule.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="delete_detail">
	菜品编号 <input type="text" name="menuId">
	类型(0 清除图片,1 删除元素) <input type="text" name="type">
	<input type="submit" value="删除页面元素">
</form>
<%-- 后台按GB2312读取上传的文字 --%>
<form method="post" action="${pageContext.request.contextPath}/menuPage/upLoad.do" enctype="multipart/form-data" accept-charset="GB2312" target="answer">
	菜品编号 <input type="text" name="menu_id_0">
	排序 <input type="text" name="menu_sortNo_0">
	位置 <input type="text" name="menu_address_0">
	描述 <input type="text" name="menu_desc_0">
	配料 <input type="text" name="menu_ingredient_0">
	做法 <input type="text" name="menu_dishes_0">
	英文名称 <input type="text" name="menu_english_0">
	大图 <input type="file" name="menu_bimg_0">
	小图 <input type="file" name="menu_simg_0">
	<input type="submit" value="上传">
</form>
<iframe name="answer" style="border:0;height:2em"></iframe>
</body>
</html>
