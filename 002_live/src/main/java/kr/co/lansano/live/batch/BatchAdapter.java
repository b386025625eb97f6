package kr.co.lansano.live.batch;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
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
 * 배치 서비스 프레임워크 클래스
 * 
 * 
 * <B>사용법</B>
 * <pre>
 * java kr.co.lansano.live.batch.BatchAdapter [OPTION]
 * </pre>
 * 
 * <B>OPTION<B>
 * <pre>
 * -Dlive.batch.service=배치서비스명 - 배치서비스 지정
 * -Dlive.batch.class=배치서비스클래스명 - 배치서비스 클래스 지정
 * -Dlive.batch.iterate=배치수행횟수(정수) - 배치 수행 횟수
 * -Dlive.batch.interval=배치수행간격(밀리초) - 배치 수행 간격
 * -Dlive.batch.thread=쓰레드수[1~50] - 배치 실행 쓰레드수
 * -Dlive.batch.runtime=최대실행시간(분) - 최대 수행시간
 * -Dlive.batch.until=종료시간(HHMMSS) - 종료 시간
 * -Dlive.batch.lockfile=파일명 - 배치 수행중 잠금 파일명
 */
public class BatchAdapter implements Runnable {

	/** logger */
    private static final Logger logger = LoggerFactory.getLogger(BatchAdapter.class);

    /** 배치용 서비스컨테이너명 **/
    public static final String BATCH_SERVICE_CONTAINER_NAME = "batch";
    
    /** 배치 실행 쓰레드 최대수 **/
    public static final int MAX_BATCH_THREAD = 50;
    
    /** 배치 실행 반복횟수 시스템변수명 **/
    public static final String SYSPROP_NAME_ITERATE = "live.batch.iterate";
    
    /** 배치 실행 쓰레드수 시스템변수명 **/
    public static final String SYSPROP_NAME_THREAD = "live.batch.thread";
    
    /** 배치 수행 최대시간(분) 시스템변수명 **/
    public static final String SYSPROP_NAME_RUNTIME = "live.batch.runtime";
    
    /** 배치 종료 시간(HHMMSS) 시스템변수명 **/
    public static final String SYSPROP_NAME_UNTIL = "live.batch.until";
    
    /** 배치 실행시 생성되는 잠금파일명(전체경로) **/
    public static final String SYSPROP_NAME_LOCKFILE = "live.batch.lockfile";
    
    /** 배치 실행 간격(밀리초) 시스템변수명 **/
    public static final String SYSPROP_NAME_INTERVAL = "live.batch.interval";
    
    /** 배치 클래스 지정용 시스템변수명 **/
    public static final String SYSPROP_NAME_CLASS = "live.batch.class";
    
    /** 배치 서비스 지정용 시스템변수명 **/
    public static final String SYSPROP_NAME_SERVICE = "live.batch.service";
    
    /** 배치지정 타입 미지정 **/
    private static final int UNKNOWN_TYPE = -1;
    
    /** 배치지정 타입 Class **/
    private static final int CLASS_TYPE = 0;
    
    /** 배치지정 타입 service **/
    private static final int SERVICE_TYPE = 1;
    
    /** 배치지정 타입 **/
    private static int batchType = UNKNOWN_TYPE;
    
    /** 배치대상 (서비스명 또는 클래스명) **/
    private static String batchTarget = null;
    
    /** 배치 반복 횟수. 기본값은 1회 반복. 0인경우 무한 반복. 음수인경우 0으로 조정 **/
    private static int loopCount = 1;
    
    /** 배치 수행간격(밀리초) **/
    private static long loopInterval = 0;
    
    /** 최대수행시간(밀리초) **/
    private static long runningTime = 0;
    
    /** 배치 쓰레드수 **/
    private static int nThread = 1;
    
    /** 배치 실행중 잠금파일 경로 **/
    private static String lockFilePath = null;
    
    /** 배치 전달 Argument **/
    private static String[] batchArgs = null;

    /** 배치 전달 Argument를 ValueObject의 객체화한 값 **/
    private static ValueObject paramVO = null;
    
    /** 배치 실행 Adapter 객체 배열 **/
    private static BatchAdapter[] batchAdapters = null;
    
