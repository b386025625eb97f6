package kr.co.lansano.live.batch;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.DateHelper;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 명령행에서 BatchJob을 호출해주는 Adapter 클래스.
 * 
 * <pre>
 * 
 * main() 은 BatchAdapter instance 를 하나(thread가 1), 여러개(thread가 n) 생성하여 run()를 호출시켜 BatchJob 을 실행한다.
 * 
 * BatchAdapter : batch main process, run batch job이 declare한 thread 만큼 
 *        ==> main()
 * runnable BatchAdapter 을 생성한다. 최대 생성가능 thread 수는 MAX_BATCH_THREAD(50).
 *   +
 *   +-- BatchJob : Batch 실행 class 또는 service
 *               ==> run
 * </pre>
 * 
 */
public class BatchAdapter implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(BatchAdapter.class);

	/** batch에서 사용할 ServiceContainer name */
	public static final String BATCH_SERVICE_CONTAINER_NAME = "batch";

	/** batch thread 최대 갯수 */
	public static final int MAX_BATCH_THREAD = 50;

	// system property name constants
	public static final String SYSPROP_NAME_ITERATE = "live.batch.iterate";
	public static final String SYSPROP_NAME_THREAD = "live.batch.thread";
	public static final String SYSPROP_NAME_RUNTIME = "live.batch.runtime";
	public static final String SYSPROP_NAME_UNTIL = "live.batch.until";
	public static final String SYSPROP_NAME_LOCKFILE = "live.batch.lockfile";
	public static final String SYSPROP_NAME_INTERVAL = "live.batch.interval";
	public static final String SYSPROP_NAME_CLASS = "live.batch.class";
	public static final String SYSPROP_NAME_SERVICE = "live.batch.service";

	private static final int UNKNOWN_TYPE = -1;
	private static final int CLASS_TYPE = 0;
	private static final int SERVICE_TYPE = 1;

	// init [start] -------------------------------------
	/** batch수행할 대상 종류 (class:0, service:1) */
	private static int batchType = UNKNOWN_TYPE;

	/** 수행할 batch 클래스명(전체 경로) 또는 service명 */
	private static String batchTarget = null;

	/** 주기적 반복 횟수 */
	private static int loopCount = 1;

	/** 반복실행간 대기 시간 (ms) */
	private static long loopInterval = 0L;

	/** 전체 수행 도중 최대 가동 시간 (ms) */
	private static long runningTime = 0L;

	/** thread 갯수 */
	private static int nThread = 1;

	/** 생성할 lock file path */
	private static String lockFilePath = null;

	/** 수행 BatchJob에 입력할 arguments */
	private static String[] batchArgs = null;

	/** 수행 BatchJob에 입력할 Parameter */
	private static ValueObject paramVO = null;

	/** BatchAdapter instances */
	private static BatchAdapter[] batchAdapters = null;

	/**
	 * The static block asks for the configurator once at class load and ignores a
	 * ConfiguratorException here; main asks again, so a configuration failure is logged there.
	 */
	static
	{
		try
		{
			ConfiguratorFactory.getInstance().getConfigurator();
		}
		catch (ConfiguratorException ce)
		{
			// do nothing
		}
	}

	// init [end] ------------------------------------

	// main process [start] ------------------------------------

	/**
	 * Batch process가 시작하는 지점
	 * 
	 * @param args
	 *            명령행 argument - "key:value" 또는 "key,index:value" 형식.
	 */
	public static void main(String[] args)
	{
		try
		{
			// The configurator is requested before the properties are parsed, so a configuration
			// failure stops the batch before any lock file, thread or job is created.
			ConfiguratorFactory.getInstance().getConfigurator();
			// 1.batch 관련 system properties 수집
			BatchAdapter.parseBatchProperties();
			// 2.batch에 입력할 명령줄 입력값들 수집
			batchArgs = BatchAdapter.parseArgument(args);
			// paramVO is built once and shared by all threads; every execute call gets its own
			// clone of it.
			paramVO = BatchAdapter.argsToVo(batchArgs);
			// 3.수행할 batch adapter 배열 준비
			batchAdapters = new BatchAdapter[nThread];
			// 4.batch thread 생성
			if (nThread != 1)
			{
				// Each thread gets its own BatchAdapter, but all of them read the same static
				// target, settings and parameters parsed above.
				Thread[] batchThread = new Thread[nThread];
				for (int i = 0; i < nThread; i++)
				{
					batchAdapters[i] = new BatchAdapter();
					batchThread[i] = new Thread(batchAdapters[i]);
					// The index is padded to two digits, giving names like "live.batch.thread-07";
					// the 50-thread limit keeps every index within two digits.
					batchThread[i].setName(SYSPROP_NAME_THREAD + '-' + StringHelper.lPad(String.valueOf(i), 2, '0'));
					batchThread[i].start();
					// Starts are spaced 500 ms apart, so 50 threads take about 25 seconds to all
					// be running. main does not join them; the JVM stays up while these non-daemon
					// threads run.
					Thread.sleep(500);
				}
			}
			else
			{
				// With a single thread the job runs directly on the main thread.
				batchAdapters[0] = new BatchAdapter();
				batchAdapters[0].run();
			}
		}
		catch (Throwable thr)
		{
			// A failure here is only logged. Threads started before the failure keep running.
			logger.error("", thr);
		}
	}

	// main process [end] ------------------------------------

	// runnable implementation [start] ------------------------------------

	/**
	 * runnable 대상 method.
	 */
	@Override
	public void run()
	{
		ServiceContainer svcContainer = null;
		BatchLogger batchLogger = null;

		try
		{
			// batch 시작.
			logger.info("Batch Started.");
			// step 1.batch logger 준비
			if (batchType == CLASS_TYPE)
				batchLogger = getBatchLogger();
			else
			{
				// The service type takes both the logger and the job from a container named
				// "batch". The class type uses only the configured class names, and svcContainer
				// stays null for it.
				svcContainer = ContainerConfig.instantiateContainer(BATCH_SERVICE_CONTAINER_NAME);
				batchLogger = getBatchLogger(svcContainer);
			}
			// The context is bound to this thread before logStart, so the logger can read the
			// "live.batch." properties through it.
			ServiceContext ctx = setServiceContext();
			batchLogger.setContext(ctx);
			batchLogger.logStart(batchTarget, batchArgs);
			// The inner try makes sure that any failure after logStart still writes logEnd(false,
			// ...) and clears this thread's context.
			try
			{
				// step 2.batch job 생성
				BatchJob batchJob = null;
				if (batchType == CLASS_TYPE)
					batchJob = (BatchJob) ObjectHelper.instantiate(batchTarget);
				else if (batchType == SERVICE_TYPE)
				{
					// A missing service becomes live.error.12000 instead of a NullPointerException
					// at setLogger.
					batchJob = (BatchJob) svcContainer.getService(batchTarget);
					if (batchJob == null)
						throw new LiveException("live.error.12000", batchTarget);
				}
				else
					throw new LiveException("live.error.12001");
				// preProcess runs once per thread, before the first iteration only.
				batchJob.setLogger(batchLogger);
				batchJob.preProcess();
				long iteration = 0;
				long stime = System.currentTimeMillis(); // start
				long etime = 0;
				boolean loop = true;
				// All stop conditions are checked before each execution, and any one of them ends
				// the loop. With loopCount 3, the job runs at iterations 0, 1 and 2, and the
				// fourth check stops the loop. A loopCount of 0 sets no count limit.
				while (loop)
				{
					logger.info("Iteration count :" + iteration);
					// check looping condition
					if ((loopCount > 0) && (iteration >= loopCount))
					{
						logger.info("End of iteration.");
						loop = false;
					}
					etime = System.currentTimeMillis();
					// Elapsed time is measured from just after preProcess and checked only between
					// executions, so a running execute is never cut short.
					if ((runningTime > 0) && ((etime - stime) > runningTime))
					{
						logger.info("End of running Time.");
						loop = false;
					}
					// Deleting the lock file from outside acts as a stop signal. Every thread
					// stops at its next check.
					if (!checkLockFile())
					{
						logger.info("Lock file is deleted.");
						loop = false;
					}
					// step 3.batch job 수행
					if (loop)
					{
						// A fresh clone keeps changes a job makes to its parameters from reaching
						// the next iteration or other threads.
						batchJob.execute(ValueObjectUtil.clone(paramVO));
						// 수행후 기록된 파일에 대해 close 작업
						batchLogger.closeOutFiles();
					}
					iteration++;
					// There is no sleep after the last check, so the loop ends without waiting out
					// the interval.
					if (loop && loopInterval > 0)
						Thread.sleep(loopInterval);
				}
				// step 4.batch logging -- end log
				batchLogger.logEnd(true, ContextManager.getServiceContext().getMessage());
			}
			catch (Throwable thr)
			{
				// step 4.batch exception handling
				StringBuilder msg = new StringBuilder();
				// A LiveException message is used as it is; any other throwable is wrapped in
				// live.error.12002. The stack trace is appended in both cases.
				if (thr instanceof LiveException)
				{
					LiveException ex = (LiveException) thr;
					msg.append(ex.getMessage());
				}
				else
					msg.append(Messages.getMessages().getMessage("live.error.12002", thr.toString()));
				StringWriter sw = new StringWriter();
				thr.printStackTrace(new PrintWriter(sw));
				msg.append("\n");
				msg.append(sw.toString());
				sw.close();
				// After the failure is logged it is rethrown, which ends only this thread's loop.
				batchLogger.logEnd(false, msg.toString());
				// ** 에러 발생시 수행 중지!
				throw thr;
			}
			finally
			{
				// step 5.service context clear
				this.clearServiceContext();
			}
		}
		catch (Throwable thr)
		{
			// If building the batch logger failed, this log is the only place the error appears.
			logger.error("", thr);
		}
		// This line is logged whether the job succeeded or failed.
		logger.info("Batch Finished.");
	}

	// runnable implementation [end] ------------------------------------

	// overridden methods [start] ------------------------------------

	/**
	 * Batch에서 사용할 BatchLogger를 configuration 에서 읽어 동적으로 생성해줌.
	 * return된 Logger에 대해 initialize가 필요함.
	 * 
	 * @return BatchLogger implemented instance.
	 */
	protected BatchLogger getBatchLogger() throws LiveException
	{
		String loggerClassName = null;
		BatchLogger logger = null;
		// user define logger class명 가져오기
		try
		{
			Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
			loggerClassName = configurator.getString("live.batch.logger.class");
		}
		catch (ConfiguratorException ex)
		{
			throw new LiveException("live.error.12003", ex);
		}

		// instantiate batch logger ----
		try
		{
			// Failure mapping: a missing class gives 12004, and both instantiation and access
			// failures give 12005.
			logger = (BatchLogger) ObjectHelper.instantiate(loggerClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new LiveException("live.error.12004", e);
		}
		catch (InstantiationException e)
		{
			throw new LiveException("live.error.12005", e);
		}
		catch (IllegalAccessException e)
		{
			throw new LiveException("live.error.12005", e);
		}
		return logger;
	}

	/**
	 * Batch에서 사용할 BatchLogger를 service container 에서 가져옴.
	 * 
	 * @param svcContainer batch service container
	 * @return BatchLogger service
	 * @throws LiveException 설정 조회 또는 service 조회 실패시
	 */
	protected BatchLogger getBatchLogger(ServiceContainer svcContainer) throws LiveException
	{
		String loggerServiceName = null;
		BatchLogger logger = null;
		// user define logger service명 가져오기
		try
		{
			Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
			loggerServiceName = configurator.getString("live.batch.logger.service");
		}
		catch (ConfiguratorException ex)
		{
			throw new LiveException("live.error.12003", ex);
		}

		// instantiate batch logger ----
		try
		{
			// Any exception during lookup, including a failed cast to BatchLogger, is reported as
			// 12008 together with the service name.
			logger = (BatchLogger) svcContainer.getService(loggerServiceName);
		}
		catch (Exception ex)
		{
			throw new LiveException("live.error.12008", loggerServiceName, ex);
		}
		return logger;
	}

	/**
	 * 해당 thread에 설정된 servicecontext object removal as finally process
	 */
	protected void clearServiceContext()
	{
		// This is called from finally in run, so the context never outlives the job on this
		// thread.
		ContextManager.clearAll();
	}

	/**
	 * 해당 thread 에 설정된 servicecontext object를 설정해줌
	 */
	protected ServiceContext setServiceContext()
	{
		ServiceContext svcCtx = new ServiceContext();
		// batch 관련 property전체를 serviceContext property로 설정
		Properties props = System.getProperties();
		// "live.batch." is 11 characters, so the property "live.batch.iterate" becomes the role
		// "iterate".
		Iterator<Object> itor = props.keySet().iterator();
		String key = null;
		while (itor.hasNext())
		{
			key = (String) itor.next();
			if (key.startsWith("live.batch."))
				svcCtx.setRole(key.substring(11), props.get(key));
		}
		ContextManager.setServiceContext(svcCtx);
		return svcCtx;
	}

	// overridden methods [end] ------------------------------------

	// private methods [start] ------------------------------------

	/**
	 * system property로부터 batch parameter를 수집함.
	 * 
	 * @throws Exception
	 *             parameter parsing중 오류 발생시. fatal exception.
	 */
	protected static void parseBatchProperties() throws Exception
	{
		// case1: class parameter
		batchTarget = System.getProperty(BatchAdapter.SYSPROP_NAME_CLASS);
		// The class property takes precedence. The service property is read only when no class is
		// given.
		if (!StringHelper.isNull(batchTarget))
			batchType = CLASS_TYPE;
		// case2: service parameter
		if (StringHelper.isNull(batchTarget))
		{
			batchTarget = System.getProperty(BatchAdapter.SYSPROP_NAME_SERVICE);
			if (StringHelper.isNull(batchTarget))
				throw new Exception("No batch service or batch class.");
			batchType = SERVICE_TYPE;
		}
		// case3: iterate count
		String iterateCount = System.getProperty(BatchAdapter.SYSPROP_NAME_ITERATE);
		if (!StringHelper.isNull(iterateCount))
		{
			try
			{
				// A negative count becomes 0, which means repeat without a count limit. An
				// unparsable value falls back to a single run.
				loopCount = Integer.valueOf(iterateCount);
				if (loopCount < 0)
					loopCount = 0; // infinite
			}
			catch (Exception ex)
			{
				loopCount = 1; // default
			}
		}
		// case4: iterate interval
		String iterateInterval = System.getProperty(BatchAdapter.SYSPROP_NAME_INTERVAL);
		if (!StringHelper.isNull(iterateInterval))
		{
			try
			{
				loopInterval = Integer.valueOf(iterateInterval).intValue();
				if (loopInterval < 0)
					loopInterval = 0;
			}
			catch (Exception ex)
			{
				loopInterval = 0; // default
			}
		}
		// case5: runtime parameter
		String batchRuntime = System.getProperty(BatchAdapter.SYSPROP_NAME_RUNTIME);
		if (!StringHelper.isNull(batchRuntime))
		{
			try
			{
				// Runtime is given in minutes, so a value of 30 becomes 1,800,000 ms.
				runningTime = Integer.valueOf(batchRuntime).intValue() * 60 * 1000; // convert
																					// to
																					// msec
				if (runningTime < 0)
					runningTime = 0; // default
			}
			catch (Exception ex)
			{
				runningTime = 0; // default
			}
		}
		// case6: run until parameter -- run batch until declared time
		// if use run until, current date would be used; the shorter of
		// runtime and until is applied
		String batchUntil = System.getProperty(SYSPROP_NAME_UNTIL);
		if (!StringHelper.isNull(batchUntil))
		{
			try
			{
				// The until value is HHmmss, padded or cut to six digits: "0930" becomes "093000"
				// and "23595959" becomes "235959".
				batchUntil = StringHelper.rPad(batchUntil, 6, '0').substring(0, 6);
				String todayDate = DateHelper.getCurrentDateAsString();
				String todayDateTime = DateHelper.getCurrentDateTimeAsString();
				// batch until parameter 가 이전 시간이면 다시 다음날 시간으로 설정
				String todayUntil = todayDate + batchUntil;
				// A time at or before now rolls over to the next day. At 10:00, an until of "0930"
				// means 09:30 tomorrow, about 23.5 hours away.
				if (todayUntil.compareTo(todayDateTime) <= 0)
					todayUntil = DateHelper.addDays(todayDate, 1) + batchUntil;
				long interval = DateHelper.getTimeCount(todayDateTime, todayUntil, "yyyyMMddHHmmss");
				// When both runtime and until are set, the shorter one applies. An until value
				// alone sets the limit, and an unparsable until is ignored.
				if (runningTime > 0)
				{
					if (interval < runningTime)
						runningTime = interval;
				}
				else
					runningTime = interval;
			}
			catch (Exception ex)
			{
				// do nothing
			}
		}
		// case7: thread count
		String threadCount = System.getProperty(SYSPROP_NAME_THREAD);
		if (!StringHelper.isNull(threadCount))
		{
			try
			{
				// The thread count is clamped to 1..50, and an unparsable value gives 1.
				nThread = Integer.valueOf(threadCount).intValue();
				if (nThread < 1)
					nThread = 1; // default
				else if (nThread > MAX_BATCH_THREAD)
					nThread = MAX_BATCH_THREAD;
			}
			catch (Exception ex)
			{
				nThread = 1; // default
			}
		}
		// case8: lockfile check
		String lockfile = System.getProperty(SYSPROP_NAME_LOCKFILE);
		if (!StringHelper.isNull(lockfile))
		{
			lockFilePath = lockfile;
			logger.info("lock file = " + lockFilePath);
			File lockFile = new File(lockFilePath);
			// An existing file aborts startup, so a second run with the same path refuses to
			// start. deleteOnExit removes the file when the JVM exits normally.
			if (lockFile.exists())
				throw new Exception("lock file [" + lockFile.getCanonicalPath() + "] already exists. Quit running.");
			lockFile.createNewFile();
			lockFile.deleteOnExit();
		}
	}

	/**
	 * 명령줄 입력 값중 batch job에 전달할 argument를 추출함 (현재는 모든 argument를 그대로 전달).
	 * 
	 * @param args
	 *            全 명령줄 argument 값
	 * @return 사용자 명령줄 argument 값
	 */
	protected static String[] parseArgument(String[] args) throws Exception
	{
		List<String> paramList = new ArrayList<String>();
		for (int i = 0; i < args.length; i++)
			paramList.add(args[i]);
		return paramList.toArray(new String[paramList.size()]);
	}

	/**
	 * "key:value" 또는 "key,index:value" 형식의 argument들을 ValueObject로 변환
	 */
	protected static ValueObject argsToVo(String[] args)
	{
		ValueObject argsVO = new ValueObject();
		for (int i = 0; i < ObjectHelper.getLength(args); i++)
		{
			String arg = StringHelper.null2void(args[i]);
			if (!StringHelper.isNull(arg))
			{
				// Only the first colon splits an argument, so "time:10:30" gives key "time" with
				// value "10:30". Arguments without a colon are ignored.
				String[] str = arg.split(":", 2);
				if (str.length >= 2)
				{
					int voIdx = 0;
					// "name,2:a" stores "a" in row 2 under "name"; without an index the row is 0.
					// A non-numeric index throws NumberFormatException.
					String[] str2 = str[0].split(",");
					if (str2.length > 1)
					{
						voIdx = Integer.parseInt(str2[1]);
					}
					argsVO.set(voIdx, str2[0], str[1]);
				}
			}
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("## param VO");
			argsVO.dumpTable(logger);
		}
		return argsVO;
	}

	/**
	 * lock file 이 존재하는 지 확인
	 * 
	 * @return 존재여부 (lock file 미사용시 true)
	 */
	private boolean checkLockFile()
	{
		// Without a lock file this check never stops the loop.
		if (StringHelper.isNull(lockFilePath))
			return true;
		// if lock file is deleted, return false
		File pidFile = new File(lockFilePath);
		if (!pidFile.exists())
			return false;
		return true;
	}

}
