/*
 * Checks the migrator key read from configuration: a missing key, or one for which getDecoded
 * returns null, ends in handleValidation, which prints an INVALID banner and throws
 * ConfiguratorException. A decoded key prints a banner naming either an expiry date or an issue
 * site.
 */
package kr.co.lansano.live.migrator.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kr.co.lansano.live.config.Configurator;
import kr.co.lansano.live.config.ConfiguratorException;
import kr.co.lansano.live.config.impl.AbstractValidator;
import kr.co.lansano.live.security.codec.Base64Helper;
import kr.co.lansano.live.util.StringHelper;

public class MigValidator extends AbstractValidator {
    /**
     * Passed to getDecoded together with the code "LM" and versionNum.
     */
    private static final String encodeKey = "LMG1";
    private static String versionNum = "1.0";
    private static final String lkey = "live.migrator.key";

    @Override
    public void validate(Configurator config) throws ConfiguratorException {
        try {
            String key = config.getString(lkey, null);

            // handleValidation always throws, so a missing key never reaches getDecoded.
            if (StringHelper.isNull(key))
                handleValidation();

            List<String> decodedList = getDecoded(key, encodeKey, "LM", versionNum);
            String tolicense = "";

            // A null result from getDecoded is handled the same way as a missing key.
            if (decodedList != null) {
                System.out.println(decodedList);
                // a '9' at this position of the issue number marks a key limited by expiry date
                if (decodedList.get(ISSUE_NO).substring(7,8).equals("9"))
                    tolicense = "until: " + decodedList.get(EXPIRE_DT);
                else
                    tolicense = "to: " + decodedList.get(ISSUE_SITE);
            } else
                handleValidation();

            System.out.println(getMessage("Live Migrator", versionNum, tolicense));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns normally; every call ends in ConfiguratorException after the INVALID banner.
     */
    private void handleValidation() throws ConfiguratorException {
        System.out.println(getMessage("Live Migrator", versionNum, "INVALID"));
        throw new ConfiguratorException(Base64Helper.decode(
                "IyMgaW52YWxpZCBsaWNlbnNlIGtleS4="));
    }

}
