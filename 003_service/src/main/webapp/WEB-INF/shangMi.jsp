<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>上传菜品图片</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/uploadBaseInfo/uploadFile.do">
	<input type="submit" value="上传菜品图片">
</form>
</body>
</html>
