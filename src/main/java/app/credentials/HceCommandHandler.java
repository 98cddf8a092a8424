/*
 * Drives a VisaPaymentSDK from string-named CommandEntity commands and answers contactless reader
 * APDUs. handleCommand covers device enrollment, token provisioning, replenishment, card
 * maintenance, security settings, purging and log export, and reports most outcomes by posting
 * Actions on the EventBus or starting services. Tokens that arrive before device certificates
 * exist wait in pendingTokens and are provisioned after the next hceregister. processApdu gates
 * each APDU on the security mode in the "hce" shared preferences, on cvmForced and on the selected
 * card being active, and can record each exchange in logStore. getSdk initialises the SDK on every
 * call, so context must be set first.
 */
package app.credentials;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.visa.cbp.external.aam.ReplenishAckRequest;
import com.visa.cbp.external.aam.ReplenishRequest;
import com.visa.cbp.external.aam.ReplenishResponse;
import com.visa.cbp.external.common.DynParams;
import com.visa.cbp.external.common.EnrollDeviceCerts;
import com.visa.cbp.external.common.HceData;
import com.visa.cbp.external.common.IssuerCerts;
import com.visa.cbp.external.common.TokenInfo;
import com.visa.cbp.external.common.UpdateReason;
import com.visa.cbp.external.enp.EnrollDeviceResponse;
import com.visa.cbp.external.enp.ProvisionResponse;
import com.visa.cbp.sdk.facade.VisaPaymentSDK;
import com.visa.cbp.sdk.facade.VisaPaymentSDKImpl;
import com.visa.cbp.sdk.facade.data.ApduResponse;
import com.visa.cbp.sdk.facade.data.CvmMode;
import com.visa.cbp.sdk.facade.data.NotificationAction;
import com.visa.cbp.sdk.facade.data.TokenData;
import com.visa.cbp.sdk.facade.data.TokenKey;
import com.visa.cbp.sdk.facade.data.TokenStatus;
import com.visa.cbp.sdk.facade.data.VerifyingEntity;
import com.visa.cbp.sdk.facade.data.VerifyingType;
import com.visa.cbp.sdk.facade.error.CbpError;
import com.visa.cbp.sdk.facade.error.SDKErrorType;
import com.visa.cbp.sdk.facade.exception.DeviceIDValidationException;
import com.visa.cbp.sdk.facade.exception.TokenInvalidException;

import fnb.json.JsonMapper;
import app.session.Session;
import app.session.SessionEntry;
import app.session.SessionList;
import app.session.SessionStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.entity.CommandEntity;
import za.co.selvevo.connect.itt.hce.service.ApduService;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.Strings;

/**
 * Instance state is kept in plain fields with no locking, so handleCommand and processApdu see
 * each other's changes to pendingTokens, logStore and the shared preferences.
 */
public final class HceCommandHandler
{
    private static final String TAG=HceCommandHandler.class.getSimpleName();
    /**
     * In Vibrator pattern terms this waits 0 ms, then vibrates for 105 ms.
     */
    public static final long[] singleVibratePattern={0,105};
    /**
     * Waits 0 ms, vibrates 105 ms, pauses 70 ms, then vibrates 105 ms again, about 280 ms in all.
     */
    public static final long[] doubleVibratePattern={0,105,70,105};

    /**
     * Set to true by the hceallow command and never reset here.
     */
    public boolean hceAllowed=false;
    /**
     * When true, processApdu skips the stored security mode and marks CVM as verified by online
     * PIN, but only while the application reports that a PIN was entered.
     */
    public boolean cvmForced;

    /**
     * Fixed two-byte reply that processApdu returns when no selected card is active.
     */
    private byte[] defaultApduResponse={(byte)0x69,(byte)0x86};

    /**
     * Must be set before use: getSdk returns null without it, and the preference helpers call it
     * directly.
     */
    public Context context;
    /**
     * Stays true until the first logged APDU creates logStore.currentSession; after that every
     * logged APDU is appended to that same session, because nothing here sets it back to true.
     */
    public boolean logSessionNew=true;
    /**
     * Tokens from hcetoken received while hasEnrolledCerts was false; they are provisioned and the
     * list is cleared after each hceregister, whether or not registration succeeded.
     */
    private List<Credentials> pendingTokens=new ArrayList<Credentials>();
    /**
     * Holds the session and entry being recorded by processApdu; hcegetlogs reads saved sessions
     * through it.
     */
    public SessionStore logStore=new SessionStore();

    /**
     * Last message from a failed getInstance, or "Context is null"; never cleared here.
     */
    public String sdkError="";
    /**
     * Last message from a failed SDK initialise call; getSdk still tries getInstance after such a
     * failure.
     */
    public String initError="";
    /**
     * Set to the failure message in hasEnrolledCerts and cleared once certificates are found.
     */
    public String certsError="";