    // 클래스 로딩 시 설정 초기화 (오류는 무시)
    static {
        // Loads the configuration as soon as the class is loaded. A failure is ignored here
        // because main() asks for the configurator again and reports the error there.
        try {
            ConfiguratorFactory.getInstance().getConfigurator();
        } catch(ConfiguratorException e) {
        }
    }
    
    /**
     * 배치 서비스 실행 Entry
     * @param args 배치 아규먼트 배열 (속성명[,인덱스]:값)
     */
    public static void main(String[] args) {
        try {
            // Called again so that a configuration failure reaches the catch below and is logged
            // before anything runs.
            ConfiguratorFactory.getInstance().getConfigurator();

            // 배치 관련 파라미터 초기화
            parseBatchProperties();
            
            // 배치 예약 실행시 지정 가능한 배치 Argument 처리
            batchArgs = parseArgument(args);
            
            // 파싱한 배치 Argument를 ValueObject 형태로 객체화
            paramVO = argsToVo(batchArgs);
            
            // All adapters read the same static settings, so they run the same job with the same
            // parameters. Only the thread they run on differs.
            batchAdapters = new BatchAdapter[nThread];
            // A single adapter runs on the calling thread; no extra thread is created.
            if( nThread == 1 ) {
                batchAdapters[0] = new BatchAdapter();
                batchAdapters[0].run();
            } else {
                // 멀티 쓰레드 실행
                Thread[] batchThread = new Thread[nThread];
                for(int i=0; i < nThread; i++) {
                    batchAdapters[i] = new BatchAdapter();
                    batchThread[i] = new Thread(batchAdapters[i]);
                    batchThread[i].setName("live.batch.thread-" + StringHelper.lPad(String.valueOf(i),2,'0'));
                    batchThread[i].start();
                    // Thread starts are staggered by 500 ms. With the maximum of 50 threads, the
                    // last one starts 24.5 seconds after the first.
                    Thread.sleep(500);  // 시작 0.5초 지연
                }
            }
        } catch(Throwable thr) {
            logger.error("",thr);
        }
    }
    
    /** 
     * 배치 작업 실행
     */
    @Override
    public void run() {
        ServiceContainer svcContainer = null;
        BatchLogger batchLogger = null;

        try {
            logger.info("Batch Started.");

            // A class target takes its logger from configuration. A service target needs the
            // container, which also supplies the job below.
            if (batchType == CLASS_TYPE) {
                // 클래스로 배치 로거 생성
                batchLogger = getBatchLogger();
            } else {
                // 배치 로거 생성용 서비스 컨테이너 생성
                svcContainer = ContainerConfig.instantiateContainer(BATCH_SERVICE_CONTAINER_NAME);
                batchLogger = getBatchLogger(svcContainer);
            }
            
            // 배치 서비스컨텍스트 설정
            ServiceContext ctx = setServiceContext();
            // The context is registered with ContextManager before the logger uses it, so logStart
            // and logEnd can read the live.batch.* values.
            batchLogger.setContext(ctx);
            
            // 배치 시작 로그
            batchLogger.logStart(batchTarget, batchArgs);

            // This inner block makes sure a failure is recorded with logEnd(false, ...) and the
            // context is cleared. The exception is then rethrown to the outer catch, which only
            // logs it, so run() never throws.
            try {
                BatchJob batchJob = null;
                if (batchType == CLASS_TYPE) {
                    batchJob = (BatchJob)ObjectHelper.instantiate(batchTarget);
                } else if(batchType == SERVICE_TYPE) {
                    // 배치업무 서비스를 서비스 컨테이너에서 검색
                    batchJob = (BatchJob)svcContainer.getService(batchTarget);
                    if( batchJob == null ) {
                        throw new LiveException("live.error.12000", batchTarget);
                    }
                } else {
                    throw new LiveException("live.error.12001");
                }

                // 수행 업무서비스 사전처리
                batchJob.setLogger(batchLogger);
                batchJob.preProcess();
                
                // Iteration counts the passes that have started. With loopCount 3, passes 0, 1 and
                // 2 execute and pass 3 stops the loop, so execute() runs exactly loopCount times.
                // A loopCount of 0 sets no limit by count.
                long iteration = 0;
                long stime = System.currentTimeMillis();
                long etime = 0;
                boolean loop = true;
                
                while(loop) {
                    logger.info("Iteration count :" + iteration);
                    
                    // 반복 횟수 검사
                    if( (loopCount > 0) && (iteration >= loopCount) ) {
                        // 반복횟수 종료조건 확인
                        logger.info("End of iteration.");
                        loop = false;
                    }
                    
                    // 배치 최대 실행 시간 검사
                    etime = System.currentTimeMillis();
                    // The elapsed time is measured from after preProcess() and only checked
                    // between executions. A long execute() can therefore run past the limit.
                    if( (runningTime > 0) && ((etime - stime) > runningTime) ) {
                        logger.info("End of running Time.");
                        loop = false;
                    }
                    
                    // 배치 실행 잠금 파일 확인
                    if( checkLockFile() == false ) {
                        logger.info("Lock file is deleted.");
                        loop = false;
                    }
                    
                    if ( loop ) {
                        // ValueObject 파라미터를 deep clone으로 복제후 request 값으로 전달
                        batchJob.execute(ValueObjectUtil.clone(paramVO));
                        // Output files the job opened through the logger are closed after every
                        // pass, not only at the end.
                        batchLogger.closeOutFiles(); //execute 수행 완료 시 실행 객체 생성 파일 핸들러 Close
                    }
                    
                    iteration++;
                    
                    // 루프 대기
                    if( loop && (loopInterval > 0) ) {
                        Thread.sleep(loopInterval);
                    }
                }
                
                batchLogger.logEnd(true, ContextManager.getServiceContext().getMessage());
                
            } catch(Throwable thr) {
                StringBuilder msg = new StringBuilder();
                if( thr instanceof LiveException ) {
                    LiveException ex = (LiveException)thr;
                    msg.append(ex.getMessage());
                } else {
                    msg.append(Messages.getMessages().getMessage("live.error.12002",thr.toString()));
                }
                // The stack trace follows the message, so the end log holds both the readable
                // reason and the full trace.
                StringWriter sw = new StringWriter();
                thr.printStackTrace(new PrintWriter(sw));
                msg.append("\n");
                msg.append(sw.toString());
                sw.close();
                
                batchLogger.logEnd(false, msg.toString());
                // Rethrown so that the outer catch also writes the error to the application log.
                throw thr;
                
            } finally {
                // 서비스 컨텍스트 해제
                clearServiceContext();
            }
        } catch(Throwable thr) {
            logger.error("",thr);
        }
        // Reached on both success and failure.
        logger.info("Batch Finished.");
    }

