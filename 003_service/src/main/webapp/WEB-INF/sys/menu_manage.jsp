<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>菜品权限</title></head>
<body>
<%@ include file="load.jspf"%>
<table>
	${cateMsg}
</table>
<div id="menus" style="margin-left:2em"></div>
<form method="post" action="${pageContext.request.contextPath}/menu/modifyMenu.do" onsubmit="return send(this, 'menus')">
	<input type="hidden" name="cmd" value="find_cate_menu">
	类别编号 <input type="text" name="cate">
	<input type="submit" value="查找类别菜品">
</form>
<form method="post" action="${pageContext.request.contextPath}/menu/modifyMenu.do" onsubmit="return send(this, 'menus')">
	<input type="hidden" name="cmd" value="find_like_menu">
	编号或首字母 <input type="text" name="like">
	<input type="submit" value="模糊查找">
</form>
<form method="post" action="${pageContext.request.contextPath}/menu/modifyMenu.do" onsubmit="return send(this)">
	<input type="hidden" name="cmd" value="modify_menu">
	类别(编号_启用,如 3_1,4_0) <input type="text" name="cates">
	菜品(编号_启用,如 101_1,102_0) <input type="text" name="menus">
	<input type="submit" value="保存">
</form>
<script>
// 点类别列出其菜品; 勾选类别或菜品即启用/停用(modify_menu)
var modifyUrl = '${pageContext.request.contextPath}/menu/modifyMenu.do';
function findCateMenu(id) {
	load(modifyUrl, 'cmd=find_cate_menu&cate=' + id, 'menus');
}
function isCateChange(id) {
	load(modifyUrl, 'cmd=modify_menu&cates=' + id + '_' + (document.getElementById('cate_' + id).checked ? 1 : 0), 'out');
}
function isChange(id) {
	load(modifyUrl, 'cmd=modify_menu&menus=' + id + '_' + (document.getElementById('menu_' + id).checked ? 1 : 0), 'out');
}
</script>
</body>
</html>
