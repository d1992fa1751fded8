package service.util.spring;

import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 服务的事务拦截器: 方法正常返回时, 事务若已被标记为只回滚(代码自己 setRollbackOnly, 含被调用的服务里标记的), 就回滚,
 * 不抛 UnexpectedRollbackException, 方法的返回值(如 "系统繁忙 , 请联系后台")照常交给调用者; 其余同 TransactionInterceptor
 */
public class RollbackOnlyTransactionInterceptor extends TransactionInterceptor {

	@Override
	protected void commitTransactionAfterReturning(TransactionInfo txInfo) {
		// Committing a rollback-only transaction would throw UnexpectedRollbackException. Rolling
		// back directly lets the method's return value reach the caller.
		if (txInfo != null && txInfo.hasTransaction() && txInfo.getTransactionStatus().isRollbackOnly()) {
			txInfo.getTransactionManager().rollback(txInfo.getTransactionStatus());
		} else {
			super.commitTransactionAfterReturning(txInfo);
		}
	}
}
