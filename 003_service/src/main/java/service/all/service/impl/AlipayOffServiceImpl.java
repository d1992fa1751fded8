/*
 * Saves and updates AliPayOff records by passing them to the injected GenericDao, so
 * setAlipayOffDao must be called before either method is used.
 */
package service.all.service.impl;

import service.all.service.AlipayOffService;
import service.orm.all.AliPayOff;
import service.util.hibernate.GenericDao;

public class AlipayOffServiceImpl extends AbstractServiceImpl implements
		AlipayOffService {
	private GenericDao alipayOffDao;

	@Override
	public void savePayOff(AliPayOff aliPayOff) {
		alipayOffDao.save(aliPayOff);
	}

	@Override
	public void updatePayOff(AliPayOff aliPayOff) {
		alipayOffDao.update(aliPayOff);

	}

	public void setAlipayOffDao(GenericDao alipayOffDao) {
		this.alipayOffDao = alipayOffDao;
	}

}
