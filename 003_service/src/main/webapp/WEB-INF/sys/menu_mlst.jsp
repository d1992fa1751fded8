<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>套餐设置</title></head>
<body>
<%@ include file="load.jspf"%>
<form method="get" action="${pageContext.request.contextPath}/menuMlst/menuMlst.do" onsubmit="return send(this)">
	页码 <input type="text" name="page" value="1">
	每页行数 <input type="text" name="rows" value="15">
	<input type="submit" value="套餐列表">
</form>
<form method="get" action="${pageContext.request.contextPath}/menuMlst/menuMiddle.do" onsubmit="return send(this)">
	套餐编号 <input type="text" name="mlstId">
	<input type="submit" value="套餐分组">
</form>
<form method="get" action="${pageContext.request.contextPath}/menuMlst/menuDetails.do" onsubmit="return send(this)">
	分组编号 <input type="text" name="zjId">
	<input type="submit" value="分组菜品">
</form>
<form method="get" action="${pageContext.request.contextPath}/menu/menuTree.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="mlst_menu">
	分组编号 <input type="text" name="zjId">
	<input type="submit" value="菜品树">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="save_middle">
	套餐编号 <input type="text" name="mlstId">
	套餐排序 <input type="text" name="mlstSortNo">
	套餐启用 <input type="text" name="mlstEnable">
	分组名称 <input type="text" name="name">
	总数 <input type="text" name="totalNum">
	可选数 <input type="text" name="num">
	分组排序 <input type="text" name="zjSortNo">
	<input type="submit" value="保存套餐">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="delete_middle">
	分组编号 <input type="text" name="zjId">
	<input type="submit" value="删除分组">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="save_detail">
	分组编号 <input type="text" name="zjId">
	分组名称 <input type="text" name="name">
	总数 <input type="text" name="totalNum">
	可选数 <input type="text" name="num">
	分组排序 <input type="text" name="zjSortNo">
	菜品编号(逗号分隔) <input type="text" name="menuIds">
	<input type="submit" value="保存分组">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="modify_detail">
	分组编号 <input type="text" name="zjId">
	菜品编号 <input type="text" name="menuId">
	数量 <input type="text" name="menuNum">
	排序 <input type="text" name="menuSortNo">
	<input type="submit" value="修改菜品">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="del_detail">
	分组编号 <input type="text" name="zjId">
	菜品编号 <input type="text" name="menuId">
	<input type="submit" value="删除菜品">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="mlst_query">
	<input type="submit" value="可做套餐的类别">
</form>
<form method="post" action="${pageContext.request.contextPath}/menuMlst/modifyMlst.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="mlst_modify">
	类别(编号_可做套餐,如 12_1,13_0) <input type="text" name="allBox">
	<input type="submit" value="保存类别">
</form>
</body>
</html>
