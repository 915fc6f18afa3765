package com.lormebex.sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with Apache HttpClient taken whole from its own jar: android-all holds a
 * few of its classes, and the sandbox would take its SSL socket factory from there.
 */
public class SdkTestRunner extends RobolectricTestRunner {

    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        // Only passes the test class on; the change is in the class loader config.
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The sandbox leaves every class under this prefix to the ordinary class loader, so none
        // come from android-all.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
