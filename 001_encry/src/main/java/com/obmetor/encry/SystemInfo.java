/*
 * Copies a bundled native library into a temporary file when the class is first initialized, loads
 * it, and exposes static native methods that return hardware identifiers as strings. Load failures
 * are only printed, not rethrown, so each native call then fails with UnsatisfiedLinkError.
 */
package com.obmetor.encry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import service.util.register.Register;

public class SystemInfo {

	/**
	 * 从资源中将该DLL复制到临时目录中新建的文件，然后加载该DLL。
	 */
	static {
		try {
			File ff = File.createTempFile("SystemInfo", ".dll");
			ff.deleteOnExit();
			InputStream in = Register.class.getClassLoader().getResource(
					"../dll/SystemInfo.dll").openStream();
			FileOutputStream out = new FileOutputStream(ff);
			byte[] b = new byte[8192];
			// Writes only the i bytes each read returned, stopping at -1.
			for (int i = in.read(b); i != -1; i = in.read(b)) {
				out.write(b, 0, i);
			}
			// Closes the output before System.load so the library file is complete.
			out.close();
			in.close();
			System.load(ff.getPath());
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			System.err.println("Can't find library SystemInfo.dll");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得CPUID
	 */
	public native static String getCpuId();

	/**
	 * 获得硬盘序列号
	 */
	public native static String getHdId();

	/**
	 * 获得MAC地址
	 */
	public native static String getNetMac();

	/**
	 * 获得硬盘名字
	 */
	public native static String getHdName();
	
	/**
	 * 获得BIOS序列号
	 */
	public native static String getHdBiosId();
}
