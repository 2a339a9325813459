/*
 * Runs the public facades in a Robolectric application that has no service package and checks that
 * each one returns its failure value instead of throwing. The failure values differ from facade to
 * facade: -1, 61447, 0xF008, null, false, an empty string, or NoClassObjectsException from getSAM.
 * The second test uses a device created with the service package, clears that package's
 * FLAG_SYSTEM, and checks that the package is then treated as absent.
 */
package com.common.apiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.common.apiutil.can.CanUtil;
import com.common.apiutil.can.CanUtil2;
import com.common.apiutil.decode.DecodeReader;
import com.common.apiutil.decode.DecoderUtils;
import com.common.apiutil.decode.HardReader;
import com.common.apiutil.idcard.IdCard;
import com.common.apiutil.idcard.T2OReader;
import com.common.apiutil.lcd.SimpleSubLcd;
import com.common.apiutil.multireader.MultiReader;
import com.common.apiutil.nfc.NfcUtil;
import com.common.apiutil.powercontrol.PowerControl;
import com.common.apiutil.reader.SLE4442Reader;
import com.common.apiutil.reader.SmartCardReader;
import com.common.apiutil.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import device.Device;

/**
 * With no service package and no device service, each facade gives its failure value.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {
    /**
     * The plain Robolectric application, which has no com.common.service package, so
     * isInstallServiceApk is false from the start.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void facadesGiveTheirFailureValues() throws Exception {
        assertFalse(SystemUtil.isInstallServiceApk());
        // 61447 is 0xF007 written in decimal.
        assertEquals(61447, new PowerControl(context).usbPower(1));
        assertEquals(61447, new SimpleSubLcd(context).init());
        // CanUtil.open fails with -1, while CanUtil2.configMode on the next line reports 0xF008,
        // so each method has its own failure value to check.
        assertEquals(-1, new CanUtil(context).open(250000));
        assertEquals(0xF008, new CanUtil2(context).configMode(0, 0, 250000, CanUtil2.CAN_ID_STANDARD, CanUtil2.CAN_RTR_DATA));
        // This is a fresh CanUtil2, so read runs with no configMode done on it and returns null.
        assertNull(new CanUtil2(context).read(0, 0));
        assertEquals(-1, NfcUtil.getInstance(context).checkVersion());
        // Even the static toHexString gives null for a one-byte array when there is no service
        // package.
        assertNull(NfcUtil.toHexString(new byte[]{1}));
        assertEquals(-1, new DecodeReader(context).open(0));
        assertFalse(new T2OReader(context).openReader(context));
        assertNull(new SLE4442Reader(context).getUserCode());
        // getSAM is static and throws NoClassObjectsException instead of returning a value.
        assertThrows(NoClassObjectsException.class, IdCard::getSAM);
        assertFalse(HardReader.powerOn());
        // getDecoderVer fails with an empty string, not null.
        assertEquals("", new DecoderUtils(context).getDecoderVer());
        assertNull(new MultiReader(context).getVersion());
        assertEquals(-1, new SmartCardReader(context, 0).getProtocol(0));
        // open fails with -1 here, while with the service package DecoderUtilsJobTest gets handle
        // 1.
        assertEquals(-1, new DecoderUtils(context).open(""));
    }

    /** A package of the service's name that is not a system package: its code is not loaded. */
    @Test
    public void servicePackageMustBeASystemPackage() throws Exception {
        // true installs the service package, so only the flag change on the next line makes it
        // count as absent.
        Device device = Device.create(true);
        // Clears FLAG_SYSTEM on the package info held by the shadow package manager, which leaves
        // the package installed but not a system package.
        Shadows.shadowOf(device.getPackageManager()).getInternalMutablePackageInfo(Device.SERVICE_PACKAGE).applicationInfo.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        assertFalse(SystemUtil.isInstallServiceApk());
        // The constructor does not throw, yet getSAM afterwards still fails, which shows that the
        // non-system package's code was not loaded.
        new IdCard(IdCard.IDREADER_TYPE_USB, device);
        assertThrows(NoClassObjectsException.class, IdCard::getSAM);
        // openReader likewise fails instead of using the non-system package.
        assertFalse(new MultiReader(device).openReader(device));
    }
}
