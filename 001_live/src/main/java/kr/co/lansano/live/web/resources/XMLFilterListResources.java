/*
 * Loads named lists of URL patterns from an XML file and answers whether a request matches any
 * pattern in a named list. A lazily created singleton parses the file in its constructor with
 * Commons Digester. Each url-pattern-entry becomes a name and a list of strings, and each string
 * becomes a UrlPattern in a static table. refresh builds a new instance, which clears and refills
 * that shared table; isMatch reads from it.
 */
package kr.co.lansano.live.web.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.util.UrlPatternMatcher;

import org.apache.commons.digester.Digester;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 *
 * 필터 목록 설정 파일은 live.servlet.filter.configuration 설정값을 이용하며, 만약 이 값이 설정되지 않았을 경우
 * live-filter-list.xml 을 default 파일로 사용한다.
 *
 */
public class XMLFilterListResources {

    private static final Logger logger = LoggerFactory.getLogger(XMLFilterListResources.class);

    private static XMLFilterListResources ourInstance = null;
    /**
     * Static, so every instance shares it; isMatch on an older instance sees whatever the latest
     * configure stored.
     */
    private static Map<String, List<UrlPattern>> filterListTable = new HashMap<String, List<UrlPattern>>();

    private static String SERVLET_FILTER_LIST_CONFIG_PROPERTY = "live.servlet.filter.configuration";
    private static String SERVLET_FILTER_LIST_DEFAULT_FILE = "live-filter-list.xml";

    private static final String PATTERN_URL_PATTERN_ENTRY = "live-filter-list/url-pattern-entry";
    private static final String PATTERN_URL_PATTERN       = "live-filter-list/url-pattern-entry/url-pattern";
    private static final String PATTERN_URL_PATTERN_ENTRY_ATTR_NAME = "name";

    private File resourceFile = null;


    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized XMLFilterListResources getInstance() {
        if (ourInstance == null) {
            ourInstance = new XMLFilterListResources();
        }
        return ourInstance;
    }

    private XMLFilterListResources() {

        configure();
    }

    private void configure() {

        String fileName = null;
        try {
            Configurator configurator = ConfiguratorFactory.getInstance().getConfigurator();
            // If the configurator throws, fileName stays null and only the error is logged; the
            // default file name applies only when the configurator answers.
            fileName = configurator.getString(SERVLET_FILTER_LIST_CONFIG_PROPERTY,
                    SERVLET_FILTER_LIST_DEFAULT_FILE);
        } catch (ConfiguratorException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("", ex);
            }
        }

        // Digester fills this map with entry names mapped to their url-pattern texts in document
        // order.
        Map<String, ArrayList<String>> filterMap = new HashMap<>();
        InputStream is = null;
        String[] mapParmTypes = new String[] { "java.lang.Object", "java.lang.Object" };
        String[] listParmTypes = new String[] { "java.lang.Object" };

        Digester digester = new Digester();
        digester.setNamespaceAware(false);
        digester.setValidating(false);

