/*
 * Collects the pieces of one select statement clause by clause and renders them as SQL text. Each
 * clause is an insertion-ordered set, so a repeated piece appears once, in the place where it was
 * first added. Select, from, join and where pieces are normalized on the way in, with empty input
 * becoming null, while group by and order by pieces are stored as given. Nulls are dropped at
 * render time, and toSQLString wraps the query as an aliased subquery when as was called.
 */
package jaltenix.css.report.process.sql;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SQLBuilder
{
	/**
	 * LinkedHashSet keeps first-insertion order and ignores a second add of the same text.
	 */
	private final Set<String> mSelectElements = new LinkedHashSet<String>();
	private final Set<String> mFromElements = new LinkedHashSet<String>();
	private final Set<String> mJoinElements = new LinkedHashSet<String>();
	private final Set<String> mWhereElements = new LinkedHashSet<String>();
	private final Set<String> mGroupByElements = new LinkedHashSet<String>();
	private final Set<String> mOrderByElements = new LinkedHashSet<String>();
	
	/**
	 * When empty, toSQLString returns the bare query instead of a subquery.
	 */
	private String mAlias;
	
	public SQLBuilder select(String pElement)
	{
		mSelectElements.add(normalizeElement(pElement));
		return this;
	}
	
	public SQLBuilder from(String pElement)
	{
		final String normalizedFrom = normalizeElement(pElement);
		
		// Only lists that contain a comma are split; each part becomes its own from element, so a
		// table listed again is dropped.
		if (normalizedFrom != null && normalizedFrom.contains(","))
		{
			// pull out all froms separately
			for (String from : splitFromClause(normalizedFrom))
			{
				mFromElements.add(from.trim());
			}
		}
		else
		{
			mFromElements.add(normalizedFrom);
		}
		
		return this;
	}
	
	public SQLBuilder join(String pElement)
	{
		mJoinElements.add(normalizeElement(pElement));
		return this;
	}
	
	public SQLBuilder as(String pAlias)
	{
		mAlias = pAlias;
		return this;
	}
	
	public SQLBuilder where(String pElement)
	{
		mWhereElements.add(normalizeElement(pElement));
		return this;
	}
	
	public SQLBuilder whereOr(String... pElements)
	{
		// The parentheses keep the or-group intact once where elements are joined with and:
		// whereOr(a, b) then where(c) renders (a or b) and c.
		final String joinedWithOr = String.join(" or ", pElements);
		mWhereElements.add(normalizeElement(String.format("(%s)", joinedWithOr)));
		return this;
	}
	
	public SQLBuilder groupBy(String pElement)
	{
		mGroupByElements.add(pElement);
		return this;
	}
	
	public SQLBuilder orderBy(String pElement)
	{
		mOrderByElements.add(pElement);
		return this;
	}
	
	public String toSQLString()
	{
		final String innerSQL = toInnerSQLString();
		
		if (FlexCommonUtils.isEmpty(mAlias))
		{
			return innerSQL;
		}
		
		return String.format("(%s) as %s", innerSQL, mAlias);
	}
	
	public String getSelectString()
	{
		return String.join(", ", removeBadElements(mSelectElements));
	}
	
	public String getFromString()
	{
		// Tables are comma-separated and join pieces follow after one space, for example t1, t2
		// left join t3 on a condition.
		return String.format("%s %s",  
				String.join(", ", removeBadElements(mFromElements)),
				String.join(" ", removeBadElements(mJoinElements)));
	}
	
	public String getWhereString()
	{
		return String.join(" and ", removeBadElements(mWhereElements));
	}
	
	public String getGroupByString()
	{
		return String.join(", ", removeBadElements(mGroupByElements));
	}
	
	public String getOrderByString()
	{
		return String.join(", ", removeBadElements(mOrderByElements));
	}

	private String toInnerSQLString()
	{
		final String
			whereStr = getWhereString(),
			groupStr = getGroupByString(),
			orderStr = getOrderByString();
		
		// A missing where, group by or order by section leaves an empty line, and the final trim
		// drops the trailing ones.
		return "select %s\nfrom %s\n%s\n%s\n%s\n".formatted(
				getSelectString(),
				getFromString(),
				FlexCommonUtils.isNotEmpty(whereStr) ? "where " + whereStr : "",
				FlexCommonUtils.isNotEmpty(groupStr) ? "group by " + groupStr : "",
				FlexCommonUtils.isNotEmpty(orderStr) ? "order by " + orderStr : "")
				.trim();
	}
	
	private <T> Set<T> removeBadElements(Set<T> pList)
	{
		// Returns a new set, leaving the stored elements untouched.
		return pList.stream()
			.filter(Objects::nonNull)
			.collect(Collectors.toCollection(LinkedHashSet::new));
	}
	
	// strips leading/trailing commas, a leading FROM/WHERE keyword and dangling "and"
	private String normalizeElement(String pInput)
	{
		// Null marks an empty piece; removeBadElements drops it when rendering.
		if (FlexCommonUtils.isEmpty(pInput))
		{
			return null;
		}
		
		String normalized = pInput.trim();
		
		if (normalized.startsWith(","))
		{
			normalized = normalized.replaceFirst(",+", "");
		}
		
		if (normalized.endsWith(","))
		{
			normalized = normalized.replaceAll(",+$", "");
		}
		
		// Matches the FROM keyword only as a whole word, so an element such as "FROMAGE" keeps
		// its name. WHERE below works the same way.
		if (normalized.matches("(?is)^from\\b.*"))
		{
			// substring(4) drops the keyword itself and the final trim removes the space after it,
			// so ", from t1," ends as t1.
			normalized = normalized.substring(4);
		}
		
		if (normalized.matches("(?is)^where\\b.*"))
		{
			normalized = normalized.substring(5);
		}
		
		normalized = normalized.replaceAll("(?i)^\\s*and\\b|\\band\\s*$", "");
		// Runs of two or more whitespace characters, line breaks included, become one space.
		normalized = normalized.replaceAll("\\s\\s+", " ");
		
		return normalized.trim();
	}
	
	// splits on commas that are not nested inside parentheses
	private List<String> splitFromClause(String from)
    {
        List<String> parts = new ArrayList<>();
        
        StringBuilder current = new StringBuilder();
        // Depth rises on ( and falls on ), and only commas at depth zero split, so "a, (select x,
        // y from b) c" gives a and (select x, y from b) c.
        int parenLevel = 0;

        for (char c : from.toCharArray())
        {
            if (c == '(')
            {
            	parenLevel++;
            }
            else if (c == ')')
            {
            	parenLevel--;
            }
            else if (c == ',' && parenLevel == 0)
            {
                parts.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }

        // Adds the text after the last top-level comma.
        if (current.length() > 0)
        {
        	parts.add(current.toString().trim());
        }
        
        return parts;
    }

}
