/*
 * Wraps a Hibernate SQLQuery in a JDK dynamic proxy so that list() and executeUpdate() run the
 * query's SQL directly over JDBC, while every other call goes to the wrapped query. Before either
 * call runs, initQuery reads the SQL text, session, positional values, their types and the row
 * selection by reflection from fields of the query's superclass. It reads them again on each call,
 * so parameters set just before the call are used. Values are bound through each Type's
 * nullSafeSet. list() returns one LinkedHashMap per row, keyed by column name in column order, and
 * executeUpdate returns the affected row count.
 */
package service.util.hibernate;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.engine.RowSelection;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.exception.JDBCExceptionHelper;
import org.hibernate.type.Type;

public class QueryProxy implements InvocationHandler {

	private SQLQuery query;
	private String sqlString;
	private SessionImplementor session;
	private Object[] values;
	private Type[] types;
	private RowSelection selection;

	/**
	 * The proxy implements only the interfaces that the query's concrete class declares directly,
	 * so the cast to SQLQuery succeeds only when that class itself lists SQLQuery.
	 */
	public static SQLQuery createQueryProxy(SQLQuery queryObj){
	      return (SQLQuery) Proxy.newProxyInstance(queryObj.getClass()
	              .getClassLoader(), queryObj.getClass().getInterfaces(),
	              new QueryProxy(queryObj));
	 }	

	public QueryProxy(SQLQuery queryObj)
	{
		this.query = queryObj;
	}
	
	/**
	 * Each field must be declared on the direct superclass of the query's class, or
	 * getDeclaredField throws. Any failure comes back as a plain Exception that carries only the
	 * original message.
	 */
	private void initQuery() throws Exception{
		try{
			Class sqClass=query.getClass();
			Class parentClass=sqClass.getSuperclass();

			Field fSql = parentClass.getDeclaredField("queryString");
			fSql.setAccessible(true);
			
			Field fSession = parentClass.getDeclaredField("session");
			fSession.setAccessible(true);

			Field fValues = parentClass.getDeclaredField("values");
			fValues.setAccessible(true);
			
			Field fTypes = parentClass.getDeclaredField("types");
			fTypes.setAccessible(true);

			Field fSelection = parentClass.getDeclaredField("selection");
			fSelection.setAccessible(true);

			sqlString=(String)fSql.get(query);
			session=(SessionImplementor)fSession.get(query);
			selection=(RowSelection)fSelection.get(query);
			
			Object[] objs=((List)fValues.get(query)).toArray();
			values=objs;
			
			// The types list must be at least as long as the values list, because the binding
			// loops index types by the position of each value.
			objs = ((List)fTypes.get(query)).toArray();
			types=new Type[objs.length];
			for (int i = 0; i < objs.length; i++) {
				types[i]=(Type)objs[i];
			}
		}catch(Exception e)
		{
			throw new Exception("QueryProxy:init():"+e.getMessage());
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable, HibernateException {
		Object result=null;	
		
		if( (method.getName()).equals("list") ){
			initQuery();
			
			List<Map> rsList=new ArrayList<Map>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			
			try{
				// A scrollable statement is needed here so that rs.absolute can move the cursor
				// when a first row is set.
				ps = session.getBatcher().prepareQueryStatement( 
						sqlString, true, ScrollMode.SCROLL_SENSITIVE ); 

				for (int i = 0; i < values.length ; i++) {
					types[i].nullSafeSet(ps, values[i], i+1,session);
				}
				
				rs=session.getBatcher().getResultSet(ps);
				
				ResultSetMetaData rsmd=rs.getMetaData();
				int intColumnCount=rsmd.getColumnCount();
				
				// Worked cases: with no selection, first and max stay -1, so no limit is applied.
				// With a selection whose rows are both null, first=0 and max=-1, so every row is
				// read. With firstRow=20 and maxRows=10, absolute(20) puts the cursor on row 20
				// and the loop reads rows 21 to 30.
				boolean hasLimit=false;
				int first=-1,max=-1;
				if(selection!=null){
					first=selection.getFirstRow()==null ? 0 :selection.getFirstRow();
					max=selection.getMaxRows()==null ? -1 :selection.getMaxRows();
				}
				hasLimit=first>=0 || max>0;

				//处理分行情况
				if (hasLimit){
					if (first>0)
						rs.absolute( first );
					
					if (max>0){
						for(int k=0;k<max;k++){
							if (!rs.next()) break;

							Map<String, Object> row=new LinkedHashMap(intColumnCount); 
							for (int i = 1; i <= intColumnCount; i++) {
								// Keys come from getColumnName, so two columns with the same name
								// leave one entry, and the later column's value wins.
								row.put(rsmd.getColumnName(i), rs.getObject(i)); 
							}
							rsList.add(row);
						}
					}else{
						while (rs.next()) {
							Map<String, Object> row=new LinkedHashMap(intColumnCount); 
							for (int i = 1; i <= intColumnCount; i++) {
								row.put(rsmd.getColumnName(i), rs.getObject(i)); 
							}
							rsList.add(row);
						}
					}
				}else{
					while (rs.next()) {
						Map<String, Object> row=new LinkedHashMap(intColumnCount); 
						for (int i = 1; i <= intColumnCount; i++) {
							row.put(rsmd.getColumnName(i), rs.getObject(i)); 
						}
						rsList.add(row);
					}
				}

				rs.close();
				result=rsList;
			}catch(SQLException sqle){
				// The SQLException is turned into a Hibernate JDBC exception by the session
				// factory's converter, with the failing SQL attached.
				throw JDBCExceptionHelper.convert(session.getFactory().getSQLExceptionConverter(),
						sqle,
		                "通过代理执行sql语句错误:" + sqle.getMessage(),
		                sqlString);
			}finally{
				// The statement and its result set are closed and released through the batcher.
				if (ps != null)
					session.getBatcher().closeQueryStatement(ps, rs);
			}
		}else if( (method.getName()).equals("executeUpdate") ){
			initQuery();
			PreparedStatement ps = null;
			
			try{
				ps = session.getBatcher().prepareStatement(sqlString);

				for (int i = 0; i < values.length ; i++) {
					types[i].nullSafeSet(ps, values[i], i+1,session);
				}
				
				// The int count is boxed into an Integer and returned as the proxied call's
				// result.
				result=ps.executeUpdate();
			}catch(SQLException sqle){
				throw JDBCExceptionHelper.convert(session.getFactory().getSQLExceptionConverter(),
						sqle,
		                "通过代理执行sql语句错误:" + sqle.getMessage(),
		                sqlString);
			}finally{
				if (ps != null)
					session.getBatcher().closeStatement(ps);
			}
		}else{
			// Forwards to the real query. With a query that returns itself, the caller gets the
			// unproxied object back. Its own exception is rethrown as it is.
			try{
				result=method.invoke(query, args);
			}catch(InvocationTargetException e){
				throw e.getTargetException();
			}
		}
			
		return result;
	}

}
