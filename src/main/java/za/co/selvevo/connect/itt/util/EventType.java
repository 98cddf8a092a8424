/*
 * Names the event intent actions the app broadcasts, each as a full string, and maps a message
 * back to its constant by exact name match. EventQueue compares eventName with an Event's action
 * to choose its handling for UIM_TABS and DM_UPDATED.
 */
package za.co.selvevo.connect.itt.util;

public enum EventType
{

    CM_FAILED("za.co.selvevo.connect.rmbpb.event.cm.failed"),
    CM_CONNECTING("za.co.selvevo.connect.rmbpb.event.cm.connecting"),
    CM_DISCONNECTED("za.co.selvevo.connect.rmbpb.event.cm.disconnected"),
    CM_ONLINE("za.co.selvevo.connect.rmbpb.event.cm.online"),
    CM_OFFLINE("za.co.selvevo.connect.rmbpb.event.cm.offline"),
    CM_LOGGEDOFF("za.co.selvevo.connect.rmbpb.event.cm.logoff"),
    CM_ERROR("za.co.selvevo.connect.rmbpb.event.cm.error"),
    CM_UNAVAILABLE("za.co.selvevo.connect.rmbpb.event.cm.unavailabe"),
    CM_RECEIVED("za.co.selvevo.connect.rmbpb.event.cm.received"),

    /**
     * EventQueue also uses this as the action of the single merged update it broadcasts on flush.
     */
    DM_UPDATED("za.co.selvevo.connect.rmbpb.event.dm.updated"),
    DM_ERROR("za.co.selvevo.connect.rmbpb.event.dm.error"),

    UIM_UPDATED("za.co.selvevo.connect.rmbpb.event.uim.updated"),
    /**
     * EventQueue keeps at most one pending event with this action.
     */
    UIM_TABS("za.co.selvevo.connect.rmbpb.event.uim.tabs"),
    UIM_NORESPONSE("za.co.selvevo.connect.rmbpb.event.uim.noresponse"),

    IMAGES_UPDATED("za.co.selvevo.connect.rmbpb.event.images.updated"),
    SOUNDS_UPDATED("za.co.selvevo.connect.rmbpb.event.sounds.updated"),
    MEDIA_UPDATED("za.co.selvevo.connect.rmbpb.event.media.updated"),

    NM_START("za.co.selvevo.connect.rmbpb.event.start"),
    NM_TOUCHED("za.co.selvevo.connect.rmbpb.event.touched"),
    NM_BACKGROUND("za.co.selvevo.connect.rmbpb.event.background"),
    NM_FOREGROUND("za.co.selvevo.connect.rmbpb.event.foreground"),
    NM_RECEIVED("za.co.selvevo.connect.rmbpb.event.received"),
    NM_ANIMATED("za.co.selvevo.connect.rmbpb.event.animated"),

    PHONE_INCOMING("za.co.selvevo.connect.rmbpb.phone.incoming"),
    PHONE_REJECTED("za.co.selvevo.connect.rmbpb.phone.rejected"),
    PHONE_ANSWERED("za.co.selvevo.connect.rmbpb.phone.answered"),
    PHONE_HUNGUP("za.co.selvevo.connect.rmbpb.phone.hungup"),
    PHONE_QUALITY("za.co.selvevo.connect.rmbpb.phone.quality"),
    /**
     * Shares its string with PHONE_QUALITY, so fromMessage on that name returns PHONE_QUALITY, the
     * earlier constant, and never CALL_QUALITY; both constants send the same action.
     */
    CALL_QUALITY("za.co.selvevo.connect.rmbpb.phone.quality"),
    PHONE_STOPPED("za.co.selvevo.connect.rmbpb.phone.stopped"),
    PHONE_RESET("za.co.selvevo.connect.rmbpb.phone.reset"),

    ENABLE_GPS("za.co.selvevo.connect.rmbpb.gps.enable"),
    DISABLE_GPS("za.co.selvevo.connect.rmbpb.gps.disable"),
    LOCATION_UPDATED("za.co.selvevo.connect.rmbpb.location.updated"),
    
    JAIL_BREAK_CHECK("za.co.selvevo.connect.rmbpb.event.jailbreak"),
    
    CT_NO_MATCH("za.co.selvevo.connect.rmbpb.event.contacts.filter.nomatch"),
    CT_FOUND_MATCH("za.co.selvevo.connect.rmbpb.event.contacts.filter.math"),
    
    HCEM_TRANSACTION_COMPLETED("za.co.selvevo.connect.rmbpb.event.hcem.transaction.completed");

    /**
     * Public so code outside the enum, such as EventQueue, can compare intent actions against it.
     */
    public final String eventName;

    private EventType(final String ref)
    {
        this.eventName = ref;
    }

    /**
     * Walks the constants in declaration order and stops at the first exact match on msg.name; a
     * null msg or an unknown name returns null, and a null name throws NullPointerException at
     * equals.
     */
    public static EventType fromMessage(final BaseMessage msg)
    {
        EventType type = null;
        if (msg != null)
        {
            final String eventId = msg.name;

            for (final EventType eventType : EventType.values())
            {
                if (eventId.equals(eventType.eventName))
                {
                    type = eventType;
                    break;
                }
            }
        }

        return type;
    }
}
