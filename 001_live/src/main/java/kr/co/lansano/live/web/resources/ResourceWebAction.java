/*
 * Serves client resource data over HTTP: the default message resources, configured property files,
 * or raw files named by configuration keys. execute picks the source and the output format from
 * the request parameters. It then hands off to a writer that sets the content type and answers 304
 * when the If-Modified-Since date is not older than the source. Otherwise the writer builds the
 * whole body in memory. Text and XML bodies pass through encrypt with the key set by setEncKey or
 * setEncKeyName, while raw files are streamed by a FileDispatcher without that step.
 */
package kr.co.lansano.live.web.resources;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.ConfiguratorFactory;
import kr.co.lansano.live.resources.Messages;
import kr.co.lansano.live.resources.Resources;
import kr.co.lansano.live.security.codec.Base64Helper;
import kr.co.lansano.live.util.PropertyHelper;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.action.AbstractWebAction;
import kr.co.lansano.live.web.action.WebActionForward;
import kr.co.lansano.live.web.download.FileDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web action whose execute writes the response itself and returns null instead of a forward.
 */
public class ResourceWebAction extends AbstractWebAction {

    private static Logger logger = LoggerFactory.getLogger(ResourceWebAction.class);

    protected static final String DEFAULT_ENCODING = "utf-8";
    protected static final String TEXT_CONTENT_TYPE = "text/plain";
    protected static final String XML_CONTENT_TYPE  = "text/xml";
    /**
     * Separates output lines, so line endings follow the server platform, with a newline as
     * fallback when the property is unset.
     */
    protected static final String LINE_SEPARATOR    = System.getProperty("line.separator", "\n");

    /**
     * Names of request parameters; which one is present also selects the output format.
     */
    public static final String PROP_TYPE = "prop";
    public static final String XML_TYPE = "xml";
    public static final String RAW_TYPE = "raw";

    /** 클라이언트에 내주는 자원 파일의 환경설정 키 접두어. */
    public static final String CLIENT_KEY_PREFIX = "live.web.resources.";


    /** 파일을 전송하기 위한 디스패칭 객체. */
    private FileDispatcher dispatcher = new FileDispatcher();

    /**
     * Bytes of the key accepted by setEncKey; while null, encrypt returns bodies unchanged.
     */
    private byte[] encKey = null;


    /**
     * Only a non-empty key of exactly 65 characters is stored, and any other length is logged
     * while the previous key is kept. The bytes come from the platform default charset.
     */
    public void setEncKey(String key) {
        if (!StringHelper.isNull(key)) {
            if (key.length() == 65) {
                encKey = key.getBytes();
            } else {
                logger.error("encryption key is not valid. Ignored.");
            }
        }
    }

    /**
     * Looks the name up in the configurator, then in system properties, then in environment
     * variables, taking the first non-empty value. A configurator failure is ignored so that the
     * later sources are still tried. The value found must still pass the length check in
     * setEncKey.
     */
    public void setEncKeyName(String keyName) {
        String keyVal = null;
        try {
            Configurator config = ConfiguratorFactory.getInstance().getConfigurator();
            keyVal = config.getString(keyName, "");
        } catch (ConfiguratorException e) {
            // ignored.
        }

        if (StringHelper.isNull(keyVal)) {
            keyVal = System.getProperty(keyName, "");
        }

        if (StringHelper.isNull(keyVal)) {
            keyVal = System.getenv(keyName);
        }

        if (StringHelper.isNull(keyVal)) {
            logger.error("encryption key not found. Ignored.");
        } else {
            setEncKey(keyVal);
        }
    }

    public WebActionForward execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Stays -1 when the header is missing or cannot be parsed as a date, so no 304 comparison
    	// below can succeed for it.
    	long modifiedSince = -1L;
    	
    	try {
    		modifiedSince = request.getDateHeader("If-Modified-Since");
    	} catch (Exception e) {
    		// ignored.
    	}
    	
        // Parameters are checked in the order xml, prop, raw, and the first non-empty one wins.
        // With none given, type ends as raw and param becomes "message". A bare request therefore
        // returns the message resources as key=value text.
        String type = XML_TYPE;
        String param = request.getParameter(XML_TYPE);
        if (StringHelper.isNull(param)) {
            type = PROP_TYPE;
            param = request.getParameter(PROP_TYPE);
        }
        if (StringHelper.isNull(param)) {
            type = RAW_TYPE;
            param = request.getParameter(RAW_TYPE);
        }
        if (StringHelper.isNull(param)) {
            param = "message";
        }

