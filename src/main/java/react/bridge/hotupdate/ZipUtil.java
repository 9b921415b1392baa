/*
 * Packs a file or directory tree into a zip archive and extracts archives into a directory,
 * copying through 1 KB buffers. zip prepares the output file and a base path, then addToZip walks
 * the tree recursively and names each entry by its path relative to that base. unzip writes each
 * entry under the target directory and skips any entry whose resolved path would fall outside it.
 * Copy failures are rethrown to the caller.
 */
package react.bridge.hotupdate;

import com.peltelin.LogSwitch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lib.zte.homecare.utils.CommandConstants;

public class ZipUtil {

	/**
	 * 将所有的要压缩的文件都添加的zip输出流里面
	 */
	public static void addToZip(String path, File srcFile, ZipOutputStream zos) throws Exception {
		// A null source adds nothing; a directory adds one entry per file beneath it, so empty
		// directories leave no entry.
		if (srcFile == null) {
			return;
		}
		if (srcFile.isFile()) {
			int count, bufferLen = 1024;
			byte data[] = new byte[bufferLen];

			String subPath = srcFile.getAbsolutePath();
			int index = subPath.indexOf(path);
			if (index != -1) {
				// The entry name starts after where path is found; if path is not found at all,
				// the absolute path becomes the entry name.
				int start = index + path.length();
				// With path /data/app/www and file /data/app/www/js/a.js, start is 13 + 1 = 14 and
				// the entry is js/a.js; the separator is skipped only when path already ends with
				// one.
				if (!path.endsWith(File.separator)) {
					start += File.separator.length();
				}
				subPath = subPath.substring(start);
			}
			ZipEntry entry = new ZipEntry(subPath);
			zos.putNextEntry(entry);
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
			// A read or write failure closes the source file and propagates, with the current
			// entry left open.
			try {
				while ((count = bis.read(data, 0, bufferLen)) != -1) {
					zos.write(data, 0, count);
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				throw e;
			} finally {
				bis.close();
			}
			zos.closeEntry();
		} else {
			File[] files = srcFile.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String subPath = files[i].getAbsolutePath();
					int index = subPath.indexOf(srcFile.getAbsolutePath());

					ZipUtil.addToZip(path, files[i], zos);
				}
			}
		}
	}

	/**
	 * @param zipName    解压缩的zip名字
	 * @param targetDir  解压缩之后想要放到哪一个文件夹里面
	 * @param autoAddDir true，会根据zip包的名字在targetDir下在自动创建一个跟zip包同名的文件夹，false则不创建
	 * @throws Exception
	 */
	public static void unzip(String zipName, String targetDir, boolean autoAddDir)
			throws Exception {
		if (StringUtil.isEmpty(zipName) || StringUtil.isEmpty(targetDir)) {
			return;
		}
		File zipFile = new File(zipName);
		// With zipName /sdcard/update/v2.zip and targetDir /sdcard/rn, files go to /sdcard/rn/v2;
		// only the text after the last dot is dropped, so a.b.zip gives a.b.
		if (autoAddDir) {
			String name = zipFile.getName();
			if (StringUtil.isNotEmpty(name)) {
				int dot = name.lastIndexOf(".");
				if (dot != -1) {
					name = name.substring(0, dot);
				}
			}
			targetDir += (File.separator + name);
		}
		File fileDir = new File(targetDir);
		if (!fileDir.exists() || !fileDir.isDirectory())
			fileDir.mkdirs();

		// Later compared with a trailing separator, so a sibling such as /sdcard/rn/v2x does not
		// pass as inside /sdcard/rn/v2.
		String targetCanonical = new File(targetDir).getCanonicalPath();

		int count, BUFF_SIZE = 1024;
		byte data[] = new byte[BUFF_SIZE];

		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		ZipFile zip = new ZipFile(zipFile);
		Enumeration e = zip.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String destPath = targetDir + File.separator + entry.getName();

			// folder is the destination's parent directory; a directory entry such as assets/ ends
			// with a separator, so its folder is that directory itself.
			int index = destPath.lastIndexOf(File.separator);
			String folder;
			if (index != -1) {
				folder = destPath.substring(0, index);
			} else {
				folder = "";
			}
			// Both paths go through CommandConstants' map, and the values read back are used from
			// here on; an entry whose lookup gives null is skipped.
			CommandConstants.putkey(folder, folder);
			folder = CommandConstants.getMap().get(folder);

			CommandConstants.putkey(destPath, destPath);
			destPath = CommandConstants.getMap().get(destPath);
			if (folder == null || destPath == null) {
				continue;
			}
			// Drops entries such as ../x whose resolved path leaves the target directory.
			if (!new File(destPath).getCanonicalPath().startsWith(targetCanonical + File.separator)) {
				continue;
			}

			fileDir = new File(folder);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				fileDir.mkdirs();
			}

			File file = new File(destPath);
			// A directory entry was already created as folder just above, so it is skipped rather
			// than opened as a file.
			if (file.isDirectory()) {
				continue;
			}
			if (file.exists()) {
				new SecurityManager().checkDelete(destPath);
				file.delete();
			}

			try {
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);

				bis = new BufferedInputStream(zip.getInputStream(entry));

				while ((count = bis.read(data, 0, BUFF_SIZE)) != -1) {
					bos.write(data, 0, count);
				}
				bos.flush();
			} catch (IOException ex) {
				if (LogSwitch.isLogOn) {
					ex.printStackTrace();
				}
				zip.close();
				file.delete();
				throw ex;
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		// A failure to close here is only logged, because every entry has already been written.
		try {
			zip.close();
		} catch (IOException ex) {
			if (LogSwitch.isLogOn) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @param srcDir  要压缩的文件或文件夹
	 * @param zipDir  压缩之后的zip所在的路径
	 * @param zipName 生成的zip的名字
	 * @throws Exception
	 */
	public static void zip(String srcDir, String zipDir, String zipName)
			throws Exception {
		if (StringUtil.isEmpty(srcDir) || StringUtil.isEmpty(zipDir) || StringUtil.isEmpty(zipName)) {
			return;
		}
		File srcFile = new File(srcDir);
		// Returns without writing when the output path contains a source directory's path, as with
		// srcDir /sdcard/rn and zipDir /sdcard/rn/out, since the archive would land inside the
		// tree being zipped.
		if (srcFile.isDirectory() && zipDir.contains(srcDir)) {
			return;
		}

		FileOutputStream fos = null;
		CheckedOutputStream csum = null;
		ZipOutputStream zos = null;

		try {
			File fileDir = new File(zipDir);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				fileDir.mkdirs();
			}

			String pathName = zipDir + File.separator + zipName;
			File zipFile = new File(pathName);
			// An existing archive with the same name is replaced, not appended to.
			if (zipFile.exists()) {
				new SecurityManager().checkDelete(pathName);
				zipFile.delete();
			}

			fos = new FileOutputStream(zipFile);
			csum = new CheckedOutputStream(fos, new CRC32());
			zos = new ZipOutputStream(csum);

			// 递归压缩方法
			if (srcFile.isFile()) {
				int index = srcDir.lastIndexOf(File.separator);
				if (index != -1) {
					srcDir = srcDir.substring(0, index);
				}
			}
			ZipUtil.addToZip(srcDir, srcFile, zos);
			zos.flush();
		}catch (Exception ex) {
			throw ex;
		}finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception ex) {
					if (LogSwitch.isLogOn) {
						ex.printStackTrace();
					}
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					if (LogSwitch.isLogOn) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
