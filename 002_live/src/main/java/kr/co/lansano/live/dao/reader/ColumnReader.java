package kr.co.lansano.live.dao.reader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kr.co.lansano.live.vo.TypeValue;

/**
 * 조회한 결과를 JDBC Data Type 별로 값을 읽어오는 Interface<br/>
 * <br/>
 * JDBC Driver 는 표준 ResultSet 에 대해서 일반적인 Data Type 처리를 지원하지만,
 * JDBC버전과 DBMS 공급사의 Driver 버전별로 지원되는 타입이 다르기 때문에 각 버전별로 특별한 표현식으로 표현될 수 있다.<br/>
 * JDBC Driver 가 지원하지 않는 Data Type 에 대해서 구현체들은 각 DBMS 별로 자신들만의 데이터 타입 처리방식을 필요로 한다. />
 */
public interface ColumnReader {
    /**
     * ResultSet 에서 Data 를 읽어온다.<br/>
     * <br/>
     * JDBC Driver 는 표준 ResultSet 에 대해서 일반적인 Data Type 처리를 지원하지만, JDBC버전과
     * DBMS 공급사의 Driver 버전별로 지원되는 타입이 다르기 때문에 각 버전별로 특별한 표현식으로 표현될 수 있다.<br/>
     * JDBC Driver 가 지원하지 않는 Data Type 에 대해서 구현체들은 각 DBMS 별로 자신들만의 데이터 타입 처리방식을 필요로 한다. />
     *
     * @param index
     *            읽어올 Column 의 순번
     * @param rs
     *            ResultSet
     * @return Data
     * @throws SQLException
     *             SQL Exception
     */
    Object read(int index, ResultSet rs) throws SQLException;

    /**
     * 프로시져로 부터 Data 를 읽어온다.<br/>
     * <br/>
     * JDBC Driver 는 표준 ResultSet 에 대해서 일반적인 Data Type 처리를 지원하지만, JDBC버전과
     * DBMS 공급사의 Driver 버전별로 지원되는 타입이 다르기 때문에 각 버전별로 특별한 표현식으로 표현될 수 있다.<br/>
     * JDBC Driver 가 지원하지 않는 Data Type 에 대해서 구현체들은 각 DBMS 별로 자신들만의 데이터 타입 처리방식을 필요로 한다. />
     *
     * @param index
     *            읽어올 Column 의 순번
     * @param cstmt
     *            프로시져 호출 후의 CallableStatement 객체, SQL ResultSet
     * @return Data
     * @throws SQLException
     *             SQL Exception
     */
    Object read(int index, CallableStatement cstmt) throws SQLException;

    /**
     * Data 를 읽은 후의 inner data type 을 반환한다.
     *
     * @return Live 에서 사용하는 데이터 타입
     */
    TypeValue getType();
}
