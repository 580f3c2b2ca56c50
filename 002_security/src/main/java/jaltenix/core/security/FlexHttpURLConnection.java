/*
 * Wraps a java.net HttpURLConnection opened from the URL given at construction and passes each
 * call straight to it. REST_METHOD limits request methods to four, whose names are passed as the
 * method. As HttpURLConnection requires, the method, headers and setDoOutput are set before
 * connect or the streams.
 */
package jaltenix.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP connection to another Jaltenix application, opened by FlexAppCallAPI.
 */
public class FlexHttpURLConnection {

	public enum REST_METHOD {
		GET, POST, PUT, DELETE
	}

	private final HttpURLConnection mConnection;

	public FlexHttpURLConnection(URL pURL) throws IOException {
		// The cast holds only for http and https URLs; openConnection does not yet contact the
		// server.
		mConnection = (HttpURLConnection) pURL.openConnection();
	}

	public void setRequestMethod(REST_METHOD pMethod) throws IOException {
		mConnection.setRequestMethod(pMethod.name());
	}

	public void setRequestProperty(String pKey, String pValue) {
		mConnection.setRequestProperty(pKey, pValue);
	}

	public void setDoOutput(boolean pDoOutput) {
		mConnection.setDoOutput(pDoOutput);
	}

	public OutputStream getOutputStream() throws IOException {
		return mConnection.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return mConnection.getInputStream();
	}

	public void connect() throws IOException {
		mConnection.connect();
	}

	public int getResponseCode() throws IOException {
		return mConnection.getResponseCode();
	}

	public void disconnect() {
		mConnection.disconnect();
	}
}
