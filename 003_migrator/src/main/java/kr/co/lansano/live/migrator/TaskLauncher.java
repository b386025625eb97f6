package kr.co.lansano.live.migrator;

import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.context.ServiceContext;
import kr.co.lansano.live.migrator.exception.TaskException;
import kr.co.lansano.live.migrator.reader.TaskReaderFactory;
import kr.co.lansano.live.migrator.task.Task;
import kr.co.lansano.live.migrator.util.ConsoleLogger;
import kr.co.lansano.live.util.ObjectHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.ValueObjectUtil;
import kr.co.lansano.live.vo.ValueObject;

/**
 * 
 * <PRE>
 * 작업 마이그레이션 수행 클래스이다. 
 * 명령행으로 실행된다. 
 * 사용법은 다음과 같다. 
 *  $ java kr.co.lansano.live.migrator.TaskLauncher -u=작업유동번호
 * 
 * 작업 파일등은 System Property로 주어진다. 
 *  $ java -Dtask.mode=[normal|resume|verify] kr.co.lansano.live.migrator.TaskLauncher
 * 
 * normal: 기본 값으로 지정하지 않았을 경우에 적용된다. 
 * 
 * 다음 SYSTEM Property값을 지정할 수 있다. 
 * task.mode: 모드
 * task.file: 작업 파일 지정
 * 
 * 작업 명령행 매개변수는 작업을 수행하면서 재 사용되어지는 값들을 받아들이기 위해서 유용하게 사용된다.
 * 
 * 예)
 * $ java -Dtask.file=sample.xml -Dtask.mode=normal kr.co.lansano.live.migrator.TaskLauncher <파라미터목록>
 * 
 * <파라미터 목록>에서 파라미터명=파라미터값을 여러개 지정할 수 있다.
 *
 * </PRE>
 *
 */
public class TaskLauncher {

    public static final String TASK_FILE_PROPERTY_KEY = "task.file";
    public static final String TASK_MODE_PROPERTY_KEY = "task.mode";
    public static final String TASK_UID_PROPERTY_KEY = "task.uid";
    /**
     * Keys are lowercase and main lowercases task.mode before the lookup, so "RESUME" also maps to
     * 1.
     */
    private static Map<String, Integer> taskModeMap = new HashMap<String, Integer>();
    static {
        // A configurator failure here does not stop class loading; startup still goes on to the
        // license check.
        try {
            ConfiguratorFactory.getInstance().getConfigurator();
        } catch (ConfiguratorException e) {
            
        }
        
        taskModeMap.put("normal", 0);
        taskModeMap.put("resume", 1);
        taskModeMap.put("verify", 2);
        
        ConsoleLogger.showAbout();
    }

    public static void main(String[] args){
        //잘못된 라이센스
        try {
            // Any exception from the check counts as an invalid license, and main returns before
            // any task property is read.
            if (!ConsoleLogger.check()){
                ConsoleLogger.println("invalid license.");
                return;
            }
        } catch (Exception e) {
            ConsoleLogger.println("invalid license.");
            return;
        }
	    //작업 파일 지정
        String taskFile = System.getProperty(TASK_FILE_PROPERTY_KEY);
	    // A missing task file is only logged. Execution continues and the reader factory receives
	    // the null or empty name.
	    if (StringHelper.isNull(taskFile)){
	        ConsoleLogger.info("task file not defined.");
	    }
	    //작업 모드 지정
	    String taskMode = System.getProperty(TASK_MODE_PROPERTY_KEY);
	    //Task mode 저장
        int mode = 0;
	    // An absent or unknown mode leaves 0, which is normal mode.
	    if (taskMode != null && taskModeMap.containsKey(taskMode.toLowerCase())){
	        mode = taskModeMap.get(taskMode.toLowerCase());
	    }
	    
        // The same args are parsed twice: into paramVO for the task, and into a map used only to
        // pick out the -u value. uid is null when -u is not given.
        ValueObject paramVO = ValueObjectUtil.buildFromArgs(args);
        HashMap<String,String> paramHap = parseArgs(args);
        String uid = paramHap.get("u");
        Task task = null;
        long stime = 0;
        long etime = 0;
        try {
            task = TaskReaderFactory.getTaskReader(taskFile).getTask();
            // The start time is taken after the task file is read, so reading time is not part of
            // the printed runtime.
            stime = System.currentTimeMillis();
            ServiceContext context = ContextManager.getServiceContext();
            // Mode and uid go into the service context and are also passed to execute.
            context.setRole("mode", mode);
            context.setRole("uid", uid);
            ValueObject retVO = task.execute(paramVO, mode, uid);
            ConsoleLogger.println("");
            ConsoleLogger.dump(retVO);
        } catch (TaskException e) {
            e.printStackTrace();
            return;
        } finally {
            // The finally block also runs on the return after a TaskException, so a runtime is
            // always printed.
            etime = System.currentTimeMillis();
            ConsoleLogger.printRuntime(etime - stime);
        }
    }

    /**
     * 
     * <PRE>
     * 실행 매개변수에서 인자이름-값을 파싱하여 HashMap으로 만든다. 
     * 형태는 "-<인자명>=<인자값>"이다. 
     * </PRE>
     * @param args 실행 매개변수
     * @return 인자값 맵
     */
    public static HashMap<String,String> parseArgs(String[] args){
        HashMap<String,String> map = new HashMap<String, String>();
        String arg = null;
        String[] str = null;
        // Only arguments that start with "-" and contain a value after "=" are kept. The key loses
        // its first "-" only, so "--u=1" gives key "-u". The value is the part between the first
        // and second "=", so "-u=a=b" gives "a". "-u=" is skipped because split drops the trailing
        // empty part. A repeated key keeps its last value.
        for(int i=0;i<ObjectHelper.getLength(args);i++){
            arg = StringHelper.null2void(args[i]);
            if (StringHelper.isNull(arg)) continue;
            if (!arg.startsWith("-")) continue;
            str = arg.split("=");
            if (str.length < 2) continue;
            map.put(str[0].substring(1), str[1]);
        }
        return map;
    } 
    
}
