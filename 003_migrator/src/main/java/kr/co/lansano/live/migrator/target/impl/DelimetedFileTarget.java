/*
 * Writes each row of a batch as one line of text: the values of the configured columns, each
 * formatted by its Column and joined by the delimiter. The file path, encoding and delimiter are
 * fixed by the constructor. open creates the writer and resets the counters, put writes and counts
 * rows, and close releases the writer. The writer is protected, so a subclass can supply its own
 * and bypass open.
 */
package kr.co.lansano.live.migrator.target.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskWriteException;
import kr.co.lansano.live.migrator.target.MigrationTarget;
import kr.co.lansano.live.migrator.util.FileAccessObject;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes rows to a delimited text file.
 *
 */
public class DelimetedFileTarget extends FileAccessObject implements MigrationTarget{
	private static final Log log = LogFactory.getLog(DelimetedFileTarget.class);
	
	public static final String DEFAULT_OUTFILE = "output.txt";
	public static final String DEFAULT_DELIMETER = ",";
	
	private String delimeter = null;
	private File file = null;
	private String encoding = "euc-kr";
	
	/**
	 * Null until open runs or a subclass sets it; put and close require it.
	 */
	protected BufferedWriter writer = null;
	
	private int succCount = 0;
	private int totalCount = 0;
	
	public DelimetedFileTarget(){
		file = new File(DEFAULT_OUTFILE);
		encoding = "euc-kr";
		delimeter = DEFAULT_DELIMETER;
	}
	
	/**
	 * @param cinfo
	 */
	public DelimetedFileTarget(ConnectionInfo cinfo) {
		// The connection name is used as the output path; the encoding and delimeter properties
		// default to euc-kr and a comma.
		file = new File(cinfo.getName());
		encoding = cinfo.getProperty("encoding", "euc-kr");
		delimeter = cinfo.getProperty("delimeter", DEFAULT_DELIMETER);
	}
	//============================================================================
	// implements 
	//============================================================================

	@Override
	public void open(int mode, String uid) throws TaskOpenException {
		Writer wf = null;
		try{
			// FileOutputStream without append replaces any existing file, so each open starts with
			// empty output.
			FileOutputStream out = new FileOutputStream(file);
			wf = new OutputStreamWriter(out, encoding);
			writer = new BufferedWriter(wf);
		}catch (FileNotFoundException ex){
			throw new TaskOpenException("file not found : " + file.getAbsolutePath(), ex);
		}catch (UnsupportedEncodingException ex){	
			throw new TaskOpenException("unsupported character encoding : " + encoding, ex);
		}
		
		resetCounter();
	}
	
	@Override
	public void close() {
		try{
			// Close errors are only logged, so a failed final flush does not reach the caller.
			writer.close();
		}catch (IOException ex){
			log.error("file close error.", ex);
		}
	}

	protected void resetCounter(){
		succCount = 0;
		totalCount = 0;
	}
	
	
	/**
	 * return Value object
	 * return value object contains following 3 values;
	 * 	total : total number of rows to write
	 * 	success : number of rows successfully written to file
	 * 	fail : number of rows failed to write to file
	 */
	public ValueObject getReturn() {
		ValueObject retVO = new ValueObject();
		
		retVO.set("total",  totalCount);
		retVO.set("success", succCount);
		retVO.set("fail", (totalCount-succCount));
		
		return retVO;
	}
	/**
	 * return error row count
	 * 
	 * @return always 0
	 */
	public int getFailCount(){
		return 0;
	}
	
	@Override
	public void put(ValueObject pVO) throws TaskWriteException {
		// totalCount grows by the whole batch before writing. If a row throws, the rest of the
		// batch is skipped and getReturn reports those rows as fail; for example, 10 rows failing
		// at the 4th give total 10, success 3, fail 7.
		totalCount += pVO.size();
		
		Map<String, Object> rowMap = null;
		
		try{
			for (int i=0; i<pVO.size(); i++){
				rowMap = pVO.getRow(i);
				writeRow(rowMap);

				succCount++;
			}
		}catch (Exception ex){
			throw new TaskWriteException("write file failed.", ex);
		}
	}

	private void writeRow(Map<String, Object> rowMap) 
		throws IOException, ParseException{
		Column column = null;
		Object obj = null;
		// The column list comes from the superclass; if it is empty, a row writes nothing, not
		// even a newline.
		for (int i=0; i<columns.size(); i++){
			column = columns.get(i);
			
			// Values are looked up by the column's reference, not its name; a missing key passes
			// null to getOutputValue.
			obj = rowMap.get(column.getReference());
			
			// String.valueOf prints a null result as the text null.
			writer.write(String.valueOf(column.getOutputValue(obj)));
			
			if (i < columns.size() - 1){
				writer.write(delimeter);
			}else{
				writer.newLine();
			}
			// Flushed after each value, so output up to the failing column is already written when
			// a later value throws.
			writer.flush();
		}
	}	

	public void setProperties(Properties prop) {
	}
	@Override
	public List<Column> getTargetColumns() {
		// Always a new empty list; a file has no columns to read.
		return new ArrayList<Column>();
	}
}
