/*
 * Turns an HTTP request into an array of ValueObjects, one for each expanded table of the
 * configured Input. read first has the subclass parse the request into a RequestDataMap, then
 * expands each Input table against the parsed field names. For each expanded table it builds as
 * many rows as makeCountValue reports, filling every column from the parsed data. The Input given
 * to the constructor is shared by read and, through getInput, by subclasses.
 */
package kr.co.lansano.live.web.mapper.input.impl;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kr.co.lansano.live.vo.ValueObject;
import kr.co.lansano.live.vo.ValueRow;
import kr.co.lansano.live.web.mapper.element.Column;
import kr.co.lansano.live.web.mapper.element.Input;
import kr.co.lansano.live.web.mapper.element.Table;
import kr.co.lansano.live.web.mapper.input.RequestDataMap;
import kr.co.lansano.live.web.mapper.input.RequestReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRequestReader implements RequestReader {
    private static final Logger logger = LoggerFactory.getLogger(AbstractRequestReader.class);

    private Input input = null;
    
    public AbstractRequestReader(Input input) {
        this.input = input;
    }
    
    @Override
    public ValueObject[] read(HttpServletRequest req) {
        RequestDataMap reqMap = parseRequest(req);
        
        if (logger.isInfoEnabled())
            logger.info(reqMap.toString());

        Input input = getInput();
        
        // Built once per read and shared by every table. A column whose format key is absent from
        // this map gets a null Format from the lookup.
        Map<String, Format> formatMap = input.buildFormatMap();
        Table table = null;
        List<ValueObject> voList = new ArrayList<ValueObject>();
        ValueObject vo = null;
        // The names of all parsed fields decide how getAllReplacedTables expands each table, so
        // one configured table can yield zero, one or several ValueObjects.
        Collection<String> allRefs = reqMap.keySet();
        for (int i=0; i<input.getTableCount(); i++) {
            table = input.getTable(i);
            Collection<Table> replacedTableSet = table.getAllReplacedTables(allRefs);
            Table replacedTable = null;
            Iterator<Table> itor = replacedTableSet.iterator();
            while (itor.hasNext()) {
                replacedTable = itor.next();
                vo = buildVO(replacedTable, reqMap, formatMap);
                voList.add(vo);
            }
        }
        
        // The array follows the Input's table order, then the iteration order of each expanded
        // set.
        return voList.toArray(new ValueObject[voList.size()]);
    }
    
    protected Input getInput() {
        return input;
    }
    
    protected abstract RequestDataMap parseRequest(HttpServletRequest req);
    
    private ValueObject buildVO(Table table, RequestDataMap holderMap, Map<String, Format> formatMap) {
        int count = table.makeCountValue(holderMap);
        String tableId = table.getId();
        ValueObject vo = new ValueObject(tableId);
        List<Column> columns = table.getColumns();
        // One builder serves every row of this table; buildRow clears it first so each debug line
        // shows only that row's notes.
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<count; i++) {
            vo.addRow(buildRow(columns, i, holderMap, formatMap, sb));
        }
        
        return vo;
    }
    
    private ValueRow buildRow(List<Column> columns, int idx
            , RequestDataMap holderMap
            , Map<String, Format> formatMap
            , StringBuilder sb) {
        String colName = null;
        Column col = null;
        Object value = null;
        ValueRow row = new ValueRow();
        sb.setLength(0);
        for (int i = 0; i<columns.size(); i++) {
            col = columns.get(i);
            value = col.getColumnValue(idx, holderMap, formatMap.get(col.getFormat()), true, sb);
            // The stored key can differ from the configured name, because replaceName is given
            // both the value and the row index.
            colName = col.replaceName(value, idx);
            row.put(colName, value);
        }
        if (logger.isDebugEnabled() && sb.length() > 0) {
            logger.debug(new StringBuilder("columns[").append(idx).append("] with default values : ").append(sb.toString()).toString());
        }
        return row;
    }
}
