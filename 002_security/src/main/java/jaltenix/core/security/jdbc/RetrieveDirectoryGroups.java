/*
 * Runs an LDAP subtree search in pages using the paged-results control and collects the
 * distinguished names of the matching entries into a sorted, duplicate-free set. Each round sends
 * the cookie from the previous response, and the loop ends when the server returns no cookie or an
 * empty one.
 */
package jaltenix.core.security.jdbc;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Reads the groups of a directory, page by page: the distinguished names of the entries under the
 * search base that match the filter, as users' memberOf values name them.
 */
public class RetrieveDirectoryGroups {
	private final LdapContext mContext;
	private final String mSearchBase;
	private final String mSearchFilter;
	private final int mPageSize;

	public RetrieveDirectoryGroups(LdapContext pContext, String pSearchBase, String pSearchFilter, int pPageSize) {
		mContext = pContext;
		mSearchBase = pSearchBase;
		mSearchFilter = pSearchFilter;
		mPageSize = pPageSize;
	}

	public Set<String> getGroups() throws NamingException, IOException {
		Set<String> groups = new TreeSet<>();
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Only cn is requested; the stored name comes from getNameInNamespace, not from an
		// attribute.
		controls.setReturningAttributes(new String[] {"cn"});
		byte[] cookie = null;
		do {
			// The first request carries a null cookie; each later one resends the server's cookie
			// to get the next page of mPageSize entries.
			mContext.setRequestControls(new Control[] {new PagedResultsControl(mPageSize, cookie, Control.NONCRITICAL)});
			NamingEnumeration<SearchResult> results = mContext.search(mSearchBase, mSearchFilter, controls);
			while (results.hasMore()) {
				groups.add(results.next().getNameInNamespace());
			}
			// Cleared so that a response without a paged-results control ends the loop instead of
			// repeating the last cookie.
			cookie = null;
			Control[] responseControls = mContext.getResponseControls();
			if (responseControls != null) {
				for (Control control : responseControls) {
					if (control instanceof PagedResultsResponseControl pagedResponse) {
						cookie = pagedResponse.getCookie();
					}
				}
			}
		} while (cookie != null && cookie.length > 0);
		// Removes the paging control so later operations on the same context do not send it.
		mContext.setRequestControls(null);
		return groups;
	}
}
