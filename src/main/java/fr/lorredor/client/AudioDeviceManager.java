package fr.lorredor.client;

import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/** Lists and opens Java Sound devices by mixer name. */
public final class AudioDeviceManager {
    /** The label that stands for the system's default line. */
    public static final String DEFAULT_DEVICE = "Système par défaut";

    private AudioDeviceManager() {}

    /** Names of the mixers that offer a microphone line. */
    public static List<String> inputDevices() {
        return devices(TargetDataLine.class);
    }

    /** Names of the mixers that offer a speaker line. */
    public static List<String> outputDevices() {
        return devices(SourceDataLine.class);
    }

    public static TargetDataLine openInput(AudioFormat format, String name) throws LineUnavailableException {
        TargetDataLine line = (TargetDataLine) line(new DataLine.Info(TargetDataLine.class, format), name);
        line.open(format);
        return line;
    }

    public static SourceDataLine openOutput(AudioFormat format, String name) throws LineUnavailableException {
        SourceDataLine line = (SourceDataLine) line(new DataLine.Info(SourceDataLine.class, format), name);
        line.open(format);
        return line;
    }

    private static List<String> devices(Class<? extends Line> type) {
        Line.Info wanted = new Line.Info(type);
        return Arrays.stream(AudioSystem.getMixerInfo())
                .filter(info -> AudioSystem.getMixer(info).isLineSupported(wanted))
                .map(Mixer.Info::getName)
                .distinct()
                .toList();
    }

    // The named mixer's line; the default label or an unknown name gives the system default line.
    private static Line line(DataLine.Info info, String name) throws LineUnavailableException {
        for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
            if (mixer.getName().equals(name)) {
                return AudioSystem.getMixer(mixer).getLine(info);
            }
        }
        return AudioSystem.getLine(info);
    }
}
