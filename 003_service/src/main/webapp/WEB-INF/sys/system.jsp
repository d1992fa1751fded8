<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<html>
<head><title>网络设置</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/systemStep/system.do">
	<input type="hidden" name="cmd" value="save_sys">
	数据库地址 <input type="text" name="connIp" value="${connIp}"><br>
	数据库名称 <input type="text" name="connData" value="${connData}"><br>
	用户名 <input type="text" name="connName" value="${connName}"><br>
	密码 <input type="password" name="connPwd" value="${passWord}"><br>
	<input type="submit" value="保存">
</form>
${alertMsg}
</body>
</html>
