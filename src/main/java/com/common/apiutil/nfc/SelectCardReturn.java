/*
 * Mutable pair of a card's type and number; both stay null until set.
 */
package com.common.apiutil.nfc;

public class SelectCardReturn {
    private CardTypeEnum cardType;
    private byte[] cardNum;

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public byte[] getCardNum() {
        return cardNum;
    }

    public void setCardNum(byte[] cardNum) {
        this.cardNum = cardNum;
    }
}
