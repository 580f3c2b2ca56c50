/*
 * Holds the login request fields with plain getters and setters. The three Boolean flags start as
 * false and their setters store only true or false. Their getters therefore never return null,
 * whether a body omits the key or sends null.
 */
package jaltenix.core.ws.rest.pojo;

/**
 * JSON body of the login call. The Boolean flags default to false, so a body without them logs in
 * without remember-me, device remembering or a backup code request.
 */
public class LoginDataObject
{
   private String mUsername;
   private String mPassword;
   private String mFingerprint;
   private String mDeviceIdentification;
   private String mAuthCode;
   private String mSharedSecretKey;
   /**
    * The initial value covers a body without the key, where the setter is never called.
    */
   private Boolean mRememberMe = Boolean.FALSE;
   private Boolean mRememberDevice = Boolean.FALSE;
   private Boolean mSendBackupCode = Boolean.FALSE;

   public String getUsername() {
      return mUsername;
   }

   public void setUsername(String pUsername) {
      mUsername = pUsername;
   }

   public String getPassword() {
      return mPassword;
   }

   public void setPassword(String pPassword) {
      mPassword = pPassword;
   }

   public String getFingerprint() {
      return mFingerprint;
   }

   public void setFingerprint(String pFingerprint) {
      mFingerprint = pFingerprint;
   }

   public String getDeviceIdentification() {
      return mDeviceIdentification;
   }

   public void setDeviceIdentification(String pDeviceIdentification) {
      mDeviceIdentification = pDeviceIdentification;
   }

   public String getAuthCode() {
      return mAuthCode;
   }

   public void setAuthCode(String pAuthCode) {
      mAuthCode = pAuthCode;
   }

   public String getSharedSecretKey() {
      return mSharedSecretKey;
   }

   public void setSharedSecretKey(String pSharedSecretKey) {
      mSharedSecretKey = pSharedSecretKey;
   }

   public Boolean getRememberMe() {
      return mRememberMe;
   }

   /**
    * A JSON null keeps the flag false.
    */
   public void setRememberMe(Boolean pRememberMe) {
      // Boolean.TRUE.equals gives true only for a true argument, so false and null both store
      // false, and a later false clears an earlier true.
      mRememberMe = Boolean.TRUE.equals(pRememberMe);
   }

   public Boolean getRememberDevice() {
      return mRememberDevice;
   }

   public void setRememberDevice(Boolean pRememberDevice) {
      // Same rule as remember-me: only a true argument stores true.
      mRememberDevice = Boolean.TRUE.equals(pRememberDevice);
   }

   public Boolean getSendBackupCode() {
      return mSendBackupCode;
   }

   public void setSendBackupCode(Boolean pSendBackupCode) {
      // Same rule again; null leaves the flag false.
      mSendBackupCode = Boolean.TRUE.equals(pSendBackupCode);
   }
}
