package kr.co.lansano.live.dao.supporter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * DbmsMetaSupporter
 * </p>
 */
public class DbmsMetaSupporter {

    /**
     * Sechma 목록을 조회합니다.
     *
     * @param con JDBC Connection
     * @return ResultSet Schema 조회 결과
     *
     * @throws SQLException 조회 오류 시
     */
    public ResultSet getSchemas(Connection con)
            throws SQLException {
        // The caller owns the returned ResultSet and must close it.
        ResultSet rs = con.getMetaData().getSchemas();
        return rs;
    }

    /**
     * Table 목록을 조회합니다.
     *
     * @param con    JDBC Connection
     * @param schema Schema 명
     * @return ResultSet Table 조회 결과
     *
     * @throws SQLException 조회 오류 시
     */
    public ResultSet getTables(Connection con, String schema)
            throws SQLException {
        // schema is a name pattern, so '_' and '%' act as wildcards. Only objects of type TABLE
        // are listed.
        ResultSet rs = con.getMetaData().getTables(null, schema, null,
                new String[]{"TABLE"});
        return rs;
    }

    /**
     * View 목록을 조회합니다.
     *
     * @param con    JDBC Connection
     * @param schema Schema 명
     * @return ResultSet View 조회 결과
     *
     * @throws SQLException 조회 오류 시
     */
    public ResultSet getViews(Connection con, String schema)
            throws SQLException {
        // Same lookup as getTables, restricted to objects of type VIEW.
        ResultSet rs = con.getMetaData().getTables(null, schema, null,
                new String[]{"VIEW"});
        return rs;
    }

    /**
     * Column 목록을 조회합니다.
     *
     * @param con       JDBC Connection
     * @param tableName Table 명 (schema.table 형식)
     * @return ResultSet Column 명 조회 결과
     *
     * @throws SQLException 조회 오류 시
     */
    public ResultSet getColumns(Connection con, String tableName)
            throws SQLException {
        // tableName must contain a dot. Without one, names[1] throws
        // ArrayIndexOutOfBoundsException, and parts after a second dot are ignored.
        String[] names = tableName.split("\\.");
        ResultSet rs = con.getMetaData().getColumns(null, names[0], names[1], null);

        return rs;
    }
}
