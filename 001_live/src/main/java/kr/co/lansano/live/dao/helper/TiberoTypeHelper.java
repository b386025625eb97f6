package kr.co.lansano.live.dao.helper;

import com.tmax.tibero.jdbc.TbArray;
import com.tmax.tibero.jdbc.TbBlob;
import com.tmax.tibero.jdbc.TbClob;
import com.tmax.tibero.jdbc.TbConnection;
import com.tmax.tibero.jdbc.TbSQLXML;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tibero의 LOB 유형을 생성하는데 사용한다.
 */
public class TiberoTypeHelper {

	/**
	 * 로거
	 */
	private static final Logger logger = LoggerFactory.getLogger(TiberoTypeHelper.class);
	
	/**
	 * char[]를 입력으로 Tibero CLOB 객체를 리턴한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return TbClob
	 * @throws SQLException
	 */
	public static TbClob getCLOB(Connection con, char[] str) throws SQLException {
		
		TbConnection physicalCon = null;
		// The metadata connection must be a TbConnection. Any other type fails with
		// ClassCastException outside the try, so that failure is neither wrapped nor logged.
		physicalCon = (TbConnection) con.getMetaData().getConnection();
		
		if(logger.isInfoEnabled()){
			logger.info("TiberoTypeHelper.getCLOB() : Physical Connection[{}] is {}", physicalCon.getClass().getName(), physicalCon.toString());
		}
		
		TbClob tempClob = null;
		Writer writer = null;
		
		try {
			tempClob = createTemporaryCLOB(physicalCon);
			
			tempClob.open(1);
			writer = tempClob.setCharacterStream(1);
			writer.write(str);
			writer.flush();
			
			// On success the writer and LOB are closed here. This leaves a closed temporary CLOB
			// that the caller owns and must free.
			writer.close();
			tempClob.close();
			
		} catch (Exception ex){
			
			if(logger.isErrorEnabled()){
				logger.error("Failed to create CLOB object.", ex);
			}
			
			// Cleanup closes the LOB, then frees it with the call that matches the driver:
			// freeTemporary before major version 5, free() from 5 on. Errors during cleanup are
			// ignored so the original cause is the one thrown.
			try {
				if(writer != null){
					writer.close();
				}
				if(tempClob != null){ // free temporary
					tempClob.close();
					if(con.getMetaData().getDriverMajorVersion() < 5){
						tempClob.freeTemporary();
					} else {
						tempClob.free();
					}
				}
			} catch (Exception e){
				// 무시한다.
			}
			
			throw (SQLException) new SQLException("Fail to create CLOB object.").initCause(ex);
		}
		return tempClob;
	}
	
	/**
	 * byte[]를 입력으로 Tibero BLOB 객체를 리턴한다.
	 * @param con Connection
	 * @param bytes 입력값
	 * @return TbBlob
	 * @throws SQLException
	 */
	public static TbBlob getBLOB(Connection con, byte[] bytes) throws SQLException {
		
		TbConnection physicalCon = null;
		physicalCon = (TbConnection) con.getMetaData().getConnection();
		
		if(logger.isInfoEnabled()){
			logger.info("TiberoTypeHelper.getCLOB() : Physical Connection[{}] is {}", physicalCon.getClass().getName(), physicalCon.toString());
		}
		
		TbBlob tempBlob = null;
		OutputStream outStream = null;
		
		try {
			tempBlob = createTemporaryBLOB(physicalCon);
			
			tempBlob.open(1);
			outStream = tempBlob.setBinaryStream(1);
			
			outStream.write(bytes);
			outStream.flush();
			
			outStream.close();
			tempBlob.close();
			
		} catch (Exception ex){
			
			if(logger.isErrorEnabled()){
				logger.error("Failed to create BLOB object.", ex);
			}
			
			try {
				if(outStream != null){
					outStream.close();
				}
				// Same cleanup order and driver-version split as getCLOB.
				if(tempBlob != null){ // free temporary
					tempBlob.close();
					if(con.getMetaData().getDriverMajorVersion() < 5){
						tempBlob.freeTemporary();
					} else {
						tempBlob.free();
					}
				}
			} catch (Exception e){
				// 무시한다.
			}
			
			throw (SQLException) new SQLException("Fail to create BLOB object.").initCause(ex);
		}
		return tempBlob;
	}
	
	/**
	 * 아직 지원하지 않는다.
	 * @param con Connection
	 * @param typeName 유형명
	 * @param obj 입력값
	 * @return TbArray
	 * @throws SQLException 항상 발생한다.
	 */
	public static TbArray getARRAY(Connection con, String typeName, Object obj) throws SQLException {
		// Always throws; no Tibero array type is built.
		throw new SQLException("Not supported data type");
	}
	
	/**
	 * 문자열(String)을 입력으로 Tibero SQLXML 객체를 리턴한다.
	 * @param con Connection
	 * @param str 입력값
	 * @return TbSQLXML
	 * @throws SQLException
	 */
	public static TbSQLXML getXMLType(Connection con, String str) throws SQLException {
		
		// SQLXML needs a driver of major version 5 or later. Older drivers get an SQLException
		// before any connection work is done.
		if(con.getMetaData().getDriverMajorVersion() < 5){
			throw new SQLException("Not supported data type");
		}
		
		TbConnection physicalCon = null;
		physicalCon = (TbConnection) con.getMetaData().getConnection();
		
		if(logger.isInfoEnabled()){
			logger.info("TiberoTypeHelper.getCLOB() : Physical Connection[{}] is {}", physicalCon.getClass().getName(), physicalCon.toString());
		}
		
		TbSQLXML xml = new TbSQLXML(physicalCon);
		xml.setString(str);
		
		return xml;
	}
	
	/**
	 * 입력된 Connection을 이용해 임시 CLOB를 생성한다.
	 * @param con Connection
	 * @return TbClob
	 * @throws SQLException
	 */
	private static TbClob createTemporaryCLOB(TbConnection con) throws SQLException {
		
		TbClob tempClob = null;
		// Drivers older than major version 5 use TbClob.createTemporary
		if(con.getMetaData().getDriverMajorVersion() < 5){
			tempClob = TbClob.createTemporary(con);
		} else {
			tempClob = con.createTbClob();
		}
		return tempClob;
	}
	
	/**
	 * 입력된 Connection을 이용해 임시 BLOB를 생성한다.
	 * @param con Connection
	 * @return TbBlob
	 * @throws SQLException
	 */
	private static TbBlob createTemporaryBLOB(TbConnection con) throws SQLException {
		
		TbBlob tempBlob = null;
		
		// Same driver-version split as createTemporaryCLOB.
		if(con.getMetaData().getDriverMajorVersion() < 5){
			tempBlob = TbBlob.createTemporary(con);
		} else {
			tempBlob = con.createTbBlob();
		}
		
		return tempBlob;
	}
}
