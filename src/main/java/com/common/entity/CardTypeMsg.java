/*
 * Holds a card's UID and type as strings. It is a plain bean with no checks, so each field stays
 * null until its setter is called.
 */
package com.common.entity;

public class CardTypeMsg {
    private String cardUID;
    private String cardType;

    public String getCardUID() {
        return cardUID;
    }

    public void setCardUID(String cardUID) {
        this.cardUID = cardUID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
