/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.common.apiutil.idcard.ReadCallBack;

import java.util.Arrays;

import device.Device;
import device.IdModule;

/**
 * The service's ID-card reader, over the device's reader module; it answers nothing until open.
 */
public class T2OReader {
    protected final IdModule module = Device.current().idModule;
    private boolean open;

    public boolean isSerialReader() {
        return false;
    }

    public boolean isSerialNFCReader() {
        return false;
    }

    public boolean isUSBReader(Context context) {
        return true;
    }

    public boolean openReader() {
        open = true;
        return true;
    }

    public boolean openReader(String path) {
        return openReader();
    }

    public boolean openReader(Context context) {
        return openReader();
    }

    public boolean resetModule() {
        return open;
    }

    public void closeReader() {
        open = false;
    }

    public boolean findIDCard() {
        return open && module.find();
    }

    public boolean selectIDCard() {
        return open && module.select();
    }

    public byte[] readIDCard() {
        return readIDCard(false);
    }

    public byte[] readIDCard(boolean fingerprint) {
        return open ? module.read(fingerprint) : null;
    }

    public IdentityMsg checkIDCard() {
        return checkIDCard(false);
    }

    public IdentityMsg checkIDCard(boolean fingerprint) {
        com.common.entity.IdentityMsg msg = open ? module.check(fingerprint) : null;
        return msg == null ? null : JSON.parseObject(JSON.toJSONString(msg), IdentityMsg.class);
    }

    public void checkID_IC(ReadCallBack callBack) {
        IdentityMsg msg = checkIDCard();
        if (msg != null) {
            callBack.checkIDSuccess(msg);
        } else if (readUIDTypeA() != null) {
            callBack.checkICSuccess(readUIDTypeA());
        } else {
            callBack.checkIDfailed();
            callBack.checkICfailed();
        }
    }

    public String getVersion() {
        return open ? module.version : null;
    }

    public String getIDSam() {
        return open ? IdModule.hex(module.samId) : null;
    }

    public byte[] getIDPhyAddr() {
        return open && module.card != null ? module.physicalAddress : null;
    }

    public byte[] getIDImage(IdentityMsg msg) {
        return Arrays.copyOf(msg.getHead_photo(), 1024);
    }

    public Bitmap decodeIDImage(byte[] data) {
        byte[] bmp = IdModule.decodePhoto(data);
        return bmp == null ? null : BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
    }

    public Bitmap old32DecodeIDImage(byte[] data) {
        return decodeIDImage(data);
    }

    public byte[] getIDFinger(IdentityMsg msg) {
        byte[] photo = msg.getHead_photo();
        return photo.length > 1024 ? Arrays.copyOfRange(photo, 1024, photo.length) : null;
    }

    public byte[] sendAPDU(byte[] data) {
        return open ? module.apdu(data) : null;
    }

    public String readUIDTypeA() {
        return open ? module.uid() : null;
    }

    public String[] readUIDTypeA(boolean carry, boolean del) {
        String uid = readUIDTypeA();
        return uid == null ? null : new String[]{uid, carry ? "M1" : ""};
    }

    public String readUIDTypeA(boolean automatic) {
        return readUIDTypeA();
    }

    public String readUIDTypeA(int delay, boolean automatic) {
        return readUIDTypeA();
    }

    public boolean passwordCheckTypeA(String block, String password) {
        return passwordCheckTypeA(block, password, 0);
    }

    public boolean passwordCheckTypeA(String block, String password, int passwordType) {
        return open && module.authenticate(Integer.parseInt(block), passwordType, IdModule.bytes(password));
    }

    public String readDataTYPEA() {
        byte[] data = open ? module.readBlock() : null;
        return data == null ? null : IdModule.hex(data);
    }

    public boolean writeDataTypeA(String data) {
        return open && module.writeBlock(IdModule.bytes(data));
    }

    public boolean addSubCommand(int type, String value) {
        return open && module.addSub(type, Integer.parseInt(value));
    }

    public String readWalletCommand() {
        Integer value = open ? module.readWallet() : null;
        return value == null ? null : String.valueOf(value);
    }

    public boolean writeWalletCommand(String data) {
        return open && module.writeWallet(Integer.parseInt(data));
    }

    public boolean changePassword(String password) {
        return open && module.changeKey(IdModule.bytes(password));
    }

    /** A serial module takes its firmware from the service; the callback tells the result. */
    public void serialModuleUpdate(T2OReaderCallBack callBack) {
        callBack.updateComplete(update());
    }

    public boolean usbModuleUpdate(Context context) {
        return update();
    }

    /** The information block at the head of the service's firmware. */
    public byte[] decodeProjectBin() {
        return Arrays.copyOf(FIRMWARE, 32);
    }

    public String readCreditNum() {
        byte[] answer = sendAPDU(new byte[]{0x00, (byte) 0xB2, 0x01, 0x0C, 0x00});
        return answer == null ? null : IdModule.hex(Arrays.copyOf(answer, answer.length - 2));
    }

    private static final byte[] FIRMWARE = "service module firmware 1.0".getBytes();

    protected boolean update() {
        return open && module.update(FIRMWARE) && module.updateEnd(FIRMWARE.length);
    }
}
