/* Stand-in for the Crashlytics kit (not served here): a kit that Fabric.with starts, reporting nowhere. */
package com.crashlytics.android;

/**
 * Empty here, unlike the Crashlytics kit, which has static reporting methods such as logException.
 */
public class Crashlytics {
}
