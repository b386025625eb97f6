/*
 * Chooses the sifting key for a logging event from the MDC entry named by getKey(). It falls back
 * to getDefaultValue() when the event has no MDC map or when StringHelper.isNull flags the entry,
 * not only when the key is absent.
 */
package kr.co.lansano.live.log.logback;

import ch.qos.logback.classic.sift.MDCBasedDiscriminator;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import kr.co.lansano.live.util.StringHelper;

public class ExtendMDCBasedDiscriminator extends MDCBasedDiscriminator {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public String getDiscriminatingValue(ILoggingEvent event) {

		// get the MDC property
		Map mdcMap = event.getMDCPropertyMap();
		if(mdcMap == null) {
			return getDefaultValue();
		} else {
			String mdcValue = (String) mdcMap.get(getKey());
			if (StringHelper.isNull(mdcValue) ) {
				return getDefaultValue();
			}
			return mdcValue;
		}
	}
}
