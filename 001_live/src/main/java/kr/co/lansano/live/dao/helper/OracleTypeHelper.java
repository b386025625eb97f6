/*
 * Builds Oracle-specific JDBC values (temporary CLOB and BLOB, XMLType, ARRAY) from plain Java
 * data, and reads CLOB, XMLType and BLOB values back into strings and byte arrays. The CLOB, BLOB
 * and XMLType builders first take the connection returned by con.getMetaData().getConnection().
 * They then hand it to a private create method. That method goes through WSJdbcHelper.jdbcPass
 * when the connection's class is the WebSphere wrapper, and calls the Oracle static factory
 * directly otherwise. The LOB builders open the new temporary LOB, write the whole input from
 * position 1, then flush and close in finally. On failure they free the LOB and rethrow an
 * SQLException carrying the original cause.
 */
package kr.co.lansano.live.dao.helper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oracle의 LOB 유형 및 XML을 생성하거나 필요한 값을 조회하는데 사용한다.
 */
public class OracleTypeHelper {
	
	/**
	 * 로거
	 */
	private static final Logger logger = LoggerFactory.getLogger(OracleTypeHelper.class);
	
	/**
	 * char[]를 입력으로 Oracle CLOB 객체를 리턴한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return CLOB
	 * @throws SQLException
	 */
	public static CLOB getCLOB(Connection con, char[] str) throws SQLException {
		
		// Declared outside the try so that the catch block can free the LOB and the finally block
		// can close the writer and the LOB.
		CLOB tempClob = null;
		Connection physicalCon = null;
		Writer writer = null;
		
		try {
			
			// The LOB is created on the connection reported by the metadata, not on con itself;
			// its class name is logged so the connection actually used can be seen.
			physicalCon = con.getMetaData().getConnection();
			if(logger.isInfoEnabled()){
				logger.info("OracleTypeHelper.getCLOB() : Physical Connection[{}] is {}", physicalCon.getClass().getName(), physicalCon.toString());
			}
			
			tempClob = createTemporaryCLOB(physicalCon);
			// The CLOB stays open only while the characters are written; the finally block closes
			// it again.
			tempClob.open(CLOB.MODE_READWRITE);
			
			// LOB positions are 1-based, so writing starts at the first character.
			writer = tempClob.setCharacterStream(1);
			writer.write(str);
			
		} catch (Exception ex){
			
			if(logger.isErrorEnabled()){
				logger.error("Failed to create CLOB object.", ex);
			}
			
			// A failure while freeing is only logged, so the exception rethrown below always
			// carries the original cause.
			try {
				if(tempClob != null){
					tempClob.freeTemporary();
				}
			} catch (SQLException e){
				if(logger.isErrorEnabled()){
					logger.error("Failed to free temporary CLOB.", e);
				}
			}
			throw (SQLException) new SQLException("fail to create CLOB object.").initCause(ex);
			
		} finally {
			
			// Flushing before close pushes any buffered characters into the LOB. If closing fails,
			// its SQLException replaces any exception already thrown from the catch block.
			if(writer != null){
				try {
					writer.flush();
					writer.close();
				} catch (IOException ex){
					if(logger.isErrorEnabled()){
						logger.error("Failed to close Writer object.", ex);
					}
					throw (SQLException) new SQLException("fail to close writer object for CLOB").initCause(ex);
				}
			}
			
			// This ends the open() made above. The returned CLOB is closed but remains a
			// session-duration temporary LOB.
			if(tempClob != null){
				try {
					tempClob.close();
				} catch (SQLException ex){
					if(logger.isErrorEnabled()){
						logger.error("Failed to close temporary CLOB object.", ex);
					}
					throw ex;
				}
			}
		}
		
		return tempClob;
	}
	
	/**
	 * String을 입력으로 Oracle CLOB 객체를 리턴한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return CLOB
	 * @throws SQLException
	 */
	public static CLOB getCLOB(Connection con, String str) throws SQLException {
		
		// A null string throws NullPointerException from toCharArray before any LOB is created.
		return getCLOB(con, str.toCharArray());
	}
	
