/*
 * Makes sure the speech model folder exists. If it is missing, the zip resource named after the
 * folder is read from the jar and unpacked into the folder's parent. Each failure is printed and
 * returned as false.
 */
package fr.lorredor.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks the Vosk model carried in the mod jar, when there is one, next to where it is expected. */
public final class BundledModelInstaller {
    private BundledModelInstaller() {}

    /** True when the model folder exists, after unpacking the bundled archive if needed. */
    public static boolean ensureInstalled(Path model) {
        if (Files.isDirectory(model)) {
            return true;
        }
        // A folder named model is looked for as /assets/lorredor/model.zip.
        String resource = "/assets/lorredor/" + model.getFileName() + ".zip";
        try (InputStream archive = BundledModelInstaller.class.getResourceAsStream(resource)) {
            if (archive == null) {
                System.err.println("[lorredor] No Vosk model at " + model + " and none bundled (" + resource + ")");
                return false;
            }
            unzip(archive, model.getParent());
        } catch (IOException exception) {
            System.err.println("[lorredor] Could not unpack " + resource + " into " + model.getParent() + ": " + exception);
            return false;
        }
        // The archive must hold the folder itself at its top level. Unpacking under any other name
        // still returns false.
        if (!Files.isDirectory(model)) {
            System.err.println("[lorredor] " + resource + " holds no folder " + model.getFileName());
        }
        return Files.isDirectory(model);
    }

    private static void unzip(InputStream archive, Path target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(archive)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path path = target.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    // Copies only the current entry, since the zip stream ends at each entry's
                    // boundary. With no replace option, an existing file makes this throw, which
                    // ends in false.
                    Files.copy(zip, path);
                }
            }
        }
    }
}
