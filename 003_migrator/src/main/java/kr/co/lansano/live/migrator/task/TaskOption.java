package kr.co.lansano.live.migrator.task;

/**
 * 설정 값 옵션들 설명
 *
 */
public class TaskOption {
	public static final String SKIP_ERROR = "skiperror";
	public static final boolean SKIP_ERROR_DEFAULT = false;		// 에러 발생시 Skip 여부  (true:계속 진행, false:에러 발생시 중지)
	public static final String MIGRATION_MODE = "mode";			// migration 수행 모드 설정 (replace : delete from 후 insert 수행, append : insert 수행, upsert : update후 작업 없는 경우 insert 수행 . delete : delete 수행, 만약 delete from 후 수행하려면 function에서 truncate 한다. Truncate는 rownum이 리턴되지 않는다.)
	public static final String MIGRATION_UID = "uid";
	public static final String MODE_REPLACE = "replace";
	public static final String MODE_APPEND = "append";
	public static final String MODE_UPSERT = "upsert";
	public static final String MODE_DELETE = "delete";
	public static final String RUN_RESUME = "resume";
	public static final String RUN_VERIFY = "verify";
	public static final String MIGRATION_MODE_DEFAULT = "replace";
	/**
	 * Rows are buffered until the buffer holds this many, then written in one put.
	 */
	public static final String BULK_SIZE = "bulksize";			// DB에 저장시 bulk 처리할 row 갯수
	public static final int BULK_SIZE_DEFAULT = 100;			
	public static final String FETCH_SIZE = "fetchsize";		// DB에서 한번에 가져올 갯수
	public static final int FETCH_SIZE_DEFAULT = 5000;
	public static final String LOG_FILE = "logfile";			// Reject log 저장 파일명
	/**
	 * The reject file name is prefix + logfile, plus "." + uid when a uid is given. For example,
	 * an empty prefix, reject.log and uid 7 give reject.log.7.
	 */
	public static final String LOG_FILE_PREFIX = "logfile_prefix";	// log file 이름 prefix
	public static final String LOG_FILE_DEFAULT = "reject.log";
	public static final String LOG_FILE_PREFIX_DEFAULT = "";
	public static final String LOG_CLEAR = "logclear";			// Reject log 파일 초기화 여부 (true:기존 파일 삭제후 진행, false:기존 파일에 append)
	public static final boolean LOG_CLEAR_DEFAULT = true;
	public static final String LOG_CHARSET = "logcharset";		// Reject log 저장 파일 character set
	public static final String LOG_CHARSET_DEFAULT = "euc-kr";
	public static final String LOG_OFF = "logoff";				// Reject log 파일을 사용하지 않으려면 true를 설정
	public static final boolean LOG_OFF_DEFAULT = false;
	/**
	 * MigrationTask passes this to the source only for normal runs. Verify always sets 1, and
	 * resume does not set it.
	 */
	public static final String MAX_FETCH = "maxfetch";			// Source에서 fetch 가능한 최대 건수 (0:제한 없음, 해당 설정 값 건수만 fetch. Verify 모드에서는 1건만 fetch 하도록 셋팅)
	public static final int MAX_FETCH_DEFAULT = 0;
	public static final String HANDLER_CLASS = "handler";		// 등록된 handler 클래스 명. Handler 클래스는 fetch된 건들에 대해 가공, 변환 등의 처리를 할때 사용된다.
	/**
	 * Read from System properties, not from the task Properties. When it is non-empty, the reject
	 * file path is placed under this directory.
	 */
	public static final String OUTDIR_KEY = "live.mig.outdir";	// System property로 아웃풋 파일 저장 위치 정의
	public static final String SQL_HINT = "sqlhint";			// source 에 대한 sql hint 문을 처리 할때 사용하기 위해 handler class에서 디폴트로 문장을 넘겨주는 설정 값 키
}
