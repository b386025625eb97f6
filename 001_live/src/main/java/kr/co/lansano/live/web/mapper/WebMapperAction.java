package kr.co.lansano.live.web.mapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.context.ContextManager;
import kr.co.lansano.live.exception.LiveException;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.mapper.action.ActionDelegator;
import kr.co.lansano.live.web.mapper.input.RequestReader;
import kr.co.lansano.live.web.mapper.output.ResponseWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * 요청전문과 응답전문을 정의해놓은 Map파일을 이용해 비즈니스로직 처리결과를 간단하게 처리할 수 있는 Web Tier의
 * Action 이다. 이는 서비스에 대한 매핑정보를 설정 파일로 정의해 놓고, 런타임에 적절히 매핑정보에 따라 요청된 서비스를
 * 분석하고 결과를 응답전문형태로 처리해준다. 웹 Tier에서 프로토콜 중계역할을 한다.
 *
 * <ul>
 *   <li><code>path</code> 파라미터는 map파일이 저장되어 있는 디렉토리를 지정하는 것이다.</li>
 *   <li><code>reload</code> 파라미터는 map파일이 변경되면 새로 읽어들일지 여부이다.</li>
 * </ul>
 */
public class WebMapperAction extends AbstractWebAction {
  private static final Logger logger = LoggerFactory.getLogger(WebMapperAction.class);

  /** Map 파일에 있는 파라미터에 따라 분석된 Map파일을 선택하기 위한 default Key값이다. */
  public static final String DEFAULT_MAP_SELECTOR = "submit_id";
  /** Map 파일에 대한 reader 객체이다. AutoReloadMapReader나 CachedMapReader중 하나이다. */
  private MapReader mapReader = null;
  /** Map 파일들이 저장된 디렉토리 */
  private String mapDir = null;
  /** Map파일 선택자에 대한 파라미터명 */
  private String mapSelector = DEFAULT_MAP_SELECTOR;
  /** Map 파일 선택자 그룹에 대한 파라미터명 */
  private String mapGroupSelector = null;
  /** 응답 ValueObject셋. ValueObject가 없는 서비스에 대한 처리이다. */
  private ValueObjectAssembler emptyVOs = new ValueObjectAssembler();

  /**
   * Map 파일들이 위치한 디렉토리를 지정한다.
   *
   * @param path Map 파일들이 위치한 디렉토리명
   */
  public void setPath(String path) {
    // The path is resolved against the web application root, so "maps" becomes the real location
    // of "/maps". The servlet API returns null when the container cannot map it to the file
    // system.
    this.mapDir = getWebApplicationContext().getServletContext().getRealPath("/" + path);
    if (logger.isInfoEnabled()) {
      logger.info("Map file directory : " + this.mapDir);
    }
  }

  /**
   * Map 파일들을 Caching할지 또는 파일이 변경되면 새로 reload할지 여부를 지정한다. true일 경우 파일이 변경되면 새로 reload한다.
   *
   * @param reload Map파일 reload 여부
   */
  public void setReload(boolean reload) {
    // The reader is built from the current mapDir, so path must be set before reload or the reader
    // receives null.
    if (reload) {
      mapReader = new AutoReloadMapReader(mapDir);
    } else {
      mapReader = new CachedMapReader(mapDir);
    }
    if (logger.isInfoEnabled()) {
      logger.info("Map file reload : " + reload);
    }
  }

  /**
   * Map 파일에 대한 Selector명을 지정한다.
   *
   * @param mapParamName Map 선택자명
   */
  public void setMapSelector(String mapParamName) {
    mapSelector = mapParamName;
  }

  /**
   * Map 파일에 대한 Selector Group명을 지정한다.
   *
   * @param mapGroupParamName Map 선택자그룹명
   */
  public void setMapGroupSelector(String mapGroupParamName) {
    mapGroupSelector = mapGroupParamName;
  }

  /**
   * Action 에 대한 환경변수를 출력한다.
   *
   * @param response 클라이언트로의 응답객체
   * @exception IOException 응답객체로의 설정결과를 전송하다 에러발생시 던져지는 예외
   */
  public void showConfiguration(HttpServletResponse response)
  throws IOException {
    super.showConfiguration(response);
    PrintWriter out = response.getWriter();
    out.println("<p><ul>");
    // mapReader exists only after setReload has run, so this page needs reload to be configured.
    out.println("<li> MapReader Class : " + mapReader.getClass().getName());
    out.println("<li> Map File Directory : " + mapReader.getPath());
    out.println("<li> Map Selector : " + mapSelector);
    out.println("<li> Map Group Selector : " + mapGroupSelector);
    out.println("</ul></p>");
  }

