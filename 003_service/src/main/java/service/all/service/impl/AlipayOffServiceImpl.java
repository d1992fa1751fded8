package service.all.service.impl;

import service.all.service.AlipayOffService;
import service.orm.all.AliPayOff;
import service.util.hibernate.GenericDao;

public class AlipayOffServiceImpl extends AbstractServiceImpl implements
		AlipayOffService {
	private GenericDao AlipayOffDao;

	@Override
	public void savePayOff(AliPayOff aliPayOff) {
		AlipayOffDao.save(aliPayOff);
	}

	@Override
	public void updatePayOff(AliPayOff aliPayOff) {
		AlipayOffDao.update(aliPayOff);

	}

	/**
	 * Injects the DAO; savePayOff and updatePayOff throw NullPointerException until it is set.
	 */
	public void setAlipayOffDao(GenericDao alipayOffDao) {
		AlipayOffDao = alipayOffDao;
	}

}
