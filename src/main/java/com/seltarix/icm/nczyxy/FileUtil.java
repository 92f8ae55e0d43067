/*
 * Appends a message to a text file in a logs folder on external storage, written in GBK and
 * preceded by blank lines.
 */
package com.seltarix.icm.nczyxy;

import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	/**
	 * The path is computed once, when the class loads.
	 */
	private static String PATH = Environment.getExternalStorageDirectory().getPath()
			  + File.separator+"avendor" + File.separator + "logs";
	private static final String FILE_NAME_SUFEIX = ".txt";
	/**
	 * 创建日志文件并写入相关log信息到文件
	 *
	 * @throws java.io.IOException
	 */
	public static void writeToSDcard(String msg,String FileName) throws IOException,
			PackageManager.NameNotFoundException {
		// Returns with nothing written if external storage is not mounted. The caller gets no
		// signal.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			return;
		}
		// 创建日志文件路径
		File outDir = new File(PATH);
		if (!outDir.exists()) {
			// The mkdirs result is ignored. If the folder cannot be made, opening the file stream
			// below throws IOException.
			outDir.mkdirs();
		}
		long timestamp = System.currentTimeMillis();
		// 设置保存成功日志的时间格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date(timestamp));

		String fileName = FileName + FILE_NAME_SUFEIX;

		File logFile = new File(PATH + File.separator + fileName);
		BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(logFile, true), "gbk"));
		PrintWriter print = new PrintWriter(bufferedWriter);
		// println adds a line separator after the "\n", so each entry starts after two line
		// breaks.
		print.println("\n");
		// 写入到文件
		print.println(msg);
		print.flush();
		print.close();
	}
}
