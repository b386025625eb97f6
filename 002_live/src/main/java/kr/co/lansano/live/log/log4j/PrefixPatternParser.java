/*
 * Parser for the PrefixPatternLayout prefix pattern. Its formatter table maps the 's' conversion
 * character to ServiceIdFormatter, and the inherited initialize and parse logic build the
 * formatter chain.
 */
package kr.co.lansano.live.log.log4j;

import java.util.HashMap;
import java.util.Map;

import kr.co.lansano.live.log.format.AbstractPatternParser;
import kr.co.lansano.live.log.format.PatternFormatter;
import kr.co.lansano.live.log.format.ServiceIdFormatter;

public class PrefixPatternParser extends AbstractPatternParser {

    /**
     * Constructor 
     */
    public PrefixPatternParser() {
        super();

        // Define formatter
        Map<Character, PatternFormatter> fmap = new HashMap<Character, PatternFormatter>();
        fmap.put('s', new ServiceIdFormatter());
        initialize(fmap);
    }
}