    /**
     * 배치 로거 생성
     * 
     *  Property 항목 'live.batch.logger.class'에서 배치 로거 클래스명을 가져와 생성
     *  
     * @return 배치 로거 객체
     * @throws LiveException 배치로거 생성 에러 발생시
     */ 
    protected BatchLogger getBatchLogger() throws LiveException {
        String loggerClassName = null;
        BatchLogger logger = null;
        
        try {
            Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
            loggerClassName = configurator.getString("live.batch.logger.class");
        } catch(ConfiguratorException ex) {
            throw new LiveException("live.error.12003",ex);
        }
        
        try {
            logger = (BatchLogger)ObjectHelper.instantiate(loggerClassName);
            return logger;
        } catch(ClassNotFoundException e) {
            throw new LiveException("live.error.12004",e);
        } catch(InstantiationException e) {
            throw new LiveException("live.error.12005",e);
        } catch(IllegalAccessException e) {
            throw new LiveException("live.error.12005",e);
        }
    }
    
    /**
     * 배치 로거 생성
     * 
     *  Property 항목 'live.batch.logger.service'에서 배치 서비스명을 가져와 서비스 컨테이너에서 인스턴스를 얻어온다.
     *  
     * @param svcContainer 서비스 컨테이너
     * @return 배치 로거 객체
     * @throws LiveException 서비스 컨테이너에서 배치 로거 객체 생성 에러
     */ 
    protected BatchLogger getBatchLogger(ServiceContainer svcContainer) throws LiveException {
        String loggerServiceName = null;
        BatchLogger logger = null;
        
        try {
            Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
            loggerServiceName = configurator.getString("live.batch.logger.service");
        } catch(ConfiguratorException ex) {
            throw new LiveException("live.error.12003",ex);
        }

        try {
            logger = (BatchLogger)svcContainer.getService(loggerServiceName);
            return logger;
        } catch(Exception ex) {
            throw new LiveException("live.error.12008",loggerServiceName,ex);
        }
    }

    /**
     * 서비스 컨텍스트 제거
     */
    protected void clearServiceContext() {
        ContextManager.clearAll();
    }
    