    /**
     * Dispatches on command.command. The hcereg, hcetoken and hcestartreplenish names form one
     * if/else-if chain, and the later names are independent ifs; each command still runs at most
     * one branch because the names differ. The method returns null on every path, including the
     * early return after an invalid device id.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Event handleCommand(CommandEntity command)
    {
        if("hceallow".equals(command.command))
        {
            hceAllowed=true;
        }
        else
        {
            // One mapper serves the JSON parsing of all branches below; the replenish branch makes
            // a fresh one for its own serialisation.
            JsonMapper j2o=new JsonMapper();

            if("hceregister".equals(command.command))
            {
                // The confirm type is echoed back as "type" so the receiver can match the confirm
                // to its request.
                String confirmType=command.getValue("confirmtype","");

                boolean result=false;
                // If no SDK is available, result stays false, but the confirm is still posted and
                // pending tokens are still processed.
                VisaPaymentSDK visaPaymentSDK=getSdk();
                if(visaPaymentSDK!=null)
                {
                    try
                    {
                        String did=command.getValue("deviceid","");
                        String dsk=command.getValue("dskjwe","");
                        // Spaces become newlines, then "\nCERTIFICATE" is turned back into "
                        // CERTIFICATE". For example, "-----BEGIN CERTIFICATE----- MIIB -----END
                        // CERTIFICATE-----" becomes "-----BEGIN CERTIFICATE-----\nMIIB\n-----END
                        // CERTIFICATE-----".
                        String encCert=command.getValue("enccert","").replace(" ","\n").replace("\nCERTIFICATE"," CERTIFICATE");
                        String encExp=command.getValue("enckeyjwe","");
                        String signCert=command.getValue("signcert","").replace(" ","\n").replace("\nCERTIFICATE"," CERTIFICATE");
                        String signExp=command.getValue("signkeyjwe","");
                        String response=command.getValue("enrollresponse","");
                        String securityType=command.getValue("securitytype","");
                        String userCode=command.getValue("ucn","");
                        // The user code and security type are saved before any validation, so they
                        // persist even when enrollment fails or fields are missing; processApdu
                        // later reads sec_type to ask for a passcode.
                        context.getSharedPreferences("hce",Context.MODE_APPEND).edit().putString("ucn",userCode).commit();
                        context.getSharedPreferences("hce",Context.MODE_APPEND).edit().putString("sec_type",securityType).commit();

                        // All seven enrollment values must be non-empty; if any is missing nothing
                        // is onboarded and result stays false. The user code and security type are
                        // not part of this check.
                        if(Strings.isNotEmpty(did)&&Strings.isNotEmpty(dsk)&&Strings.isNotEmpty(encCert)&&Strings.isNotEmpty(encExp)&&Strings.isNotEmpty(signCert)&&Strings.isNotEmpty(signExp)&&Strings.isNotEmpty(response))
                        {
                            try
                            {
                                // An invalid device id ends handleCommand at once, so neither the
                                // register confirm is posted nor pendingTokens drained on this
                                // path.
                                visaPaymentSDK.setDeviceId(did);
                            }
                            catch(DeviceIDValidationException ex)
                            {
                                return null;
                            }

                            // Onboarding runs in a fixed order: device id, then DSK, then device
                            // keys, then processing of the enroll response.
                            visaPaymentSDK.onBoardDSK(dsk.getBytes(StandardCharsets.UTF_8));

                            IssuerCerts issuerCerts=new IssuerCerts(); //IssuerCerts class should have all the necessary certs for Device Setup
                            issuerCerts.setDeviceID(did.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setEncExponent(encExp.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setSignExponent(signExp.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setEncCert(encCert.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setSignCert(signCert.getBytes(StandardCharsets.UTF_8));
                            visaPaymentSDK.onBoardDeviceKeys(issuerCerts);

                            // The returned certificates are not used here; the call only runs
                            // before the enroll response is processed.
                            visaPaymentSDK.getCerts();
                            EnrollDeviceResponse enrollDeviceResponse=j2o.fromJson(response,EnrollDeviceResponse.class);
                            // Any Throwable from parsing or from the SDK steps is caught below and
                            // reported as result false.
                            visaPaymentSDK.processEnrollDeviceresponse(enrollDeviceResponse);
                            result=true;
                        }
                    }
                    catch(Throwable t)
                    {
                        result=false;
                    }
                }

                // Posted whenever the device id was accepted, successful or not, with the result
                // as the string "true" or "false".
                EventBus.getInstance().post(new Action(ActionType.CM_HCE_REGISTER_CONFIRM)
                    .withString("type",confirmType)
                    .withString("result",String.valueOf(result))
                    );

                // Each queued token is attempted even if registration failed;
                // provisionPendingToken sends its own confirm, which is false when storing fails.
                for(Credentials c : pendingTokens)
                {
                    provisionPendingToken(c);
                }
                pendingTokens.clear();
            }
            else if("hcetoken".equals(command.command))
            {
                String confirmType=command.getValue("confirmtype","");
                String enrollmentId=command.getValue("vpanenrollmentid","");
                String ppResponse=command.getValue("provisiontokenresponse","");
                String activate=command.getValue("activate","");

                // Bundles the confirm type, enrollment id, provisioning response JSON and activate
                // flag so they can be provisioned now or later.
                Credentials c=new Credentials(confirmType,enrollmentId,ppResponse,activate);
                // hasEnrolledCerts asks the SDK for certificates. Without them the token waits in
                // pendingTokens until the next hceregister.
                if(hasEnrolledCerts())
                {
                    provisionPendingToken(c);
                }
                else
                {
                    pendingTokens.add(c);
                }
            }
            else if("hcestartreplenish".equals(command.command))
            {
                // Every stored token whose provisioned token id equals this value and has a key
                // gets a replenish request.
                String cardId=command.getValue("provisiontokenid","");

                VisaPaymentSDK sdk=getSdk();
                if(sdk!=null)
                {
                    for(TokenData t : sdk.getAllTokenData())
                    {
                        if(t.getVProvisionedTokenID().equals(cardId))
                        {
                            TokenKey details=t.getTokenKey();
                            if(details!=null)
                            {
                                sendReplenishRequest(details);
                            }
                        }
                    }
                }
            }
            // Requests replenishment for every token whose SDK status maps to ACTIVE. Statuses
            // that do not map to a TokenStatus are treated as NOT_FOUND and skipped.
            if("hcestartreplenishall".equals(command.command))
            {
                VisaPaymentSDK sdk=getSdk();
                if(sdk!=null)
                {
                    for(TokenData t : sdk.getAllTokenData())
                    {
                        TokenKey details=t.getTokenKey();
                        TokenStatus status=TokenStatus.getTokenStatus(sdk.getTokenStatus(details));
                        if(status==null)
                        {
                            status=TokenStatus.NOT_FOUND;
                        }
                        if(isTokenActive(status))
                        {
                            sendReplenishRequest(details);
                        }
                    }
                }
            }
            // Handles the replenish response. If the result is exactly "true" and the SDK accepts
            // the token info, an acknowledgement request is built and posted. Each failure starts
            // a replenish-fail notification. When the SDK rejects the response, or the ack request
            // is null, nothing is sent.
            if("hcereplenish".equals(command.command))
            {
                String confirmType=command.getValue("confirmtype","");
                String response=command.getValue("replenishresponse","");
                String tokenKey=command.getValue("tokenkey","");
                String result=command.getValue("result","");
                String errorMessage=command.getValue("errormessage","");

                ReplenishResponse replenishResponse=j2o.fromJson(response,ReplenishResponse.class);
                TokenKey details=j2o.fromJson(tokenKey,TokenKey.class);
                // REPLENISHMENT RESPONSE
                VisaPaymentSDK visaPaymentSDK=getSdk();
                if(visaPaymentSDK!=null)
                {
                    // The provisioned token id is sent as "parent" with the acknowledgement.
                    String ppid=visaPaymentSDK.getTokenData(details).getVProvisionedTokenID();

                    // Only the exact string "true" counts as success; anything else, including a
                    // missing value, takes the failure path with the supplied error message.
                    if(result.equals("true"))
                    {
                        try
                        {
                            boolean isReplenishValid=visaPaymentSDK.processReplenishmentResponse(details,replenishResponse.getTokenInfo());
                            if(isReplenishValid)
                            {
                                // A second getSdk call reinitialises the SDK before the
                                // acknowledgement is built.
                                VisaPaymentSDK sdk=getSdk();
                                if(sdk!=null)
                                {
                                    try
                                    {
                                        // The ack request is serialised together with the token
                                        // key, so the later hcereplenishack command can return
                                        // that key.
                                        ReplenishAckRequest ackRequest=sdk.constructReplenishAcknowledgementRequest(details);
                                        if(ackRequest!=null)
                                        {
                                            j2o=new JsonMapper();
                                            String newResponse=j2o.toJson(ackRequest,ReplenishAckRequest.class);
                                            String newTokenKey=j2o.toJson(details,TokenKey.class);

                                            EventBus.getInstance().post(new Action(ActionType.CM_HCE_TOKEN_REPLENISH_ACK)
                                                .withString("type",confirmType)
                                                .withString("parent",ppid)
                                                .withString("tokenkey",newTokenKey)
                                                .withString("replenishackrequest",newResponse)
                                                );
                                        }
                                    }
                                    catch(TokenInvalidException ex)
                                    {
                                        sendReplenishNotification(false,details,ex.getMessage());
                                    }
                                }
                            }
                        }
                        catch(TokenInvalidException ex)
                        {
                            sendReplenishNotification(false,details,ex.getMessage());
                        }
                        catch(Exception ex)
                        {
                            sendReplenishNotification(false,details,ex.getMessage());
                        }
                    }
                    else
                    {
                        sendReplenishNotification(false,details,errorMessage);
                    }
                }
            }
            // Ends a replenishment: result "true" sends a success notification with no status
            // extra, and any other value sends a failure notification carrying the error message.
            if("hcereplenishack".equals(command.command))
            {
                // REPLENISHMENT ACKNOWLEDGED
                String tokenKey=command.getValue("tokenkey","");
                String result=command.getValue("result","");
                String errorMessage=command.getValue("errormessage","");

                TokenKey details=j2o.fromJson(tokenKey,TokenKey.class);
                if(result.equals("true"))
                {
                    sendReplenishNotification(true,details,null);
                }
                else
                {
                    sendReplenishNotification(false,details,errorMessage);
                }
            }
            // Handles card maintenance actions SUS, RES, DEL, USE and DEF. An empty or
            // unrecognised action sends no confirm.
            if("hcemaintenance".equals(command.command))
            {
                String action=command.getValue("action","");
                String tokenId=command.getValue("provisiontokenid","");
                String type=command.getValue("confirmtype","");

                if(Strings.isNotEmpty(action))
                {
                    if("SUS".equals(action))
                    {
                        String reason=command.getValue("reason","");
                        String reasonCode=command.getValue("reasoncode","");
                        boolean result=false;
                        try
                        {
                            // findTokenKey returns null for an empty id or no match; result then
                            // stays false and the confirm is still sent.
                            TokenKey found=findTokenKey(tokenId);
                            if(found!=null)
                            {
                                VisaPaymentSDK sdk=getSdk();
                                if(sdk!=null)
                                {
                                    UpdateReason updateReason=new UpdateReason();
                                    // The reason code and description are passed to the SDK
                                    // exactly as received, empty strings included.
                                    updateReason.setReasonCode(reasonCode);
                                    updateReason.setReasonDesc(reason);
                                    sdk.suspendToken(found,updateReason);

                                    result=true;
                                }
                            }
                        }
                        catch(Throwable ge)
                        {
                            result=false;
                        }
                        // The token id is sent as "parent" so the confirm identifies which card
                        // was acted on.
                        sendMaintenanceConfirm(type,tokenId,action,String.valueOf(result));
                    }
                    else if("RES".equals(action))
                    {
                        boolean result=false;
                        try
                        {
                            TokenKey found=findTokenKey(tokenId);
                            if(found!=null)
                            {
                                VisaPaymentSDK sdk=getSdk();
                                if(sdk!=null)
                                {
                                    sdk.resumeToken(found);

                                    result=true;
                                }
                            }
                        }
                        catch(Throwable ge)
                        {
                            result=false;
                        }
                        sendMaintenanceConfirm(type,tokenId,action,String.valueOf(result));
                    }
                    else if("DEL".equals(action))
                    {
                        boolean result=false;
                        try
                        {
                            TokenKey found=findTokenKey(tokenId);
                            if(found!=null)
                            {
                                VisaPaymentSDK sdk=getSdk();
                                if(sdk!=null)
                                {
                                    sdk.deleteToken(found);

                                    result=true;
                                }
                            }
                        }
                        catch(Throwable ge)
                        {
                            result=false;
                        }
                        sendMaintenanceConfirm(type,tokenId,action,String.valueOf(result));
                    }
                    else if("USE".equals(action))
                    {
                        // selectTokenForAction selects the card and sends the confirm itself.
                        selectTokenForAction(action,tokenId,type);
                    }
                    else if("DEF".equals(action))
                    {
                        // The id is stored as the default only when selection succeeded; a failed
                        // DEF leaves the saved default unchanged.
                        if(selectTokenForAction(action,tokenId,type))
                        {
                            saveDefaultTokenId(tokenId);
                        }
                    }
                }
            }
            // Any non-empty mode is stored under "sec" and confirmed as true; an empty mode is
            // confirmed as false and leaves the stored mode untouched. processApdu only answers
            // for "sec.unlock" and "sec.screen" unless cvmForced is set.
            if("hcesecurity".equals(command.command))
            {
                String securityMode=command.getValue("security","");
                String type=command.getValue("confirmtype","");
                if(Strings.isNotEmpty(securityMode))
                {
                    context.getSharedPreferences("hce",Context.MODE_APPEND).edit().putString("sec",securityMode).commit();
                    sendSecurityConfirm(type,securityMode,String.valueOf(true));
                }
                else
                {
                    sendSecurityConfirm(type,securityMode,String.valueOf(false));
                }
            }
            // Reselects the saved default card with action "ACT" only when a confirm type and a
            // saved id exist, and the currently selected card's id is non-empty and differs. With
            // no card selected, getDefaultTokenId returns "" and nothing happens.
            if("hcerestoredefault".equals(command.command))
            {
                String type=command.getValue("confirmtype","");
                String tokenId=context.getSharedPreferences("hce",Context.MODE_PRIVATE).getString("default_provision_token_id",null);
                if(Strings.isNotEmpty(type)&&Strings.isNotEmpty(tokenId))
                {
                    String restored=getDefaultTokenId();
                    if(Strings.isNotEmpty(restored)&&!restored.equals(tokenId))
                    {
                        selectTokenForAction("ACT",tokenId,type);
                    }
                }
            }
            // Wipes tokens and SDK files, then "kill" terminates the app and "killresurrect"
            // restarts it; any other action leaves it running. No confirm is posted.
            if("hcepurge".equals(command.command))
            {
                String action=command.getValue("action","");

                purgeLocalData(context);
                FNBApp fnbApp=(FNBApp)context.getApplicationContext();
                if("kill".equals(action))
                {
                    FNBApp.terminate();
                }
                else if("killresurrect".equals(action))
                {
                    fnbApp.restart();
                }
            }
            // Deletes tokens through the SDK only, leaving its files in place. The result is true
            // once an SDK instance is obtained, even when there were no tokens.
            if("hcepurgetokens".equals(command.command))
            {
                String type=command.getValue("confirmtype","");

                boolean result=false;
                try
                {
                    VisaPaymentSDK visaPaymentSDK=getSdk();
                    if(visaPaymentSDK!=null)
                    {
                        if(visaPaymentSDK.tokensExist())
                        {
                            visaPaymentSDK.deleteAllTokensLocally();
                        }
                        result=true;
                    }
                }
                catch(Throwable ge)
                {
                    result=false;
                }

                EventBus.getInstance().post(new Action(ActionType.CM_HCE_PURGE_TOKENS_CONFIRM)
                    .withString("type",type)
                    .withString("result",String.valueOf(result))
                    );
            }
            if("hcelogging".equals(command.command))
            {
                // Only the exact value "true" enables logging; a missing value defaults to
                // "false".
                boolean isEnabled="true".equals(command.getValue("enabled","false"));
                context.getSharedPreferences("hce",Context.MODE_APPEND).edit().putBoolean("logs",isEnabled).commit();
            }
            // Posts all saved log sessions as one JSON string, then deletes the files. Deletion
            // happens right after posting, so the logs exist only in the posted action afterwards;
            // the in-memory session is not touched.
            if("hcegetlogs".equals(command.command))
            {
                String type=command.getValue("confirmtype","");

                SessionList sessions=logStore.loadSessions(context);
                String content=new JsonMapper().toJsonString(sessions);

                EventBus.getInstance().post(new Action(ActionType.CM_HCE_GET_LOGS_RESPONSE)
                    .withString("type",type)
                    .withString("content",content)
                    );

                // delete each session file together with its ".iv" companion
                for(File file : logStore.listSessionFiles(context))
                {
                    String name=file.getName();
                    // The part before the last dot names the companion file: for "s1.log" the base
                    // is "s1", so "s1.iv" in the session directory is removed too.
                    String baseName=name.substring(0,name.lastIndexOf('.'));
                    new File(SessionStore.sessionDir(context),baseName+".iv").delete();
                    file.delete();
                }
            }
        }
        return null;
    }

    /**
     * Builds a replenish request for one token and sends it with its provisioned id and serialised
     * key. A null key or missing SDK does nothing. A TokenInvalidException becomes a
     * replenish-fail notification, and other exceptions from the SDK reach the caller.
     */
    public void sendReplenishRequest(TokenKey details)
    {
        if(details!=null)
        {
            VisaPaymentSDK sdk=getSdk();
            if(sdk!=null)
            {
                try
                {
                    TokenData tokenData=sdk.getTokenData(details);
                    String ppid=tokenData.getVProvisionedTokenID();

                    ReplenishRequest replenishRequest=sdk.constructReplenishRequest(details);
                    if(replenishRequest!=null)
                    {
                        // The encryption metadata is cleared on the request before it is
                        // serialised.
                        replenishRequest.setEncryptionMetaData(null);
                        JsonMapper j2o=new JsonMapper();
                        String replenish=j2o.toJson(replenishRequest,ReplenishRequest.class);
                        String tokenKey=j2o.toJson(details,TokenKey.class);

                        FNBApp fnbApp=(FNBApp)context.getApplicationContext();
                        // When connected, the request goes out on the EventBus. Otherwise the
                        // connection is prepared and the CM service is started with the same
                        // fields plus a numeric command.
                        if(fnbApp.connected)
                        {
                            EventBus.getInstance().post(new Action(ActionType.CM_HCE_TOKEN_REPLENISH)
                                .withString("type","fester.hce.replenish.token")
                                .withString("parent",ppid)
                                .withString("tokenkey",tokenKey)
                                .withString("replenishrequest",replenish)
                                );
                        }
                        else
                        {
                            FNBApp app=(FNBApp)context.getApplicationContext();
                            app.prepareConnection();
                            context.startService(new Intent(context,CM.class)
                                .putExtra("command",1555)
                                .putExtra("type","fester.hce.replenish.token")
                                .putExtra("parent",ppid)
                                .putExtra("tokenkey",tokenKey)
                                .putExtra("replenishrequest",replenish)
                                );
                        }
                    }
                }
                catch(TokenInvalidException ex)
                {
                    sendReplenishNotification(false,details,ex.getMessage());
                }
            }
        }
    }

