/*
 * Static file helpers that measure, read, write and resolve paths on the local file system.
 */
package service.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * 文件大小; 目录则为其下所有文件大小之和, 不存在为0
	 */
	public static long getFileSize(File file) {
		// A path that does not exist is not a directory, so it falls through to length(), which
		// reports 0.
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null when a directory cannot be read, and such a directory then adds
		// 0.
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	public static String readTxt(String filePath, String charset) throws IOException {
		return new String(Files.readAllBytes(new File(filePath).toPath()), charset);
	}

	/**
	 * 写入文件(覆盖), 上级目录不存在则创建
	 */
	public static void createFile(String filePath, String content) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// Content is always written as UTF-8 and replaces any existing file.
		Files.write(file.toPath(), content.getBytes("utf-8"));
	}

	/**
	 * 由 URL 路径(如 /C:/app/WEB-INF/classes/)得到本机绝对路径
	 */
	public static String getRealPath(String path) {
		return new File(path).getAbsolutePath();
	}
}