    /**
     * 배치 서비스 컨텍스트 설정
     * 
     * @return 설정된 배치 서비스컨텍스트 
     */
    protected ServiceContext setServiceContext() {
        ServiceContext svcCtx = new ServiceContext();
        
        Properties props = System.getProperties();
        // Strips the prefix, so "live.batch.iterate" becomes the role "iterate". Every
        // live.batch.* system property is copied, not only the documented options.
        int begin = "live.batch.".length();
        for (Object key : props.keySet()) {
            // Assumes every system property key is a String.
            String skey = (String)key;
            if( !skey.startsWith("live.batch.") ) continue;
            svcCtx.setRole(skey.substring(begin), props.get(key));
        }

        // 서비스 컨텍스트 설정
        ContextManager.setServiceContext(svcCtx);
        
        return svcCtx;
    }
    
    /**
     * 배치 환경설정 시스템 변수값들을 설정 
     * 
     * @throws Exception 설정 오류 예외 처리
     */
    protected static void parseBatchProperties() throws Exception {
        String iterateCount;
        String iterateInterval;
        String batchRuntime;
        String batchUntil;
        String threadCount;
        String lockfile;
        
        // 배치 시도타입/이름 지정
        batchTarget = System.getProperty(SYSPROP_NAME_CLASS);
        // A class target takes precedence: the service property is only read when no class is
        // given.
        if( StringHelper.isNull(batchTarget) == false ) {
            // 배치클래스 지정으로 판단
            batchType = CLASS_TYPE;
        }

        if (StringHelper.isNull(batchTarget)) {
            batchTarget = System.getProperty(SYSPROP_NAME_SERVICE);
            if (StringHelper.isNull(batchTarget)) {
                throw new Exception("No batch service or batch class.");
            } else {
                // 배치서비스 지정으로 판단
                batchType = SERVICE_TYPE;
            }
        }
        
        // 배치 수행 횟수
        if( StringHelper.isNull(iterateCount=System.getProperty(SYSPROP_NAME_ITERATE)) == false ) {
            try {
                // A negative count becomes 0, which means repeat without a count limit. Text that
                // is not a number falls back to 1.
                loopCount = Integer.valueOf(iterateCount);
                if( loopCount < 0  ) {
                    loopCount = 0;  // 0인 경우 무한 반복 실행
                }
            } catch(Exception ex) {
                loopCount = 1;
            }
        }
        
        // 배치 수행 간격(밀리초)
        if( StringHelper.isNull(iterateInterval=System.getProperty(SYSPROP_NAME_INTERVAL)) == false ) {
            try {
                // Parsed as an int, so the interval cannot exceed Integer.MAX_VALUE milliseconds.
                // A negative or non-numeric value disables the wait.
                loopInterval = Integer.valueOf(iterateInterval);
                if( loopInterval < 0 ) loopInterval = 0;
            } catch(Exception ex) {
                loopInterval = 0;
            }
        }

        // 배치 최대 수행 시간(분)
        if( StringHelper.isNull(batchRuntime=System.getProperty(SYSPROP_NAME_RUNTIME)) == false ) {
            try {
                // Converts minutes to milliseconds: 90 gives 5,400,000. The product is computed in
                // int before it is stored in the long. Above 35791 minutes it wraps, and a
                // negative result is reset to 0, which means no time limit.
                runningTime = Integer.valueOf(batchRuntime) * 60 * 1000;
                if( runningTime < 0 ) runningTime = 0;
            } catch(Exception ex) {
                runningTime = 0;
            }
        }
        
        // 배치 종료 시각(HHMMSS)
        if( StringHelper.isNull(batchUntil=System.getProperty(SYSPROP_NAME_UNTIL)) == false ) {
            try {
                // Pads with '0' on the right and cuts to six characters: "18" becomes "180000" and
                // "1830456" becomes "183045".
                batchUntil = StringHelper.rPad(batchUntil,6,'0').substring(0,6);
                String todayDate = DateHelper.getCurrentDateAsString();
                String todayDateTime = DateHelper.getCurrentDateTimeAsString();
                String todayUntil = todayDate + batchUntil;
                // A time that is not later than now is taken as tomorrow. At 20:00, an until value
                // of 180000 means 18:00 the next day.
                if( todayUntil.compareTo(todayDateTime) <= 0 ) {
                    // 종료시간이 현재시각보다 이전인 경우 내일까지로 판단.
                    todayUntil = DateHelper.addDays(todayDate, 1) + batchUntil;
                }
                
                // The time left until the end time replaces the runtime limit when no limit is set
                // or when it is shorter. Any parse error leaves runningTime as it was.
                long interval = DateHelper.getTimeCount(todayDateTime, todayUntil, "yyyyMMddHHmmss");
                if( runningTime > 0 ) {
                    // 최대 실행시간이 지정된 경우 보다 종료시각 시간범위가 적은 경우 종료시각을 따른다.
                    if( interval < runningTime ) {
                        runningTime = interval;
                    }
                } else {
                    runningTime = interval;
                }
                
            } catch(Exception ex) {
                // Do nothing.
            }
        }
        
        // 배치 수행 쓰레드 수
        if( StringHelper.isNull(threadCount=System.getProperty(SYSPROP_NAME_THREAD)) == false ) {
            try {
                // Kept within 1..50; text that is not a number gives one thread.
                nThread = Integer.valueOf(threadCount);
                if( nThread < 1 ) {
                    nThread = 1;
                } else if( nThread > MAX_BATCH_THREAD ) {
                    nThread = MAX_BATCH_THREAD;
                }
            } catch(Exception ex) {
                nThread = 1;
            }
        }
        
        // 배치 수행 중 확인용 잠금파일명.
        if( StringHelper.isNull(lockfile=System.getProperty(SYSPROP_NAME_LOCKFILE)) == false ) {
            lockFilePath = lockfile;
            logger.info("lock file = " + lockFilePath);
            File lockFile = new File(lockFilePath);
            // An existing lock file aborts startup through main's catch, so two runs sharing one
            // lock file path cannot overlap. The file is removed when the JVM exits.
            if( lockFile.exists() ) {
                throw new Exception("lock file [" + lockFile.getCanonicalPath() + "] already exists. Quit running.");
            }
            lockFile.createNewFile();
            lockFile.deleteOnExit();
        }
    }
    
