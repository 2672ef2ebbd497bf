/*
 * Reads and writes whole text files in a chosen character encoding, and copies a stream into a
 * byte array. checkFileValidity stores the File it checked in the shared file field, and readTxt
 * uses it to decide whether to read. The encoding is UTF-8 unless changed through setEncoding, and
 * both reading and writing use it. Errors are printed rather than thrown, so callers only see an
 * empty string or false.
 */
package com.eldero.jis.expansion.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class TxtHandle {

	/**
	 * 保存信息时的编码类型，默认为UTF-8编码
	 */
	private String encoding = "UTF-8";

	/**
	 * 文件
	 */
	private File file = null;

	/**
	 * 检查文件有效性
	 * 
	 * @param strFilePath
	 *            文件路径
	 * @return 文件是否可用
	 */
	public boolean checkFileValidity(String strFilePath) {
		boolean blnResult = false;
		if (strFilePath != null && strFilePath.trim().length() >= 0) {
			this.file = new File(strFilePath);
			// Only an existing regular file passes; a directory or a missing path gives false.
			if (this.file.exists() && this.file.isFile()) {
				blnResult = true;
			}
		}
		return blnResult;

	}

	/**
	 * 读取文本文件内容
	 * 
	 * @param strFilePath
	 *            文件路径
	 * @return 文件内容
	 */
	public String readTxt(String strFilePath) {
		StringBuffer strResult = new StringBuffer();
		BufferedReader bufferedReader = null;

		if (checkFileValidity(strFilePath)) {
			try {
				// A null or blank encoding falls back to the platform default charset, but only
				// when reading.
				if (encoding != null && encoding.trim().length() > 0) {
					bufferedReader = new BufferedReader(new InputStreamReader(
							new FileInputStream(strFilePath), encoding));
				} else {
					bufferedReader = new BufferedReader(new InputStreamReader(
							new FileInputStream(strFilePath)));
				}
				String data = "";
				while ((data = bufferedReader.readLine()) != null) {
					// readLine strips line terminators, and each line is then ended with a single
					// carriage return, so a file holding "a\nb" reads as "a\rb\r".
					strResult.append(data).append("\r");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		strFilePath = null;
		return strResult.toString();
	}
	
	
	public static byte[] inputStreamToByte(InputStream is) throws IOException {          
        ByteArrayOutputStream bos = new ByteArrayOutputStream();          
        byte[] bs = new byte[1024];          
        int len = -1;          
        // Reads 1024-byte chunks until the stream reports its end and keeps only the len bytes
        // actually read each time; the caller's stream is not closed here.
        while ((len = is.read(bs)) != -1) {          
            bos.write(bs, 0, len);          
        }          
        byte[] b = bos.toByteArray();          
        bos.close();          
        return b;          
    } 

	/**
	 * 保存信息到文件
	 * 
	 * @param strFilePath
	 *            文件路径+名称
	 * @param strContent
	 *            信息内容
	 * @return 是否保存成功
	 */
	public boolean saveTxt(String strFilePath, String strContent) {
		boolean blnResult = false;
		FileOutputStream fileOutputStream = null;
		Writer writer = null;
		try {
			// FileOutputStream creates or truncates the file, so existing content is replaced, not
			// appended.
			fileOutputStream = new FileOutputStream(strFilePath);
			// Unlike readTxt there is no fallback here: a null encoding makes the writer
			// constructor throw, and the method returns false.
			writer = new OutputStreamWriter(fileOutputStream, encoding);
			writer.write(strContent);
			writer.flush();
			writer.close();
			blnResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				writer = null;
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return blnResult;
	}

	public final String getEncoding() {
		return this.encoding;
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
}