    /**
     * Stores a provisioned token and reports the outcome with a token confirm. When storing fails,
     * a confirm with result false is sent.
     */
    private void provisionPendingToken(Credentials c)
    {
        // The confirm always uses the stored key's numeric token id as "id". "parent" and "api"
        // come from the provisioning response and stay null when it cannot be read.
        String type=c.confirmType;
        String parent=null;
        String action=null;

        TokenKey tokenKey=storeToken(c);
        if(tokenKey!=null)
        {
            String enrollmentId=c.enrollmentId;
            String ppResponse=c.provisionResponse;

            String activate=c.activate;

            // The provisioned token id from the response becomes "parent" in the confirm.
            if(Strings.isNotEmpty(ppResponse))
            {
                JsonMapper j2o=new JsonMapper();
                ProvisionResponse response=j2o.fromJson(ppResponse,ProvisionResponse.class);
                if(response!=null)
                {
                    parent=response.getVProvisionedTokenID();
                }
            }

            // The api value is read from the response's HCE dynamic parameters, and each level is
            // checked for null on the way down.
            if(Strings.isNotEmpty(ppResponse))
            {
                JsonMapper j2o=new JsonMapper();
                ProvisionResponse response=j2o.fromJson(ppResponse,ProvisionResponse.class);
                if(response!=null)
                {
                    TokenInfo info=response.getTokenInfo();
                    if(info!=null)
                    {
                        HceData hce=info.getHceData();
                        if(hce!=null)
                        {
                            DynParams dyn=hce.getDynParams();
                            if(dyn!=null)
                            {
                                action=dyn.getApi();
                            }
                        }
                    }
                }
            }

            // Only the exact string "true" selects the new card. The id saved as default is then
            // read back from the SDK's selected card, not from the response, so it is "" when no
            // stored token matches.
            if("true".equals(activate)) // select new card, provisioned/stored
            {
                boolean result=selectCard(tokenKey);
                if(result)
                {
                    saveDefaultTokenId(getDefaultTokenId());
                }
                else // result is false
                {
                    // Selection failed: the token stays stored, but the confirm reports false and
                    // the later true confirm is skipped.
                    sendTokenConfirm(type,parent,String.valueOf(tokenKey.getTokenId()),action,enrollmentId,String.valueOf(result));
                    return;
                }
            }
            sendTokenConfirm(type,parent,String.valueOf(tokenKey.getTokenId()),action,enrollmentId,String.valueOf(true));
        }
        else
        {
            // Storing failed, so no token id exists and parent and action are still null.
            sendTokenConfirm(type,parent,null,action,c.enrollmentId,String.valueOf(false));
        }
    }

