/*
 * load() reads microphone.json into one in-memory Data object that every getter reads without
 * touching the disk, so before load() runs the getters see the Data defaults. Each setter changes
 * that object and then rewrites the file from it whole.
 */
package fr.lorredor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The player's audio choices, saved as JSON in config/lorredor/. Every setter saves. */
public final class MicrophonePreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Field names are the JSON keys; missing keys keep these defaults.
    private static final class Data {
        boolean noMicrophone;
        float inputGain = 1.0F;
        String inputDevice = AudioDeviceManager.DEFAULT_DEVICE;
        String outputDevice = AudioDeviceManager.DEFAULT_DEVICE;
        boolean managerKeyMigrated;
    }

    private static Data data = new Data();

    private MicrophonePreferences() {}

    public static void load() {
        Path file = file();
        try {
            // A missing file gives defaults. A file holding only null makes fromJson return null,
            // so the next line throws into the catch, which also resets to defaults.
            data = Files.isRegularFile(file) ? GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class) : new Data();
            // A hand-edited gain outside the range is pulled back in; for example, 9.0 becomes
            // 4.0.
            data.inputGain = clampGain(data.inputGain);
        } catch (Exception exception) {
            // The unreadable file stays on disk until the next setter overwrites it.
            System.err.println("[lorredor] Unreadable audio preferences " + file + ": " + exception);
            data = new Data();
        }
    }

    public static boolean noMicrophone() {
        return data.noMicrophone;
    }

    public static float inputGain() {
        return data.inputGain;
    }

    public static String inputDevice() {
        return data.inputDevice;
    }

    public static String outputDevice() {
        return data.outputDevice;
    }

    public static boolean managerKeyMigrated() {
        return data.managerKeyMigrated;
    }

    public static void setNoMicrophone(boolean value) {
        data.noMicrophone = value;
        save();
    }

    /** Kept within 0.5–4.0, the range the gain bar draws. */
    public static void setInputGain(float value) {
        data.inputGain = clampGain(value);
        save();
    }

    public static void setInputDevice(String name) {
        data.inputDevice = name;
        save();
    }

    public static void setOutputDevice(String name) {
        data.outputDevice = name;
        save();
    }

    public static void markManagerKeyMigrated() {
        data.managerKeyMigrated = true;
        save();
    }

    private static float clampGain(float value) {
        // 0.2 becomes 0.5, 6.0 becomes 4.0, and 1.3 is kept.
        return Math.max(0.5F, Math.min(4.0F, value));
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("microphone.json");
    }

    private static void save() {
        Path file = file();
        try {
            // Creates config/lorredor on the first save.
            Files.createDirectories(file.getParent());
            // The whole file is rewritten each time. An I/O failure is only logged, so memory
            // keeps the new value while the file keeps the old one.
            Files.writeString(file, GSON.toJson(data) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            System.err.println("[lorredor] Could not save audio preferences " + file + ": " + exception);
        }
    }
}
