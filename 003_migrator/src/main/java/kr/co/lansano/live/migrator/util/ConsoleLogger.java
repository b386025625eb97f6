/*
 * Static helpers for console output. The level methods pass straight through to a commons-logging
 * log named "console". dump writes each row of a value object's table to that log, and optionally
 * to a second log. printRuntime formats elapsed milliseconds as hours:minutes:seconds. print,
 * println and flush go to standard output rather than the log. check validates the configuration
 * with MigValidator and reports the outcome as a boolean.
 */
package kr.co.lansano.live.migrator.util;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.List;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.vo.ValueObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleLogger {
	/**
	 * Looked up by the name "console" rather than by class, and shared by every static method
	 * here.
	 */
	private static final Log log = LogFactory.getLog("console");
	
	public static Log getLogger() {
		return log;
	}
	
	public static void trace(Object msg) {
        log.trace(msg);
    }

    public static void trace(Object msg, Throwable thr) {
        log.trace(msg, thr);
    }

    public static void debug(Object msg) {
        log.debug(msg);
    }

    public static void debug(Object msg,Throwable thr) {
        log.debug(msg,thr);
    }

    public static void info(Object msg) {
        log.info(msg);
    }

    public static void info(Object msg,Throwable thr) {
        log.info(msg,thr);
    }

    public static void warn(Object msg) {
        log.warn(msg);
    }

    public static void warn(Object msg,Throwable thr) {
        log.warn(msg,thr);
    }

    public static void error(Object msg) {
        log.error(msg);
    }

    public static void error(Object msg, Throwable thr) {
        log.error(msg, thr);
    }
    
    public static void fatal(Object msg) {
        log.fatal(msg);
    }

    public static void fatal(Object msg,Throwable thr) {
        log.fatal(msg,thr);
    }
    
    public static boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }
    
    public static boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }
    
    public static boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }
    
    public static boolean isWarnEnabled() {
        return log.isWarnEnabled();
    }
    
    public static boolean isErrorEnabled() {
        return log.isErrorEnabled();
    }

    public static boolean isFatalEnabled() {
        return log.isFatalEnabled();
    }
    
    public static void dump(final ValueObject pVO) {
    	dump(pVO, null);
    }
    
    /**
     * Nothing is written unless the console log has info enabled, even when flog would accept the
     * rows; a null value object or a null table also yields no output.
     */
    public static void dump(final ValueObject pVO, final Log flog) {
    	if (log.isInfoEnabled() && pVO != null) {
    		List<?> table = pVO.getTable();
    		if (table == null) {
    			return;
    		}
    		
    		final int len = table.size();
    		for (int i=0; i < len; i++) {
    			log.info(table.get(i));
    			// The second log receives the same rows in the same order; TaskRunner.run passes
    			// its own class log here.
    			if (flog != null) flog.info(table.get(i));
    		}
    	}
    }
    
    public static void print(Object msg) {
    	System.out.print(msg);
    }
    
    public static void println(Object msg) {
    	System.out.println(msg);
    }
    
    public static void flush() {
    	System.out.flush();
    }
    
    public static void printRuntime(long runtime) {
    	// The cast binds to runtime before the division. For example, 3725000 ms gives runsec
    	// 3725, sec 5, runmin 62, min 2 and hour 1, printed as "1:2:5" with no zero padding.
    	int runsec = (int)runtime / 1000; 
		int sec = runsec % 60;
		int runmin = runsec / 60;
		int min = runmin % 60;
		int hour = runmin / 60;
		
		StringBuilder sb = new StringBuilder();
		sb.append("running time : ");
		sb.append(hour).append(":");
		sb.append(min).append(":");
		sb.append(sec);
		// Written to the console log at info level, unlike print and println, which go straight to
		// standard output.
		log.info(sb.toString());
    }
    
    /**
     * print host info
     */
	public static void showAbout() {
		System.out.println( "################################################################");
		System.out.println( "# Live Migrator ver.1.0                                        #");
		System.out.println( "#                                                              #");
		System.out.println( "# Copyright(c) 2002-2009 Example Software Corporation.         #");
		System.out.println( "# All rights reserved.                                         #");
		System.out.println( "#                                                              #");
		System.out.println( "# (Framework Team/Software Engineering Research Center)        #");
		System.out.println( "################################################################");
		// The host name comes from SystemHelper; the number in parentheses is the processor count
		// the JVM reports.
		System.out.println("* Running host : " + SystemHelper.getHostname() + "(" + Runtime.getRuntime().availableProcessors() + ")");
	}
	
	/**
	 * Returns false only when validation throws ConfiguratorException; a GeneralSecurityException
	 * or ParseException is left to the caller.
	 */
	public static boolean check() throws GeneralSecurityException, ParseException {
		try {
			Configurator config = ConfiguratorFactory.getInstance().getConfigurator();
			config.validate(new MigValidator());
			return true;
		} catch(ConfiguratorException ex) {
			return false;
		}
	}
}
