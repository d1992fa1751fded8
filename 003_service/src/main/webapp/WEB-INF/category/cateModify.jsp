<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>类别英文名称</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/category/cateModify.do">
	<input type="hidden" name="cmd" value="modify">
	<table>
		${cateMsg}
	</table>
	<input type="submit" value="保存">
</form>
${result}
</body>
</html>
