package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.graphql.FlexGraphQLSchema;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.LicenseInfoGenDBRow;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.pojo.LicenseInfoDataObject;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for the CSS_LICENSE_INFO DB table-row.
 *
 */
public class LicenseInfoDBRow extends LicenseInfoGenDBRow {

    private static final long serialVersionUID = -8107400723275592675L;

    private static final String CLZ_NAM = LicenseInfoDBRow.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * DataObject factory method. Populates the data object from this DB row.
     * @return LicenseInfoDataObject
     */
    @Override
    public LicenseInfoDataObject toDataObject() {
        // Copies every column except the license key's decoded form; callers needing the parsed
        // license use toLicenseDetails instead.
        LicenseInfoDataObject dobj = new LicenseInfoDataObject();
        dobj.setLicenseInfoId(this.getLicenseInfoId());
        dobj.setLicenseKey(this.getLicenseKey());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    /**
     * DataObject population method. Updates this DB row based on the data object property values.
     * @param dobj LicenseInfoDataObject
     */
    @Override
    public void fromDataObject(LicenseInfoDataObject dobj) {
        // The ID and audit columns are never taken from the data object, so a caller cannot
        // overwrite them through this path.
        this.setLicenseKey(dobj.getLicenseKey());
        // A null version number leaves the row's current version in place rather than clearing it.
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Shares CONFIGURATION_SEQ with the other configuration tables, so IDs are unique across
        // them, not just within this table.
        this.setLicenseInfoId(this._nextSequenceNumber("CONFIGURATION_SEQ"));
    }

    @Override
    public void _afterCommit() {
        final String methodName = "afterCommit";
        LOG.logFinerEntering(methodName);

        super._afterCommit();

        // Compares the cached debug flag with the flag implied by the newly committed license;
        // only a change triggers the rebuild below.
        boolean oldDebugAllowed = LicenseCache.singleton().isDebugAllowedFromCache();
        LicenseDetails newDetails = this.toLicenseDetails();
        // A license with no customer name counts as debug not allowed.
        boolean newDebugAllowed = newDetails.getCustomerName() != null &&
                newDetails.getCustomerName().startsWith("ExampleVendor");
        if (oldDebugAllowed != newDebugAllowed) {
            // The cache is cleared before the schema reset so the rebuilt schema reads the new
            // license state rather than the stale one.
            LicenseCache.singleton().clear();
            FlexGraphQLSchema.singleton().resetSchema();
            // Rebuilding here moves the cost to commit time instead of the first request that
            // needs the schema.
            FlexGraphQLSchema.singleton().getSchema(); // rebuild the schema after the reset
        }
        LOG.logFinerExiting(methodName);
    }

    /**
     * JSON keys like 'expiryDate' are not compile-time-checked. This verifies all that, actively.
     * @param pTxn FlexTransaction
     * @throws SQLException
     */
    @Override
    public void _customValidate(FlexTransaction pTxn) throws SQLException {
        super._customValidate(pTxn);
        try {
            // Runs the full signature check and JSON parse only to surface errors; the result is
            // discarded.
            this.toLicenseDetails();
        } catch (JSONException jsone) {
            LOG.logWarning("_customValidate", jsone, "Invalid license");
            // JSON errors get their own code with the parser's message, minus the class name, so a
            // user can see which key is wrong.
            String message = jsone.getMessage().replace("JSONObject", "");
            throw new FlexAPIException("CSSML-10002", message);
        } catch (Exception fe) {
            LOG.logWarning("_customValidate", fe, "Invalid license");
            // Any other failure, including a bad signature or an unknown plugin type, maps to the
            // generic invalid-license code.
            throw new FlexAPIException("CSSML-10000");
        }
    }

    /**
     * Process the stored signature-based license-key to get a decoded JSON representation.
     * @return LicenseDetails a POJO representation of this license.
     */
    public LicenseDetails toLicenseDetails() {
        String clearTextLicense = this._fromStoredLicense(); // as a JSON-formatted String
        LicenseDetails licenseDetails = new LicenseDetails();
        try {
            JSONObject json = FlexJsonUtils.getJSON(clearTextLicense);
            // The keys _internal, customerName and plugins are required; getString and
            // getJSONObject throw JSONException when one is absent.
            licenseDetails.setInternalKey(json.getString("_internal"));
            licenseDetails.setCustomerName(json.getString("customerName"));
            String expiryDate = json.optString("expiryDate");
            if (FlexCommonUtils.isNotEmpty(expiryDate)) { // expiry date is optional
                // An expiry date such as 03-31-2025 becomes 03-31-2025 23:59:59 in the server's
                // default time zone, so the license stays valid through that whole day.
                licenseDetails.setExpiryDate(FlexDateTimeUtils.stringToDate(expiryDate + " 235959",
                        "MM-dd-yyyy HHmmss", TimeZone.getDefault()));
            }
            licenseDetails.setProduct(json.optString("product", "CSS")); // default to "CSS"
            licenseDetails.setUserLimit(json.optInt("userLimit", 0)); // default to 0
            JSONObject plugins = json.getJSONObject("plugins");
            final Iterator<String> it = plugins.keys();
            while (it.hasNext()) {
                final String appType = it.next();
                final List<String> licenseAreas = new ArrayList<>();
                // The list is registered before it is filled, so an unknown application type
                // throws at this line before any areas are read.
                licenseDetails.getPlugins().put(CSSApplicationTypeEnum.valueOf(appType), licenseAreas);
                final JSONArray jsonArray = plugins.getJSONArray(appType);
                for (int i = 0; i < jsonArray.length(); i++) {
                    licenseAreas.add(jsonArray.getString(i));
                }
            }
        } catch (FlexCheckedException pE) {
            throw new FlexFrameworkException(pE);
        }

        // Backfill every application type not declared in the license with an empty list
        for (CSSApplicationTypeEnum type : CSSApplicationTypeEnum.values()) {
            // After this loop every enum value has a key, so callers can look up any type without
            // a null check.
            if (!licenseDetails.getPlugins().containsKey(type)) {
                licenseDetails.getPlugins().put(type, new ArrayList<>());
            }
        }

        return licenseDetails;
    }

    /**
     * Performs a cryptographic verification of the license-key and returns the JSON string.
     * <p>The license contains: Base64(JSON_String).Base64(SHA256withRSA_Signature)
     *
     * @return String the decoded JSON string (validated against tampering and signature)
     * @throws FlexAPIException if the license format is invalid or signature verification fails
     */
    private String _fromStoredLicense() {
        final String methodName = "_fromStoredLicense";
        // A null key throws a NullPointerException at split, which _customValidate reports as the
        // generic invalid-license error.
        final String license = this.getLicenseKey();

        try {
            // 1. Load the public key
            byte[] keyBytes = Base64.getDecoder().decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnSROLdsmN8Gz8BGNl0KjWlblsIClrfizpP+i9qGohU0MhRQbSfEBU/5IRGuENJMfWZv77T/qxNSJgLGrus9Xu/fpDi9H1EFaaldqj0Sx6unR0s2yGvu3e12cDDUyMCXUDNs/gfN0QvauX2/Xj9DdTWe5rIIuEHWF9L/57mwJu0AsRY9UPEYy/zMu17ZWH2ZxTPus4JJcpchj6QOIAx/Zl7F4ElWN6jhJignoszsadtsC1nQtu+fXdZuhiB+/JcHviIrU7i5+eY89/I1k1xh55JguYxRkh04fiIRCS1oPjwi0Z5UkQjAL+Cz+ilT1vpAITrJMIH+QuRusarhIoto13QIDAQAB");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Only the embedded public key is used, so only licenses signed with the matching
            // private key pass verification.
            PublicKey publicKey = kf.generatePublic(spec);

            // 2. Parse the stored format: Base64(Data).Base64(Signature)
            String[] parts = license.split("\\.");

            // The data and the signature must each be present exactly once, separated by a single
            // dot.
            if (parts.length != 2) {
                LOG.logWarning(methodName, "Invalid license format");
                throw new FlexAPIException("CSSML-10000"); // generic; "Invalid license"
            }

            // 3. Decode the parts
            byte[] dataBytes = Base64.getDecoder().decode(parts[0]);
            // Malformed Base64 in either part throws IllegalArgumentException, which passes
            // through the catch below unchanged.
            byte[] signatureBytes = Base64.getDecoder().decode(parts[1]);

            // 4. Verify the signature
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            // The signature covers the decoded JSON bytes, not the Base64 text.
            signature.update(dataBytes);

            if (!signature.verify(signatureBytes)) {
                LOG.logWarning(methodName, "License signature verification failed - tampered or invalid license");
                throw new FlexAPIException("CSSML-10000"); // generic; "Invalid license"
            }

            // 5. Return the verified plaintext JSON
            return new String(dataBytes);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            // Algorithm or key setup failures are wrapped as framework errors, unlike a plain
            // verification failure.
            throw new FlexFrameworkException(e);
        }
    }

}
