package kr.co.lansano.live.web.filter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.util.FileWatchdog;
import kr.co.lansano.live.util.FileWatchdogListener;
import kr.co.lansano.live.web.resources.XMLFilterListResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP 자원에 대한 접근을 Filtering 하기 위한 Filter 클래스.
 * 
 */
public class HttpFilter implements Filter, FileWatchdogListener
{
	/** 로거 */
	protected static final Logger logger = LoggerFactory.getLogger(HttpFilter.class);
	
	/** 필터 리소스 재로딩 주기(초) 설정 키 */
	public static final String LIVE_FILTER_RELOAD_KEY = "live.web.filter.reload";
	
	/** 필터 정보 접근 위한 URI */
	protected static final String FILTER_COMMAND_URI = "/.filter";
	
	/** 필터 재기동 커맨드 */
	protected static final String RELOAD_COMMAND = "reload";

	/** 시스템 필터 dumpOn 커맨드 */
	protected static final String DUMPON_COMMAND = "dumpon";

	/** 시스템 필터 dumpOff 커맨드 */
	protected static final String DUMPOFF_COMMAND = "dumpoff";
	
	/** 시스템 필터 blockOn 커맨드 */
	protected static final String BLOCKON_COMMAND = "blockon";
	
	/** 시스템 필터 blockOff 커맨드 */
	protected static final String BLOCKOFF_COMMAND = "blockoff";
	
	/** 시스템 필터 dump On/Off */
	protected static boolean dumpOn = false;
	
	/** 시스템 필터 blockOn/blockOff */
	protected static boolean blockon = true;
	
	// 파일 감시자 API
	/** 파일 감시 클래스 */
	private FileWatchdog watchDog = null;
	
	/**
	 * 필터 생성자.
	 * 
	 */
	public HttpFilter()
	{}

	/**
	 * 필터 초기화.
	 * 
	 * @param config 필터 설정
	 * 
	 * @throws ServletException 초기화 실패
	 */
	public void init(FilterConfig config)
		throws ServletException
	{
		// Configuration에서 Filter 리소스 재로딩 주기 조회
		int reloadInterval = 0;

		try
		{
			Configurator conf = ConfiguratorFactory.getInstance().getConfigurator();
			
			// A missing key or a ConfiguratorException leaves the interval at 0, and an interval
			// of 0 or less means no file watcher is started.
			reloadInterval = conf.getInt(LIVE_FILTER_RELOAD_KEY, 0);
		}
		catch (ConfiguratorException ce)
		{
		}
	
		// 필터 리소스 파일 감시 Thread 생성 및 시작
		if (reloadInterval > 0)
		{
			this.watchDog = new FileWatchdog(XMLFilterListResources.getInstance().getResourceFile());
			this.watchDog.setListener(this);
			// The configured value is in seconds and the watcher delay is in milliseconds, so a
			// setting of 30 becomes 30000.
			this.watchDog.setDelay(reloadInterval * 1000);
			this.watchDog.start();
		}
	}

	/**
	 * 필터 종료.
	 * 
	 */
	public void destroy()
	{
		// The watcher is null when the reload interval was 0 or less, so there is nothing to stop.
		if (this.watchDog != null) 
			this.watchDog.quit();
	}
	
