/*
 * Reads a delimited text file line by line and turns each line into one ValueObject row. The
 * constructor takes the file path from the connection name and the encoding and delimiter from its
 * properties. open() wraps the file in a buffered reader with that encoding, get() reads and
 * splits one line per call, and close() releases the reader. The reader field also serves as the
 * open flag for get() and isClosed().
 */
package kr.co.lansano.live.migrator.source.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.migrator.util.FileAccessObject;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DelimetedFileSource extends FileAccessObject implements MigrationSource
{
	private static final Log log = LogFactory.getLog(DelimetedFileSource.class);
	
	private String encoding = "euc-kr";
	private File file = null;
	private BufferedReader reader = null;
	
	private int fetchCount = 0;
	private int maxFetch = 0;
	
	private String delimeter = null;
	
	public DelimetedFileSource(ConnectionInfo cinfo)
	{
		file = new File(cinfo.getName());
		encoding = cinfo.getProperty("encoding", "euc-kr");
		
		// split 은 정규식을 사용하므로 '|', '.' 은 escape 처리
		String delimeter = cinfo.getProperty("delimeter", ",");
		// With the default ',' the value is kept as it is; a '|' is stored as \| so it matches
		// only the bar character.
		if ("|".equals(delimeter) ||
		    ".".equals(delimeter))
		{
			this.delimeter = "\\" + delimeter;
		}
		else
		{
			this.delimeter = delimeter;
		}
	}

	@Override
	public void setMaxFetch(int max)
	{
		this.maxFetch = max;
	}
	
	@Override
	public void open() throws TaskOpenException
	{
		// fetchCount is reset on each open, so the maxFetch limit counts from the start of the
		// file again.
		Reader rf = null;
		FileInputStream in = null;
		fetchCount = 0;
		
		try
		{
			in = new FileInputStream(this.file);
			
			rf = new InputStreamReader(in, this.encoding);
			
			reader = new BufferedReader(rf);
		}
		catch(FileNotFoundException ex)
		{
			throw new TaskOpenException("file not found : " + file.getAbsolutePath(), ex);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new TaskOpenException("unsupported character encoding : " + this.encoding, ex);
		}
	}
	
	@Override
	public void close()
	{
		try
		{
			if(reader != null) reader.close();
		}
		catch(IOException ex)
		{
			log.error("There was an error while closing the source file.", ex);
		}
		finally
		{
			file = null;
			reader = null;
		}
	}
	
	@Override
	public int getFetchCount()
	{
		return this.fetchCount;
	}
	
	@Override
	public boolean isClosed()
	{
		// True both before open() and after close(), since only open() assigns the reader.
		return reader == null;
	}
	
	@Override
	public void setParameters(ValueObject paramVO)
	{
		// 아무일도 하지 않음
	}
	
	@Override
	public ValueObject get() throws TaskReadException
	{
		if(reader == null)
		{
			throw new TaskReadException("source not open.");
		}
		
		try
		{
			// The line is read before the limit is checked, so once maxFetch is reached each
			// further call still uses up one line and returns null.
			String oneLine = this.reader.readLine();
			
			if(oneLine == null) return null;
			
			// Zero or less for maxFetch means no limit; with maxFetch 3, the fourth call and every
			// call after it return null.
			if(this.maxFetch > 0 && this.fetchCount >= this.maxFetch) return null;
			
			this.fetchCount++;
			
			return buildValueObject(oneLine);
		}
		catch(IOException ex)
		{
			throw new TaskReadException("read error", ex);
		}
	}
	
	private ValueObject buildValueObject(String line) throws TaskReadException
	{
		ValueObject rowVO = new ValueObject();
		HashMap<String,Object> row = null;
		
		try
		{
			// The parsed map becomes the single row of the returned ValueObject; a ParseException
			// from parsing is raised again as a TaskReadException.
			row = parseStringToHashMap(line,this.delimeter);
			
			rowVO.addRow(row);
			
			return rowVO;
		}
		catch (ParseException ex)
		{
			throw new TaskReadException("cannot convert type.", ex);
		}
	}
	
	private HashMap<String, Object> parseStringToHashMap(String str, String delimeter) throws ParseException
	{
		// Java's split drops trailing empty fields, so "a,b,," gives two values, not four, before
		// they reach parseToHashMap.
		String[] strs = str.split(delimeter);
		
		return parseToHashMap(strs);
	}
	
	@Override
	public void setProperties(Properties prop)
	{
	}

	public File getFile()
	{
		return file;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public String getDelimeter()
	{
		return delimeter;
	}
}
