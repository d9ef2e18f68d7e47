/*
 * Declares six boolean feature switches, all true; as interface fields they are implicitly public
 * static final compile-time constants.
 */
package com.android.internal.telephony;

public interface PreDefConstants {

  boolean FEATURE_SKY_CP_PREFERRED_NETWORK_MODE_SELECTION = true;
  boolean FEATURE_SKY_CP_FACTORY_RESET_NV_INIT = true;
  boolean FEATURE_SKY_CP_PHANTOM = true;
  boolean FEATURE_SKY_CP_GNSS_TEST_SUPPORT = true;
  boolean FEATURE_SKY_CP_DEFAULT_NETWORK_UMTS_IN_RIL = true;
  boolean FEATURE_SKY_USIM_CARD_TYPE = true;
}
