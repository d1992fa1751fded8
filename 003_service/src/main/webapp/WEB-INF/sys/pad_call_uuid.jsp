<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>pad呼叫设置</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/systemStep/setPadUuid.do">
	<input type="hidden" name="cmd" value="modify">
	<table>
		${padMsg}
	</table>
</form>
${resultMsg}
</body>
</html>
