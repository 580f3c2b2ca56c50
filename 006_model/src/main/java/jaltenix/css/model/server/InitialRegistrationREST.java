package jaltenix.css.model.server;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.ws.rest.FlexRESTAPI;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.jdbc.InitialRegistrationDBAccess;
import jaltenix.css.model.pojo.InitialRegistrationDataObject;
import jaltenix.ff.common.core.context.FlexContext;

import java.sql.SQLException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The initial registration (route /rest/v2/registration, open to anonymous callers): the first
 * administrator, the default licence and the server URL. No user is signed in yet, so the rows are
 * recorded as written by the internal user.
 */
@Path("v2")
@Consumes(MediaType.APPLICATION_JSON)
public class InitialRegistrationREST extends FlexRESTAPI {

    @POST
    @Path("registration")
    public Response register(InitialRegistrationDataObject pPojo) {
        return setupAndInvokeWithErrorHandling(() -> {
            // The user name is set before the transaction opens, so the registration rows carry
            // the internal user as their writer. No user is signed in on this route.
            FlexContext.singleton().getUserProfile().setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
            try (CSSAPITransaction transaction = new CSSAPITransaction("initialRegistration")) {
                new InitialRegistrationDBAccess(transaction).initialRegistration(pPojo);
                // Commit only runs once initialRegistration has returned. If it throws, the
                // transaction is closed without having been committed.
                transaction.commit();
            } catch (SQLException e) {
                // SQLException is checked and cannot leave the lambda, so it is rethrown unchecked
                // for setupAndInvokeWithErrorHandling to receive.
                throw new IllegalStateException(e);
            }
            return Response.ok().build();
        }, "register");
    }
}
