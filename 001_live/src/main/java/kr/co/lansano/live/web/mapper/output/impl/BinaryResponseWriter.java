/*
 * Streams the configured Output tables as raw bytes, with no separators between columns or rows.
 * writeHead sets the content type. writeBody sets an optional attachment file name, computes the
 * exact byte length by evaluating every column value once, declares it as the content length, then
 * evaluates them all again to write them. Byte-array values are written as they are, and other
 * values as the bytes of their String.valueOf text. Exceptions are written as plain message bytes;
 * there is no tail, message or forward path.
 */
package kr.co.lansano.live.web.mapper.output.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.text.Format;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.vo.ValueObjectAssembler;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Output;
import kr.co.lansano.live.web.mapper.element.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryResponseWriter extends AbstractResponseWriter {
    private static final Logger logger = LoggerFactory.getLogger(BinaryResponseWriter.class);
    
    protected static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    public BinaryResponseWriter(Output output) {
        super(output);
    }

    /** abstract methods */
    @Override
    protected void writeHead(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Passes DEFAULT_CONTENT_TYPE to null2string as the fallback for an Output with no content
        // type.
        String ctype = StringHelper.null2string(getOutput().getContentType(), DEFAULT_CONTENT_TYPE);
        res.setContentType(ctype);
    }

    @Override
    protected void writeTail(HttpServletRequest req, HttpServletResponse res) throws IOException {
        
    }

    @Override
    protected void writeBody(ValueObjectAssembler voa, HttpServletRequest req, HttpServletResponse res) throws IOException {
        long stime = System.currentTimeMillis();
        Output output = getOutput();
        
        // The path resolved against the assembled data becomes the attachment file name. When
        // isNull holds for it, no Content-Disposition header is sent.
        String path = getOutput().getPath(voa);
        if (!StringHelper.isNull(path)) {
            res.setHeader("Content-Disposition", new StringBuilder("attachment;filename=")
                .append(path).toString());
        }
        
        Table tbl = null;
        Map<String, Format> formatMap = output.buildFormatMap();
        // The length must be set before the stream is obtained and written, because headers go out
        // with the first bytes. It matches the body only because getRowBinarySize evaluates each
        // column with the same index, format and flags that writeRow uses.
        res.setContentLength(getTotalBinarySize(voa, formatMap));
        OutputStream ostream = res.getOutputStream();
        
        for (int i=0; i<output.getTableCount(); i++) {
            tbl = output.getTable(i);
            writeTable(tbl, voa, ostream, formatMap);
        }
        
        ostream.flush();
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("write output is done... (").append(System.currentTimeMillis()-stime).append(" msec).").toString());
    }

    @Override
    protected void writeException(Throwable thr, HttpServletRequest req, HttpServletResponse res) throws IOException {
        OutputStream ostream = res.getOutputStream();
        // Passes the throwable's toString as the fallback to the localized message. The bytes use
        // the platform default charset, as in writeRow.
        ostream.write(StringHelper.null2string(thr.getLocalizedMessage(), thr.toString()).getBytes());
        ostream.flush();
    }

    @Override
    protected void writeMessage(HttpServletRequest req, HttpServletResponse res) throws IOException {
        
    }

    @Override
    protected String getForwardPath() {
        return null;
    }

    private void writeTable(Table table, ValueObjectAssembler voa, OutputStream ostream, Map<String, Format> formatMap) throws IOException {
        // Expands the configured table against the keys present in the assembler, and writes each
        // expanded table in the set's iteration order.
        Collection<Table> replacedTableSet = table.getAllReplacedTables(voa.getKeys());

        Table replacedTable = null;
        Iterator<Table> itor = replacedTableSet.iterator();
        while(itor.hasNext()) {
            replacedTable = itor.next();
            writeReplacedTable(replacedTable, voa, ostream, formatMap);
        }
    }
    
     private void writeReplacedTable(Table replacedTable, ValueObjectAssembler voa, OutputStream ostream, Map<String, Format> formatMap) throws IOException {
        int count = replacedTable.makeCountValue(voa);
        String tableId = replacedTable.getLastId();
        List<Column> columns = replacedTable.getColumns();
        
        // Allocated only when debug logging is on; otherwise writeRow and getColumnValue receive
        // null.
        StringBuilder sb = null;
        if (logger.isDebugEnabled()) {
            sb = new StringBuilder();
        }
        for (int i=0; i<count; i++) {
            writeRow(columns, voa, ostream, i, formatMap, sb);
        }
        ostream.flush();
        
        if (logger.isDebugEnabled())
            logger.debug(new StringBuilder("WRITE TABLE[").append(tableId).append("] ").append(count).append(" records.").toString());
    }
     
     private void writeRow(List<Column> columns
             , ValueObjectAssembler voa
             , OutputStream ostream
             , int idx
             , Map<String, Format> formatMap
             , StringBuilder sb) throws IOException {
         Column col = null;
         Object printObject = null;
         if (sb != null)
             sb.setLength(0);
         for (int i=0; i<columns.size(); i++) {
             col = columns.get(i);
             // The final false argument is the same as in getRowBinarySize, so the measured values
             // and the written values agree.
             printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), true, sb, false);
             if (printObject instanceof byte[]) {
                 ostream.write((byte[])printObject);
             } else {
                 // A null value is written as the four bytes of "null", and getRowBinarySize
                 // counts it the same way.
                 ostream.write(String.valueOf(printObject).getBytes());
             }
         }
         if (logger.isDebugEnabled() && sb != null && sb.length() > 0) {
             logger.debug(new StringBuilder("columns[").append(idx).append("] with default values : ").append(sb.toString()).toString());
         }
    }

    /**
     * Sums int byte counts for all tables, so the body must stay below Integer.MAX_VALUE bytes for
     * the declared length to be right.
     */
    private int getTotalBinarySize(ValueObjectAssembler voa, Map<String, Format> formatMap) {
        int totalSize = 0;
        
        Output output = getOutput();
        Table tbl = null;
        for (int i=0; i<output.getTableCount(); i++) {
            tbl = output.getTable(i);
            totalSize += getTableBinarySize(tbl, voa, formatMap);
        }
        
        return totalSize;
    }

    private int getTableBinarySize(Table table, ValueObjectAssembler voa, Map<String, Format> formatMap) {
        int totalSize = 0;
        
        // Must expand tables and count rows exactly as writeTable and writeReplacedTable do, or
        // the content length will differ from the bytes written.
        Collection<Table> replacedTableSet = table.getAllReplacedTables(voa.getKeys());

        Table replacedTable = null;
        int count = 0;
        List<Column> columns = null;
        Iterator<Table> itor = replacedTableSet.iterator();
        while(itor.hasNext()) {
            replacedTable = itor.next();
            count = replacedTable.makeCountValue(voa);
            columns = replacedTable.getColumns();
            
            for (int i=0; i<count; i++) {
                totalSize += getRowBinarySize(columns, voa, i, formatMap);
            }
            
        }
        
        return totalSize;
    }

    private int getRowBinarySize(List<Column> columns
        , ValueObjectAssembler voa
        , int idx
        , Map<String, Format> formatMap
        ) {
        int totalSize = 0;

        Column col = null;
        Object printObject = null;
        for (int i=0; i<columns.size(); i++) {
            col = columns.get(i);
            // sb is null here because measuring produces no debug notes.
            printObject = col.getColumnValue(idx, voa, formatMap.get(col.getFormat()), true, null, false);
            if (printObject instanceof byte[]) {
                totalSize += ((byte[])printObject).length;
            } else {
                totalSize += String.valueOf(printObject).getBytes().length;
            }
        }
        
        return totalSize;
    }

}
