<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>软件激活</title></head>
<body>
${message}
<%-- 提交回显示本页的地址 --%>
<form method="post">
	激活码 <input type="text" name="part1">-<input type="text" name="part2">-<input type="text" name="part3">-<input type="text" name="part4">
	<input type="submit" value="激活">
</form>
</body>
</html>
