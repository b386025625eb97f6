/*
 * Keeps the RequestData parsed for each request field name in a HashMap. A later put under the
 * same name replaces the earlier entry, and the key set drives which tables a reader expands.
 */
package kr.co.lansano.live.web.mapper.input;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RequestDataMap {
    private Map<String, RequestData> reqMap = new HashMap<String, RequestData>();

    public void put(String key, RequestData reqData) {
        reqMap.put(key, reqData);
    }
    
    public RequestData get(String key) {
        return reqMap.get(key);
    }
    
    public int size() {
        return reqMap.size();
    }
    
    public Set<String> keySet() {
        return reqMap.keySet();
    }
    
    public boolean containsKey(String key) {
        return reqMap.containsKey(key);
    }
    
    /**
     * Lists the entries as [key=data] in HashMap order, which is not stable. Each value's toString
     * is called, so a null value put here would throw.
     */
    @Override
    public String toString() {
        Set<String> keyset = reqMap.keySet();
        String key = null;
        Iterator<String> itor = keyset.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("REQUEST DATA : ");
        while(itor.hasNext()) {
            key = itor.next();
            sb.append(new StringBuilder("[").append(key).append("=").toString());
            RequestData reqData = reqMap.get(key);
            sb.append(reqData.toString());
            sb.append("] ");
        }
        return sb.toString();
    }

}
