/*
 * Walks the archive's entries in order on this thread once start is called. Directory entries
 * become directories, and file entries have their bytes copied through one reused buffer. An
 * IOException ends the walk at that entry and is only printed, so files already written stay on
 * disk.
 */
package com.aldadex.general.zipper;

import com.aldadex.general.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a directory on its own thread, creating sub-directories as needed.
 * Existing files are overwritten.
 */
public class Decompress extends Thread {

	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location, Global appState) {
		this.zipFile = zipFile;
		this.location = location;
	}

	@Override
	public void run() {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File f = new File(location, ze.getName());
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					// A file entry can come without a directory entry for its folder, so the
					// parent is made here first.
					f.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(f);
					int n;
					while ((n = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, n);
					}
					fout.close();
				}
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