    /**
     * Returns the SDK's key for the stored token. Returns null when there is no SDK, the response
     * or enrollment id is empty, the SDK returns null, or any Throwable is thrown.
     */
    private TokenKey storeToken(Credentials c)
    {
        VisaPaymentSDK sdk=getSdk();
        if(sdk!=null)
        {
            String enrollmentId=c.enrollmentId;
            String ppResponse=c.provisionResponse;
            if(Strings.isNotEmpty(ppResponse))
            {
                if(Strings.isNotEmpty(enrollmentId))
                {
                    JsonMapper j2o=new JsonMapper();
                    ProvisionResponse response=j2o.fromJson(ppResponse,ProvisionResponse.class);
                    try
                    {
                        TokenKey key=sdk.storeProvisionedToken(response,enrollmentId);
                        if(key!=null)
                        {
                            return key;
                        }
                    }
                    catch(Throwable t)
                    {
                    }
                }
            }
        }
        return null;
    }

    /**
     * First deletes tokens through the SDK, ignoring errors, then removes the SDK's file directory
     * contents and three database files. Returns true when the file steps finished without
     * throwing, and false for a null context or any failure; handleCommand ignores the result.
     */
    private boolean purgeLocalData(Context context)
    {
        try
        {
            VisaPaymentSDK visaPaymentSDK=getSdk();
            if(visaPaymentSDK!=null)
            {
                if(visaPaymentSDK.tokensExist())
                {
                    visaPaymentSDK.deleteAllTokensLocally();
                }
            }
        }
        catch(Throwable ge)
        {
        }

        if(context!=null)
        {
            try
            {
                // Only regular files under the SDK folder are removed; the folders themselves
                // remain, empty.
                deleteRecursively(context.getFilesDir().getAbsolutePath()+"/VisaCBPSDK/");

                // Each database file is deleted only if it exists, so a second purge finds nothing
                // to do.
                File dbFile=context.getDatabasePath("cbp.db");
                if(dbFile!=null)
                {
                    if(dbFile.exists())
                    {
                        dbFile.delete();
                    }
                }

                File aprilDbFile=context.getDatabasePath("cbp_april.db");
                if(aprilDbFile!=null)
                {
                    if(aprilDbFile.exists())
                    {
                        aprilDbFile.delete();
                    }
                }

                File aprilJournalFile=context.getDatabasePath("cbp_april.db-journal");
                if(aprilJournalFile!=null)
                {
                    if(aprilJournalFile.exists())
                    {
                        aprilJournalFile.delete();
                    }
                }

                return true;
            }
            catch(Throwable ge)
            {
            }
        }
        return false;
    }

