<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>数据同步</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/uploadBaseInfo/transmitData.do">
	<input type="submit" value="同步数据">
</form>
</body>
</html>
