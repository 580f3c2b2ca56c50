/*
 * Abstract base for CSS table rows that gives subclasses shared helpers: sequence numbers,
 * list-of-values validators bound to this row's table definition, removal of permission rows for
 * one object, and JSON text parsing. Both JSON parsers use one static ObjectMapper shared by all
 * instances. They treat empty input as an empty collection and report unparsable input as a
 * FlexRuntimeException.
 */
package jaltenix.css.model.jdbc.framework;

import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.services.jdbc.framework.impl.FlexLOVValidator;
import jaltenix.core.services.services.SequenceGenerator;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CSSDBRow<T extends FlexDataObject, S extends FlexDBRow<T, S>> extends FlexDBRow<T, S>
{

	private static final String CLZ_NAM = CSSDBRow.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CSSDBRow.CLZ_NAM);
	/**
	 * Shared across all rows; only readers are derived from it here, and its configuration is
	 * never changed after creation.
	 */
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
	private static final long serialVersionUID = -5945009492664594364L;

	
	public CSSDBRow(FlexDBTable<S> pDef)
	{
		super(pDef);
	}
	
	/**
	 * Creates a new SequenceGenerator on each call and returns the next value of the named
	 * sequence.
	 */
	protected Long _nextSequenceNumber(String pSequenceName)
	{
		return (new SequenceGenerator()).next(pSequenceName);
	}

	/**
	 * Builds a validator for one attribute against the enum's constants, using this row's table
	 * definition; raw casts bridge the wildcard enum class to the validator's constructor.
	 */
	protected FlexLOVValidator<S> _lovValidator(int pAttributeIndex,
			Class<? extends Enum> pEnumClazz)
	{
		return new FlexLOVValidator((FlexDBTable<S>)this.getDef(), pAttributeIndex, (Class) pEnumClazz);
	}

	/**
	 * Deletes the security permissions for specified object type
	 * 
	 * @param pTxn
	 * @throws SQLException
	 */
	protected void deletePermissionsForObjectType(FlexTransaction pTxn, CSSSecurityObjectType objectType,
			long objectId) throws SQLException
	{
		String methodName = "deletePermissionsForObjectType";

		LOG.logInfo(methodName, "Deleting permissions for {0} {1}", new Object[] { objectType, objectId });

		// Filters only on object type name and object id, so every permission on that one object
		// is removed, whatever its user or action.
		FlexDBQueryCriteria criteria = FlxPermissionDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxPermissionDBRow.OBJECTTYPE_INDEX, objectType.name());
		criteria.andEqual(FlxPermissionDBRow.OBJECTID_INDEX, objectId);

		List<FlxPermissionDBRow> rows = FlxPermissionDBRow.getTableDef().selectAll(pTxn, criteria);
		// Rows are deleted one at a time in the caller's transaction, so the deletions commit or
		// roll back with the rest of the caller's work.
		for (FlxPermissionDBRow row : rows)
		{
			row.delete(pTxn);
		}
	}

	@SuppressWarnings("unchecked")
	protected <K, V> Map<K, V> getJSONAsMap(String pJSON, Class<V> pClass)
	{
		Map<K, V> jsonMap;
		// Empty input yields a new, mutable, empty map rather than null.
		if (FlexCommonUtils.isEmpty(pJSON))
		{
			jsonMap = new HashMap<K, V>();
		}
		else
		{
			try
			{
				// Jackson map readers produce String keys, so K is unchecked and only String
				// matches what is returned.
				jsonMap = JSON_MAPPER.readerForMapOf(pClass).readValue(pJSON);
			}
			catch (Exception e)
			{
				// Any parse error becomes a FlexRuntimeException carrying the message code and the
				// raw JSON; the cause is not passed on.
				throw new FlexRuntimeException("CSSML-00151", pJSON);
			}
		}
		return jsonMap;
	}

	@SuppressWarnings("unchecked")
	protected <V> List<V> getJSONAsList(String pJSON, Class<V> pClass)
	{
		List<V> jsonList;
		// Empty input yields a new, mutable, empty list rather than null; parse errors are handled
		// as in getJSONAsMap.
		if (FlexCommonUtils.isEmpty(pJSON))
		{
			jsonList = new ArrayList<V>();
		}
		else
		{
			try
			{
				jsonList = JSON_MAPPER.readerForListOf(pClass).readValue(pJSON);
			}
			catch (Exception e)
			{
				throw new FlexRuntimeException("CSSML-00151", pJSON);
			}
		}
		return jsonList;
	}
}