        if (param.equals("message")) {
            Messages msg = Messages.getMessages();
            msg.getMessage("a");  // 언어별로 resource 를 읽도록 만들어진다.
            Resources res = msg.getResources();
            
            // writeResources treats every type other than xml as text, including raw here.
            writeResources(response, res, type, res.lastModified(), modifiedSince);
        } else if (!param.startsWith(CLIENT_KEY_PREFIX)) {
            // 클라이언트 자원 키가 아닌 설정 키의 파일은 내주지 않는다.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } else if (RAW_TYPE.equals(type)) {
            // Raw requests skip the path checks below because the file name is read from
            // configuration, not taken from the parameter.
            writeRawFile(response, param, modifiedSince);
        } else {
            // Here the parameter itself is used as a property file path, so a path containing ".."
            // or an absolute path is refused with 403.
            if (param.indexOf("..") >= 0 || new File(param).isAbsolute()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return null;
            }
            PropertyHelper prop = new PropertyHelper(param);
            writeProperties(response, prop.getProperties(), type, prop.lastModified(), modifiedSince);
        }

        return null;
    }

    /**
     * Chooses XML only for the xml type; prop and raw both produce text.
     */
    private void writeResources(HttpServletResponse response, Resources res, String type, long lastModified, long modifiedSince) throws IOException {
        if (XML_TYPE.equals(type)) {
            writeResourceAsXML(response, res, lastModified, modifiedSince);
        } else {
            writeResourceAsText(response, res, lastModified, modifiedSince);
        }
    }

    private void writeProperties(HttpServletResponse response, Properties prop, String type, long lastModified, long modifiedSince) throws IOException {
        if (XML_TYPE.equals(type)) {
            writePropertiesAsXML(response, prop, lastModified, modifiedSince);
        } else {
            writePropertiesAsText(response, prop, lastModified, modifiedSince);
        }
    }

    private void writeResourceAsXML(HttpServletResponse response, Resources res, long lastModified, long modifiedSince) throws IOException {
        response.setContentType(XML_CONTENT_TYPE + ";charset=" + DEFAULT_ENCODING);
        response.setCharacterEncoding(DEFAULT_ENCODING);

        // A lastModified of zero or less means the date is unknown. No Last-Modified header is
        // sent then, and the full body is always written.
        if (lastModified > 0) {
            response.setDateHeader("Last-Modified", lastModified);
            // Equal dates count as unchanged. For example, a source modified at 1000 ms and a
            // client date of 1000 ms yields a 304 with no body.
            if (modifiedSince >= lastModified) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }
        }

        Writer out = response.getWriter();
        StringBuilder sb = new StringBuilder();

        // Each key becomes an attribute of an entry element under a properties root, with its
        // value inside a CDATA section.
        sb.append("<?xml version='1.0' encoding='" + DEFAULT_ENCODING + "'?>");
        sb.append(LINE_SEPARATOR);
        sb.append("<properties>");
        sb.append(LINE_SEPARATOR);

        Iterator<Object> itor = res.getKeys();
        String key = null;
        String value = null;
        while (itor.hasNext()) {
            key = String.valueOf(itor.next());
            // Takes the string for each key from Resources; how the two null arguments are handled
            // is up to Resources.
            value = res.getString(key, null, null);

            sb.append("<entry key=\"");
            sb.append(key);
            sb.append("\"><![CDATA[");
            sb.append(value);
            sb.append("]]></entry>");
            sb.append(LINE_SEPARATOR);
        }

        sb.append("</properties>");

        // The whole document is encoded in one call, so the body is either all plain or all
        // encoded.
        out.write(encrypt(sb.toString()));
        out.flush();
    }

    /**
     * Same caching rules as the XML writer, but each entry becomes one key=value line.
     */
    private void writeResourceAsText(HttpServletResponse response, Resources res, long lastModified, long modifiedSince) throws IOException {
        response.setContentType(TEXT_CONTENT_TYPE + ";charset=" + DEFAULT_ENCODING);
        response.setCharacterEncoding(DEFAULT_ENCODING);

        if (lastModified > 0) {
            response.setDateHeader("Last-Modified", lastModified);
            if (modifiedSince >= lastModified) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }
        }

        Writer out = response.getWriter();
        StringBuilder sb = new StringBuilder();

        Iterator<Object> itor = res.getKeys();
        String key = null;
        String value = null;
        while (itor.hasNext()) {
            key = String.valueOf(itor.next());
            value = res.getString(key, null, null);

            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append(LINE_SEPARATOR);
        }

        out.write(encrypt(sb.toString()));
        out.flush();
    }

    /**
     * Mirrors writeResourceAsXML for a Properties object; a key with no string value is written
     * with an empty value.
     */
    private void writePropertiesAsXML(HttpServletResponse response, Properties prop, long lastModified, long modifiedSince) throws IOException {
        response.setContentType(XML_CONTENT_TYPE + ";charset=" + DEFAULT_ENCODING);
        response.setCharacterEncoding(DEFAULT_ENCODING);

        if (lastModified > 0 ) {
            response.setDateHeader("Last-Modified", lastModified);
            if (modifiedSince >= lastModified) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }
        }

        Writer out = response.getWriter();

        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version='1.0' encoding='" + DEFAULT_ENCODING + "'?>");
        sb.append(LINE_SEPARATOR);
        sb.append("<properties>");
        sb.append(LINE_SEPARATOR);

        Iterator<Object> itor = prop.keySet().iterator();
        String key = null;
        String value = null;
        while (itor.hasNext()) {
            key = String.valueOf(itor.next());
            value = prop.getProperty(key, "");

            sb.append("<entry key=\"");
            sb.append(key);
            sb.append("\"><![CDATA[");
            sb.append(value);
            sb.append("]]></entry>");
            sb.append(LINE_SEPARATOR);
        }

        sb.append("</properties>");

        out.write(encrypt(sb.toString()));
        out.flush();
    }

    /**
     * Text form of the property file, one key=value line per entry in the table's iteration order,
     * which is not sorted.
     */
    private void writePropertiesAsText(HttpServletResponse response, Properties prop, long lastModified, long modifiedSince) throws IOException {
        response.setContentType(TEXT_CONTENT_TYPE + ";charset=" + DEFAULT_ENCODING);
        response.setCharacterEncoding(DEFAULT_ENCODING);

        if (lastModified > 0) {
            response.setDateHeader("Last-Modified", lastModified);
            if (modifiedSince >= lastModified) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }
        }

        Writer out = response.getWriter();

        StringBuilder sb = new StringBuilder();

        Iterator<Object> itor = prop.keySet().iterator();
        String key = null;
        String value = null;
        while (itor.hasNext()) {
            key = String.valueOf(itor.next());
            value = prop.getProperty(key, "");

            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append(LINE_SEPARATOR);
        }

        out.write(encrypt(sb.toString()));
        out.flush();
    }

    /**
     * Treats param as a configuration key whose value is a file path, and streams that file
     * through the dispatcher.
     */
    private void writeRawFile(HttpServletResponse response, String param, long modifiedSince) throws IOException {
        Configurator configurator = null;
        String resFileName = null;

        try {
            configurator = ConfiguratorFactory.getInstance().getConfigurator();
            // If configuration fails or yields no name, nothing below runs and the response is
            // left with no body and no error status.
            resFileName = configurator.getString(param);
        } catch(ConfiguratorException e) {
            // ignored.
        }

        if (!StringHelper.isNull(resFileName)) {
            File file = new File(resFileName);
            // Unlike the other writers, the header is set even when the time is 0, which File
            // reports for a file that does not exist or cannot be read.
            response.setDateHeader("Last-Modified", file.lastModified());
            if (modifiedSince >= file.lastModified()) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }

            // The file is sent by FileDispatcher and never passes through encrypt.
            dispatcher.write(file, response);
        }
    }

    /**
     * Returns the input unchanged when there is no data or no key. Otherwise it encodes the input
     * with Base64Helper.encodeSecure, using UTF-8 and the stored key bytes.
     */
    private String encrypt(String data) throws IOException {
        if (data == null || encKey == null) {
            return data;
        }
        return Base64Helper.encodeSecure(data, DEFAULT_ENCODING, encKey);
    }

}
