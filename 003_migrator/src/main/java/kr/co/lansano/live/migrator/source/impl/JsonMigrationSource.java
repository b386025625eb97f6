/*
 * Reads a JSON file as a sequence of objects and returns one ValueObject row per object. The
 * constructor takes the file path from the connection name and an optional encoding. open() builds
 * a JsonReader over the file, get() parses the next object on each call until the reader yields
 * null or maxFetch rows have been returned, and close() releases the reader. No column metadata is
 * derived from the data.
 */
package kr.co.lansano.live.migrator.source.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.exception.TaskReadException;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.util.json.JsonReader;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonMigrationSource implements MigrationSource
{
	private static final Log log = LogFactory.getLog(JsonMigrationSource.class);
	
	private String encoding = null;
	private File file = null;
	private JsonReader jreader = null;
	
	private int fetchCount = 0;
	private int maxFetch = 0;
	
	public JsonMigrationSource(ConnectionInfo cinfo)
	{
		file = new File(cinfo.getName());
		encoding = cinfo.getProperty("encoding");
	}

	@Override
	public void setMaxFetch(int max)
	{
		this.maxFetch = max;
	}
	
	/**
	 * Callers get null here, not an empty list as the database source returns.
	 */
	@Override
	public List<Column> getColumns()
	{
		// column은 해석하지 않음
		return null;
	}
	
	@Override
	public int getFetchCount()
	{
		return this.fetchCount;
	}
	
	@Override
	public void close()
	{
		try
		{
			if(jreader != null) jreader.close();
		}
		catch(IOException ex)
		{
			log.error("There was an error while closing the source file.", ex);
		}
		finally
		{
			file = null;
			jreader = null;
		}
	}
	
	@Override
	public ValueObject get() throws TaskReadException
	{
		if(jreader == null)
		{
			throw new TaskReadException("source not open.");
		}
		
		try
		{
			// The limit is checked before parsing, so reaching maxFetch stops without using up
			// another object; zero or less means no limit.
			if(this.maxFetch > 0 && this.fetchCount >= this.maxFetch) return null;
			
			// The cast requires the parsed value to be a HashMap; any other kind of value raises
			// ClassCastException, and a null result marks the end of input.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>)this.jreader.parseObject();
			
			if(row == null) return null;
			
			ValueObject rowVO = new ValueObject();
			rowVO.addRow(row);
			
			this.fetchCount++;
			
			return rowVO;
		}
		catch(IOException ex)
		{
			throw new TaskReadException("read error", ex);
		}
	}
	
	@Override
	public boolean isClosed()
	{
		// True both before open() and after close(), since only open() assigns jreader.
		return jreader == null;
	}
	
	@Override
	public void open() throws TaskOpenException
	{
		Reader rf = null;
		FileInputStream in = null;
		fetchCount = 0;
		
		try
		{
			in = new FileInputStream(this.file);
			
			// Without an encoding property, the reader decodes the file with the platform default
			// charset.
			if (encoding != null)
			{
				rf = new InputStreamReader(in, this.encoding);
			}
			else
			{
				rf = new InputStreamReader(in);
			}
			
			jreader = new JsonReader(rf);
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
	public void setParameters(ValueObject paramVO)
	{
		// 아무일도 하지 않음
	}
	
	@Override
	public void setProperties(Properties prop)
	{
	}
}