	/**
	 * HTTP 자원을 Filtering 하기위한 호출 메소드.
	 * 
	 * @param request
	 *            Servlet Request 객체 (Http Request)
	 * @param response
	 *            Servlet Response 객체 (Http Response)
	 * @param chain
	 *            Servlet 체인 객체
	 *
	 * @throws IOException 입출력 오류
	 * @throws ServletException 서블릿 오류
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException
	{
		boolean doChain = true;
		HttpServletRequest httpRequest = null;
		HttpServletResponse httpResponse = null;

		// Request를 HttpRequest로 형변환
		if (request instanceof HttpServletRequest)
		{
			httpRequest = (HttpServletRequest) request;
		}

		// Response를 HttpResponse로 형변환
		if (response instanceof HttpServletResponse)
		{
			httpResponse = (HttpServletResponse) response;
		}

		// 형변환 성공한 경우에만 아래 코드 수행.
		if ((httpRequest != null) && (httpResponse != null))
		{
			// LIVE Simple Dump 모드일 때의 실행내용.
			if (dumpOn && logger.isInfoEnabled()) 
			{
				// The dump string is built only when both dump mode and INFO logging are on, since
				// it walks all parameters, cookies and headers.
				logger.info(dumpRequest(httpRequest));
			}

			// 시스템 Filter 운영용 URI 일 때 처리 : 시작(doChain 값 false로 :  filterChain.doFilter() 막음)
			String filterURI = httpRequest.getContextPath() + FILTER_COMMAND_URI;
			// The command URI must match exactly, with the context path as prefix. For example,
			// with context "/app" only "/app/.filter" is handled here and every other URI goes to
			// the blocking branch.
			if (filterURI.equals(httpRequest.getRequestURI()))
			{
				// The whole query string is the command, so "reload" matches but "reload&x=1" is
				// reported as unknown. With no query string the output reads "unknown command :
				// null".
				String command = httpRequest.getQueryString();
				String commandOut = null;

				// The loopback check runs before any command is compared, so a non-local caller
				// gets 403 for every command and no flag or resource changes.
				if (!isLocalRequest(httpRequest))
				{
					httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
					commandOut = "## access denied";
				}
				else if (HttpFilter.RELOAD_COMMAND.equals(command))
				{
					XMLFilterListResources.getInstance().refresh();
					commandOut = "## reloaded!!";
				}
				else if (HttpFilter.DUMPON_COMMAND.equals(command))
				{
                    // The dump and block flags are static, so a command changes them for every
                    // instance of this filter class and its subclasses loaded by the same class
                    // loader.
                    dumpOn = true;
					commandOut = "## dump mode on!!";
				}
				else if (HttpFilter.DUMPOFF_COMMAND.equals(command))
				{
					dumpOn = false;
					commandOut = "## dump mode off!!";
				}
				else if (HttpFilter.BLOCKON_COMMAND.equals(command))
				{
					blockon = true;
					commandOut = "## block mode on!!";
				}
				else if (HttpFilter.BLOCKOFF_COMMAND.equals(command))
				{
					blockon = false;
					commandOut = "## block mode off!!";
				}
				else
				{
					commandOut = "## unknown command : " + command;
				}
				
				// 커맨드 처리 결과 출력
				PrintWriter pw = httpResponse.getWriter();
				pw.println(commandOut);
				pw.flush();
				pw.close();
				
				// The command reply is the whole response, so the chain is skipped. afterFilter
				// still runs below.
				doChain = false;
			}
			// 시스템 Filter 운영용 URI 일 때 처리 : 끝
			else
			{
				// DoBlock 메소드 수행 및 return 값 저장
				boolean isBlocked = false;
				// With block mode off, doBlock is never called and doFilter decides alone. When
				// doBlock returns true, doFilter is not called and the chain is skipped.
				if (blockon) 
					isBlocked = doBlock(httpRequest, httpResponse);

				// DoBlock Return 값에 따른 DoFilter 내부 메소드 수행 필요여부 결정 : 시작(doChain 값 false로 :  filterChain.doFilter()를 "선택적"으로 막음)
				doChain = (isBlocked) ? false : doFilter(httpRequest, httpResponse);
				// DoBlock Return 값에 따른 DoFilter 내부 메소드 수행 필요여부 결정 : 끝
			}
		}

		// Chain.doFilter()로 다음 자원을 처리
		if (doChain)
		{
			// Requests that are not HTTP skip every check above and always reach the chain.
			chain.doFilter(request, response);
		}
	
		// 체인 수행 후, 성공적으로 형변환이 된 HttpRequest, HttpResponse에 대해서만 아래 코드 수헹
		if ((httpRequest != null) && (httpResponse != null)) 
			afterFilter(httpRequest, httpResponse); 
		
		// afterFilter runs whether or not the chain ran. If the chain throws, it is not reached,
		// because there is no finally.
		return;
	}

	/**
	 * HTTP 자원을 Filtering 하기위해 실제 수행되는 메소드.
	 * 
	 * @param request
	 *            Servlet Request 객체 (Http Request)
	 * @param response
	 *            Servlet Resppnse 객체 (Http Response)
	 *            
	 * @return 계속진행Flag 값 (true면 다음 체인 수행)
	 *
	 * @throws IOException 입출력 오류
	 * @throws ServletException 서블릿 오류
	 */
	protected boolean doFilter(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		// The default lets every request through to the chain. Subclasses override this and return
		// false to stop the chain.
		return true;
	}

	/**
	 * doFilter() 메소드 수행 후 마지막으로 수행되는 메소드.
	 * 
	 * @param request
	 *            Servlet Request 객체 (Http Request)
	 * @param response
	 *            Servlet Resppnse 객체 (Http Response)
	 *            
	 * @throws IOException 입출력 오류
	 * @throws ServletException 서블릿 오류
	 */
	public void afterFilter(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		return;
	}

	/**
	 * HTTP 사용자의 세션 접근에 대해 차단 여부를 결정하기 위한 메소드.
	 * 
	 * @param request
	 *            Servlet Request 객체 (Http Request)
	 * @param response
	 *            Servlet Resppnse 객체 (Http Response)
	 *            
	 * @return doBlock Return Value(True, False)	 
	 *            <li>true - 차단.</li>
	 *            <li>false - 정상 사용자.</li>
	 *
	 * @throws IOException 입출력 오류
	 * @throws ServletException 서블릿 오류
	 */
	protected boolean doBlock(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
        // By default nothing is blocked, so turning block mode on has no effect until a subclass
        // overrides this.
        return false;
	}

	/**
	 * Resource와 Request 정보가 Match 되는지를 결정하기 위한 메소드.
	 * 
	 * @param entryName
	 *            Resource Entry Name (참조 및 임의의 값 지정 가능)
	 * @param request
	 *            Servlet Request 객체 (Http Request)
	 *
	 * @return 처리 결과.
	 *            <li>true - Entry와 Request 매치됨.</li>
	 *            <li>false - Entry와 Request 매치실패.</li>
	 */
	protected boolean isMatch(String entryName, HttpServletRequest request)
	{
		return XMLFilterListResources.getInstance().isMatch(entryName, request);
	}
	
