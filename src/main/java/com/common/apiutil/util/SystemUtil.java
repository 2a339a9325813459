/*
 * Gates the library's use of the com.common.service package on that package being a system
 * package, and tries to lift the hidden-API restriction on reflection. isInstallServiceApk reaches
 * the current Application through ActivityThread and tests the FLAG_SYSTEM bit. requireServiceApk
 * turns a false answer into NameNotFoundException for callers that would otherwise load the
 * package's code directly. No state is kept, so the methods can be called in any order, and a
 * failure in releaseReflectionLimit only prints a stack trace.
 */
package com.common.apiutil.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class SystemUtil {

    /**
     * The one package name that isInstallServiceApk looks up and that requireServiceApk puts in
     * its exception.
     */
    private static final String SERVICE_PACKAGE = "com.common.service";

    /**
     * Exempts every hidden API from Android's restriction, so that reflection into the service
     * package and the framework works. The lookups go through Class's own reflective methods,
     * which the restriction does not filter. A failure is only printed.
     */
    public static void releaseReflectionLimit() {
        try {
            // Class's own forName and getDeclaredMethod are first fetched as Method objects, so
            // the lookups that follow are made through them rather than directly.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            // The null Class[] argument means getRuntime is looked up with no parameters.
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            // The exemption list holds the single prefix "L", which every class signature starts
            // with, so every hidden member matches it; the call is made on the runtime instance
            // that getRuntime returns.
            setHiddenApiExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the package com.common.service is installed as a system package: shipped with the
     * system image, or an update of it, which the system takes only when signed as the shipped one.
     * Its code is run in this process, so a package of that name installed from anywhere else
     * counts as not installed. The current application's package manager is found through
     * ActivityThread, since no Context is given.
     */
    public static boolean isInstallServiceApk() {
        try {
            // If currentApplication gives null, getPackageManager throws NullPointerException,
            // which the general catch prints before false is returned.
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // Flags 0 asks for no optional package details, and only the FLAG_SYSTEM bit of the
            // application flags decides the answer.
            return (application.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is the expected negative answer, so unlike other failures it is
            // not printed.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For the facades that load the service package's code without asking isInstallServiceApk()
     * first: throws NameNotFoundException, as createPackageContext does for a missing package,
     * when it is not installed as a system package.
     */
    public static void requireServiceApk() throws PackageManager.NameNotFoundException {
        if (!isInstallServiceApk()) {
            throw new PackageManager.NameNotFoundException(SERVICE_PACKAGE);
        }
    }
}
