/*
 * Names placeholder tokens and turns a Java value into the text that replaces each one: SQL-quoted
 * text for the language values, entity SQL values for the entity list, and a TO_DATE expression
 * for the as-of date. Constants without an override fall back to toString. getReplacementToken
 * gives the marked form of a token, which is a leading colon, plus a trailing colon for
 * AS_OF_DATE.
 */
package jaltenix.css.core.metadata.tokens;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public enum MetadataTokenKey {
  LANGUAGE("Language") {
    @Override
    public String toReplacementValue(Serializable pIncoming) {
      // Wraps the value in single quotes and doubles any inner quotes, so O'Neil becomes
      // 'O''Neil'.
      return safeQuoteSqlParameter(pIncoming);
    }
  },
  NLS_LANGUAGE("NLSLanguage") {
    @Override
    public String toReplacementValue(Serializable pIncoming) {
      return safeQuoteSqlParameter(pIncoming);
    }
  },
  ENTITY_LIST_EMPTY("ENTITY_ID_LIST_EMPTY"),
  // Entities rendered as a comma separated list of SQL values
  ENTITIES("ENTITY_ID_LIST") {
    @Override
    public String toReplacementValue(Serializable pIncoming) {
      if (pIncoming == null) {
        return null;
      } 
      
      // Each list element is cast to String, so a non-string element throws ClassCastException;
      // the results are joined with a comma and a space.
      if (pIncoming instanceof List<?> listValue) {
        return listValue.stream()
          .map(v -> (new ModuleEntity((String) v, "")).getSqlValue())
          .collect(Collectors.joining(", "));
      }
      
      return (new ModuleEntity(pIncoming.toString(), "")).getSqlValue();
    }
  },
  ENTITY_ID("entity_id"),
  AS_OF_DATE("AS_OF_DATE") {
    @Override
    protected boolean hasTrailingMarker() {
      return true;
    }

    @Override
    public String toReplacementValue(final Serializable pIncoming) {
      if (pIncoming == null) {
        return null;
      }
      
      final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      // Formatting in UTC fixes the calendar day, so epoch millis 0 gives TO_DATE('1970-01-01',
      // 'YYYY-MM-DD'). A new formatter on each call avoids sharing a SimpleDateFormat across
      // threads.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      
      if (pIncoming instanceof Date dateValue) {
        return String.format("TO_DATE('%s', 'YYYY-MM-DD')", dateFormat.format(dateValue));
      }
      
      if (pIncoming instanceof Long longValue) {
        return String.format("TO_DATE('%s', 'YYYY-MM-DD')", dateFormat.format(longValue));
      }
      
      // Any other type, such as a String, falls back to its unquoted toString.
      return super.toReplacementValue(pIncoming);
    }
  },
  ;

  private final String mReplacementToken;

  MetadataTokenKey(final String pReplacementToken) {
    this.mReplacementToken = pReplacementToken;
  }

  protected boolean hasTrailingMarker() {
    return false;
  }

  public String toReplacementValue(final Serializable pIncoming) {
    if (pIncoming == null) {
      return null;
    }
    
    return pIncoming.toString();
  };

  public String getReplacementToken() {
    return getReplacementToken(false);
  }

  /**
   * True returns the bare name, such as Language; false adds the markers and gives :Language or
   * :AS_OF_DATE:.
   */
  public String getReplacementToken(final boolean pOmitMarkers) {
    if (pOmitMarkers) {
      return this.mReplacementToken;
    } 
    
    final StringBuilder sb = new StringBuilder(":")
        .append(this.mReplacementToken);
    
    if (hasTrailingMarker()) {
      sb.append(":");
    }
    
    return sb.toString();
  }

  protected String safeQuoteSqlParameter(final Serializable pValue) {
    return CoreUtils.safeQuoteSqlParameter(pValue);
  }
}
