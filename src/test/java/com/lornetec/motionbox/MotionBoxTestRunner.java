package com.lornetec.motionbox;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner every test and the launcher share: package com.lornetec.motionbox.lib (the JNI wrappers)
 * stays outside Robolectric's sandbox, so its natives bind to native-lib, which is loaded here.
 */
public class MotionBoxTestRunner extends RobolectricTestRunner {
    static {
        System.loadLibrary("native-lib");
    }

    public MotionBoxTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.lornetec.motionbox.lib")
                // Instrumented, so its System.loadLibrary("native-lib") becomes a no-op here.
                .addInstrumentedClass("com.lornetec.motionbox.MainActivity")
                // Instrumented, so their System.currentTimeMillis reads the looper's clock, the one the
                // stand-in box runs on (phone and box share one time).
                .addInstrumentedPackage("com.lornetec.motionbox.fragments")
                .addInstrumentedClass("com.lornetec.motionbox.bluetooth.EdelCommand$Companion")
                .build();
    }
}
