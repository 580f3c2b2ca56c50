package jaltenix.css.report.runoption.options.createdupdated;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Checks CREATED_BY and LAST_UPDATED_BY against the run's user list. With exclude set, a record
 * passes only when neither field is listed.
 */
public class RecordCreatedUpdatedByUsersValidator {

  private final List<String> mUsers;
  private final Boolean mExcludeUsers;

  public RecordCreatedUpdatedByUsersValidator(List<String> pUsers, Boolean pExcludeUsers) {
    mUsers = pUsers;
    mExcludeUsers = pExcludeUsers;
  }

  public boolean isRecordOrChildrenCreatedUpdatedBySpecificUser(DataRecord pRecord) {
    // With no users configured, every record passes.
    boolean isRecordValid = true;
    //Check this record for users.
    if (FlexCommonUtils.isNotEmpty(mUsers)) {
      boolean isParentOrChildrenValid = checkRecordCreatedUpdatedBy(pRecord);

      //Check child records ONLY if Users inclusion criteria is set.
      if (pRecord.hasChildRecords()) {
        for (Map.Entry<BaseModuleStep, List<DataRecord>> childRecordEntry : pRecord.getChildRecords()
            .entrySet()) {
          if (FlexCommonUtils.isNotEmpty(childRecordEntry.getValue())) {
            for (DataRecord childRecord : childRecordEntry.getValue()) {
              // The || short-circuits, so once a match is found the remaining children are not
              // recursed into.
              isParentOrChildrenValid =
                  isParentOrChildrenValid
                      || isRecordOrChildrenCreatedUpdatedBySpecificUser(childRecord);
            }
          }

        }
      }
      // One passing descendant is enough for the whole record to pass.
      isRecordValid = isParentOrChildrenValid;
    }
    return isRecordValid;
  }

  private boolean checkRecordCreatedUpdatedBy(DataRecord pRecord) {
    //Check if the user was Created or Updated by the users specified for the execution run.
    if (mExcludeUsers) {
      return !(
          //Actually created by user
          (
              mUsers.contains(
                  pRecord.getRecordFieldValue("CREATED_BY", "")) ||
                  //Actually last updated by user.
                  mUsers.contains(
                      pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""))
          ));
    }
    //Check if the user was Created or Updated by the users specified for the execution run.
    return mUsers
        .contains(pRecord.getRecordFieldValue("CREATED_BY", ""))
        || mUsers.contains(pRecord.getRecordFieldValue("LAST_UPDATED_BY", ""));
  }

}
