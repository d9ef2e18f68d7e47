package android.view.alwaysontop;

import android.os.SystemProperties;

import java.util.Arrays;

/**
 * The maker's always-on-top framework class, with the one member the service calls.
 */
public class AlwaysOnTopManager {
    /** Comma-separated packages (e.g. MHL or third-party players) that count as media running. */
    public static final String PROP_EXCEPTION_PACKAGES = "persist.sys.aot.exception_pkgs";

    public static boolean isExceptionPackage(String packageName) {
        String list = SystemProperties.get(PROP_EXCEPTION_PACKAGES, "");
        return Arrays.asList(list.split(",")).contains(packageName);
    }
}
