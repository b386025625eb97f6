/*
 * Writes one JSON object per line to a work file ending in ".tmp", which close then moves to the
 * final name. The directory comes from the live.mig.outdir system property, or else the current
 * directory. When clear is true, close deletes an existing file with the final name; otherwise it
 * renames that file with a timestamp suffix.
 */
package kr.co.lansano.live.migrator.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.json.JsonWriter;

public class LogWriter {

	private BufferedWriter writer = null;
	private JsonWriter jwriter = new JsonWriter();
	private StringBuilder sb = new StringBuilder(10240);
	
	private boolean clearLog = true;
	private String logFilename = null;
	private File logWorkFile = null;
	
	//이 정보는 사용이 안될수 있다. 해당 설정이 없으면 현재 경로에 기록됨
	private File rootDir = null;
	
	public LogWriter(String filename, String charset, boolean clear) throws IOException {
		init(filename, charset, clear);
	}
	
	public void write(Map<?,?> map) throws IOException {
		// The builder is reused across calls, so it is emptied first; each map becomes exactly one
		// line.
		sb.setLength(0);
		jwriter.write(map, sb);
		writer.write(sb.toString());
		writer.newLine();
	}
	
	public void close() {
		try {
			writer.close();
		} catch (IOException e) { }
		
		File logFile = new File(rootDir, logFilename);
		if (clearLog) {
			if (logFile.exists()) {
				logFile.delete();
			}
		} else {
			if (logFile.exists()) {
				String today = DateHelper.getCurrentDateTimeAsString();
				logFile.renameTo(new File(rootDir, logFilename+"."+today));
			}
		}
		
		logWorkFile.renameTo(logFile);
	}
	
	private void init(String filename, String charset, boolean clear) throws IOException {
		//check logdir
		String outDir = System.getProperty("live.mig.outdir");
		if (!StringHelper.isNull(outDir)) {
			this.rootDir = new File(outDir);
		}
		
		this.logFilename = filename;
		this.clearLog = clear;
		// A null rootDir makes File resolve the name against the current directory.
		this.logWorkFile = new File(this.rootDir, filename+".tmp");
		
		FileOutputStream fos = new FileOutputStream(this.logWorkFile);
		OutputStreamWriter osw = null;
		if (charset == null) {
			osw = new OutputStreamWriter(fos);
		} else {
			osw = new OutputStreamWriter(fos, charset);
		}
		
		this.writer = new BufferedWriter(osw);
	}
}
