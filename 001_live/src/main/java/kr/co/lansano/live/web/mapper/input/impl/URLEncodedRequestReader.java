/*
 * Fills a RequestDataMap from a form-encoded request. Each parameter becomes URLEncodedRequestData
 * split with the Input's row and column separators, and any uploaded files that
 * MultipartRequestWrapper reports are added as FormFileRequestData.
 */
package kr.co.lansano.live.web.mapper.input.impl;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kr.co.lansano.live.web.mapper.element.Input;
import kr.co.lansano.live.web.mapper.input.RequestDataMap;
import kr.co.lansano.live.web.upload.FormFile;
import kr.co.lansano.live.web.upload.MultipartRequestWrapper;

public class URLEncodedRequestReader extends AbstractRequestReader {

    public URLEncodedRequestReader(Input input) {
        super(input);
    }

    @Override
    protected RequestDataMap parseRequest(HttpServletRequest request) {
        RequestDataMap reqMap = new RequestDataMap();
        
        String rowsep = getInput().getRowSeperator();
        String colsep = getInput().getColumnSeperator();

        String name = null;
        String[] parameterValues = null;
        Enumeration<?> em = request.getParameterNames();
        while(em.hasMoreElements()){
            name = (String) em.nextElement();
            // Parameters sent once are parsed with the separators; repeated ones are kept as raw
            // rows.
            parameterValues = request.getParameterValues(name);
            if (parameterValues != null)
                reqMap.put(name, new URLEncodedRequestData(parameterValues, rowsep, colsep));
        }

        // The file map can be null, and that is checked before iterating, so a request with no
        // files yields only parameter entries.
        Map<String, FormFile[]> formFilesMap = MultipartRequestWrapper.getFileMap(request);
        FormFile[] formFiles = null;
        if (formFilesMap != null) {
            Iterator<String> itor = formFilesMap.keySet().iterator();
            while (itor.hasNext()) {
                name = itor.next();
                formFiles = formFilesMap.get(name);
                // Files are added after parameters, so a file field that shares a parameter's name
                // replaces that parameter's entry in the map.
                if (formFiles != null) {
                    // multpart request 는 일반적으로 name 이 중복될 수 있다.
                    reqMap.put(name, new FormFileRequestData(formFiles));
                }
            }
        }
        
        return reqMap;
    }

}
