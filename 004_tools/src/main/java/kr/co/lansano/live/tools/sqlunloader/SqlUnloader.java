/*
 * Command-line job that exports query results from a database into a delimited text file and can
 * then send that file by FTP. main builds the object, whose constructor reads the options, and
 * calls unloadSQL, which runs unload and then sendFile. unload reads a SQL file split into check,
 * header, body and tail sections. It runs the check query first and, only if that returns a row,
 * writes one header line, one line per body row and one tail line. The first check row's columns
 * are kept in placeHolder and substituted as {0}, {1}... into the output file name and every
 * section's SQL, so sendFile must run after unload to name the same file.
 */
package kr.co.lansano.live.tools.sqlunloader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.FtpUtil;
import kr.co.lansano.live.util.StringHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlUnloader {

	private static final Logger logger = LoggerFactory.getLogger(SqlUnloader.class);

	/**
	 * Positions of each SQL section in the array returned by readSqlFile.
	 */
	private final static int CHECK_SQL_IDX = 0;
	private final static int HEADER_SQL_IDX = 1;
	private final static int BODY_SQL_IDX = 2;
	private final static int TAIL_SQL_IDX = 3;
	private final static String DEFAULT_DELIMITER = ",";

	private String sqlFileName = null;

	private String sqlOutFileName = null;

	private String dbServiceName = null;

	private String ftpServiceName = null;

	private String todayDate = null;

	private String verboseMode = null;

	private boolean verboseCheck = false;
	private boolean verboseHeader = false;
	private boolean verboseBody = false;
	private boolean verboseTail = false;

	/**
	 * When true, every output line starts with a nine-digit sequence, a record type (1 header, 2
	 * body, 3 tail) and todayDate.
	 */
	private boolean autoColumn = true;

	/**
	 * Values of the first check row, set by checkSQL; the field stays null when the check section
	 * is empty.
	 */
	private String[] placeHolder = null;

	private String delimeter = DEFAULT_DELIMITER;

	/**
	 * Values from -param, filled from index 0, so the first value answers $0 in the SQL; entries
	 * not given stay null, and at most 100 values fit.
	 */
	private String[] sqlParams = new String[100];

	public SqlUnloader(String[] args) throws IOException {

		parseArgs(args);
		todayDate = DateHelper.getCurrentDateAsString();

	}

	public static void showUsage() {
		System.out.println("Invalid Parameters...");
		System.out.println(" > sql_filname out_filename db_key [options]");
		System.out.println(" > options");
		System.out.println("     -ftp=ftpkey");
		System.out.println("     -param=sqlparameters[,...]");
		System.out.println("     -delim=delimeter string");
		System.out.println("     -verbose=[body|header|tail|check]");
		System.out.println("     -autocolumn=off");
	}

	private void parseArgs(String[] args) {
		if (args.length < 3) {
			return;
		}

		// Input and output names are resolved under the sqls and outs folders relative to the
		// working directory.
		sqlFileName = "sqls" + File.separator + args[0];
		sqlOutFileName = "outs" + File.separator + args[1];
		dbServiceName = args[2];

		// The scan starts at the db key position; only arguments beginning with a recognised
		// option prefix change anything.
		for (int i=2; i < args.length; i++) {
			if (args[i].toLowerCase().startsWith("-ftp=")) {
				// Only the text between the first and second '=' is used, so "-delim=a=b" yields
				// "a".
				String[] tmp = args[i].split("=");
				if (tmp.length > 1)
					ftpServiceName = tmp[1];
			} else if (args[i].toLowerCase().startsWith("-param=")) {
				String[] tmp = args[i].split("=");
				if (tmp.length > 1) {
					// Values are split on commas, so a single value cannot itself contain a comma.
					String[] tempParam = tmp[1].split(",");
					for (int j=0; j < tempParam.length; j++)
						sqlParams[j] = tempParam[j];
				}
			} else if (args[i].toLowerCase().startsWith("-delim=")) {
				String[] tmp = args[i].split("=");
				if (tmp.length > 1)
					delimeter = tmp[1];
			} else if (args[i].toLowerCase().startsWith("-verbose=")) {
				String[] tmp = args[i].split("=");
				if (tmp.length > 1) {
					verboseMode = tmp[1].toLowerCase();
					// Matching is by substring, so "-verbose=header,body" enables both outputs.
					if (verboseMode.indexOf("check") >= 0)
						verboseCheck = true;
					if (verboseMode.indexOf("header") >= 0)
						verboseHeader = true;
					if (verboseMode.indexOf("body") >= 0)
						verboseBody = true;
					if (verboseMode.indexOf("tail") >= 0)
						verboseTail = true;
				}
			} else if (args[i].toLowerCase().startsWith("-autocolumn=")) {
				String[] tmp = args[i].split("=");
				if (tmp.length > 1 && tmp[1].toLowerCase().indexOf("off") >= 0) {
					autoColumn = false;
				}
			}
		}
	}

	private boolean unload() throws IOException, SQLException {

		boolean ret = false;
		File infile = new File(sqlFileName);

		logger.info("Loading SQL...");
		String[] sqls = readSqlFile(infile);

		logger.info("SQL loaded...\r\n"
				+ "[check]\r\n" + sqls[CHECK_SQL_IDX] + "\r\n"
				+ "[header]\r\n" + sqls[HEADER_SQL_IDX] + "\r\n"
				+ "[body]\r\n" + sqls[BODY_SQL_IDX] + "\r\n"
				+ "[tail]\r\n" + sqls[TAIL_SQL_IDX]
		);

		BufferedWriter bw = null;
		SqlHandler sqlh = new SqlHandler(dbServiceName);
		// The connection is opened before the try, so a failed connect throws without reaching the
		// finally block.
		sqlh.connect();

		try {

			if (checkSQL(sqlh, sqls[CHECK_SQL_IDX], sqlParams)) {
				// The output name is formatted only after the check, since placeHolder comes from
				// the check row; a pattern "out_{0}.csv" with check value "A" gives
				// outs/out_A.csv.
				File outfile = new File(format(sqlOutFileName, placeHolder));
				logger.info("Writing Data to " + outfile.getPath());
				bw = new BufferedWriter(new FileWriter(outfile));

				// Header SQL
				writeHeader(bw, sqlh, format(sqls[HEADER_SQL_IDX], placeHolder), sqlParams);

				// Body SQL
				long count = 0;
				// The body row count is handed to writeTail for the tail line.
				count = writeBody(bw, sqlh, format(sqls[BODY_SQL_IDX], placeHolder), sqlParams);

				// Tail SQL
				writeTail(bw, sqlh, format(sqls[TAIL_SQL_IDX], placeHolder), sqlParams, count);

				ret = true;

			} else {
				ret = false;
			}

		} finally {

			// The connection is closed and then the file is flushed and closed, both whether or
			// not writing failed.
			sqlh.close();

			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException ex) {
				logger.error("Error while closing an output file...", ex);
			}

		}

		logger.info("Writing done...");

		return ret;
	}

	private long writeBody(BufferedWriter bw, SqlHandler sqlh, String rawSql, String[] params) throws SQLException, IOException {
		ResultSet rs = null;
		long count = 0;

		logger.debug("Body SQL : \r\n" + rawSql);

		try {
			// Each row becomes one line: with autoColumn, the 12th row with delimiter "," reads
			// "000000012,2,<date>,c1,c2". The last column gets no trailing delimiter, and each
			// value passes through null2void.
			rs = sqlh.executeQuery(rawSql, params);

			int colCount = rs.getMetaData().getColumnCount();
			StringBuffer sb = new StringBuffer();

			while (rs.next()) {
				count++;
				sb.setLength(0);
				if (autoColumn) {
					sb.append(StringHelper.lPad(Long.toString(count), 9, '0'));
					sb.append(delimeter).append("2").append(delimeter);
					sb.append(todayDate).append(delimeter);
				}

				for (int i=0; i < colCount-1; i++) {
					sb.append(StringHelper.null2void(rs.getString(i+1)));
					sb.append(delimeter);
				}
				sb.append(StringHelper.null2void(rs.getString(colCount)));

				String rowStr = sb.toString();

				bw.write(rowStr);
				if (verboseBody)
					System.out.println(rowStr);
				bw.newLine();
			}
		} finally {
			sqlh.close(rs);
		}

		return count;
	}

	private void writeHeader(BufferedWriter bw, SqlHandler sqlh, String rawSql, String[] params) throws IOException, SQLException {
		StringBuilder sb = new StringBuilder();

		if (autoColumn) {
			// The header's automatic part uses sequence 000000000 and type 1; only the first row
			// of the header query is appended after it.
			sb.append("000000000").append(delimeter).append("1").append(delimeter);
			sb.append(todayDate);
		}

		if (!rawSql.trim().equals("")) {
			logger.debug("Header SQL : \r\n" + rawSql);
			ResultSet rs = null;

			try {
				rs = sqlh.executeQuery(rawSql, params);
	
				int colCount = rs.getMetaData().getColumnCount();
	
				if (rs.next()) {
					if (autoColumn)
						sb.append(delimeter);
					for (int i=0; i < colCount-1; i++) {
						sb.append(StringHelper.null2void(rs.getString(i+1)));
						sb.append(delimeter);
					}
					sb.append(StringHelper.null2void(rs.getString(colCount)));
				}
			} finally {
				sqlh.close(rs);
			}
		}

		// With autoColumn off and an empty header section nothing is written, so no blank line
		// appears.
		if (sb.length() > 0) {
			String rowStr = sb.toString();

			bw.write(rowStr);
			bw.newLine();
			if (verboseHeader)
				System.out.println(rowStr);
		}
	}

	private void writeTail(BufferedWriter bw, SqlHandler sqlh, String rawSql, String[] params, long count) throws IOException, SQLException {
		StringBuilder sb = new StringBuilder();
		if (autoColumn) {
			// The tail line uses sequence 999999999 and type 3, adds the first row of the tail
			// query, and ends with the body count padded to nine digits. For example, 12 rows with
			// an empty tail section give "999999999,3,<date>,000000012".
			sb.append("999999999").append(delimeter).append("3").append(delimeter);
			sb.append(todayDate);
		}

		if (!rawSql.trim().equals("")) {
			logger.debug("Tail SQL : \r\n" + rawSql);

			ResultSet rs = null;

			try {

				rs = sqlh.executeQuery(rawSql, params);

				int colCount = rs.getMetaData().getColumnCount();

				if (rs.next()) {
					if (autoColumn)
						sb.append(delimeter);
					for (int i=0; i < colCount-1; i++) {
						sb.append(StringHelper.null2void(rs.getString(i+1)));
						sb.append(delimeter);
					}
					sb.append(StringHelper.null2void(rs.getString(colCount)));
				}
			} finally {
				sqlh.close(rs);
			}
		}
		if (autoColumn) {
			sb.append(delimeter);
			sb.append(StringHelper.lPad(Long.toString(count), 9, '0'));
		}

		if (sb.length() > 0) {
			String rowStr = sb.toString();

			bw.write(rowStr);
			bw.newLine();
			if (verboseTail)
				System.out.println(rowStr);
		}
	}

	private boolean checkSQL(SqlHandler sqlh, String rawSql, String[] params) throws IOException, SQLException {
		boolean ret = false;

		// An empty check section always passes; readSqlFile has already trimmed the text, so a
		// section holding only whitespace counts as empty.
		if (rawSql.equals("")) {
			ret = true;
		} else {

			logger.debug("Check SQL : \r\n" + rawSql);

			ResultSet rs = null;

			try {
				rs = sqlh.executeQuery(rawSql, params);

				// Only the first row is read and any further rows are ignored; no row at all
				// cancels the job.
				if (rs.next()) {
					int colCount = rs.getMetaData().getColumnCount();
					placeHolder = new String[colCount];
					StringBuffer sb = new StringBuffer();
					for (int i=0; i<colCount; i++) {
						placeHolder[i] = StringHelper.null2void(rs.getString(i+1));
						sb.append(",");
						sb.append(placeHolder[i]);
					}
					if (verboseCheck)
						System.out.println(sb.toString());
					logger.info("Check is true..");
					ret = true;
				} else {
					logger.info("Check is false..");
					ret = false;
				}

			} finally {
				sqlh.close(rs);
			}

		}

		return ret;
	}

	private String[] readSqlFile(File infile) throws IOException {
		BufferedReader br = null;
		String lineStr = null;
		String lowerStr = null;

		StringBuffer[] sqls = new StringBuffer[4];
		// Lines before any section marker belong to the body, so a file of plain SQL with no
		// markers is run as the body query.
		int curState = BODY_SQL_IDX;

		try {
			br = new BufferedReader(new FileReader(infile));
			while ((lineStr = br.readLine()) != null) {
				lowerStr = lineStr.toLowerCase().trim();
				// Comment lines are tested after trimming, so indented # or -- lines are skipped
				// too.
				if (lowerStr.startsWith("#") || lowerStr.startsWith("--")) {
					continue;
				}

				// A marker line switches the target section and any text after the marker on that
				// line is dropped; a section named twice keeps appending.
				if (lowerStr.startsWith("[check]")) {
					curState = CHECK_SQL_IDX;
					continue;
				} else if (lowerStr.startsWith("[header]")) {
					curState = HEADER_SQL_IDX;
					continue;
				} else if (lowerStr.startsWith("[body]")) {
					curState = BODY_SQL_IDX;
					continue;
				} else if (lowerStr.startsWith("[tail]")) {
					curState = TAIL_SQL_IDX;
					continue;
				}

				if (sqls[curState] == null)
					sqls[curState] = new StringBuffer();

				sqls[curState].append(lineStr);
				sqls[curState].append("\r\n");

			}
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException ex) {
				logger.error("File close exception : ", ex);
			}
		}

		// Sections never filled come back as empty strings, which checkSQL and the writers treat
		// as having no query.
		String[] retSQLs = new String[4];
		for (int i=0; i<4; i++) {
			if (sqls[i] != null)
				retSQLs[i] = sqls[i].toString().trim();
			else
				retSQLs[i] = "";
		}

		return retSQLs;
	}

	public void sendFile() throws Exception {
		FtpUtil ftp = new FtpUtil(ftpServiceName);
		FileInputStream infs = null;

		try {
			logger.info("Open data file...");
			// The name is rebuilt with the same placeHolder as in unload, so the file sent is the
			// one just written.
			File sendFile = new File(format(sqlOutFileName, placeHolder));
			infs = new FileInputStream(sendFile);

			ftp.sendFile(infs, sendFile.getName(), 0);
		} catch (Exception ex) {
			logger.error("Error while transfering data file...");

			throw ex;
		}
	}

	public void unloadSQL() {
		long unloadStartTime = 0L;
		long unloadEndTime = 0L;
		long unloadTime = 0L;

		long sendStartTime = 0L;
		long sendEndTime = 0L;
		long sendTime = 0L;

		boolean ret = false;
		StringBuffer sb = new StringBuffer();
		sb.append("\n");

		// sqlFileName is null only when parseArgs received fewer than three arguments.
		if (sqlFileName == null) {
			System.out.println("SQL file is not given...");
			return;
		}

		try {
			unloadStartTime = System.currentTimeMillis();
			ret = unload();
			unloadEndTime = System.currentTimeMillis();
			unloadTime = unloadEndTime - unloadStartTime;
		} catch (Exception ex) {
			logger.error("SQL Unloader failed...", ex);
			// Any failure while unloading or sending ends the process with status 1 and skips the
			// summary.
			System.exit(1);
		}

		try {
			// FTP runs only when the check passed and a -ftp key was given.
			if (ret && ftpServiceName != null) {
				sendStartTime = System.currentTimeMillis();
				sendFile();
				sendEndTime = System.currentTimeMillis();
				sendTime = sendEndTime - sendStartTime;
			}
		} catch (Exception ex) {
			logger.error("FTP Transfer failed...", ex);
			System.exit(1);
		}

		logger.info("=============================================================");
		if (ret) {
			logger.info("Unloading Job [" + sqlFileName + "] completed...");
			logger.info(" - Data writing : " + unloadTime + " msecs.");
			if (ftpServiceName != null) {
				logger.info(" - FTP transfer : " + sendTime + " msecs.");
			}
		} else {
			logger.info("Unloading Job [" + sqlFileName + "] is canceled...");
		}
		// sendTime stays 0 when no transfer ran, so the total then equals the writing time.
		logger.info(" - Total elapsed time :  " + (sendTime + unloadTime) + " msecs.");
		logger.info("=============================================================");
	}

	public static void main(String[] args) {

		if (args.length < 3) {
			showUsage();
			System.exit(1);
		}

		SqlUnloader unloader = null;

		try {
			unloader = new SqlUnloader(args);
			unloader.unloadSQL();
		} catch (Exception ex) {
			logger.error("Unloading Job failed...");
		}

		// The process exits with status 0 once unloadSQL returns, whether the job ran or the check
		// cancelled it.
		System.exit(0);
	}

    public String format(String pattern, String[] arguments) {
        // Single quotes are doubled because MessageFormat treats a lone quote as an escape. SQL "x
        // = '{0}'" with placeholder "A" becomes "x = ''{0}''" and then "x = 'A'". The {n} values
        // are inserted as text, before executeQuery binds any $n markers.
        String escapedPattern = pattern.replaceAll("'", "''");
        return MessageFormat.format(escapedPattern, (Object[])arguments);
    }
 
}
