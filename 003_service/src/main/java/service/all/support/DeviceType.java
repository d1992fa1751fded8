package service.all.support;

/** 
* @类名 : DeviceType 
* @功能 :设备类型枚举类
*/
  
public enum DeviceType {
	/**
	 * Constant names are matched as they stand, so renaming or reordering changes name() and
	 * ordinal() values seen by callers.
	 */
	devicei0,
	devicei1,
	devicea0,
	devicea1,
	devicea2,
	devicew0,
	devicew1
}
