// Stand-in for Crashlytics (library not served by any registry): a kit that Fabric.with accepts; reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
