/*
 * Only two constants; ordinal 0 is M1 and ordinal 1 is CPU.
 */
package com.common.apiutil.nfc;

/**
 * The card types the NFC service names: M1 cards for the M1_* operations, CPU cards for APDUs.
 */
public enum CardTypeEnum {
    M1, CPU
}
