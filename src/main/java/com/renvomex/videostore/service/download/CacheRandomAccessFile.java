/*
 * Behaves exactly as RandomAccessFile; the constructor passes file and mode through unchanged and
 * adds no behaviour of its own.
 */
package com.renvomex.videostore.service.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 写一个分片文件中的一段（按偏移写入）
 */
public class CacheRandomAccessFile extends RandomAccessFile {

	public CacheRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}
}
