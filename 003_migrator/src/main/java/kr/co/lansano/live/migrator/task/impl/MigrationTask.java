/*
 * Moves rows from a MigrationSource to a MigrationTarget through one of three flows chosen by
 * mode. migrate streams source rows through a handler into the target in batches. resume replays
 * the rows of an earlier reject file. verify only compares column lists. setSource and setTarget
 * must be called before setProperties, which reads its own options and then forwards the same
 * Properties to both ends. Each flow opens the source before the target and closes both in a
 * finally block. migrate and resume return the target's result with a fetch count and millisecond
 * timings added.
 */
package kr.co.lansano.live.migrator.task.impl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kr.co.lansano.live.migrator.element.Column;
import kr.co.lansano.live.migrator.element.ConnectionInfo;
import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.migrator.exception.TaskOpenException;
import kr.co.lansano.live.migrator.handler.DefaultMigrationHandler;
import kr.co.lansano.live.migrator.handler.MigrationHandler;
import kr.co.lansano.live.migrator.source.MigrationSource;
import kr.co.lansano.live.migrator.source.impl.JsonMigrationSource;
import kr.co.lansano.live.migrator.target.MigrationTarget;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.task.TaskOption;
import kr.co.lansano.live.migrator.util.ConsoleLogger;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Source, Target, handler, 파라미터를 조합하여 migrate를 수행하는 태스크
 * Source는 데이터셋 혹은 단일 데이터를 fetch해 오는 오브젝트, handler는 fetch된 데이터들을 변형, Target은 Target 장비에 mapping 해서 저장하는 오브젝트
 *
 */
public class MigrationTask implements Task {
	private static final Log log = LogFactory.getLog(MigrationTask.class);

	protected MigrationSource source = null;
	protected MigrationTarget target = null;
	/**
	 * Number of rows collected before each target.put. A bulksize value that does not parse leaves
	 * the previous value in place.
	 */
	protected int bulkSize = TaskOption.BULK_SIZE_DEFAULT;
	/**
	 * Passed to the source only by migrate; verify sets its own limit of 1 instead.
	 */
	protected int maxFetch = TaskOption.MAX_FETCH_DEFAULT;
	protected String handlerClass = null;	// handler 클래스 명
	private String logFilenamePrefix = TaskOption.LOG_FILE_PREFIX_DEFAULT;		// reject log 파일명 prefix
	private String logFilename = TaskOption.LOG_FILE_DEFAULT;					// reject log 파일명
	private String logCharset = TaskOption.LOG_CHARSET_DEFAULT;					// reject log 파일 인코딩 characterset

	public void setSource(MigrationSource s) {
		this.source = s;
	}

	public void setTarget(MigrationTarget t) {
		this.target = t;
	}

	public MigrationSource getSource() {
		return this.source;
	}

	public MigrationTarget getTarget() {
		return this.target;
	}

	public void setProperties(Properties prop) {
		this.handlerClass = prop.getProperty(TaskOption.HANDLER_CLASS, this.handlerClass);
		String bsize = prop.getProperty(TaskOption.BULK_SIZE, String.valueOf(this.bulkSize));

		// The property default is the current value, so an absent key re-parses it unchanged. A
		// value such as bulksize=abc is swallowed and keeps 100.
		if (!StringHelper.isNull(bsize)) {
			try {
				this.bulkSize = Integer.parseInt(bsize);
			} catch (Exception ignored) {
			}
		}

		this.logFilenamePrefix = prop.getProperty(TaskOption.LOG_FILE_PREFIX, this.logFilenamePrefix);
		this.logFilename = prop.getProperty(TaskOption.LOG_FILE, this.logFilename);
		this.logCharset = prop.getProperty(TaskOption.LOG_CHARSET, this.logCharset);

		String fetchsize = prop.getProperty(TaskOption.MAX_FETCH,String.valueOf(this.maxFetch));

		if (!StringHelper.isNull(fetchsize)) {
			try {
				this.maxFetch = Integer.parseInt(fetchsize);
			} catch (Exception ignored) {
			}
		}

		// Forwarded after this task's own fields are set. Both source and target must already be
		// assigned here.
		this.source.setProperties(prop);
		this.target.setProperties(prop);
	}

	public ValueObject execute(ValueObject paramVO, int mode, String uid) throws TaskException {
		ValueObject retVO = null;

		// verify returns nothing, so mode 2 always yields a null result.
		switch (mode) {
		case 0:
			retVO = migrate(paramVO, mode, uid);
			break;
		case 1:
			retVO = resume(paramVO, mode, uid);
			break;
		case 2:
			verify(paramVO, mode, uid);
			break;
		default:
			throw new TaskOpenException("unsupported task mode : " + mode);
		}

		return retVO;
	}

