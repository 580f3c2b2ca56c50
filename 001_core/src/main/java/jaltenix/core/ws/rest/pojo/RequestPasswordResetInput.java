package jaltenix.core.ws.rest.pojo;

/**
 * JSON body of the password reset request: the user whose password is to be reset.
 */
public class RequestPasswordResetInput
{
   /**
    * A body without username leaves this null.
    */
   private String mUsername;

   public String getUsername() {
      return mUsername;
   }

   public void setUsername(String pUsername) {
      mUsername = pUsername;
   }
}
