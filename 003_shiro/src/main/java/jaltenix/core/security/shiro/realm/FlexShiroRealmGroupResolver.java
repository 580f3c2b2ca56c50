package jaltenix.core.security.shiro.realm;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.shiro.authz.AuthorizationException;

/**
 * Resolves the Flex groups mapped to the groups of an external realm.
 */

public class FlexShiroRealmGroupResolver {
	/**
	 * The class name used by Java logger.
	 */
	static final private String CLZ_NAM = FlexShiroRealmGroupResolver.class.getName();
	/**
	 * Java logger.
	 */
	static private final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	private DataSource dataSource;
	
	private String groupsQuery;

	public FlexShiroRealmGroupResolver() {
	}

	public FlexShiroRealmGroupResolver( DataSource pDataSource, String pGroupsQuery ) {
		 setDataSource( pDataSource );
		 setGroupsQuery( pGroupsQuery );
	}

	public void setGroupsQuery( String pGroupsQuery ) { groupsQuery = pGroupsQuery; }

	public String getGroupsQuery() { return groupsQuery; }


	/**
	 * Set the data source.
	 * @param pDataSource - The data source.
	 */
	public void setDataSource( DataSource pDataSource ) { dataSource = pDataSource; }

	/**
	 * Get the data source.
	 * @return The data source.
	 */
	public DataSource getDataSource() { return dataSource; }


	/** 
	 * Get groups from a realm.  
	 * @param conn The connection.
	 * @param pRealmId The realm Id.
	 * @param pExternalGroupNames The realm groups.
	 * @return The Flex groups.
	 * @throws SQLException When there is a SQL error.
	 */
	private Set<String> getMappedFlexGroups(Connection conn, Long pRealmId, Collection<String> pExternalGroupNames) throws SQLException {

		String methodName = "getMappedFlexGroups" ;
		LOG.logFinestEntering(methodName, new Object[]{conn, pRealmId, pExternalGroupNames});

		Set<String> fdGroups = new LinkedHashSet<String>();

		if( FlexCommonUtils.isNotEmpty( pExternalGroupNames ) ) {
			
			// The configured query must end where a VALUES-style row list can follow, because the
			// text appended here is a parenthesised list of (1, name) rows. Its first placeholder
			// must be the realm id, since parameter 1 is bound to pRealmId below.
			StringBuilder groupsQuery = new StringBuilder(this.groupsQuery);
			groupsQuery.append("(");
			// Always add the NO_ROLE fallback entry
			groupsQuery.append("(1,'NO_ROLE')");

			// Each non-empty name adds one placeholder row. Two names give "((1,'NO_ROLE'), (1,
			// upper(?) ), (1, upper(?) ))", with parameters 2 and 3.
			for( String role: pExternalGroupNames ) {
				// Null and empty names are skipped here and again when binding. Both loops must
				// use the same test or the placeholder count and the bound values drift apart.
				if( FlexCommonUtils.isNotEmpty( role) ) {
					groupsQuery.append(", (1, upper(?) )");
				}
			}
			groupsQuery.append(")");

			String finalQuery = groupsQuery.toString();

			LOG.logFinest(methodName, "Running query {0} using realm id {1} for each group.", new Object[]{finalQuery, pRealmId}) ;

			try( PreparedStatement ps = conn.prepareStatement(finalQuery) ) {
				ps.setLong(1, pRealmId);
				// Group parameters start at 2 because parameter 1 holds the realm id.
				int i = 2;
				for( String role: pExternalGroupNames ) {
					// Only roles that got a placeholder above are bound
					if( FlexCommonUtils.isNotEmpty( role) ) {
						// The raw name is bound; upper() in the SQL makes the comparison
						// case-insensitive.
						ps.setString(i, role);
						i++ ;
					}
				}

				try( ResultSet rs = ps.executeQuery() ) {
					while( rs.next() ) {
						String fdGroup = rs.getString(1) ;
						LOG.logFinest(methodName, "Found group {0}", new Object[]{fdGroup});
						// The LinkedHashSet drops duplicate group names and keeps them in the
						// order the query returned them.
						fdGroups.add(fdGroup);
					}
				}
			}
		} else {
			// An empty or null collection skips the database entirely and yields an empty set, not
			// null.
			LOG.logInfo(methodName, "No realm groups were found, so no need to try and match to Flex groups.");
		}

		LOG.logFinestExiting(methodName, fdGroups);
		
		return fdGroups;
	}

	/**
	 * Resolve groups in Flex.
	 * @param pRealmId The realm Id.
	 * @param pExternalGroupNames Groups in the external realm.
	 * @return The groups in Flex.
	 */
	public Set<String> resolveFlexGroupsForExternalGroups(final Long pRealmId, final Collection<String> pExternalGroupNames) {

		String methodName = "resolveFlexGroupsForExternalGroups";
		LOG.logFinestEntering(methodName, new Object[]{pRealmId, pExternalGroupNames});
		Set<String> fdGroups = null;
	    
		// Each call borrows a connection from the data source and closes it on exit.
		try(Connection conn = dataSource.getConnection()) {
		    fdGroups = getMappedFlexGroups(conn, pRealmId, pExternalGroupNames);
		} catch( SQLException e ) {
			String message = String.format("There was a SQL error while getting fdGroups for realm [%s]", pRealmId);
			LOG.logSevere(methodName, message, e);
			// SQL failures surface as a Shiro AuthorizationException, so callers see an
			// authorization failure rather than a checked exception.
			throw new AuthorizationException(message, e);
		}

		LOG.logFinestExiting(methodName, fdGroups);

		return fdGroups;
	}
}
