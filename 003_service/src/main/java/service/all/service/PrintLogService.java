package service.all.service;

import service.orm.all.Log;
import service.orm.all.Odba;
import service.orm.all.PrintJob;

/**
 * Each save method returns a string describing its result, rather than the saved entity.
 */
public interface PrintLogService {

	/**
	 * 保存错单日志
	 * @param log
	 * @return
	 * @throws Exception
	 */
	String saveLog(Log log)throws Exception;

	/**
	 * 保存客户端操作日志
	 * @param odba
	 * @return
	 * @throws Exception
	 */
	String saveOdba(Odba odba)throws Exception;
	
	/**
	 * 保存打印信息
	 * @param printJob
	 * @return
	 * @throws Exception
	 */
	String savePrintJob(PrintJob printJob)throws Exception;
}