        // 외부 엔티티 및 외부 DTD 를 읽지 않도록 한다.
        try {
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) {
                logger.error("configure parser feature", ex);
            }
        }

        // The map sits at the bottom of the Digester stack and receives the put call for each
        // entry.
        digester.push(filterMap);

        // Rule order matters: Digester fires begin in registration order and end in reverse. So
        // the ArrayList exists before parameter 1 takes it from the stack, and it is popped before
        // put runs on the map. Each entry therefore calls filterMap.put(name attribute, new list),
        // and a repeated name replaces the earlier list.
        digester.addCallMethod(PATTERN_URL_PATTERN_ENTRY, "put", 2, mapParmTypes);
        digester.addCallParam(PATTERN_URL_PATTERN_ENTRY, 0, PATTERN_URL_PATTERN_ENTRY_ATTR_NAME);
        digester.addObjectCreate(PATTERN_URL_PATTERN_ENTRY, ArrayList.class);
        digester.addCallParam(PATTERN_URL_PATTERN_ENTRY, 1, true);

        // Inside an entry the new ArrayList is on top of the stack, so each url-pattern body text
        // is added to it.
        digester.addCallMethod(PATTERN_URL_PATTERN, "add", 1, listParmTypes);
        digester.addCallParam(PATTERN_URL_PATTERN, 0);

        try {
            // On IOException or SAXException the error is logged and filterMap keeps whatever was
            // parsed before the failure, possibly nothing. The table below is cleared either way.
            this.resourceFile = SystemHelper.getResourceAsFile(fileName);
            digester.parse(this.resourceFile);
        } catch (IOException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("configure IOException", ex);
            }
        } catch (SAXException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("configure SAXException", ex);
            }
        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
        }

        //clear filter list cache data
        filterListTable.clear();

        // An entry with no url-pattern gets an empty list, which isMatch treats as no match.
        Iterator<String> itor = filterMap.keySet().iterator();
        String entryName = null;
        while (itor.hasNext()) {
            entryName = itor.next();
            filterListTable.put(entryName, parseUrlPattern(filterMap.get(entryName)));
        }
    }

    /**
     *
     * 설정파일을 재로딩 해준다.
     *
     */
    public void refresh() {
        // Builds a fresh instance, which re-reads the file and resets the static table. Instances
        // obtained earlier still answer isMatch from the new data because the table is shared.
        ourInstance = new XMLFilterListResources();
    }

    public File getResourceFile() {
        return this.resourceFile;
    }

    /**
     * Unknown names and empty lists give false; otherwise the result is true at the first
     * UrlPattern that matches.
     */
    public boolean isMatch(String entryName, HttpServletRequest request) {
        List<UrlPattern> patternList = filterListTable.get(entryName);
        if (patternList == null || patternList.size() == 0) {
            return false;
        }

        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).match(request)) {
                return true;
            }
        }

        return false;
    }

    private List<UrlPattern> parseUrlPattern(List<String> patternStr) {
        List<UrlPattern> patternList = new ArrayList<UrlPattern>();

        if (patternStr == null || patternStr.size() <= 0) {
            return patternList;
        }

        for (int i = 0; i < patternStr.size(); i++) {
            patternList.add(new UrlPattern(patternStr.get(i)));
        }

        return patternList;
    }

    /**
     *
     * Url 패턴의 정보를 담고있는 클래스.
     *
     */
    public static class UrlPattern {

        private String urlPattern = null;
        private String queryPattern = null;

        /**
         * Splits at the first ?. For example /admin/list.do?mode=view gives urlPattern
         * /admin/list.do, and queryPattern comes from mode=view through StringHelper.null2string.
         * Without a ?, queryPattern is null.
         */
        public UrlPattern(String patternStr) {

            int paramIdx = patternStr.indexOf("?");
            if (paramIdx == -1) {
                this.urlPattern = patternStr;
                this.queryPattern = null;
            } else {
                this.urlPattern = patternStr.substring(0, paramIdx);
                this.queryPattern = StringHelper.null2string(
                        patternStr.substring(paramIdx + 1), null);
            }
        }

        /**
         * The path pattern is tested against getRequestURI(), which includes the context path. If
         * it matches and queryPattern is null, the result is true. Otherwise the query string,
         * passed through null2void, must also match queryPattern.
         */
        public boolean match(HttpServletRequest request) {

            if (UrlPatternMatcher.match(request.getRequestURI(), this.urlPattern)) {
                //when no query pattern declared, just pass the url patter matching test
                if (this.queryPattern == null) {
                    return true;
                }

                //query pattern declared - match query pattern to request query string
                String reqQueryString = StringHelper.null2void(request.getQueryString());
                if (UrlPatternMatcher.match(reqQueryString, this.queryPattern) ) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

}
