/*
 * Builds a WHERE fragment that restricts a step's rows by creation and update timestamps and by
 * creating or updating user. Column expressions come from the step's first SQL entry, and a column
 * given as a literal 0 or 1 counts as absent. getCreatedUpdatedClause ANDs the date clause with
 * the user clause when both exist, or else uses whichever exists.
 */
package jaltenix.css.report.runoption.options.createdupdated;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.sql.SQLBuilder;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.List;
import java.util.Set;

public class CreatedUpdatedClauseGenerator
{
	private final BaseModuleStep mStep;
	private final List<String> mUsers;
	/**
	 * Comma-separated quoted user literals, built lazily and cached after the first non-empty
	 * build.
	 */
	private String mUsersListSqlString;
	private final Boolean mExcludeUsers;
	private final Timestamp mBeforeDate;
	private final Timestamp mAfterDate;

	public CreatedUpdatedClauseGenerator(BaseModuleStep pStep, Timestamp pBeforeDate, Timestamp pAfterDate, List<String> pUsers
		, Boolean pExcludeUsers)
	{
		mStep = pStep;
		mBeforeDate = pBeforeDate;
		mAfterDate = pAfterDate;
		mUsers = pUsers;
		// Must follow the mUsers assignment because the build reads it; the build does not read
		// mExcludeUsers.
		mUsersListSqlString = getUsersListSqlString();
		mExcludeUsers = pExcludeUsers;
	}

	public String getUsersListSqlString()
	{
		// Stays null when there are no users, so it is rebuilt on each call until users exist.
		if (mUsersListSqlString == null && FlexCommonUtils.isNotEmpty(mUsers))
		{
			// Escape embedded single quotes so each user stays a single SQL literal
			List<String> formattedUsers = mUsers.stream().map(val -> String.format("'%s'", val == null ? null : val.replace("'", "''"))).toList();
			// A null user becomes 'null'; for example, users a'b and c give 'a''b','c'.
			mUsersListSqlString = FlexCommonUtils.toString(formattedUsers, ",");
		}
		return mUsersListSqlString;
	}

	public String getCreatedUpdatedClause()
	{
		SQLBuilder createdUpdatedSql = new SQLBuilder();
		String createdUpdatedOnClause = getCreatedUpdatedOnClause(mStep);
		String usersClause            = getUsersClause(mStep);

		if(FlexCommonUtils.isNotEmpty(createdUpdatedOnClause)
			&& FlexCommonUtils.isNotEmpty(usersClause)) { createdUpdatedSql.where(String.format("(%s AND %s)", createdUpdatedOnClause, usersClause)); }
		else if(FlexCommonUtils.isNotEmpty(createdUpdatedOnClause)) { createdUpdatedSql.where(createdUpdatedOnClause); }
		else if(FlexCommonUtils.isNotEmpty(usersClause))            { createdUpdatedSql.where(usersClause); }

		// When both the date clause and the user clause are empty, no condition is added to the
		// builder.
		return createdUpdatedSql.getWhereString();
	}

	private String getUsersClause(BaseModuleStep pStep)
	{
		if (FlexCommonUtils.isEmpty(mUsers))
		{
			return  "";
		}

		String inUsersString 	       = getUsersListSqlString();
		Set<String> ignoreValues       = Set.of("0", "1");
		// Reads only the first step SQL entry; a step with no entries fails on get(0).
		String createdBy               = pStep.getStepSql().get(0).getCreatedBy();
		String updatedBy               = pStep.getStepSql().get(0).getLastUpdatedBy();
		// mExcludeUsers is unboxed here, so a null flag throws NullPointerException whenever users
		// are given.
		String compareType             = (mExcludeUsers ? "not in" : "in");
		String createdByClause         = "";
		String updatedByClause         = "";
		SQLBuilder sql 				   = new SQLBuilder();

		// A column given as 0 or 1 yields no condition, e.g. createdBy 1 with users a and b leaves
		// only the updated-by test against 'a','b'.
		if(ignoreValues.contains(createdBy) == false) { createdByClause 	= String.format("%s %s (%s)", createdBy, compareType, inUsersString); }
		if(ignoreValues.contains(updatedBy) == false) { updatedByClause 	= String.format("%s %s (%s)", updatedBy, compareType, inUsersString); }

		// If both columns are ignored, nothing is added to the builder and users do not restrict
		// the rows.
		if(FlexCommonUtils.isNotEmpty(createdByClause) || FlexCommonUtils.isNotEmpty(updatedByClause))
		{
			// Exclusion needs every present column outside the list, so its conditions are ANDed;
			// inclusion ORs them so either column may match.
			if(mExcludeUsers)
			{
				if(FlexCommonUtils.isNotEmpty(createdByClause) && FlexCommonUtils.isNotEmpty(updatedByClause))
				{
					sql.where(String.format("(%s and %s)", createdByClause, updatedByClause));
				}
				else
				{
					sql.where(FlexCommonUtils.isNotEmpty(createdByClause) ? createdByClause : updatedByClause);
				}
			}
			else
			{
				sql.whereOr(createdByClause, updatedByClause);
			}
		}

		return sql.getWhereString();
	}

