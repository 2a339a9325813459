/*
 * Mutable holder for the fields of one ID card. IdCard.decodeIdCardBaseInfo fills it, and callers
 * read it back field by field. Every field starts null and changes only through its setter.
 * Resident and foreign-resident records fill different subsets of the fields: country, cn_name and
 * card_type come from foreign-resident records, while passNum stays null for a resident card.
 * fastjson derives property names from the accessor names, so renaming a snake_case accessor
 * changes the JSON name.
 */
package com.common.entity;

/**
 * The fields read from an ID card, by the names the facades and fastjson use.
 */
public class IdentityMsg {
    /**
     * Decoded names keep their space padding and wrap onto a new line prefixed by three tabs once
     * they grow too long; for example, "欧阳娜娜娜" comes back with ten trailing spaces.
     */
    private String name;
    /**
     * Decoded from a code into Chinese and English joined by " / ", such as "男 / M"; an unknown
     * code such as "9" is kept as given.
     */
    private String sex;
    /**
     * Decoded from a two-digit code: "02" gives "蒙古", and unknown or blank codes give "其他".
     */
    private String nation;
    /**
     * Dotted year, month and day, such as "1990.01.02".
     */
    private String born;
    private String address;
    private String apartment;
    /**
     * Start and end dates joined by " - ", such as "2015.01.01 - 2035.01.01".
     */
    private String period;
    /**
     * The card number, for example "110101199001021234" on a resident card or "USA110079010101" on
     * a foreign-resident card.
     */
    private String no;
    /**
     * Raw photo bytes. From a foreign-resident record with a fingerprint block this array is 2048
     * bytes long, while the photo written was 1024 bytes, so compare the photo by its prefix.
     */
    private byte[] head_photo;
    /**
     * Three-letter country code such as "USA", filled for foreign-resident cards.
     */
    private String country;
    /**
     * Chinese name on a foreign-resident card, padded with spaces in the same way as name.
     */
    private String cn_name;
    private String idcard_version;
    /**
     * Card type letter, such as "I" on a foreign-resident card.
     */
    private String card_type;
    private String reserve;
    /**
     * Left null when a resident card is decoded.
     */
    private String passNum;
    private String issuesNum;
    private String cardSignal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public byte[] getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(byte[] head_photo) {
        this.head_photo = head_photo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getIdcard_version() {
        return idcard_version;
    }

    public void setIdcard_version(String idcard_version) {
        this.idcard_version = idcard_version;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getPassNum() {
        return passNum;
    }

    public void setPassNum(String passNum) {
        this.passNum = passNum;
    }

    public String getIssuesNum() {
        return issuesNum;
    }

    public void setIssuesNum(String issuesNum) {
        this.issuesNum = issuesNum;
    }

    public String getCardSignal() {
        return cardSignal;
    }

    public void setCardSignal(String cardSignal) {
        this.cardSignal = cardSignal;
    }
}
