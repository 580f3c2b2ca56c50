/*
 * Exposes a GraphQL field that evaluates the inherited list data of a properties object.
 * getEvaluatedListData builds a CSSListDataEvaluationScript from the list data and the
 * is-expression flag, runs it, and returns the result as a list of ListValueDataObject.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.common.ListValueDataObject;
import jaltenix.core.services.pojo.DbPropertiesDataObject;
import jaltenix.css.model.script.CSSListDataEvaluationScript;

import java.util.List;

public class DbPropertiesExtDataObject extends DbPropertiesDataObject {

	@GraphQueryFieldMeta(nullable = true)
	public List<ListValueDataObject> getEvaluatedListData() {
		CSSListDataEvaluationScript listDataScript = getListDataScript();

		// The cast is unchecked, so it relies on eval returning a list of ListValueDataObject.
		return (List<ListValueDataObject>) listDataScript.eval();
	}

	/**
	 * Marked ignore, so it is not exposed as a query field. It is protected, so a subclass can
	 * override it to change what getEvaluatedListData evaluates.
	 */
	@GraphQueryFieldMeta(ignore = true)
	protected CSSListDataEvaluationScript getListDataScript() {
		return new CSSListDataEvaluationScript(getListData(), getIsListDataExpression());
	}
}