    /**
     * A path that does not exist is neither a file nor listable, so nothing happens. Directories
     * are only walked through, never deleted.
     */
    private void deleteRecursively(String path)
    {
        File file=new File(path);
        if(file.isFile())
        {
            if(file.exists())
            {
                file.delete();
            }
        }
        else
        {
            File[] children=file.listFiles();
            if(children!=null)
            {
                for(File child : children)
                {
                    deleteRecursively(child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Null or any status other than ACTIVE gives false.
     */
    private static boolean isTokenActive(TokenStatus status)
    {
        return((status!=null)&&(status==TokenStatus.ACTIVE));
    }

    /**
     * Returns true only when an SDK instance was obtained and selectCard did not throw.
     */
    private boolean selectCard(TokenKey key)
    {
        try
        {
            VisaPaymentSDK sdk=getSdk();
            if(sdk!=null)
            {
                sdk.selectCard(key);
                return true;
            }
        }
        catch(Throwable ge)
        {
        }
        return false;
    }

    /**
     * Selects the card with the given provisioned id and sends a maintenance confirm: true after
     * selecting, and false when the id is empty or unknown, the SDK is missing, or anything
     * throws.
     */
    private boolean selectTokenForAction(String action,String tokenId,String type)
    {
        try
        {
            TokenKey found=findTokenKey(tokenId);
            if(found!=null)
            {
                VisaPaymentSDK sdk=getSdk();
                if(sdk!=null)
                {
                    sdk.selectCard(found);

                    sendMaintenanceConfirm(type,tokenId,action,String.valueOf(true));
                    return true;
                }
            }
        }
        catch(Throwable ge)
        {
        }
        sendMaintenanceConfirm(type,tokenId,action,String.valueOf(false));
        return false;
    }

    /**
     * Linear scan returning the key of the first token whose provisioned id matches. Returns null
     * for an empty id, a missing SDK or no match.
     */
    private TokenKey findTokenKey(String tokenId)
    {
        if(Strings.isNotEmpty(tokenId))
        {
            VisaPaymentSDK sdk=getSdk();
            if(sdk!=null)
            {
                for(TokenData t : sdk.getAllTokenData())
                {
                    if(tokenId.equals(t.getVProvisionedTokenID()))
                    {
                        return t.getTokenKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the reply bytes for one reader APDU, or null for no answer. The security mode and
     * cvmForced decide CVM state or an early null; an active selected card gets the SDK's reply,
     * and otherwise the fixed two-byte reply is used. Early returns leave the current log entry
     * unrecorded, and the next call replaces it.
     */
    public byte[] processApdu(byte[] commandApdu,Bundle extras)
    {
        byte[] response=null;
        System.currentTimeMillis();

        VisaPaymentSDK sdk=getSdk();
        if(sdk==null)
        {
            context.getApplicationContext();
            // Without an SDK the application is terminated and null is returned.
            FNBApp.terminate();
        }
        else
        {
            boolean loggingEnabled=isLoggingEnabled();
            if(loggingEnabled)
            {
                // The first logged APDU opens a session; each APDU then gets its own entry with a
                // start time and the command in Base64.
                if(logSessionNew)
                {
                    logSessionNew=false;
                    logStore.currentSession=new Session();
                    logStore.currentSession.createdAt=System.currentTimeMillis();
                }

                logStore.currentEntry=new SessionEntry();
                logStore.currentEntry.startTime=System.currentTimeMillis();
                logStore.currentEntry.command=SessionStore.toBase64(commandApdu);
            }

            String security=getSecurityMode();
            if(!cvmForced)
            {
                // With mode "sec.password" and no forced CVM, the reader gets no answer at all.
                if("sec.password".equals(security))
                {
                    return response;
                }
            }

            if(cvmForced)
            {
                FNBApp fnbApp=(FNBApp)context.getApplicationContext();
                // Without a PIN entered, the CVM state is left as the SDK already holds it.
                if(fnbApp.pinEntered)
                {
                    sdk.setCvmVerified(true);
                    sdk.setCvmVerificationMode(new CvmMode(VerifyingEntity.MOBILE_APP,VerifyingType.ONLINE_PIN));
                }
            }
            else
            {
                if("sec.unlock".equals(security))
                {
                    KeyguardManager kgm=(KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                    // isKeyguardSecure exists only from API 16, so older devices count as having
                    // no secure lock.
                    boolean keyLockEnabled=(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN&&kgm.isKeyguardSecure());
                    if(!keyLockEnabled)
                    {
                        // With no secure lock, a passcode request is raised using the security
                        // type saved by hceregister, and the APDU gets no answer.
                        String securityTagSetting=context.getSharedPreferences("hce",Context.MODE_PRIVATE).getString("sec_type","");
                        if(Strings.isNotEmpty(securityTagSetting))
                        {
                            FNBApp fnbApp=(FNBApp)context.getApplicationContext();
                            if(fnbApp.connected)
                            {
                                EventBus.getInstance().post(new Action(ActionType.CM_HCE_SECURITY_PASSCODE)
                                    .withString("parent","me")
                                    .withString("type",securityTagSetting)
                                    );
                            }
                            else
                            {
                                FNBApp app=(FNBApp)context.getApplicationContext();
                                app.prepareConnection();
                                context.startService(new Intent(context,CM.class)
                                    .putExtra("command",1552)
                                    .putExtra("parent","me")
                                    .putExtra("type",securityTagSetting)
                                    );
                            }
                        }
                        return response;
                    }
                    else if(kgm.inKeyguardRestrictedInputMode())
                    {
                        return response;
                    }
                    // An unlocked secure device counts as CVM verified by passcode.
                    sdk.setCvmVerified(true);
                    sdk.setCvmVerificationMode(new CvmMode(VerifyingEntity.MOBILE_APP,VerifyingType.PASSCODE));
                }
                else if("sec.screen".equals(security))
                {
                    // Screen mode sends APDUs without CVM, so the SDK may report that verification
                    // is required.
                    sdk.setCvmVerified(false);
                }
                else
                {
                    return response;
                }
            }

            if(isSelectedCardActive())
            {
                ApduResponse apduResponse=null;
                try
                {
                    // Exceptions from the SDK are swallowed, which leaves the reply null.
                    apduResponse=sdk.processCommandApdu(commandApdu,extras,sdk.isCvmVerified());
                }
                catch(Throwable t)
                {
                }
                CbpError error=(apduResponse!=null)?apduResponse.getCbpError():null;
                // A CVM-required error gives no answer; any other error still returns the SDK's
                // APDU data.
                if(error==null||error.getErrorCode()!=SDKErrorType.CVM_VERIFICATION_REQUIRED.getCode())
                {
                    if(apduResponse!=null)
                    {
                        response=apduResponse.getApduData();
                    }
                }
                else
                {
                    return response;
                }
            }
            else
            {
                // No active selected card, including no tokens at all, gives the fixed two-byte
                // reply.
                response=defaultApduResponse;
            }

            System.currentTimeMillis();
            if(loggingEnabled)
            {
                // loggingEnabled is read once per call, so when it is true a session and entry
                // were created above.
                if(!logSessionNew)
                {
                    logStore.currentEntry.response=SessionStore.toBase64(response);
                    logStore.currentEntry.endTime=System.currentTimeMillis();
                    logStore.currentSession.entries.add(logStore.currentEntry);
                    logStore.currentEntry=null;
                }
            }
        }
        return response;
    }

    /**
     * The enrollment id is sent under the key "panenrollmentid".
     */
    private static void sendTokenConfirm(String type,String parent,String id,String api,String pan,String result)
    {
        EventBus.getInstance().post(new Action(ActionType.CM_HCE_TOKEN_CONFIRM)
            .withString("type",type)
            .withString("parent",parent)
            .withString("id",id)
            .withString("api",api)
            .withString("panenrollmentid",pan)
            .withString("result",result)
            );
    }

    private static void sendMaintenanceConfirm(String type,String parent,String action,String result)
    {
        EventBus.getInstance().post(new Action(ActionType.CM_HCE_MAINTENANCE_CONFIRM)
            .withString("type",type)
            .withString("parent",parent)
            .withString("action",action)
            .withString("result",result)
            );
    }

    private static void sendSecurityConfirm(String type,String security,String result)
    {
        EventBus.getInstance().post(new Action(ActionType.CM_HCE_SECURITY_CONFIRM)
            .withString("type",type)
            .withString("security",security)
            .withString("result",result)
            );
    }

    /**
     * Starts a service in this app's package with an SDK notification intent carrying the token
     * key and a success or fail action code. Callers pass an error message or null as tokenStatus,
     * and it is added only when non-null.
     */
    private void sendReplenishNotification(boolean replenished,TokenKey key,String tokenStatus)
    {
        Intent intent=new Intent("com.visa.cbp.action.VISA_SDK_NOTIFICATION");
        intent.putExtra("TOKEN_KEY",key);
        if(replenished)
        {
            intent.putExtra("com.visa.cbp.action.VISA_SDK_NOTIFICATION_ACTION",NotificationAction.ACTION_REPLENISH_SUCCESS.getCode());
        }
        else
        {
            intent.putExtra("com.visa.cbp.action.VISA_SDK_NOTIFICATION_ACTION",NotificationAction.ACTION_REPLENISH_FAIL.getCode());
        }
        if(tokenStatus!=null)
        {
            intent.putExtra("TOKEN_STATUS",tokenStatus);
        }
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Returns true only when the SDK returns certificates. A missing SDK surfaces as a Throwable
     * here, and its message is kept in certsError.
     */
    public boolean hasEnrolledCerts()
    {
        boolean result=false;
        EnrollDeviceCerts certs=null;

        try
        {
            certs=getSdk().getCerts();
        }
        catch(Throwable t)
        {
            certsError=t.getMessage();
        }

        if(certs!=null)
        {
            certsError="";
            result=true;
        }
        return result;
    }

    /**
     * Calls initialise on every use, then returns the singleton. It returns null only when context
     * is null or getInstance throws, with the reason kept in sdkError.
     */
    public VisaPaymentSDK getSdk()
    {
        if(context!=null)
        {
            try
            {
                VisaPaymentSDKImpl.initialize(context);
            }
            catch(Throwable t)
            {
                initError=t.getMessage();
            }

            try
            {
                return VisaPaymentSDKImpl.getInstance();
            }
            catch(Throwable t)
            {
                sdkError=t.getMessage();
            }
        }
        else
        {
            sdkError="Context is null";
        }
        return null;
    }

    /**
     * Returns "" when unset, which processApdu treats as an unknown mode: no answer unless
     * cvmForced is set.
     */
    public String getSecurityMode()
    {
        return context.getSharedPreferences("hce",Context.MODE_PRIVATE).getString("sec","");
    }

    /**
     * Defaults to false, so no APDU is logged until hcelogging enables it.
     */
    public boolean isLoggingEnabled()
    {
        return context.getSharedPreferences("hce",Context.MODE_PRIVATE).getBoolean("logs",false);
    }

    /**
     * Finds the selected card's provisioned id by matching numeric token ids. Returns "" when
     * there is no SDK, no selection or no match.
     */
    public String getDefaultTokenId()
    {
        VisaPaymentSDK sdk=getSdk();
        if(sdk!=null)
        {
            TokenKey selected=sdk.getSelectedCard();
            if(selected!=null)
            {
                for(TokenData t : sdk.getAllTokenData())
                {
                    TokenKey key=t.getTokenKey();
                    if(key!=null&&selected.getTokenId()==key.getTokenId())
                    {
                        return t.getVProvisionedTokenID();
                    }
                }
            }
        }
        return "";
    }

    /**
     * commit writes synchronously, so the value is stored before hcerestoredefault can read it.
     */
    private void saveDefaultTokenId(String id)
    {
        context.getSharedPreferences("hce",Context.MODE_APPEND).edit().putString("default_provision_token_id",id).commit();
    }

    /**
     * Returns null when there is no SDK or the SDK reports an invalid device id.
     */
    public String getDeviceId()
    {
        String did=null;
        VisaPaymentSDK sdk=getSdk();
        if(sdk!=null)
        {
            try
            {
                did=sdk.getDeviceId();
            }
            catch(DeviceIDValidationException ze)
            {
            }
        }
        return did;
    }

    /**
     * Opens the system prompt to make ApduService the default payment service. Before KitKat it
     * does nothing.
     */
    public static void setDefaultPaymentService(Context context)
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            Intent intent=new Intent();
            intent.setAction(CardEmulation.ACTION_CHANGE_DEFAULT);
            intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT,new ComponentName(context,ApduService.class));
            intent.putExtra(CardEmulation.EXTRA_CATEGORY,CardEmulation.CATEGORY_PAYMENT);
            context.startActivity(intent);
        }
    }

    /**
     * processApdu calls this only after getSdk has returned an instance. The result is true only
     * when tokens exist, the selected token id is above 0, and its status maps to ACTIVE; for
     * example, a selected id of 0 leaves the status null and gives false.
     */
    public boolean isSelectedCardActive()
    {
        TokenStatus status=null;

        VisaPaymentSDK sdk=getSdk();
        TokenKey selected=sdk.getSelectedCard();

        boolean tokensExist=sdk.tokensExist();
        if(selected!=null&&selected.getTokenId()>0L)
        {
            status=TokenStatus.getTokenStatus(sdk.getTokenStatus(selected));
            if(status==null)
            {
                status=TokenStatus.NOT_FOUND;
            }
        }
        return(tokensExist&&selected!=null&&isTokenActive(status));
    }

    public void vibrate(long[] pattern)
    {
        try
        {
            Vibrator v=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if(v!=null)
            {
                // A repeat index of -1 plays the pattern once; vibration errors are ignored.
                v.vibrate(pattern,-1);
            }
        }
        catch(Throwable e)
        {
        }
    }

    public static void doNothingOne()
    {
    }

    public static void doNothingTwo()
    {
    }
}
