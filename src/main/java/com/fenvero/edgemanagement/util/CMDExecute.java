/*
 * Runs an external command through ProcessBuilder with stderr merged into stdout and returns every
 * output line followed by a newline. The started process is kept in a field so that stopProcess,
 * which is not synchronized, can destroy it while run is still blocked reading.
 */
package com.fenvero.edgemanagement.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CMDExecute {
	/**
	 * 执行SHELL命令
	 * @param cmd
	 * @param workdirectory
	 * @return 返回执行的输出
	 * @throws IOException
	 */
	public synchronized String run(String[] cmd, String workdirectory)
			throws IOException {
		StringBuffer result = new StringBuffer();

		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);

			//设置文件工作目录
			if (workdirectory != null) builder.directory(new File(workdirectory));
			// Because stderr is merged, error messages come back inside the returned string.
			builder.redirectErrorStream(true);
			//创建进程执行命令
			process = builder.start();

			//得到命令执行后的结果
			InputStream in = process.getInputStream();
			BufferedReader  reader=new BufferedReader(new InputStreamReader(in));
			String line = null;
			while  ((line = reader.readLine()) != null) {
				result.append(line+"\n");
			}
			reader.close();
			in.close();
			process.destroy();
		} catch (Exception e) {
			// Start and read failures are printed and swallowed, so callers get whatever output
			// was collected, possibly an empty string, instead of an IOException.
			e.printStackTrace();
		}
		return result.toString();
	}
	private  Process process = null;
	//停止进程
	public void stopProcess() {
		process.destroy();
	}
}
