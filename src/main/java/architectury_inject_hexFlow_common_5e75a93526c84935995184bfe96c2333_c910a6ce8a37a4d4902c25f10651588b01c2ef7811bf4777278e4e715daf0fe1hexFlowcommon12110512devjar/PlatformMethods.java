/*
 * Reports the current platform target as a fixed string: getCurrentTarget always returns "fabric".
 */
package architectury_inject_hexFlow_common_5e75a93526c84935995184bfe96c2333_c910a6ce8a37a4d4902c25f10651588b01c2ef7811bf4777278e4e715daf0fe1hexFlowcommon12110512devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
