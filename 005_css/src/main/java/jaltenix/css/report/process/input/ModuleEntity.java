/*
 * Module entity with an id and a name, plus a way to render the id as an SQL value.
 */
package jaltenix.css.report.process.input;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;

public class ModuleEntity implements Serializable
{
	private static final long serialVersionUID = 1308816658038364762L;
	private String mId;
	private String mName;
	
	public ModuleEntity() { }

	public ModuleEntity(String pId, String pName)
	{
		this.mId = pId;
		this.mName = pName;
	}

	public String getId()
	{
		return this.mId;
	}

	/**
	 * Requires a non-null id. A quoted id whose body holds only doubled quotes is returned as is.
	 * Any other quoted id has its body's quotes doubled and is requoted, so 'a'b' becomes 'a''b'.
	 * An unquoted id that FlexCommonUtils.isLong accepts stays bare.
	 */
	@JsonIgnore
	public String getSqlValue()
	{
		if (mId.length() >= 2 && mId.startsWith("'") && mId.endsWith("'"))
		{
			String inner = mId.substring(1, mId.length() - 1);
			if (isWellFormedLiteralBody(inner))
			{
				return mId;
			}
			
			return String.format("'%s'", inner.replace("'", "''"));
		}
		
		// Embedded quotes are doubled so the literal stays intact
		return FlexCommonUtils.isLong(mId) ? mId : String.format("'%s'", mId.replace("'", "''"));
	}
	
	/**
	 * Removes each doubled quote pair, then checks that no single quote is left: a''b passes, a'b
	 * fails.
	 */
	private static boolean isWellFormedLiteralBody(String pBody)
	{
		return !pBody.replace("''", "").contains("'");
	}

	public void setId(String pId)
	{
		this.mId = pId;
	}

	public String getName()
	{
		return this.mName;
	}

	public void setName(String pName)
	{
		this.mName = pName;
	}
	
	/**
	 * Compares by name with the general process entity, not by id.
	 */
	@JsonIgnore
	public boolean isDefaultEntity()
	{
		return ProcessGroup.GENERAL_PROCESS_ENTITY.getName().equals(this.getName());
	}
	
	@Override
	public String toString()
	{
		return "ModuleEntity{" +
				"mId=" + mId +
				", mName=" + mName +
				'}';
	}
}