	/**
	 * byte[]를 입력으로 Oracle BLOB 객체를 리턴한다.
	 * @param con Connection
	 * @param bytes 입력값
	 * @return BLOB
	 * @throws SQLException
	 */
	public static BLOB getBLOB(Connection con, byte[] bytes) throws SQLException {
		
		Connection physicalCon = null;
		BLOB tempBLOB = null;
		OutputStream outStream = null;
		
		try {
			
			// The metadata call comes before the null check, so even a null input needs a working
			// connection.
			physicalCon = con.getMetaData().getConnection();
			if(logger.isInfoEnabled()){
				logger.info("OracleTypeHelper.getBLOB() : Physical Connection is {}", physicalCon.toString());
			}
			
			// A null input returns null without creating a BLOB; the finally block then finds both
			// references null and does nothing.
			if(bytes == null){
				return null;
			}
			tempBLOB = createTemporaryBLOB(physicalCon);
			tempBLOB.open(BLOB.MODE_READWRITE);
			
			outStream = tempBLOB.setBinaryStream(1);
			if(bytes == null){
				return null;
			}else {
				// An empty array still yields a valid zero-length temporary BLOB.
				if(bytes.length > 0){
					outStream.write(bytes);
				} else {
					outStream.write(new byte[0]);
				}
			}
		} catch (Exception ex){
			
			if(logger.isErrorEnabled()){
				logger.error("Failed to create BLOB object.", ex);
			}
			
			try {
				if(tempBLOB != null){
					tempBLOB.freeTemporary();
				}
			} catch (SQLException e){
				if(logger.isErrorEnabled()){
					logger.error("Failed to free temporary BLOB object.", e);
				}
			}
			
			throw (SQLException) new SQLException("fail to create BLOB object.").initCause(ex);
			
		} finally {
			
			if(outStream != null){
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException ex){
					if(logger.isErrorEnabled()){
						logger.error("Failed to close OutputStream object.", ex);
					}
					throw (SQLException) new SQLException("fail to close OutputStream object for BLOB").initCause(ex);
				}
			}
			
			// Closes the BLOB opened for writing, so it is returned closed, as in getCLOB.
			if(tempBLOB != null){
				try {
					tempBLOB.close();
				} catch (SQLException ex){
					if(logger.isErrorEnabled()){
						logger.error("Failed to close temporary BLOB object.", ex);
					}
					throw ex;
				}
			}
		}
		return tempBLOB;
	}
	
	/**
	 * 문자열(String)을 입력으로 Oracle XMLType 객체를 리턴한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return XMLType
	 * @throws SQLException
	 */
	public static XMLType getXMLType(Connection con, String str) throws SQLException {
		
		XMLType xmlType = null;
		Connection physicalCon = null;
		
		try {
			
			physicalCon = con.getMetaData().getConnection();
			if(logger.isInfoEnabled()){
				logger.info("OracleTypeHelper.getXMLType() : Physical Connection is {}", physicalCon.toString());
			}
			
			// Only SQLException is caught here; it is logged and rethrown unchanged.
			xmlType = createXMLType(physicalCon, str);
			
		}catch (SQLException e){
			if(logger.isErrorEnabled()){
				logger.error("Failed to create XMLType object.", e);
			}
			throw e;
		}
		
		return xmlType;
	}
	
	/**
	 * CLOB을 입력으로 문자열을 생성하는데 사용한다.
	 * @param clob 입력값
	 * @return String
	 * @throws SQLException
	 */
	public static String getStringForCLOB(CLOB clob) throws SQLException {
		
		// Reads in 1024-char chunks and appends only readcnt chars each time, which handles short
		// reads. For example, a 2500-char CLOB reads 1024, 1024, then 452, and the next read
		// returns -1.
		StringBuffer sbf = new StringBuffer();
		Reader br = null;
		char[] buf = new char[1024];
		int readcnt;
		
		try {
			br = clob.getCharacterStream(1);
			while((readcnt = br.read(buf, 0, 1024)) != -1){
				sbf.append(buf, 0, readcnt);
			}
		} catch (Exception ex){
			if(logger.isErrorEnabled()){
				logger.error("Failed to create String object from CLOB", ex);
			}
			throw (SQLException) new SQLException("fail to create String object from CLOB.").initCause(ex);
		} finally {
			// Closing happens on every path; an IOException while closing replaces any earlier
			// exception.
			if(br != null){
				try {
					br.close();
				} catch (IOException ex){
					if(logger.isErrorEnabled()){
						logger.error("Failed to close BufferedReader object", ex);
					}
					throw (SQLException) new SQLException("fail to close BufferedReader object for CLOB").initCause(ex);
				}
			}
		}
		return sbf.toString();
	}
	
	/**
	 * XMLType을 입력으로 문자열을 생성하는데 사용한다.
	 * @param xml 입력값
	 * @return String
	 * @throws SQLException
	 */
	public static String getString(XMLType xml) throws SQLException {
		
		String str = "";
		try {
			str = xml.getStringVal();
		} catch (SQLException e){
			if(logger.isErrorEnabled()){
				logger.error("Failed to create String object from XMLType", e);
			}
			throw e;
		} finally {
			// The XMLType passed in is closed by this method on success and on failure alike.
			xml.close();
		}
		return str;
	}
	
	/**
	 * BLOB을 입력으로 byte[]를 생성하는데 사용한다. 
	 * @param blob 입력값
	 * @return byte[]
	 * @throws SQLException
	 */
	public static byte[] getBytes(BLOB blob) throws SQLException {
		
		try {
			// Reads the whole BLOB from position 1 in one call, with the length narrowed to int.
			return blob.getBytes(1, (int) blob.length());
		} catch (SQLException ex){
			if(logger.isErrorEnabled()){
				logger.error("Failed to create bytes[] object from BLOB", ex);
			}
			throw ex;
		}
	}
	
	/**
	 * Object를 입력으로 Oracle ARRAY 객체를 리턴한다.
	 * @param con Connection
	 * @param typeName 유형명
	 * @param obj 입력값
	 * @return ARRAY
	 * @throws SQLException
	 */
	public static ARRAY getARRAY(Connection con, String typeName, Object obj) throws SQLException {
		
		// Unlike the LOB builders, the descriptor and the ARRAY use con as given, not the metadata
		// connection.
		ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor(typeName, con);
		ARRAY array = null;
		
		// Primitive arrays and Object[] are passed through unchanged. A List is copied into an
		// Object[], so [1, 2] becomes {1, 2]. Any other value, including null, becomes a
		// one-element array, so "A" yields {"A"}.
		if(obj instanceof int[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof short[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof long[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof char[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof byte[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof float[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof double[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof Object[]){
			array = new ARRAY(arraydesc, con, obj);
		} else if(obj instanceof List){
			List<?> list = (List<?>) obj;
			array = new ARRAY(arraydesc, con, list.toArray());
		} else {
			Object[] objarray = new Object[]{obj};
			array = new ARRAY(arraydesc, con, objarray);
		}
		
		return array;
	}
	
	/**
	 * 입력된 Connection을 이용해 임시 CLOB를 생성한다.
	 * @param con Connection
	 * @return CLOB
	 * @throws SQLException
	 */
	private static CLOB createTemporaryCLOB(Connection con) throws SQLException {
		
		CLOB tempClob = null;
		
		// The WebSphere wrapper is detected by exact class name. The unwrap codes mark the first
		// argument as WSJdbcHelper.CONNECTION and the other two with -1, the value WSJdbcHelper
		// names IGNORE.
		if(WSJdbcHelper.isWSConnection(con)){
			tempClob = (CLOB) WSJdbcHelper.jdbcPass(CLOB.class, "createTemporary", new Object[]{con, true, CLOB.DURATION_SESSION}, 
					new Class<?>[]{Connection.class, boolean.class, int.class}, new int[]{WSJdbcHelper.CONNECTION, -1, -1}); 
		} else {
			// The arguments are (connection, cache = true, session duration), the same as in the
			// WebSphere branch.
			tempClob = CLOB.createTemporary(con, true, CLOB.DURATION_SESSION);
		}
		
		return tempClob;
	}
	
	/**
	 * 입력된 Connection을 이용해 임시 BLOB를 생성한다.
	 * @param con Connection
	 * @return BLOB
	 * @throws SQLException
	 */
	private static BLOB createTemporaryBLOB(Connection con) throws SQLException {
		
		BLOB tempBlob = null;
		// Same dispatch as createTemporaryCLOB, but targeting BLOB.createTemporary.
		if(WSJdbcHelper.isWSConnection(con)){
			tempBlob = (BLOB) WSJdbcHelper.jdbcPass(BLOB.class, "createTemporary", new Object[]{con, true, BLOB.DURATION_SESSION}, 
					new Class<?>[]{Connection.class, boolean.class, int.class}, new int[]{WSJdbcHelper.CONNECTION, -1, -1});
		} else {
			tempBlob = BLOB.createTemporary(con, true, BLOB.DURATION_SESSION);
		}
		
		return tempBlob;
	}
	
	/**
	 * 입력된 Connection을 이용해 XMLType를 생성한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return XMLType
	 * @throws SQLException
	 */
	private static XMLType createXMLType(Connection con, String str) throws SQLException {
		
		XMLType xmlType = null;
		
		if(WSJdbcHelper.isWSConnection(con)){
			// Calls the static XMLType.createXML(Connection, String), with only the connection
			// argument marked for unwrapping.
			xmlType = (XMLType) WSJdbcHelper.jdbcPass(XMLType.class, "createXML", new Object[]{con, str},
					new Class<?>[]{Connection.class, String.class},
					new int[]{WSJdbcHelper.CONNECTION, -1});
		} else {
			xmlType = XMLType.createXML(con, str);
		}
		
		return xmlType;
	}
}
