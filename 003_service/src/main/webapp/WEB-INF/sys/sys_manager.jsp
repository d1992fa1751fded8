<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>权限配置</title></head>
<body>
<%-- 勾选框的值随勾选状态提交:勾选为1,未勾选不提交(后台按0保存) --%>
<form method="post" action="${pageContext.request.contextPath}/systemStep/manager.do"
	onsubmit="for(var i=0;i<this.elements.length;i++){if(this.elements[i].type=='checkbox')this.elements[i].value='1';}">
	<input type="hidden" name="cmd" value="save_manager">
	管理员 <input type="text" name="mr_admin" value="${adminDefault}">
	<table>
		<tr><th>姓名</th><th>dc</th><th>tc</th><th>zs</th><th>jq</th><th>cc</th></tr>
		${htmlMsg}
	</table>
	<input type="submit" value="保存">
</form>
${saveMsg}
</body>
</html>
