package jaltenix.css.model.execution;

import jaltenix.css.model.CSSModelConstants;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Replaces the secret values (passwords and other secure properties of the data sources) in a
 * text by the mask.
 */
public class SecureTextMasker {

    private final List<String> mSecureValues = new ArrayList<>();

    public SecureTextMasker(List<String> pSecureValues) {
        if (pSecureValues != null) {
            for (String value : pSecureValues) {
                // Null and empty values are skipped.
                if (FlexCommonUtils.isNotEmpty(value)) {
                    mSecureValues.add(value);
                }
            }
        }
        // longer values first, so a value containing another is masked whole
        mSecureValues.sort(Comparator.comparingInt(String::length).reversed());
    }

    public String mask(String pText) {
        String text = pText;
        // A null text is returned as null.
        if (text != null) {
            for (String value : mSecureValues) {
                // A literal, case-sensitive replace, not a regular expression.
                text = text.replace(value, CSSModelConstants.ENCRYPTED_MASK);
            }
        }
        return text;
    }
}
