/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.nfc;

import java.util.Arrays;

import device.Device;
import device.IdModule;
import device.M1Card;
import device.SmartCard;

/**
 * The NFC reader on its serial port, over the card the run puts on it. M1 operations on a wrong
 * block, key or direction throw WrongParamException; reading a block that holds no wallet throws
 * NotInitWalletException, and a wallet holding less than nothing ReadWalletMoneyWrongException.
 */
public class NfcUtil {
    public static class ReadWalletMoneyWrongException extends IllegalStateException {
    }

    public static class WrongParamException extends IllegalArgumentException {
    }

    private final Device device = Device.current();
    private boolean serialOpen;
    private boolean logShown;

    public void setLogShow(boolean isShow) {
        logShown = isShow;
    }

    public void initSerial() {
        serialOpen = true;
    }

    public void initSerial(String serialName, int baudRate) {
        if (baudRate <= 0) {
            throw new WrongParamException();
        }
        serialOpen = true;
    }

    public void destroySerial() {
        serialOpen = false;
    }

    public Integer checkVersion() {
        return serialOpen ? 0x0102 : null;
    }

    /** The ATR of a CPU card on the reader. */
    public byte[] selectCardSuperSim() {
        return cpu() == null ? null : cpu().atr;
    }

    public byte[] sendAPDU(byte[] sendBuf, int len) {
        return cpu() == null ? null : cpu().answer(Arrays.copyOf(sendBuf, len));
    }

    public SelectCardReturn selectCard() {
        if (!serialOpen || device.nfcCard == null) {
            return null;
        }
        return device.nfcCard instanceof M1Card
                ? new SelectCardReturn("M1", ((M1Card) device.nfcCard).uid)
                : new SelectCardReturn("CPU", Arrays.copyOf(cpu().atr, 4));
    }

    public SelectCardReturn selectCardUID() {
        return selectCard();
    }

    public Boolean M1_AUTHENTICATE(int sector, int keyType, byte[] key) {
        return m1().authenticate(sector, keyType, key);
    }

    public Boolean M1_WRITE_BLOCK(int blockIndex, byte[] blockData) {
        return m1().write(blockIndex, blockData);
    }

    public byte[] M1_READ_BLOCK(int blockIndex) {
        return m1().read(blockIndex);
    }

    public Boolean M1_INIT_WALLET(int blockIndex, int money) {
        return m1().initWallet(blockIndex, money);
    }

    public Long M1_READ_WALLET(int blockIndex) {
        Integer money = m1().readWallet(blockIndex);
        if (money != null && money < 0) {
            throw new ReadWalletMoneyWrongException();
        }
        return money == null ? null : Long.valueOf(money);
    }

    /**
     * @param incDec 1 adds money, 2 takes it off; M1_TRANSFER then writes the result
     */
    public Boolean M1_WRITE_WALLET(int dbIndex, int money, int incDec) {
        if (incDec != 1 && incDec != 2) {
            throw new WrongParamException();
        }
        return m1().change(dbIndex, incDec == 1 ? money : -money);
    }

    public Boolean M1_TRANSFER(int blockIndex) {
        return m1().transfer(blockIndex);
    }

    public Boolean M1_RESTORE(int blockIndex) {
        return m1().restore(blockIndex);
    }

    public Boolean M1_CLOSE_CARD() {
        return serialOpen && device.nfcCard instanceof M1Card;
    }

    public byte[] toBytes(String hexString) {
        return IdModule.bytes(hexString);
    }

    public String toHexString(byte[] data) {
        return IdModule.hex(data);
    }

    public byte[] merge(byte[] byte1, byte[] byte2) {
        byte[] merged = Arrays.copyOf(byte1, byte1.length + byte2.length);
        System.arraycopy(byte2, 0, merged, byte1.length, byte2.length);
        return merged;
    }

    private M1Card m1() {
        if (!serialOpen || !(device.nfcCard instanceof M1Card)) {
            throw new IllegalStateException("no M1 card");
        }
        return (M1Card) device.nfcCard;
    }

    private SmartCard cpu() {
        return serialOpen && device.nfcCard instanceof SmartCard ? (SmartCard) device.nfcCard : null;
    }
}