	/**
	 * Request 내용을  dump한다.
	 * 
	 * @param request HTTP 사용자 요청
	 * 
	 * @return dump된 요청 내용
	 */
	protected String dumpRequest( HttpServletRequest request )
	{
		// 내부 변수들..
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
		
		// Dump the contents of this request
		pw.println();
		pw.println("============[Request 정보 시작 ]=============");
		
		pw.println("Request Received at " 
			+ (new Timestamp(System.currentTimeMillis())).toString());
		
		pw.println(" characterEncoding=" + request.getCharacterEncoding());
		pw.println("     contentLength=" + request.getContentLength());
		pw.println("       contentType=" + request.getContentType());
		pw.println("            locale=" + request.getLocale());
		
		Enumeration locales = request.getLocales();
		boolean first = true;
		
		pw.print("           locales=");
		
		while( locales.hasMoreElements() ) {
			Locale locale = (Locale) locales.nextElement();
		
			if ( first ) first = false;
			else pw.print(", ");
		
			pw.print(locale.toString());
		}

		pw.println();

		Enumeration names = request.getParameterNames();
		
		while( names.hasMoreElements() ) {
			String name = (String) names.nextElement();
			pw.print("         parameter=" + name + "=");
			String[] values = request.getParameterValues(name);
			
			for( int i = 0; i < values.length; i++ ) {
				if ( i > 0 ) pw.print(", ");
				pw.print(values[i]);
			}
			
			pw.println();
		}
		
		pw.println("          protocol=" + request.getProtocol());
		pw.println("        remoteAddr=" + request.getRemoteAddr());
		pw.println("        remoteHost=" + request.getRemoteHost());
		pw.println("            scheme=" + request.getScheme());
		pw.println("        serverName=" + request.getServerName());
		pw.println("        serverPort=" + request.getServerPort());
		pw.println("          isSecure=" + request.isSecure());
		pw.println("---------------------------------------------");
		pw.println("       contextPath=" + request.getContextPath());
		
		Cookie cookies[] = request.getCookies();
	
		if( null == cookies ) {
			// getCookies returns null when the request carries no cookies, so an empty array keeps
			// the loop below uniform.
			cookies = new Cookie[0];
		}
	
		for( int i = 0; i < cookies.length; i++ ) {
			pw.print("            cookie=");
			pw.println( cookies[i].getName() + "=" + cookies[i].getValue());
		}

		names = request.getHeaderNames();
		
		while( names.hasMoreElements() ) 
		{
			String name = (String) names.nextElement();
			String value = request.getHeader(name);
			pw.println("            header=" + name + "=" + value);
		}
	
		pw.println("            method=" + request.getMethod());
		pw.println("          pathInfo=" + request.getPathInfo());
		pw.println("       queryString=" + request.getQueryString());
		pw.println("        remoteUser=" + request.getRemoteUser());
		pw.println("requestedSessionId=" + request.getRequestedSessionId());	
		pw.println("        requestURI=" + request.getRequestURI());
		pw.println("       servletPath=" + request.getServletPath());
	
		pw.println("============[Request 정보 종료]=============");
		pw.flush();
		
		return sw.getBuffer().toString();
	}
	
	/**
	 * Session 정보를 dump  한다.
	 *  
	 * @param session HTTP 사용자 세션(Session)
	 * 
	 * @return dump 된 결과물
	 */
	protected String dumpSession( HttpSession session ) 
	{
		// 내부 변수들..
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
	
		pw.println();
		pw.println("============[세션  정보  시작]=============");
	
		Enumeration names = session.getAttributeNames();
	
		while( names.hasMoreElements() ) {
			String attrName = (String) names.nextElement();
			Object attrValue = session.getAttribute(attrName);
	
			if( null == attrValue ) {
				attrValue ="";
			}
	
			pw.println(attrName + "=" + attrValue);
		}
	
		pw.println("============[세션  정보  종료]=============");
		pw.flush();
		
		return sw.getBuffer().toString();
	}

	/**
	 * 감시 파일 변경 시 필터 리소스 재로딩 처리 메소드.
	 * 
	 */
	@Override
	public void fileChanged()
	{
		// This does the same refresh as the "reload" command, but is triggered by a change to the
		// watched resource file.
		XMLFilterListResources.getInstance().refresh();

		logger.info("Filter Resource file is refreshed.");
	}
	
	/**
	 * 파일 접근 재시도 관련 메소드.
	 * 
	 */
	@Override
	public boolean checkRetry()
	{
		return false;
	}

	/**
	 * 요청이 로컬(loopback) 주소에서 온 것인지 확인한다.
	 * 
	 * @param request HTTP 사용자 요청
	 * 
	 * @return 로컬 요청이면 true
	 */
	private static boolean isLocalRequest(HttpServletRequest request)
	{
		try
		{
			return InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress();
		}
		catch (UnknownHostException e)
		{
			// An address that cannot be parsed is treated as non-local, so the command is refused.
			return false;
		}
	}
}
