package com.pelrario.ghostinphotoprank;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.File;

/**
 * The start command: hosts the app in Robolectric as a phone would (see AppLaunch) and starts the
 * sticker server stand-in beside it. Run with `mvn -q test-compile exec:java`.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("maven.repo.local") == null) {
            System.setProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
        }
        System.setProperty("javax.net.ssl.trustStore", new File("target/stickerserver/truststore.jks").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Result result = JUnitCore.runClasses(AppLaunch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