	private String getCreatedUpdatedOnClause(BaseModuleStep pStep)
	{
		if(mAfterDate == null && mBeforeDate == null) { return ""; }

		// Unlike the user columns, quoted '0' and '1' also count as absent here.
		Set<String> ignoreValues      = Set.of("0", "1", "'0'", "'1'");
		String      createdOn         = pStep.getStepSql().get(0).getCreationDate();
		String      updatedOn         = pStep.getStepSql().get(0).getLastUpdateDate();
		boolean     includeCreatedOn  = ! ignoreValues.contains(createdOn);
		boolean     includeUpdatedOn  = ! ignoreValues.contains(updatedOn);
		SQLBuilder  sql               = new SQLBuilder();

		// At least one fraction digit always follows a decimal point, so a whole-second time
		// prints as 10:15:30.0 and fits the FF part of the to_timestamp mask.
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss")
			                                                        .appendFraction(ChronoField.NANO_OF_SECOND, 1, 9 , true)
			                                                        .toFormatter();

		// When dates are requested but neither date column is usable, an always-false condition
		// makes the filter match nothing rather than be dropped.
		if(    includeCreatedOn == false &&
			   includeUpdatedOn == false    )
		{
			// Neither of the required fields existed.  Return "1 = 2"
			sql.where("1 = 2");
		}

		else if(mAfterDate != null
			&&
			mBeforeDate !=null)
		{
			String displayAfterDate = String.format("to_timestamp('%s','YYYY-MM-DD HH24:MI:SS.FF')", mAfterDate.toLocalDateTime().format(formatter));
			String displayBeforeDate = String.format("to_timestamp('%s','YYYY-MM-DD HH24:MI:SS.FF')", mBeforeDate.toLocalDateTime().format(formatter));

			if(    includeCreatedOn &&
				   includeUpdatedOn    )
			{
				// With both columns the range is asymmetric: the row must be created or updated on
				// or after the after date, and updated on or before the before date.
				sql.where(String.format("((%s >= %s or %s >= %s) and %s <= %s)",
					createdOn, displayAfterDate, updatedOn, displayAfterDate,updatedOn, displayBeforeDate));
			}
			else if(includeCreatedOn)
			{
				// between is inclusive at both ends.
				sql.where(String.format("%s between %s and %s", createdOn, displayAfterDate, displayBeforeDate));
			}
			else
			{
				sql.where(String.format("%s between %s and %s", updatedOn, displayAfterDate, displayBeforeDate));
			}
		}

		else if(mBeforeDate != null)
		{
			String displayBeforeDate = String.format("to_timestamp('%s','YYYY-MM-DD HH24:MI:SS.FF')", mBeforeDate.toLocalDateTime().format(formatter));

			// The before-only case prefers the update column and falls back to the creation
			// column; the first branch ensures at least one of them is usable.
			if(includeUpdatedOn) { sql.where(String.format("%s <= %s", updatedOn, displayBeforeDate)); }
			else                 { sql.where(String.format("%s <= %s", createdOn, displayBeforeDate)); }
		}

		else /* afterDate != null */
		{
			// The after-only case accepts either column on or after the date, matching the lower
			// bound of the full-range case.
			String displayAfterDate = String.format("to_timestamp('%s','YYYY-MM-DD HH24:MI:SS.FF')", mAfterDate.toLocalDateTime().format(formatter));

			if(includeCreatedOn &&
				   includeUpdatedOn   )
			{
				sql.where(String.format("(%s >= %s or %s >= %s)",
					createdOn, displayAfterDate, updatedOn, displayAfterDate));
			}
			else if(includeCreatedOn)
			{
				sql.where(String.format("%s >= %s", createdOn, displayAfterDate));
			}
			else
			{
				sql.where(String.format("%s >= %s", updatedOn, displayAfterDate));
			}
		}

		return sql.getWhereString();
	}
}
