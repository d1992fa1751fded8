/*
 * Wraps a Hibernate Session in a JDK dynamic proxy so that every SQLQuery from createSQLQuery is
 * itself wrapped by QueryProxy, while all other calls go straight to the real session.
 */
package service.util.hibernate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class SessionProxy implements InvocationHandler {

	Session session;
	
	public static Session createSessionProxy(Session session){
	      return (Session) Proxy.newProxyInstance(session.getClass()
	              .getClassLoader(), session.getClass().getInterfaces(),
	              new SessionProxy(session));
	 }	

	public SessionProxy(Session session)
	{
		this.session = session;
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object result=null;
		
		try{
			// The match is on the method name alone, so every createSQLQuery overload is wrapped.
			if( (method.getName()).equals("createSQLQuery") ){
				SQLQuery query=(SQLQuery) method.invoke(session, args);
				result=QueryProxy.createQueryProxy(query);
			}else{
				result=method.invoke(session, args);
			}
		}catch(InvocationTargetException e){
			// The session method's own exception is rethrown as it is.
			throw e.getTargetException();
		}
		
		return result;
	}

}
