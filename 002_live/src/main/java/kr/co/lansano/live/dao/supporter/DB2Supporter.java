/*
 * Adapts the shared DbmsSupporter to DB2. match decides from the driver name whether a connection
 * is DB2, and getDefaultColumnReader maps JDBC type codes to the inherited readers plus a DB2 XML
 * reader. preparePageStatement and generateTopSql wrap a caller's SELECT to limit the rows it
 * returns. handleSqlException turns driver errors into LiveException and, for duplicate-key batch
 * errors, pulls out the number of the failing batch element. Paging appends its bound values to
 * the caller's parameter list, so that list must already hold the inner query's values in
 * placeholder order.
 */
package kr.co.lansano.live.dao.supporter;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.dao.reader.ColumnReader;
import kr.co.lansano.live.dao.reader.DB2XmlColumnReader;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.util.StringHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB2 Database 접속 연결 Wrapper<br/>
 * <br/>
 */
public class DB2Supporter extends DbmsSupporter {
    private static final Logger logger = LoggerFactory.getLogger(DB2Supporter.class);

    /**
     * Compared case-sensitively with the type name reported for Types.OTHER columns, so only an
     * exact "XML" selects the DB2 XML reader.
     */
    public static final String DB2_XMLTYPE_NAME = "XML";
    /**
     * This is the SQLState, checked on the chained batch exception, that starts the search for the
     * failing element number.
     */
    private static final String DUPLICATED_ERROR_SQLSTATE = "23505";
    /**
     * Matched as a substring of the exception message rather than against getErrorCode, so any
     * message containing this text is reported with the timeout message key.
     */
    private static final String READ_TIMEOUT_ERRCODE = "[ibm][db2][jcc][t4][2030][11211]"; // DB2 SQLException errorcode


    /**
     * A single stateless reader instance serves every XML column this supporter reads.
     */
    protected final ColumnReader DB2XML = new DB2XmlColumnReader();

    public DB2Supporter() {
        // Passes the identifier "db2" to the base class.
        super("db2");
    }

    /**
     * DB2 연동
     */
    @Override
    public boolean match(Connection conn) throws SQLException {
        DatabaseMetaData dbmeta = conn.getMetaData();

        String drivername = dbmeta.getDriverName();
        // Uppercasing makes the test case-insensitive, so a driver name containing "db2" or "Db2"
        // also matches. The debug block makes its extra metadata calls only when debug logging is
        // on.
        if (drivername.toUpperCase().indexOf("DB2") > -1) {
            if (logger.isDebugEnabled()) {
                logger.debug("DB2 JDBC Driver : " + drivername + " v"
                        + dbmeta.getDriverMajorVersion() + "."
                        + dbmeta.getDriverMinorVersion());
                logger.debug("DB2 Server Product : "
                        + dbmeta.getDatabaseProductName() + " "
                        + dbmeta.getDatabaseProductVersion());
                logger.debug("DB2 Connection URL : " + dbmeta.getURL() + " ("
                        + dbmeta.getUserName() + ")");
                logger.debug("Supports Auto-Generated-Keys :"
                        + dbmeta.supportsGetGeneratedKeys());
            }
            return true;
        }
        return false;
    }

    /**
     * DB2 JDBC Type에 매치되는 Column Reader 반환
     * @param type JDBC Type
     * @param typeName DB Column Data Type Name
     */
    @Override
    public ColumnReader getDefaultColumnReader(int type, String typeName) {
        // Several JDBC codes share one reader by falling through. All binary kinds and BLOB go to
        // BINARY_STREAM, NUMERIC and DECIMAL go to SCALAR, and DOUBLE and FLOAT go to DOUBLE,
        // while REAL keeps its own reader. Any code not listed falls to OBJECT.
        switch (type) {
            case Types.BIT:
                return BOOLEAN;
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return BINARY_STREAM;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return STRING;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return SCALAR;
            case Types.TIMESTAMP:
                return TIMESTAMP;
            case Types.TIME:
                return TIME;
            case Types.DOUBLE:
            case Types.FLOAT:
                return DOUBLE;
            case Types.TINYINT:
                return BYTE;
            case Types.SMALLINT:
                return SHORT;
            case Types.INTEGER:
                return INT;
            case Types.BIGINT:
                return LONG;
            case Types.CLOB:
                return CHAR_STREAM;
            case Types.DATE:
                return DATE;
            case Types.REAL:
                return REAL;
            case Types.OTHER:
                if (DB2_XMLTYPE_NAME.equals(typeName))
                    return DB2XML;
                // XML 이 아닌 OTHER 타입은 OBJECT 로 처리
            default:
                return OBJECT;
        }
    }

