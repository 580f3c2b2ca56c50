package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Function;

/**
 * Calls the REST API of another Jaltenix application as the internal user, authenticated by an API
 * token of that user.
 */
public class FlexAppCallAPI extends FlexCoreSecurityServicesAPI {
	private static final String CLZ_NAM = FlexAppCallAPI.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * Opens a connection to the path under the base URL the server registry has for the application
	 * and hands it to the handler; a JSON body is sent first when one is given.
	 */
	public <T> T makeSystemAppCall(ApplicationOwnerEnum pApplicationOwner, String pPath, String pJsonBody, Function<FlexHttpURLConnection, T> pHandler) {
		final String methodName = "makeSystemAppCall";
		LOG.logInfoEntering(methodName, pApplicationOwner, pPath);
		// Read on every call, so a server that has only just sent its first heart beat is found;
		// null when no server of that application is registered.
		String baseUrl = new FlexServerRegistryAPI().getBaseUrlForApplicationOwnerUncached(pApplicationOwner);
		if (baseUrl == null) {
			throw new FlexAPIException(FlexCoreSecurityServicesMessages.EXC_CANNOT_CONNECT_TO_JALTENIX_APP, pApplicationOwner.name());
		}
		// Loading the token runs as the internal user when nobody is logged in; the token key is
		// the application's name.
		String token = FlexCoreSecurityServicesAPIExecutor.asInternalUserWhenAnonymous(
				() -> new UserTokenAPI().loadToken(new InternalUserTokenKeyDataObject(pApplicationOwner.name()))).getValue();
		try {
			// pPath is appended as it is to the base URL, which ends with the context root, so it
			// should begin with "/".
			FlexHttpURLConnection connection = new FlexHttpURLConnection(new URL(baseUrl + pPath));
			// The token goes as the user name with an empty password.
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((token + ":").getBytes(StandardCharsets.UTF_8)));
			if (pJsonBody != null) {
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setDoOutput(true);
				// The body is written and its stream closed before the handler runs, so the
				// handler only reads the response.
				try (OutputStream out = connection.getOutputStream()) {
					out.write(pJsonBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			T result = pHandler.apply(connection);
			LOG.logInfoExiting(methodName, result);
			return result;
		} catch (IOException e) {
			throw new FlexAPIException(e, FlexCoreSecurityServicesMessages.EXC_CANNOT_CONNECT_TO_JALTENIX_APP, pApplicationOwner.name());
		}
	}
}
