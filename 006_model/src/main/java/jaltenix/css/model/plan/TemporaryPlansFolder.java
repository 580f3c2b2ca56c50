/*
 * Creates a fresh working directory for the current user under the server's temporary plans root,
 * and clean() deletes it with everything inside.
 */
package jaltenix.css.model.plan;

import jaltenix.core.dataaccess.utils.InMemorySequence;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

public class TemporaryPlansFolder {

	private final File mFolder;
	
	public TemporaryPlansFolder() {
		// The user name and the next in-memory sequence value form the subfolder. For example,
		// user u1 and sequence 42 give root/u1/42. The directory is created right away.
		mFolder = new File(
				CSSServer.singleton().getTemporaryPlansRootDirectory(),
				FlexContext.singleton().getUserProfile().getUserName() + "/" + InMemorySequence.singleton().nextSequence());
		 
		FlexFileUtils.ensureDirectory(mFolder);
	}
	
	public File getFolder() {
		return mFolder;
	}
	
	public void clean() {
		FlexFileUtils.deleteDirectorySafely(mFolder);
	}
	
}
