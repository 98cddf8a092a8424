/*
 * Maps each action constant to the full string that becomes a message's name, and maps a message
 * back to its constant by exact string match. Action's constructor reads the action field
 * directly, and fromMessage compares it with BaseMessage.name, so these strings are what travels
 * with each message.
 */
package za.co.selvevo.connect.itt.util;

public enum ActionType
{
    CM_CANCEL("za.co.selvevo.connect.rmbpb.action.cm.cancel"),
    CM_REQUEST("za.co.selvevo.connect.rmbpb.action.cm.request"),
    CM_SUBMIT("za.co.selvevo.connect.rmbpb.action.cm.submit"),
    CM_ACTIVATE("za.co.selvevo.connect.rmbpb.action.cm.activate"),
    CM_BACKGROUND("za.co.selvevo.connect.rmbpb.action.cm.background"),
    CM_FOREGROUND("za.co.selvevo.connect.rmbpb.action.cm.foreground"),
    CM_EVENT("za.co.selvevo.connect.rmbpb.action.cm.event"),
    CM_PONG("za.co.selvevo.connect.rmbpb.action.cm.pong"),
    CM_UIREQUEST("za.co.selvevo.connect.rmbpb.action.cm.request.ui"),
    
    // GCM
    CM_GCM_REGISTERED("za.co.selvevo.connect.rmbpb.gcm.registered"),
    CM_GCM_UNREGISTERED("za.co.selvevo.connect.rmbpb.gcm.unregistered"),
    CM_PUSH_ACK("za.co.selvevo.connect.rmbpb.push.ack"),
    
    // GEODATA
    CM_GEOFENCE_TRIGGER("za.co.selvevo.connect.rmbpb.action.cm.geofence.trigger"),
    CM_BEACON_TRIGGER("za.co.selvevo.connect.rmbpb.action.cm.beacon.trigger"),
    
    // JAILBREAK
    CM_JAILBREAK("za.co.selvevo.connect.rmbpb.action.cm.jailbreak"),
    
    // HCE
    CM_HCE_REGISTER_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.register.confirm"),
    CM_HCE_TOKEN_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.token.confirm"),
    CM_HCE_TOKEN_REPLENISH("za.co.selvevo.connect.rmbpb.action.cm.hce.token.replenish"),
    CM_HCE_TOKEN_REPLENISH_ACK("za.co.selvevo.connect.rmbpb.action.cm.hce.token.replenish.ack"),
    CM_HCE_MAINTENANCE_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.maintanence.confirm"),
    CM_HCE_SECURITY_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.security.confirm"),
    CM_HCE_SECURITY_PASSCODE("za.co.selvevo.connect.rmbpb.action.cm.hce.security.passcode"),
    CM_HCE_PURGE_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.purge.confirm"),
    CM_HCE_PURGE_TOKENS_CONFIRM("za.co.selvevo.connect.rmbpb.action.cm.hce.purge.tokens.confirm"), 
    
    // GET LOGS
    CM_HCE_GET_LOGS_RESPONSE("za.co.selvevo.connect.rmbpb.action.cm.hce.get.logs.response"),
    
    AUDIO_CODEC("za.co.selvevo.connect.rmbpb.audio.codec"),
    AUDIO_JITTERBUFFER("za.co.selvevo.connect.rmbpb.audio.jitterbuffer"),
    AUDIO_MIC_VOLUME("za.co.selvevo.connect.rmbpb.audio.mic.volume");

    /**
     * Package-private so Action can hand it to the BaseMessage constructor; every constant's
     * string differs from the others, so fromMessage finds at most one match.
     */
    final String action;

    private ActionType(final String action)
    {
        this.action = action;
    }

    /**
     * Static way to read the action string for callers outside this package, where the field is
     * not visible.
     */
    public static String getAction(final ActionType actionType)
    {
        return actionType.action;
    }

    /**
     * Scans the constants in declaration order and returns the first whose action equals msg.name
     * exactly; a null msg or an unmatched name gives null. Matching is on the whole string, so a
     * name ending in cm.request.ui yields CM_UIREQUEST, not CM_REQUEST. A null name throws
     * NullPointerException at equals.
     */
    public static ActionType fromMessage(final BaseMessage msg)
    {
        ActionType type = null;
        if (msg != null)
        {
            final String actionId = msg.name;
            for (final ActionType actionType : ActionType.values())
            {
                if (actionId.equals(actionType.action))
                {
                    type = actionType;
                    break;
                }
            }
        }
        return type;
    }
}
