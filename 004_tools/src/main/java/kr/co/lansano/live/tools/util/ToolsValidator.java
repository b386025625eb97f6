/*
 * Reads a key from the configuration, decodes it through the inherited getDecoded, and prints a
 * banner naming either an expiry value or an issue site. A missing key, an encoding failure or a
 * null result goes to handleValidation, which prints an INVALID banner and throws, so validate
 * returns normally only after a successful decode.
 */
package kr.co.lansano.live.tools.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.impl.AbstractValidator;
import kr.co.lansano.live.security.codec.Base64Helper;
import kr.co.lansano.live.util.StringHelper;

public class ToolsValidator extends AbstractValidator {
	
	private static final String encodeKey = "LTLS";
	private static String versionNum = "2.0";
	private static final String lkey = "live.tools.key";

	/**
	 * @see kr.co.lansano.live.config.impl.AbstractValidator#validate(kr.co.lansano.live.config.Configurator)
	 */
	@Override
	public void validate(Configurator config) throws ConfiguratorException {
		String key = config.getString(lkey, null);
		if(StringHelper.isNull(key)) {
			// handleValidation always throws, so a missing key never reaches getDecoded.
			handleValidation();
		}
			
		List<String> decodedList = null;
		try {
			decodedList = getDecoded(key, encodeKey, "LT", versionNum);
		} catch(UnsupportedEncodingException e) {
			handleValidation();
		}
		String tolicense = "";
		if(decodedList != null) {
			// The eighth character of the ISSUE_NO field picks the banner text, so that field
			// needs at least eight characters or substring throws.
			if(decodedList.get(ISSUE_NO).substring(7,8).equals("9")) {
				tolicense = "until: " + decodedList.get(EXPIRE_DT);
			} else {
				tolicense = "to: " + decodedList.get(ISSUE_SITE);
			}
		} else {
			 handleValidation();
		}
		
		System.out.println(getMessage("Live Tools", versionNum, tolicense));
	}
	
	/**
	 * @throws ConfiguratorException 
	 * 
	 * @return void
	 */
	private void handleValidation() throws ConfiguratorException {
		System.out.println(getMessage("Live Tools", versionNum, "INVALID"));
		// The exception message is stored Base64-encoded and decoded only when it is thrown.
		throw new ConfiguratorException(Base64Helper.decode(
				"IyMgaW52YWxpZCBsaWNlbnNlIGtleS4="));
	}
	
}
