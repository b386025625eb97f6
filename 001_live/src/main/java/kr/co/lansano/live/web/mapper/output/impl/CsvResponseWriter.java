/*
 * Writes the Output tables as CSV text through the response writer. It uses the inherited
 * delimiter logic with a newline between rows and a comma between columns, and its override quotes
 * each value passed to escapeDelimeter.
 */
package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.Writer;
import java.text.Format;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvResponseWriter extends DelimeterResponseWriter {
    private static final Logger logger = LoggerFactory.getLogger(CsvResponseWriter.class);
    
    protected static final String DEFAULT_ENCODING = "euc-kr";

    public CsvResponseWriter(Output output) {
        super(output);
    }

    /** abstract methods */
    @Override
    protected void writeHead(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // The encoding falls back to DEFAULT_ENCODING when the Output names none. It is set on the
        // response before writeBody calls getWriter, which the writer needs in order to use it.
        String encoding = StringHelper.null2string(getOutput().getEncoding(), DEFAULT_ENCODING);
        res.setContentType("text/csv");
        res.setCharacterEncoding(encoding);
    }

    @Override
    protected void writeMessage(HttpServletRequest req, HttpServletResponse res) throws IOException {
        
    }

    @Override
    protected void writeBody(ValueObjectAssembler voa, HttpServletRequest req, HttpServletResponse res) throws IOException {
        long stime = System.currentTimeMillis();
        Writer out = res.getWriter();
        
        Output output = getOutput();
        Map<String, Format> formatMap = output.buildFormatMap();
        Table tbl = null;
        for (int i=0; i<output.getTableCount(); i++) {
            tbl = output.getTable(i);
            writeTable(tbl, voa, out, "\n", ",", formatMap);
        }
        
        out.flush();
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("write output is done... (").append(System.currentTimeMillis()-stime).append(" msec).").toString());
    }

    @Override
    protected String escapeDelimeter(String data) {
        // Wraps the text in double quotes and doubles each quote inside it, copying the run since
        // the previous quote before each one. For example, ab"c becomes "ab""c" including the
        // outer quotes. Commas and line breaks stay untouched inside the quotes.
        int curIdx = 0;
        // The ten extra characters of capacity cover the two outer quotes and a few doubled ones.
        StringBuilder sb = new StringBuilder(data.length() + 10);
        sb.append("\"");
        for (int i=0; i<data.length(); i++) {
            char chr = data.charAt(i);
            if (chr == '\"') {
                sb.append(data.substring(curIdx, i));
                sb.append("\"\"");
                
                curIdx = i+1;
            }
        }
        sb.append(data.substring(curIdx)).append("\"");
        
        return sb.toString();
    }

}
