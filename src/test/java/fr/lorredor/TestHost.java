package fr.lorredor;

import examplehost.ExampleHost;

import java.nio.file.Files;

/** The example host for a test class, in a fresh run directory (each test class has its own JVM). */
public final class TestHost {
    private static ExampleHost host;

    private TestHost() {}

    public static synchronized ExampleHost get() {
        if (host == null) {
            try {
                System.setProperty("lorredor.runDir", Files.createTempDirectory("lorredor").toString());
                host = new ExampleHost();
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        }
        return host;
    }

    /** Runs typed lines as the example host does. */
    public static ExampleHost run(String... lines) {
        ExampleHost host = get();
        for (String line : lines) {
            try {
                host.run(line);
            } catch (Exception exception) {
                throw new IllegalStateException(line, exception);
            }
        }
        return host;
    }
}