    /**
     * (non-Javadoc)
     * @see kr.co.lansano.live.dao.supporter.DbmsSupporter#preparePageStatement(java.sql.Connection, java.lang.String, java.util.List, int, int, java.util.Map)
     */
    @Override
    public java.sql.PreparedStatement preparePageStatement(Connection conn,
                                                           String sql, List<Object> parameters, int offset, int maxCount,
                                                           Map<String, Object> args) throws SQLException {
        // args must not be null. sort_field is pasted as-is inside OVER( ), so it must be empty or
        // a complete clause such as ORDER BY NAME.
        String sort_field = StringHelper.null2string((String) args.get("sort_field"), "");

        if (logger.isDebugEnabled()) {
            logger.debug("prepare page query : offset=" + offset + ",max_cnt="
                    + maxCount + ",sort_field=" + sort_field);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT TEMP_.* FROM ( ");
        // ROWNUMBER() numbers the inner rows from 1, and the ROW_ bounds below count against that
        // numbering.
        sb.append("  SELECT ROWNUMBER() OVER(" + sort_field + ") as ROW_, TEMP_INNER.* FROM (");
        sb.append(sql);
        sb.append(" ) as TEMP_INNER ) as TEMP_");
        // For example, offset 20 and maxCount 10 add ROW_ <= 30 and ROW_ > 20, which gives rows 21
        // to 30. The two values go into parameters in that order because the upper bound's
        // placeholder comes first.
        if (maxCount > 0 && offset > 0) {
            sb.append("  WHERE ROW_ <= ? ");
            parameters.add(new Integer(offset + maxCount));
            sb.append(" AND ROW_ > ? ");
            parameters.add(new Integer(offset));

        } else if (maxCount > 0) {
            // With offset 0 and maxCount 10, only ROW_ <= 10 applies, which gives the first ten
            // rows.
            sb.append("  WHERE ROW_ <= ? ");
            parameters.add(new Integer(offset + maxCount));

        } else if (offset > 0) {
            // An offset on its own skips that many rows with no upper bound. When both values are
            // zero or less, no WHERE is added and every row is returned.
            sb.append(" WHERE ROW_ > ? ");
            parameters.add(new Integer(offset));
        }

        // The prepared statement is returned to the caller, who must close it.
        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        // The extended list, including the bounds just appended, is handed over for binding after
        // the statement is prepared.
        setPreparedStatementParam(pstmt, parameters);

        return pstmt;
    }

    /**
     * SQL Exception Handling
     */
    @Override
    public LiveException handleSqlException(SQLException sqlex) {
        // Batch failures are checked first so they can get element-level detail. Other messages
        // are then searched for the timeout code, and anything else is wrapped as is.
        if (sqlex instanceof BatchUpdateException) {
            return makeBatchException((BatchUpdateException) sqlex);
        }

        if (sqlex.getMessage().indexOf(READ_TIMEOUT_ERRCODE) >= 0) {
            return new LiveException("live.error.02314", sqlex);
        }

        return new LiveException(sqlex);
    }

    private LiveException makeBatchException(BatchUpdateException sqlex) {
        // The chained exception is used when present because its SQLState is the one compared
        // below. Without a chained exception, the batch exception itself is examined.
        SQLException nex = sqlex.getNextException();
        if (nex == null) {
            nex = sqlex;
        }

        String sqlState;
        if (DUPLICATED_ERROR_SQLSTATE.equals(sqlState = nex.getSQLState())) {
            int errIdx = -1, idx1, idx2;
            String errorMsg = nex.getMessage();
            // The element number is read between the first '#' and the first ':'. For a message
            // such as "element #3: ..." this gives 3, while a ':' before the '#', or non-digits
            // between the two, leaves errIdx at -1.
            if ((idx1 = errorMsg.indexOf('#')) >= 0
                    && (idx2 = errorMsg.indexOf(':')) >= 0
                    && idx1 <= idx2) {
                try {
                    errIdx = Integer.valueOf(errorMsg.substring(idx1 + 1, idx2));
                } catch (Exception ex) {
                    errIdx = -1;
                }
            } else {
                errIdx = -1;
            }

            // Without a parsable number the error is wrapped plainly; otherwise the number is
            // passed along with the message key.
            if (errIdx < 0) {
                return new LiveException(nex);
            } else {
                return new LiveException("live.error.02313", Integer.valueOf(errIdx), nex);
            }
        }
        return new LiveException(nex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDummyTableName() {
        // SYSIBM.SYSDUMMY1 is DB2's one-row catalog table.
        return "SYSIBM.SYSDUMMY1";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateTopSql(String fromSql, int topn) {
        // For example, fromSql "SELECT * FROM T" with topn 5 gives "SELECT a.* FROM (SELECT * FROM
        // T) a FETCH FIRST 5 ROWS ONLY". topn is not checked for being positive.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT a.* FROM (").append(fromSql);
        sb.append(") a FETCH FIRST ").append(topn).append(" ROWS ONLY");
        return sb.toString();
    }
}
