/*
 * Adapts bean-style settings to javax.sql.DataSource. On first use it decides which real data
 * source to forward to, then hands connection, log writer and login timeout calls to it. Setters
 * only fill fields, and getTarget reads them once under the instance lock, so changes made after
 * the first delegated call are not seen. The wrapper methods report that nothing is wrapped.
 */
package kr.co.lansano.live.transaction.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import kr.co.lansano.live.locator.ServiceLocatorException;

/**
 * 속성으로 정하는 데이터소스 (서비스 컨테이너의 bean 이나 도구가 쓴다).<br>
 * lookup 이 true 이면 DataSourceFactory 의 dsn 데이터소스에, 아니면 driver, url, username, password,
 * autocommit 으로 만든 SimpleDataSource 에 일을 넘긴다. 처음 쓸 때 대상을 정한다.
 * 문자열 표현은 dsn 이다.
 */
public class DataSource implements javax.sql.DataSource {

	private String dsn = null;
	private String driver = null;
	private String url = null;
	private String username = null;
	private String password = null;
	private boolean autocommit = false;
	private boolean lookup = false;

	/** 일을 넘길 데이터소스 */
	private javax.sql.DataSource target = null;

	/** 데이터소스명 */
	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	/** JDBC 드라이버 클래스 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/** JDBC URL */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 사용자 */
	public void setUsername(String username) {
		this.username = username;
	}

	/** 암호 */
	public void setPassword(String password) {
		this.password = password;
	}

	/** 연결의 auto-commit 여부 */
	public void setAutocommit(boolean autocommit) {
		this.autocommit = autocommit;
	}

	/** DataSourceFactory 에서 dsn 으로 찾을지 여부 */
	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	/** 대상 데이터소스를 정한다. */
	private synchronized javax.sql.DataSource getTarget() throws SQLException {
		// The target is built once and cached, and synchronized lets concurrent first calls create
		// only one target.
		if (target == null) {
			try {
				if (lookup) {
					// With lookup, only dsn is used, and the factory's ServiceLocatorException
					// becomes an SQLException below.
					target = DataSourceFactory.getDataSource(dsn);
				} else {
					if (driver != null) {
						// Loading the class here makes a wrong driver name fail as
						// ClassNotFoundException, which is reported as SQLException.
						Class.forName(driver);
					}
					Properties props = new Properties();
					// An unset dsn is stored as the text "null" rather than left out.
					props.setProperty("datasourceName", String.valueOf(dsn));
					// Without lookup, url must be set before first use, because Properties refuses
					// a null value and would throw NullPointerException.
					props.setProperty("jdbc.connectionurl", url);
					if (driver != null) {
						props.setProperty("jdbc.driver", driver);
					}
					if (username != null) {
						props.setProperty("jdbc.username", username);
					}
					if (password != null) {
						props.setProperty("jdbc.password", password);
					}
					// Unlike the optional keys above, autocommit is always written, as "false"
					// unless set.
					props.setProperty("jdbc.defaultautocommit", String.valueOf(autocommit));
					target = new SimpleDataSource(props);
				}
			} catch (ServiceLocatorException ex) {
				throw new SQLException("cannot find the datasource : " + dsn, ex);
			} catch (ClassNotFoundException ex) {
				throw new SQLException("class not found for the datasource : " + dsn, ex);
			}
		}
		return target;
	}

	public Connection getConnection() throws SQLException {
		return getTarget().getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return getTarget().getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return getTarget().getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		getTarget().setLogWriter(out);
	}

	public int getLoginTimeout() throws SQLException {
		return getTarget().getLoginTimeout();
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		getTarget().setLoginTimeout(seconds);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("not wrapper object.");
	}

	/** 데이터소스명을 돌려준다. */
	@Override
	public String toString() {
		// Returns null when no dsn has been set.
		return dsn;
	}
}
