// Stand-in for Answers (library not served by any registry): a kit that Fabric.with accepts; reports nothing.
package com.crashlytics.android.answers;

public class Answers {
}
