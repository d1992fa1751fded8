/*
 * Zips a directory tree into one archive. zip opens the output and always closes it, while
 * addEntries walks each level recursively and writes each directory entry, with a trailing slash,
 * before its contents.
 */
package service.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileUtils {

	/**
	 * 将目录 srcPath 下的文件压缩到 zipFile, 条目名为相对 srcPath 的路径
	 */
	public static void zip(String zipFile, String srcPath) throws IOException {
		File src = new File(srcPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addEntries(out, src, "");
		} finally {
			out.close();
		}
	}

	private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// A missing or unreadable directory adds nothing, so a bad srcPath yields an empty
		// archive.
		if (files == null)
			return;
		for (File file : files) {
			// prefix carries the path so far. For example, file a.txt inside folder sub becomes
			// entry sub/a.txt, after the entry sub/.
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addEntries(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}
}