    /**
     * 수신된 파라미터를 새 파라미터 배열로 복사
     * 
     * @param args 파라미터 배열
     * @return 복사된 파라미터 배열 문자열
     */
    protected static String[] parseArgument(String[] args) throws Exception {
        ArrayList<String> paramList = new ArrayList<String>();
        
        for(int i=0; i < args.length; i++) {
            paramList.add(args[i]);
        }
        
        return paramList.toArray(new String[paramList.size()]);
    }
    
    /**
     * 배치 아규먼트를 파싱하여 ValueObject에 셋팅
     * 
     * @param args 입력 배치 아규먼트
     * @return 파싱된 배치 아규먼트 정보를 저장한 ValueObject 객체
     */
    protected static ValueObject argsToVo(String[] args) {
        ValueObject argsVO = new ValueObject();
        
        for(int i=0; i < ObjectHelper.getLength(args); i++) {
            String arg = StringHelper.null2void(args[i]);
            if( StringHelper.isNull(arg) ) continue;
            // Splits on the first ':' only. "name,2:a:b" sets index 2, name "name", value "a:b".
            // Arguments without ':' are skipped, and an index that is not a number throws and
            // aborts main.
            String[] parts = arg.split(":", 2);
            if( parts.length < 2 ) continue;
            int voIdx = 0;
            // ValueObject 인덱스값 설정
            String[] nameParts = parts[0].split(",");
            if( nameParts.length > 1 ) {
                voIdx = Integer.parseInt(nameParts[1]);
            }
            argsVO.set(voIdx, nameParts[0], parts[1]);
        }
        
        if( logger.isDebugEnabled() ) {
            logger.debug("## param VO");
            argsVO.dumpTable(logger);
        }
        return argsVO;
    }
    
    /**
     * 배치 잠금파일이 설정되었으면, 파일존재 유무를 확인
     * 
     * @return 지속 실행 상태여부
     *   true(잠금파일 존재 또는 미설정), false(잠금파일 삭제됨)
     */
    private boolean checkLockFile() {
        
        // Without a configured lock file the loop is never stopped by this check.
        if( StringHelper.isNull(lockFilePath) ) {
            return true;
        }
        
        File pidFile = new File(lockFilePath);
        if( pidFile.exists() ) {
            return true;
        }
        
        return false;
    }
}
