/*
 * Persists print-related records (general logs, operation logs and print jobs), each through its
 * own GenericDao set by a setter. Every save logs a failure with its message and rethrows it, and
 * returns null on success.
 */
package service.all.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.PrintLogService;
import service.orm.all.Log;
import service.orm.all.Odba;
import service.orm.all.PrintJob;
import service.util.hibernate.GenericDao;

public class PrintLogServiceImpl extends AbstractServiceImpl implements PrintLogService {
    private static final Logger logger = LoggerFactory.getLogger(PrintLogServiceImpl.class);
    /**
     * Each DAO is injected through its setter and must be set before the matching save method is
     * called.
     */
    private GenericDao logDao;
    private GenericDao odbaDao;
    private GenericDao printJobDao;

    /**
     * Returns null whether or not anything was saved; failures surface only as the rethrown
     * exception.
     */
    @Override
    public String saveLog(Log log) throws Exception {
        try
        {
            logDao.save(log);
        }
        catch (Exception e)
        {
            logger.error("在[PrintLogServiceImpl]中添加日志" + e.getMessage());
            throw e;
        }
        return null;
    }

    @Override
    public String saveOdba(Odba odba) throws Exception {
        try
        {
            odbaDao.save(odba);
        }
        catch (Exception e)
        {
            logger.error("在[PrintLogServiceImpl]中添加操作日志" + e.getMessage());
            throw e;
        }
        return null;
    }

    @Override
    public String savePrintJob(PrintJob printJob) throws Exception {
        try
        {
            printJobDao.save(printJob);
        }
        catch (Exception e)
        {
            logger.error("在[PrintLogServiceImpl]中添加打印命令" + e.getMessage());
            throw e;
        }
        return null;
    }

    /**
     * Setters used for dependency injection of the three DAOs.
     */
    public void setLogDao(GenericDao logDao) {
        this.logDao = logDao;
    }

    public void setOdbaDao(GenericDao odbaDao) {
        this.odbaDao = odbaDao;
    }

    public void setPrintJobDao(GenericDao printJobDao) {
        this.printJobDao = printJobDao;
    }
}
