/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.nfc;

/**
 * The service's answer to a card selection: the card type's name and the card's number.
 */
public class SelectCardReturn {
    private final String cardType;
    private final byte[] cardNum;

    public SelectCardReturn(String cardType, byte[] cardNum) {
        this.cardType = cardType;
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public byte[] getCardNum() {
        return cardNum;
    }
}
