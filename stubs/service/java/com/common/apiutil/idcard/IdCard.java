/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.common.apiutil.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.TimeoutException;
import com.common.entity.IdentityMsg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import device.Device;
import device.IdModule;

/**
 * The service's ID-card reader, over the device's reader module. Failures throw the exceptions the
 * library maps by name.
 */
public class IdCard {
    private final IdModule module = Device.current().idModule;
    private boolean open;
    private IdentityMsg checked;
    private byte[] checkedFinger;

    public IdCard(int type, Context context) throws IdCardInitFailException {
        if (type != 0 && type != 1) {
            throw new IdCardInitFailException("unknown reader type " + type);
        }
    }

    public IdCard(String serialPort) {
    }

    public boolean isSerialReader() {
        return false;
    }

    public void open() throws DeviceAlreadyOpenException {
        if (open) {
            throw new DeviceAlreadyOpenException();
        }
        open = true;
    }

    public void open(Context context) throws DeviceAlreadyOpenException {
        open();
    }

    public void open(int port, int mode) throws DeviceAlreadyOpenException {
        open();
    }

    public void open(int type, String port) throws DeviceAlreadyOpenException {
        open();
    }

    public void open(int type) throws DeviceAlreadyOpenException {
        open();
    }

    public int open(int type, Context context) {
        open = true;
        return 0;
    }

    /**
     * The timeout is ignored in this stub: it asks the module once and throws TimeoutException at
     * once when no card answers, whereas the service's reader waits up to timeout milliseconds for
     * a card.
     */
    public IdentityMsg checkIdCard(int timeout) throws DeviceNotOpenException, TimeoutException {
        if (!open) {
            throw new DeviceNotOpenException();
        }
        checked = module.check(true);
        if (checked == null) {
            throw new TimeoutException();
        }
        checkedFinger = module.fingerprint;
        return checked;
    }

    public IdentityMsg checkIdCardOverseas(int timeout) throws DeviceNotOpenException, TimeoutException {
        return checkIdCard(timeout);
    }

    public IdentityMsg checkIdCardOverseas() throws DeviceNotOpenException, TimeoutException {
        return checkIdCard(0);
    }

    public void checkID_IC(ReadCallBack callBack) {
        IdentityMsg msg = module.check(false);
        if (msg != null) {
            callBack.checkIDSuccess(msg);
        } else if (module.uid() != null) {
            callBack.checkICSuccess(module.uid());
        } else {
            callBack.checkIDfailed();
            callBack.checkICfailed();
        }
    }

    public boolean resetModule() {
        return true;
    }

    public int resetModule(int mode) {
        return 0;
    }

    public byte[] getIdCardImage() throws IdCardNotCheckException {
        return getIdCardImageOverseas(checked);
    }

    public byte[] getIdCardImageOverseas(IdentityMsg identity) throws IdCardNotCheckException {
        if (identity == null) {
            throw new IdCardNotCheckException();
        }
        return Arrays.copyOf(identity.getHead_photo(), 1024);
    }

    public int saveIdCardImage(byte[] image, String path) {
        byte[] bmp = IdModule.decodePhoto(image);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bmp);
            return 0;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public byte[] getFringerPrint() throws IdCardNotCheckException {
        if (checked == null) {
            throw new IdCardNotCheckException();
        }
        return checkedFinger;
    }

    public byte[] getFringerPrintOverseas(IdentityMsg identity) throws IdCardNotCheckException {
        if (identity == null) {
            throw new IdCardNotCheckException();
        }
        return checkedFinger;
    }

    public Bitmap decodeIdCardImage(byte[] data) throws ImageDecodeException {
        byte[] bmp = IdModule.decodePhoto(data);
        if (bmp == null) {
            throw new ImageDecodeException();
        }
        return BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
    }

    public Bitmap decodeIdCardImageOverseas(byte[] data) throws ImageDecodeException {
        return decodeIdCardImage(data);
    }

    public String getSAM() throws DeviceNotOpenException {
        if (!open) {
            throw new DeviceNotOpenException();
        }
        return IdModule.hex(module.samId);
    }

    public String getVersion() {
        return module.version;
    }

    public byte[] getPhyAddr() throws IdCardNotReadSnException {
        if (module.card == null) {
            throw new IdCardNotReadSnException();
        }
        return module.physicalAddress;
    }

    public int close() {
        boolean was = open;
        open = false;
        return was ? 0 : -1;
    }

    public void usbClose() {
        open = false;
    }

    public boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }

    public void closeStream() {
        open = false;
    }

    public void allStep() {
        checked = module.check(false);
    }

    public boolean findCard() {
        return module.find();
    }

    public boolean selectCard() {
        return module.select();
    }

    public boolean readCard() {
        checked = IdModule.parse(module.read(false));
        return checked != null;
    }

    public int usb_idcard_find() {
        return module.find() ? 0x9F : 0x80;
    }

    public int usb_idcard_select() {
        return module.select() ? 0x90 : 0x81;
    }

    public byte[] usb_idcard_read() {
        return module.read(module.fingerprint != null);
    }

    public double div(double v1, double v2, int scale) throws IllegalAccessException {
        if (scale < 0) {
            throw new IllegalAccessException("scale must not be negative");
        }
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Writes the decoded photo of srcdata into destdata; its length, or -1. */
    public int getimage(byte[] destdata, byte[] srcdata) {
        byte[] bmp = IdModule.decodePhoto(srcdata);
        if (bmp == null || destdata.length < bmp.length) {
            return -1;
        }
        System.arraycopy(bmp, 0, destdata, 0, bmp.length);
        return bmp.length;
    }

    public String readUIDTypeA() {
        return module.uid();
    }

    public boolean passwordCheckTypeA(String uid, String password) {
        return passwordCheckTypeA(uid, password, 0);
    }

    public boolean passwordCheckTypeA(String uid, String password, int block) {
        return uid.equals(module.uid()) && module.authenticate(block, 0, IdModule.bytes(password));
    }

    public String readDataTYPEA() {
        byte[] data = module.readBlock();
        return data == null ? null : IdModule.hex(data);
    }

    public boolean writeDataTypeA(String data) {
        return module.writeBlock(IdModule.bytes(data));
    }
}