	/**
	 * 동작 모드가 NORMAL_MODE 인 경우, Source에서 fetch한 데이터를 handler로 가공하여 Target에 bulk 단위로 저장한다.
	 * 
	 * @param mode
	 * @param uid
	 * @throws TaskException
	 */
	public ValueObject migrate(ValueObject paramVO, int mode, String uid) throws TaskException {
		ConsoleLogger.info("### Migration task (" + new Date() + ") ###");

		// openTime holds a start timestamp until both ends are open, and then becomes the open
		// duration. The other timers add up elapsed time on each pass.
		long openTime = System.currentTimeMillis() ;
		long fetchTime = 0 ;
		long workTime = 0;
		long writeTime = 0 ;
		long curTime = 0 ;

		if (this.source == null) {
			throw new TaskOpenException("source not defined.");
		}

		this.source.setParameters(paramVO);
		this.source.setMaxFetch(this.maxFetch);

		if (this.target == null) {
			throw new TaskOpenException("target not defined.");
		}

		MigrationHandler migrationHandler = null;

		// When no handler class is configured, a DefaultMigrationHandler is used.
		if (this.handlerClass == null) {
			migrationHandler = new DefaultMigrationHandler();
		} else {
			try {
				migrationHandler = (MigrationHandler) ObjectHelper.instantiate(this.handlerClass);
			} catch (Exception ex) {
				throw new TaskOpenException("cannot instantiated handler. " + this.handlerClass, ex);
			}
		}

		boolean endflag = false ;
		ValueObject retVO = null;
		try
		{
			this.source.open();
			this.target.open(mode, uid);
			ValueObject rowVO = null;
			ValueObject bulkVO = new ValueObject();
			openTime = System.currentTimeMillis() - openTime; // source, target 오픈 시간
			do {
				curTime = System.currentTimeMillis() ;
				rowVO = this.source.get();
				fetchTime += System.currentTimeMillis() - curTime;
				
				curTime = System.currentTimeMillis() ;
				// A null row marks the end of data, but it is still handed to the handler. Any
				// non-null result is added as a last row, and the loop stops after this pass
				// either way.
				if (rowVO == null) {
					endflag = true;
				}

				rowVO = migrationHandler.handle(rowVO);

				// When the handler returns null for a real row, that row is dropped from the
				// batch.
				if (rowVO != null) {
					bulkVO.addTable(rowVO.getTable());
				}				
				workTime += System.currentTimeMillis() - curTime;

				// Flushes when the batch reaches bulkSize or the data ends. For example, bulkSize
				// 100 with 250 rows gives puts of 100, 100 and 50. With exactly 200 rows, the
				// final put carries an empty batch.
				if ((bulkVO.size() >= this.bulkSize) || (endflag)) {
					curTime = System.currentTimeMillis() ;

					this.target.put(bulkVO);
					
					writeTime += System.currentTimeMillis() - curTime;
					
					// The same ValueObject is cleared and refilled, so the batch passed to put is
					// emptied once put returns.
					bulkVO.clear();
				}
			} while (!endflag);
		
			// Adds keys fetch, rtime, wtime, htime and otime to the target's result, which is
			// expected to be non-null here.
			retVO = this.target.getReturn() ;
			
			retVO.set("fetch", this.source.getFetchCount()) ;
			retVO.set("rtime", fetchTime) ;
			retVO.set("wtime", writeTime) ;
			retVO.set("htime", workTime) ;
			retVO.set("otime", openTime);

		}
		finally {
			this.source.close();
			this.target.close();
		}
		
		return retVO;
	}

	public ValueObject resume(ValueObject paramVO, int mode, String uid) throws TaskException {
		long openTime = System.currentTimeMillis() ;
		long fetchTime = 0 ;
		long workTime = 0;
		long writeTime = 0 ;
		long curTime = 0 ;

		ConsoleLogger.info("### Resume task (" + new Date() + ") ###");
		
		// Replaces the source field with a JSON reader over the reject file, so later calls on
		// this task also use it. Rows go to the target unchanged, with no handler and no maxFetch
		// limit.
		this.source = buildRejectFileSource(uid);
		this.source.setParameters(paramVO);

		if (this.target == null) {
			throw new TaskOpenException("target not defined.");
		}

		Properties prop = new Properties();
		// The target gets a new Properties holding only the resume flag.
		prop.put(TaskOption.RUN_RESUME, "true");
		this.target.setProperties(prop);

		boolean endflag = false ;
		ValueObject retVO = null;
		try
		{
			this.source.open();
			this.target.open(mode, uid);
			ValueObject rowVO = null;
			ValueObject bulkVO = new ValueObject();
			openTime = System.currentTimeMillis() - openTime; // source, target 오픈 시간
			do {
				curTime = System.currentTimeMillis() ;
				rowVO = this.source.get();
				fetchTime += System.currentTimeMillis() - curTime;
				
				curTime = System.currentTimeMillis() ;
				// Batches the same way as migrate, but the end-of-data null is not passed to any
				// handler.
				if (rowVO == null) {
					endflag = true;
				} else {
					log.debug(rowVO.getTable());
					bulkVO.addTable(rowVO.getTable());
				}
				
				workTime += System.currentTimeMillis() - curTime;

				if ((bulkVO.size() >= this.bulkSize) || (endflag)) {
					curTime = System.currentTimeMillis() ;

					this.target.put(bulkVO);
					
					writeTime += System.currentTimeMillis() - curTime;
					
					bulkVO.clear();
				}
			} while (!endflag);
		
			retVO = this.target.getReturn() ;
			
			retVO.set("fetch", this.source.getFetchCount()) ;
			retVO.set("rtime", fetchTime) ;
			retVO.set("wtime", writeTime) ;
			retVO.set("htime", workTime) ;
			retVO.set("otime", openTime);

		}
		finally {
			this.source.close();
			this.target.close();
		}
		
		return retVO;

	}

