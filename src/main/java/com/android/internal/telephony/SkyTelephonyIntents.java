package com.android.internal.telephony;

/**
 * Intent actions for telephony.
 */
public class SkyTelephonyIntents {

    /**
     * Broadcast Action: The action sent to UI to set Data Network Mode.
     */
    public static final String ACTION_SET_DATA_NETWORK_MODE =
        "android.sky.intent.action.SET_DATA_NETWORK_MODE";

    /**
     * Broadcast Action: The action sent to UI if Card is removed.
     */
    public static final String ACTION_SKY_CARD_REMOVED =
        "android.sky.intent.action.SKY_CARD_REMOVED";

    /**
     * Broadcast Action: The action sent to UI to set Call fail cause.
     */
    public static final String ACTION_SKY_CS_CALL_REJ_CAUSE_DISPLAY =
        "android.sky.intent.action.SKY_CS_CALL_REJ_CAUSE_DISPLAY";

    /**
     * Broadcast Action: The action sent to UI to set PS Call fail cause.
     */
    public static final String ACTION_SKY_PS_CALL_REJ_CAUSE_DISPLAY =
        "android.sky.intent.action.SKY_PS_CALL_REJ_CAUSE_DISPLAY";

    /**
     * Broadcast Action: The action sent to UI to set DBG OVERLAY.
     */
    public static final String ACTION_SET_DBG_OVERLAY =
        "android.sky.intent.action.SET_DBG_OVERLAY";

    /**
     * Broadcast Action: The action sent to UI to set Data Network Mode
     * from a hidden code.
      */
    public static final String ACTION_SET_DATA_NETWORK_MODE_HIDDEN =
        "android.sky.intent.action.SET_DATA_NETWORK_MODE_HIDDEN";

    /**
     * Broadcast Action: The action sent to UI to load reactivation lock screen.
     */
    public static final String ACTION_START_KT_SUBSCRIPTION_MODE =
        "android.sky.intent.action.START_KTF_SUBSCRIPTION_MODE";

    /**
     * Broadcast Action: The action sent to UI to do refesh after SUBS Look.
     */
    public static final String ACTION_KT_SUBS_SIM_REFRESH =
        "android.sky.intent.action.KT_SUBS_SIM_REFRESH";

    /**
     * Broadcast Action: The action sent to UI if SKT Subscription OTA is SUCCESS
     */
    public static final String ACTION_SKT_SUBSCRIPTION_SUCCESS =
        "android.sky.intent.action.SKT_SUBSCRIPTION_SUCCESS";


    /**
     * Broadcast Action: The action sent to UI to start SKT Subscription mode.
     */
    public static final String ACTION_START_SKT_SUBSCRIPTION_MODE =
        "android.sky.intent.action.START_SKT_SUBSCRIPTION_MODE";

    /**
     * Broadcast Action: The action sent to UI if KT Subscription OTA is SUCCESS
     */
    public static final String ACTION_KT_SUBS_SUCCESS =
        "android.sky.intent.action.KT_SUBS_SUCCESS";

    /**
     * Broadcast Action: The action sent from QCRIL for KT simlock process.
     */
    public static final String ACTION_START_KT_LOCKING_MODE =
        "android.sky.intent.action.START_KTF_LOCKING_MODE";

    /**
     * Broadcast Action: The action sent from QCRIL for KT simlock process.
     */
    public static final String ACTION_KT_LOCKING_START =
        "android.sky.intent.action.KT_LOCKING_START";

    /**
     * Broadcast Action: The action sent from QCRIL for KT subscription service Id.
     */
    public static final String ACTION_KT_SUBSCRIPTION_SERVICE_IND =
        "android.sky.intent.action.KT_SUBSCRIPTION_SERVICE_IND";

    /**
     * Broadcast Action: The action sent from QCRIL for VE indication.
     */
    public static final String ACTION_VE_INDICATION =
        "android.sky.intent.action.SKT_VE_INDICATION";

    /**
     * Broadcast Action: The action sent from QCRIL for VE STOP indication.
     */
    public static final String ACTION_VE_STOP =
        "android.sky.intent.action.SKT_VE_STOP";

    /**
     * Broadcast Action: The action sent from Application to handle GPS Hidden Menu.
     */
    public static final String ACTION_SKT_GPS_DEBUG_SCRREN =
            "android.sky.intent.action.ACTION_SKT_GPS_DEBUG_SCRREN";

    /**
     * Broadcast Action: The action sent to set NTP time debugging.
     */
    public static final String ACTION_SET_NTP_TIME_DEBUG =
            "android.sky.intent.action.SET_NTP_TIME_DEBUG";

    /**
     * Broadcast Action: The action sent from Application to handle MODEM dump.
     */
    public static final String ACTION_MODEM_OUT_IND_NOTI =
            "android.intent.action.ACTION_MODEM_OUT_IND_NOTI";

    /**
     * Broadcast Action: The action sent from stack to inform Modem OUT of service.
     */
    public static final String ACTION_MODEM_OUT_IND =
            "android.intent.action.MODEM_OUT_IND";

    /**
     * Broadcast Action: The action sent for a hidden code.
     */
    public static final String HIDDEN_CODE_ACTION =
            "android.sky.intent.action.HIDDEN_CODE";

    /**
     * Broadcast Action: The action sent on UICC language change.
     */
    public static final String ACTION_KT_UICC_LANGUAGE_CHANGE =
            "android.sky.intent.action.KT_UICC_LANGUAGE_CHANGE";

}
