package jaltenix.css.report.runoption.options.createdupdated;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Checks CREATED_ON and LAST_UPDATED_ON against optional bounds. Both ends are exclusive, because
 * Timestamp.after and before are strict.
 */
public class RecordCreatedUpdatedWithinDateRangeValidator {

  private final Timestamp mBeforeDate;
  private final Timestamp mAfterDate;

  public RecordCreatedUpdatedWithinDateRangeValidator(Timestamp pBeforeDate, Timestamp pAfterDate) {
    mBeforeDate = pBeforeDate;
    mAfterDate = pAfterDate;
  }

  public boolean isRecordOrChildrenCreatedUpdatedInDateRange(DataRecord pParentRecord) {
    // With no bounds set, every record is in range.
    boolean isRecordValid = true;

    if (mAfterDate != null ||
        mBeforeDate != null) {

      boolean isParentOrChildrenValid = checkRecordCreatedUpdatedOn(pParentRecord);

      // Children are searched only when the record itself is out of range, depth first.
      if (!isParentOrChildrenValid && pParentRecord.hasChildRecords()) {
        for (Map.Entry<BaseModuleStep, List<DataRecord>> childRecordEntry : pParentRecord
            .getChildRecords().entrySet()) {
          if (FlexCommonUtils.isNotEmpty(childRecordEntry.getValue())) {
            for (DataRecord childRecord : childRecordEntry.getValue()) {
              isParentOrChildrenValid = isRecordOrChildrenCreatedUpdatedInDateRange(childRecord);
              if (isParentOrChildrenValid) {
                break;
              }
            }
          }
          //Stop at the first child found in range.
          if (isParentOrChildrenValid) {
            break;
          }
        }
      }
      isRecordValid = isParentOrChildrenValid;

    }
    return isRecordValid;
  }

  private boolean checkRecordCreatedUpdatedOn(DataRecord pRecord) {
    Timestamp createdOn = pRecord
        .getRecordFieldValue("CREATED_ON", null);
    Timestamp updatedOn = pRecord
        .getRecordFieldValue("LAST_UPDATED_ON", null);

    // Values listed in INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES count as absent, the same
    // as null.
    boolean includeCreatedOn = createdOn != null && !CoreConstants.INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES.contains(createdOn.getTime());
    boolean includeUpdatedOn = updatedOn != null && !CoreConstants.INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES.contains(updatedOn.getTime());
    if (!(includeCreatedOn || includeUpdatedOn)) {
      //If neither CreatedOn nor LastUpdatedOn is present, then hide the record
      return false;
    }
    //If both after and before dates are set, the date must be within both.
    if (mAfterDate != null && mBeforeDate != null) {
      // Either date may satisfy the range. For example, with bounds Jan 1 to Jan 31, created Dec
      // 15 and updated Jan 10 is in range.
      return (includeCreatedOn &&
          //Is After date within range?
          (createdOn.after(mAfterDate)) &&
          //Is Before Date within range? If Yes, show.
          (createdOn.before(mBeforeDate))) || (includeUpdatedOn &&
          // Is After date within range?
          (updatedOn.after(mAfterDate))
              &&
              //Is Before Date within range? If Yes, show.
              (updatedOn.before(mBeforeDate)));
    } else if (mAfterDate != null) {
      return (
          // Is After date within range?
          (includeCreatedOn && (createdOn.after(mAfterDate)))
              || (includeUpdatedOn && (updatedOn.after(mAfterDate))));
    } else if (includeUpdatedOn) {
      return (
          //Is Before Date within range? Show it it is
          (updatedOn.before(mBeforeDate)));
    } else {
      return (includeCreatedOn && //Is Before Date within range? Show it it is
          (createdOn.before(mBeforeDate)));
    }
  }

  public boolean isRecordUpdatedInDateRange(DataRecord pRecord) {
    return isRecordChangeInDateRange(pRecord, "LAST_UPDATED_ON");
  }

  public boolean isRecordCreatedInDateRange(DataRecord pRecord) {
    return isRecordChangeInDateRange(pRecord, "CREATED_ON");
  }

  /**
   * Tests a single field on this record only, without looking at children.
   */
  private boolean isRecordChangeInDateRange(DataRecord pRecord, String pChangeField) {
    Timestamp changeTime = pRecord.getRecordFieldValue(pChangeField, null);

    //If it is missing or one of the invalid default values, we hide the records.
    boolean exclude = changeTime == null || CoreConstants.INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES.contains(changeTime.getTime());
    if (exclude) {
      return false;
    }

    //If both after and before dates are set, the date must be within both.
    if (mAfterDate != null && mBeforeDate != null) {
      // Is After date within range?
      return (changeTime.after(mAfterDate) &&
          //Is Before Date within range? Show it it is
          (changeTime.before(mBeforeDate)));
    } else if (mAfterDate != null) {
      return (changeTime.after(mAfterDate));
    } else { //Is Before date within range?
      return (changeTime.before(mBeforeDate));
    }
  }


}
