/*
 * Runs the AppLaunch test class as a standalone program. It first sets Robolectric and Maven
 * properties and points the JVM's TLS trust store at a keystore under target. It then copies
 * bundled sticker PNGs into one folder per category and starts StickerServer on that folder before
 * JUnit runs. The process exits with 0 only when every AppLaunch test passes.
 */
package com.pelrario.ghostinphotoprank;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stickerserver.StickerServer;

/**
 * The start command: hosts the app in Robolectric as a phone would (see AppLaunch) and starts the
 * sticker server stand-in beside it. Run with `mvn -q test-compile exec:java`.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        // Turns off preinstrumented jars, and sets maven.repo.local to the usual per-user
        // repository only when the caller has not supplied one.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("maven.repo.local") == null) {
            System.setProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
        }
        System.setProperty("javax.net.ssl.trustStore", new File("target/stickerserver/truststore.jks").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        File stickers = new File("target/stickerserver/stickers");
        // Each row holds a category folder name followed by the drawables copied into it, so
        // "ghosts" receives ghost1 to ghost3.png. REPLACE_EXISTING lets reruns overwrite earlier
        // copies.
        for (String[] category : new String[][]{{"ghosts", "ghost1", "ghost2", "ghost3"}, {"aliens", "alien1", "alien2"}}) {
            new File(stickers, category[0]).mkdirs();
            for (int i = 1; i < category.length; i++) {
                Files.copy(Paths.get("src/main/res/drawable-nodpi", category[i] + ".png"),
                        new File(stickers, category[0] + "/" + category[i] + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StickerServer.start(stickers, 8443);
        Result result = JUnitCore.runClasses(AppLaunch.class);
        // Prints each failure's stack trace. System.exit ends the JVM even while the server is
        // still running, with an exit code that reflects the result.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