	/**
	 * 동작 모드가 VERIFY_MODE인 경우, Source와 Target의 매핑이 가능한지를 검사한다.
	 * @param mode
	 * @param uid
	 * @throws TaskException
	 */
	public void verify(ValueObject paramVO, int mode, String uid) throws TaskException {
		ConsoleLogger.info("### Verify task (" + new Date() + ") ###");

		if (this.source == null) {
			throw new TaskOpenException("source not defined.");
		}

		this.source.setParameters(paramVO);
		// At most one row is fetched; after open, only the column lists are read.
		this.source.setMaxFetch(1);

		if (this.target == null) {
			throw new TaskOpenException("target not defined.");
		}

		Properties prop = new Properties();
		// Reject logging is turned off for the target during the check.
		prop.put(TaskOption.LOG_OFF, "true");
		this.target.setProperties(prop);
		try {
			this.source.open();
			this.target.open(mode, uid);

			List<Column> sourceColumns = this.source.getColumns();
			List<Column> mappedColumns = this.target.getColumns();
			List<Column> targetColumns = this.target.getTargetColumns();

			// Source names still in smap after removing each mapped column's reference are the
			// unused columns. For example, source A, B and C with mappings that reference A and C
			// prints B.
			Map<String, Column> smap = new HashMap<String, Column>();

			for (int i = 0; i < sourceColumns.size(); i++) {
				Column col = sourceColumns.get(i);

				smap.put(col.getName(), col);
			}

			for (int i = 0; i < mappedColumns.size(); i++) {
				Column col = mappedColumns.get(i);
				String ref = col.getReference();

				if (smap.containsKey(ref)) {
					smap.remove(ref);
				}

			}

			ConsoleLogger.println("## NOT USED source columns ##");

			// Walking the original list, not the map, prints in source column order.
			for (int i = 0; i < sourceColumns.size(); i++) {
				Column col = sourceColumns.get(i);

				if (smap.containsKey(col.getName())) {
					ConsoleLogger.println(col.getName());
				}
			}

			// Runs the same set difference on the target side, keyed by mapped column name. Target
			// columns that no mapping names are printed as whole Column objects.
			Map<String, Column> tmap = new HashMap<String, Column>();

			for (int i = 0; i < targetColumns.size(); i++) {
				Column col = targetColumns.get(i);

				tmap.put(col.getName(), col);
			}

			for (int i = 0; i < mappedColumns.size(); i++) {
				Column col = mappedColumns.get(i);
				String name = col.getName();

				if (tmap.containsKey(name)) {
					tmap.remove(name);
				}

			}

			ConsoleLogger.println("## MISSING target columns ##");

			for (int i = 0; i < targetColumns.size(); i++) {
				Column col = targetColumns.get(i);

				if (tmap.containsKey(col.getName())) {
					ConsoleLogger.println(col);
				}
			}
		} finally {
			this.source.close();
			this.target.close();
		}
	}

	/**
	 * resume를 처리 하기 위한 source 오브젝트를 리턴한다. (reject파일을 Source로 하여 처리한다.)
	 * @param uid
	 * @return
	 */
	private MigrationSource buildRejectFileSource(String uid) {
		// Builds the name as prefix plus logfile, plus "." and uid when uid is non-null, placed
		// under the live.mig.outdir directory if that property is set. For example, an empty
		// prefix, reject.log and uid 7 give reject.log.7.
		String outDir = System.getProperty(TaskOption.OUTDIR_KEY);
		String sourceFilename = (uid == null) ? this.logFilenamePrefix + this.logFilename : this.logFilenamePrefix + this.logFilename + "." + uid;

		if (!StringHelper.isNull(outDir)) {
			sourceFilename = outDir + File.separator + sourceFilename;
		}

		// The reject file is renamed with a yyyyMMddHHmmss suffix, and the renamed file is what
		// gets read, which leaves the original name free.
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyyMMddHHmmss");
		String newSourceFilename = sourceFilename + "." + sdfCurrent.format(new Date());

		File file = new File(sourceFilename);
		File newFile = new File(newSourceFilename);
		file.renameTo(newFile);

		ConnectionInfo cinfo = new ConnectionInfo("json", newSourceFilename);

		Properties prop = new Properties();

		// logCharset becomes the JSON source's encoding property.
		if (this.logCharset != null) {
			prop.setProperty("encoding", this.logCharset);
		}

		cinfo.setProperties(prop);

		return new JsonMigrationSource(cinfo);
	}
}