  /**
   * 클라이언트 요청 전문을 Map 파일에 정의된 순서대로 파싱하고 선택된 서비스를 수행한 후 그 수행결과를
   * Map 파일에 정의된 규칙에 따라 응답전문 생성한다.
   * <ol>
   *   <li>Map 파일에 대한 선택자값을 구한다. 보통 <code>"submit_id"</code> 가 사용된다.</li>
   *   <li>선택자값에 따라 Map파일을 찾은 후 파싱하여 Map객체를 생성한다.</li>
   *   <li>요청전문을 분석한다.</li>
   *   <li>요청전문을 분석한 결과대로 비즈니스서비스를 호출한다.</li>
   *   <li>서비스 결과값을 Map 객체의 설정대로 응답전문으로 생성하여 전송한다.</li>
   * </ol>
   *
   * @param request 사용자 요청 파라미터 정보
   * @param response 사용자에게 응답 파라미터 정보
   * @return 응답전문 생성후 다음 화면으로 forward할 forward정보객체
   * @exception Exception 수행도중 에러가 발생시 던져지는 예외
   */
  public WebActionForward execute(HttpServletRequest request, HttpServletResponse response)
  throws Exception {
    ActionMap smap = null;
    // The selector value chooses the map file. A group value is read only when a group parameter
    // name is configured; otherwise null goes to the reader.
    String mapSelectorValue = request.getParameter(mapSelector);
    String mapGroupSelectorValue = null;
    if (!StringHelper.isNull(mapGroupSelector)) {
      mapGroupSelectorValue = request.getParameter(mapGroupSelector);
    }
    // Selector values are recorded before validation, so a failure below is still logged with
    // them.
    Map<String, Object> diagMap = ContextManager.getDiagnosticContext();
    diagMap.put("live.web.mapper.selector", mapSelectorValue);
    diagMap.put("live.web.mapper.groupselector", mapGroupSelectorValue);

    // No map can be chosen without a selector value, so the request stops here before the reader
    // is used.
    if (StringHelper.isNull(mapSelectorValue)) {
      throw new ServletException(Messages.getMessages().getMessage("live.error.09004", mapSelector));
    } else {
      try {
        smap = mapReader.getMap(mapGroupSelectorValue, mapSelectorValue);
      } catch (IOException ex) {
        throw new ServletException(Messages.getMessages().getMessage("live.error.09006", mapSelectorValue), ex);
      } catch (SAXException ex) {
        throw new ServletException(Messages.getMessages().getMessage("live.error.09010", mapSelectorValue), ex);
      }
    }

    // Timing starts before the request is parsed. rtime therefore covers request reading, the
    // service call and the row count, but not map lookup.
    long stime = System.currentTimeMillis();

    // 요청전문 분석시 에러가 발생할 경우 log에 확인할 수 있도록 대상 서비스 정보를 기록
    diagMap.put("live.web.action.target", smap.getSubmit().getAction().getTarget());
    diagMap.put("live.web.action.method", smap.getSubmit().getAction().getMethod());

    // 사용자 입력 값 분석
    RequestReader reader = smap.getRequestReader();
    // Reader, delegator and writer are all checked before anything runs. A map missing any of them
    // fails without calling the service.
    if (reader == null) {
      throw new ServletException(Messages.getMessages().getMessage("live.error.09007", mapSelectorValue));
    }

    // 사용자 요청 처리 Delegator
    ActionDelegator delegator = smap.getActionDelegator();
    if (delegator == null) {
      throw new ServletException(Messages.getMessages().getMessage("live.error.09008", mapSelectorValue));
    }

    ResponseWriter writer = smap.getResponseWriter();
    if (writer == null) {
      throw new ServletException(Messages.getMessages().getMessage("live.error.09009", mapSelectorValue));
    }

    ValueObject[] voList = null;
    ValueObjectAssembler retVOs = null;
    Throwable thr = null;
    try {
      voList = reader.read(request);

      diagMap.put("live.web.action.svc.stime", stime);
      retVOs = (ValueObjectAssembler)delegator.execute(null, voList, getWebApplicationContext());
      // A null service result becomes the shared empty set, so the count below and the writer
      // never see null on success.
      if (retVOs == null) {
        retVOs = emptyVOs;
      }
      // retcnt is the sum of size() over the returned objects, skipping null entries. For example,
      // sizes 3 and 2 give 5.
      long count = 0;
      Iterator<ValueObject> itor = retVOs.getValues().iterator();
      while (itor.hasNext()) {
        ValueObject vo = itor.next();
        if (vo != null) {
          count += vo.size();
        }
      }
      diagMap.put("live.web.action.svc.retcnt", count);
    } catch (Throwable e) {
      logger.error(new StringBuilder("map=").append(mapSelectorValue).toString(), e);
      thr = e;
      // A LiveException records only its localized message; any other throwable records toString,
      // which includes its class name.
      if (e instanceof LiveException) {
        diagMap.put("live.web.action.svc.errmsg", e.getLocalizedMessage());
      } else {
        diagMap.put("live.web.action.svc.errmsg", e.toString());
      }
    } finally {
      // End and elapsed times are recorded on success and on failure alike.
      long etime = System.currentTimeMillis();
      diagMap.put("live.web.action.svc.etime", etime);
      diagMap.put("live.web.action.svc.rtime", etime - stime);
    }

    String forwardName = writer.write(retVOs, thr, request, response);
    return createForward(forwardName);
  }
}
