/*
 * Builds Oracle-specific CLOB, BLOB, XMLType and ARRAY values from plain Java data, and reads
 * CLOB, BLOB and XMLType values back into strings or bytes. Each creator first asks the
 * connection's metadata for the connection it reports. It passes that to a private factory, which
 * calls the Oracle driver's static method directly or, when WSJdbcHelper recognises the WebSphere
 * connection class, routes the same call through WSJdbcHelper.jdbcPass. The LOB creators open the
 * temporary LOB read-write and stream the data in from position 1. If writing fails they free the
 * LOB and rethrow as SQLException. All members are static and no state is kept between calls.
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

public class OracleTypeHelper {

	private static final Logger logger = LoggerFactory.getLogger(OracleTypeHelper.class);
	
	public OracleTypeHelper() {}
	
	/**
	 * Writes the whole char array into a new temporary CLOB and returns it. If anything fails
	 * after the CLOB exists, it frees the temporary LOB before wrapping the cause in a
	 * SQLException.
	 */
	public static CLOB getCLOB(Connection con, char[] str) throws SQLException {
		Connection physicalCon = null;
		CLOB tempClob = null;
		Writer writer = null;
		try {
			// The connection reported by the metadata, not the caller's handle, is what the
			// wrapper check and the driver factory receive.
			physicalCon = con.getMetaData().getConnection();
			if (logger.isInfoEnabled()) {
				logger.info("OracleTypeHelper.getCLOB() : Physical Connection[{}] is {}", physicalCon.getClass().getName(), physicalCon.toString());
			}

			tempClob = createTemporaryCLOB(physicalCon);
			// The LOB is opened read-write before its stream is requested, and the stream starts
			// at offset 1 because LOB positions count from 1.
			tempClob.open(CLOB.MODE_READWRITE);
			writer = tempClob.setCharacterStream(1L);			
			writer.write(str);
		} catch (Exception ex) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create CLOB object.", ex);
			}
			
			try {
				if (tempClob != null) {
					tempClob.freeTemporary();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Failed to free temporary CLOB.", e);
				}
			}
			
			// initCause keeps the original failure in the stack trace, since this SQLException
			// constructor takes only a message.
			throw (SQLException) new SQLException("fail to create CLOB object.").initCause(ex);
		} finally {
			// Flushing and closing in finally pushes buffered characters into the LOB on success.
			// An IOException here is rethrown as SQLException, and that replaces any exception
			// already in flight.
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException ex) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to close Writer object.", ex );
					}
					throw (SQLException) new SQLException("fail to close writer object for CLOB").initCause(ex);
				}
			}
			// This close ends the read-write open made before writing.
			if (tempClob != null) {
				try {
					tempClob.close();
				} catch (SQLException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to close temporary CLOB object.", e);
					}
					throw e;
				}
			}
		}
		return tempClob;
	}
	
	/**
	 * toCharArray means a null string throws NullPointerException before any LOB is created.
	 */
	public static CLOB getCLOB(Connection con, String str) throws SQLException {
		return getCLOB(con, str.toCharArray());
	}
	
	/**
	 * Follows the CLOB flow but for bytes. A null array returns null, after the metadata
	 * connection has been fetched and logged, and creates no LOB. An empty array still yields a
	 * temporary BLOB of length zero.
	 */
	public static BLOB getBLOB(Connection con, byte[] bytes) throws SQLException {
		Connection physicalCon = null;
		BLOB tempBLOB = null;
		OutputStream outStream = null;
		try {
			physicalCon = con.getMetaData().getConnection();
			if (logger.isInfoEnabled()) {
				logger.info("OracleTypeHelper.getBLOB() : Physical Connection is {}", physicalCon.toString());
			}
			if (bytes == null) {
				return null;
			}
			tempBLOB = createTemporaryBLOB(physicalCon);
			tempBLOB.open(BLOB.MODE_READWRITE);
			outStream = tempBLOB.setBinaryStream(1L);
			if (bytes != null) {
				if (bytes.length > 0) {
					outStream.write(bytes);
				} else {
					outStream.write(new byte[0]);
				}
				// Returning from inside try still runs finally, so the stream is flushed and
				// closed and the BLOB is closed before the caller receives it.
				return tempBLOB;
			} else {
				return null;
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create BLOB object.", e);
			}
			try {
				if (tempBLOB != null) {
					tempBLOB.freeTemporary();
				}
			} catch (SQLException e1) {
				if (logger.isErrorEnabled()) {
					logger.error("Failed to free temporary BLOB object.", e1);
				}
			}
			throw (SQLException) new SQLException("fail to create BLOB object.").initCause(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to close OutputStream object.", e);
					}
					
					throw (SQLException) new SQLException("fail to close OutputStream object for BLOB").initCause(e);
				}
			}
			
			if (tempBLOB != null) {
				try {
					tempBLOB.close();
				}
				catch (SQLException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to close temporary BLOB object.", e);
					}
					
					throw e;
				}
			}
		}
	}
	
	/**
	 * Builds an XMLType from the text through createXMLType. A SQLException is logged and rethrown
	 * unchanged, and nothing needs releasing on failure.
	 */
	public static XMLType getXMLType(Connection con, String str) throws SQLException {
		XMLType xmlType = null;
		Connection physicalCon = null;
		try {
			physicalCon = con.getMetaData().getConnection();
			if (logger.isInfoEnabled()) {
				logger.info("OracleTypeHelper.getXMLType() : Physical Connection is {}", physicalCon.toString());
			}
			xmlType = createXMLType(physicalCon, str);
			return xmlType;
		}
		catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create XMLType object.", e);
			}
			
			throw e;
		}
	}
	
	/**
	 * Reads through the character stream in 1024-char chunks and appends only the count each read
	 * returns. For example, 2500 chars arrive as 1024, 1024 and 452. Any failure, including a null
	 * clob, becomes a SQLException.
	 */
	public static String getStringForCLOB(CLOB clob) throws SQLException {
		StringBuffer sbf = new StringBuffer();
		Reader br = null;
		char[] buf = new char[1024];
		try {
			br = clob.getCharacterStream();
			int readcnt = 0;
			while ((readcnt = br.read(buf, 0, 1024)) != -1) {
				sbf.append(buf, 0, readcnt);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create String object from CLOB", e);
			}			
			
			throw (SQLException) new SQLException("fail to create String object from CLOB.").initCause(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch(IOException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to close BufferedReader object", e);
					}
					
					throw (SQLException) new SQLException("fail to close BufferedReader object for CLOB").initCause(e);
				}
			}
		}
		return sbf.toString();
	}
	
	/**
	 * The XMLType is closed in finally whether or not reading its string value succeeds.
	 */
	public static String getString(XMLType xml) throws SQLException {
		String str = "";
		try {
			str = xml.getStringVal();
		}
		catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create String object from XMLType", e);
			}
			
			throw e;
		} finally {
			xml.close();
		}
		return str;
	}
	
	/**
	 * Reads from offset 1 for the BLOB's full length, with that long length narrowed to int for
	 * the call.
	 */
	public static byte[] getBytes(BLOB blob) throws SQLException {
		try {
			return blob.getBytes(1, (int)blob.length());
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to create bytes[] object from BLOB", e);
			}
			
			throw e;
		}
	}
	
	/**
	 * Builds an Oracle ARRAY of the named collection type. Primitive arrays and Object[] pass
	 * through unchanged, and a List goes through toArray. Any other value, including null, is
	 * wrapped as a one-element array, so an Integer 5 becomes {5}.
	 */
	public static ARRAY getARRAY(Connection con, String typeName, Object obj) throws SQLException {
		ArrayDescriptor arraydesc = ArrayDescriptor.createDescriptor(typeName, con);
		ARRAY array = null;
		if (obj instanceof int []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof short []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof long []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof char []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof byte []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof float []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof double []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof Object []) {
			array = new ARRAY(arraydesc, con, obj);
		} else if (obj instanceof List) {
			List list = (List)obj;
			array = new ARRAY(arraydesc, con, list.toArray());
		} else {
			Object[] objarray = {obj};
			array = new ARRAY(arraydesc, con, objarray);
		}
		return array;
	}
	
	/**
	 * On a WebSphere connection, jdbcPass invokes CLOB.createTemporary with the same three
	 * arguments. The unwrap array marks the connection as CONNECTION and the other two as IGNORE,
	 * index by index.
	 */
	private static CLOB createTemporaryCLOB(Connection con) throws SQLException {
		CLOB tempClob = null;
		// WebSphere 연결이면 WSCallHelper.jdbcPass를 통해 createTemporary를 호출한다.
		tempClob = 		(WSJdbcHelper.isWSConnection(con)) ? (CLOB)WSJdbcHelper.jdbcPass(CLOB.class, "createTemporary",
			new Object[]{con, Boolean.valueOf(true), Integer.valueOf(10)}, 
			new Class[]{Connection.class, boolean.class, int.class}, 
			new int[]{WSJdbcHelper.CONNECTION, WSJdbcHelper.IGNORE, WSJdbcHelper.IGNORE}) 
			: CLOB.createTemporary(con, true, CLOB.DURATION_SESSION); 

		return tempClob;
	}
	
	/**
	 * Mirrors createTemporaryCLOB for BLOB, with the same argument, type and unwrap layout.
	 */
	private static BLOB createTemporaryBLOB(Connection con) throws SQLException {
		BLOB tempBlob = null;
		tempBlob = 		(WSJdbcHelper.isWSConnection(con)) ? (BLOB)WSJdbcHelper.jdbcPass(BLOB.class, "createTemporary",
					new Object[]{con, Boolean.valueOf(true), Integer.valueOf(10)},
					new Class[]{Connection.class, boolean.class, int.class},
					new int[]{WSJdbcHelper.CONNECTION, WSJdbcHelper.IGNORE, WSJdbcHelper.IGNORE})
					: BLOB.createTemporary(con, true, BLOB.DURATION_SESSION);
		return tempBlob;
	}
	
	/**
	 * Uses the same dispatch for XMLType.createXML. Its two arguments take the flags CONNECTION
	 * and IGNORE, so each array index lines up with the matching argument.
	 */
	private static XMLType createXMLType(Connection con, String str) throws SQLException {
		XMLType xmlType = null;
		xmlType =		(WSJdbcHelper.isWSConnection(con)) ? (XMLType)WSJdbcHelper.jdbcPass(XMLType.class, "createXML",
				new Object[] {con, str},
				new Class[] {Connection.class, String.class},
				new int[] {WSJdbcHelper.CONNECTION, WSJdbcHelper.IGNORE}) 
				:XMLType.createXML(con, str);
		
		return xmlType;
	}
	
}
