/*
 * Turns speech into spoken-item messages: a daemon worker feeds 16 kHz 16-bit mono PCM into a Vosk
 * recognizer and matches each final or changed partial transcript with FrenchItemMatcher. A match
 * is sent as a SpokenItemPayload from the client thread. start picks either frames queued by the
 * shared voice-chat sink or a local line opened in the first CAPTURE_FORMATS entry that works;
 * stop clears running and interrupts the worker. Each processed chunk also updates an input level,
 * a level history and a ring of recent audio, guarded by this object's monitor and read by the
 * audio tests.
 */
package fr.lorredor.client;

import com.google.gson.JsonParser;

import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.vosk.Model;
import org.vosk.Recognizer;

@Environment(EnvType.CLIENT)
final class VoiceRecognitionService {
    /**
     * Rate the recognizer is built with; PcmDownsampler and downsampleVoiceChat both reduce their
     * input to it.
     */
    private static final float RECOGNITION_RATE = 16_000F;
    /**
     * Tried in order by openBestMicrophone. Every rate is a whole multiple of 16 kHz (6, 3 or 1)
     * and every depth is 16 or 24 bits, as PcmDownsampler requires.
     */
    private static final AudioFormat[] CAPTURE_FORMATS = {
            pcmFormat(96_000F, 24, 2),
            pcmFormat(96_000F, 24, 1),
            pcmFormat(48_000F, 16, 2),
            pcmFormat(48_000F, 16, 1),
            pcmFormat(16_000F, 16, 1)
    };

    private final class_310 client;
    private final FrenchItemMatcher matcher;
    private final Path modelPath;
    /**
     * Set by start and cleared by stop, fail or the current worker's finally block; both loops and
     * the shared sink check it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Holds up to 40 shared voice-chat frames; acceptSharedAudio drops the oldest when full so
     * recognition stays close to live audio.
     */
    private final ArrayBlockingQueue<short[]> sharedAudio = new ArrayBlockingQueue<>(40);
    /**
     * Kept as one instance so setClientAudioSink and clearClientAudioSink receive the same
     * reference.
     */
    private final Consumer<short[]> sharedAudioSink = this::acceptSharedAudio;

    private Thread worker;
    /**
     * Time and type:id of the last sent match, used by handleResult to skip repeats within 2
     * seconds.
     */
    private volatile long lastSend;
    private volatile long lastPartialCheck;
    private volatile String lastItem = "";
    private volatile String lastPartial = "";
    private volatile String captureDescription = "Initialisation du microphone…";

    private volatile float inputLevel;
    private volatile String lastTranscript = "Aucune phrase reconnue";
    private volatile String audioTestStatus = "Prêt pour les tests audio";

    /**
     * levelHistory and the recent-audio ring are written by monitorAudio on the worker and read
     * through synchronized copies, so every access holds this object's monitor.
     */
    private final float[] levelHistory = new float[64];
    /**
     * 96,000 bytes of 16-bit mono at 16 kHz is 48,000 samples, the last 3 seconds of recognition
     * audio.
     */
    private final byte[] recentAudio = new byte[96_000];
    private int recentWritePosition;
    private boolean recentAudioFull;

    VoiceRecognitionService(class_310 client, FrenchItemMatcher matcher, Path modelPath) {
        this.client = client;
        this.matcher = matcher;
        this.modelPath = modelPath;
    }

    boolean isRunning() {
        return running.get();
    }

    String captureDescription() {
        return captureDescription;
    }

    float inputLevel() {
        return inputLevel;
    }

    synchronized float[] levelHistory() {
        return levelHistory.clone();
    }

    String lastTranscript() {
        return lastTranscript;
    }

    String audioTestStatus() {
        return audioTestStatus;
    }

    /**
     * compareAndSet makes a call while already running a no-op. The source is chosen once per
     * start: the shared voice-chat stream when its client is available, otherwise the local
     * microphone.
     */
    synchronized void start() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        captureDescription = "Initialisation du microphone…";
        boolean shared = VoixVoiceChatPlugin.isClientAvailable();
        worker = new Thread(
                shared ? this::listenSharedVoiceChat : this::listenLocalMicrophone,
                shared ? "Voix-Disparition-VoiceChat" : "Voix-Disparition-Micro"
        );
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Does not wait for the worker; the worker sees the cleared flag or the interrupt at its next
     * loop check or poll, then closes its own resources.
     */
    void stop() {
        running.set(false);
        VoixVoiceChatPlugin.clearClientAudioSink(sharedAudioSink);
        sharedAudio.clear();
        captureDescription = "Microphone coupé";
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void listenLocalMicrophone() {
        if (!Files.isDirectory(modelPath)) {
            fail("Modèle vocal introuvable : " + modelPath);
            return;
        }

        // Model, recognizer and line close in reverse order when the loop ends or anything throws,
        // including PcmDownsampler rejecting the line's format.
        try (Model model = new Model(modelPath.toString());
             Recognizer recognizer = new Recognizer(model, RECOGNITION_RATE);
             TargetDataLine microphone = openBestMicrophone()) {

            AudioFormat format = microphone.getFormat();
            PcmDownsampler downsampler = new PcmDownsampler(format);
            microphone.start();
            announceFormat(format);

            // Reads 20 ms per pass. At 96 kHz 24-bit stereo that is 1,920 frames of 6 bytes, or
            // 11,520 bytes, which the downsampler turns into 320 samples of 640 bytes.
            int sourceFrames = Math.max(1, Math.round(format.getSampleRate() / 50F));
            byte[] buffer = new byte[sourceFrames * format.getFrameSize()];

            while (running.get() && !Thread.currentThread().isInterrupted()) {
                int count = microphone.read(buffer, 0, buffer.length);
                if (count <= 0) {
                    continue;
                }
                byte[] recognitionAudio = downsampler.convert(buffer, count);
                processRecognitionAudio(recognizer, recognitionAudio);
            }
            microphone.stop();
        } catch (Exception exception) {
            fail("Micro/reconnaissance indisponible : " + exception.getMessage());
        } finally {
            // A worker replaced by a quick stop and start leaves the new one running.
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    running.set(false);
                }
            }
        }
    }

    private void listenSharedVoiceChat() {
        if (!Files.isDirectory(modelPath)) {
            fail("Modèle vocal introuvable : " + modelPath);
            return;
        }

        // The sink is registered before the model loads, so frames arriving meanwhile queue up,
        // with the oldest dropped beyond 40.
        VoixVoiceChatPlugin.setClientAudioSink(sharedAudioSink);
        captureDescription = "Simple Voice Chat · micro partagé · 48 kHz / 16 bits";
        try (Model model = new Model(modelPath.toString());
             Recognizer recognizer = new Recognizer(model, RECOGNITION_RATE)) {
            while (running.get() && !Thread.currentThread().isInterrupted()) {
                // The 250 ms timeout lets the loop recheck running when no frames arrive.
                short[] frame = sharedAudio.poll(250L, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                processRecognitionAudio(recognizer, downsampleVoiceChat(frame));
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            fail("Flux Simple Voice Chat indisponible : " + exception.getMessage());
        } finally {
            // A worker replaced by a quick stop and start leaves the new one its sink and queue.
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    VoixVoiceChatPlugin.clearClientAudioSink(sharedAudioSink);
                    sharedAudio.clear();
                    running.set(false);
                }
            }
        }
    }

    private void acceptSharedAudio(short[] audio) {
        if (!running.get() || audio == null || audio.length == 0) {
            return;
        }
        // When the queue is full, the oldest frame is removed to make room for the newest.
        if (!sharedAudio.offer(audio)) {
            sharedAudio.poll();
            sharedAudio.offer(audio);
        }
    }

    /**
     * Averages each group of three samples into one, taking 48 kHz voice-chat audio to 16 kHz
     * little-endian bytes. Samples after the last full group are dropped, so 960 samples give 320
     * outputs, 640 bytes.
     */
    private static byte[] downsampleVoiceChat(short[] source) {
        int samples = source.length / 3;
        byte[] output = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int value = (source[i * 3] + source[i * 3 + 1] + source[i * 3 + 2]) / 3;
            output[i * 2] = (byte) value;
            output[i * 2 + 1] = (byte) (value >>> 8);
        }
        return output;
    }

    /**
     * Gain is applied in place before monitoring, so the level meter and replay buffer hold
     * amplified audio. When acceptWaveForm returns true, the utterance is finished and the final
     * text is handled. Otherwise the partial result is polled at most every 120 ms and passed on
     * only if it is non-blank and differs from the previous partial.
     */
    private void processRecognitionAudio(Recognizer recognizer, byte[] recognitionAudio) {
        if (recognitionAudio.length == 0) {
            return;
        }
        amplifyPcm16(recognitionAudio, MicrophonePreferences.inputGain());
        monitorAudio(recognitionAudio);
        if (recognizer.acceptWaveForm(recognitionAudio, recognitionAudio.length)) {
            // Cleared so the next utterance's first partial is not suppressed for matching the
            // previous one.
            lastPartial = "";
            handleResult(extractField(recognizer.getResult(), "text"), false);
        } else if (System.currentTimeMillis() - lastPartialCheck >= 120L) {
            lastPartialCheck = System.currentTimeMillis();
            String partial = extractField(recognizer.getPartialResult(), "partial");
            if (!partial.isBlank() && !partial.equals(lastPartial)) {
                lastPartial = partial;
                handleResult(partial, true);
            }
        }
    }

    /**
     * Returns the first format the preferred input device accepts; failures are swallowed and only
     * running out of all five formats throws.
     */
    private static TargetDataLine openBestMicrophone() throws LineUnavailableException {
        for (AudioFormat format : CAPTURE_FORMATS) {
            try {
                return AudioDeviceManager.openInput(format, MicrophonePreferences.inputDevice());
            } catch (Exception ignored) {
            }
        }
        throw new LineUnavailableException("aucun format compatible (96 kHz, 48 kHz ou 16 kHz)");
    }

    private void announceFormat(AudioFormat format) {
        int rate = Math.round(format.getSampleRate());
        int bits = format.getSampleSizeInBits();
        int channels = format.getChannels();
        captureDescription = rate + " Hz · " + bits + " bits · "
                + (channels == 2 ? "stéréo" : "mono");

        // The chat message is posted through client.execute rather than sent from the worker
        // thread, and is skipped when field_1724 is null.
        client.execute(() -> {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(
                        "§d[Voix] §7Capture : " + rate + " Hz, " + bits + " bits, "
                                + (channels == 2 ? "stéréo" : "mono") + "."), false);
            }
        });
    }

    private static AudioFormat pcmFormat(float rate, int bits, int channels) {
        // Frame size is channels times bytes per sample, for example 2 × 3 = 6 for 24-bit stereo;
        // formats are little-endian with the frame rate equal to the sample rate.
        int frameSize = channels * (bits / 8);
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, bits, channels,
                frameSize, rate, false);
    }

    /**
     * Both partial and final text reach the matcher, so an item can be sent before the sentence
     * ends. The same type:id is then ignored for 2 seconds, so a final result 800 ms after a
     * matching partial is not resent.
     */
    private void handleResult(String text, boolean partial) {
        if (text == null || text.isBlank()) {
            return;
        }
        lastTranscript = partial ? text + " …" : text;
        matcher.match(text).ifPresent(match -> {
            long now = System.currentTimeMillis();
            String id = match.id().toString();
            String target = match.type() + ":" + id;
            if (target.equals(lastItem) && now - lastSend < 2_000L) {
                return;
            }
            lastItem = target;
            lastSend = now;

            // The send is skipped when method_1562() is null or SpokenItemPayload cannot be sent,
            // while lastItem and lastSend have already been updated.
            client.execute(() -> {
                if (client.method_1562() == null
                        || !ClientPlayNetworking.canSend(SpokenItemPayload.ID)) {
                    return;
                }

                ClientPlayNetworking.send(new SpokenItemPayload(match.type(), id, text));
                ManagerClientState.addHistory(text, match.alias() + " → " + match.type() + ":" + id);

                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("§d[Voix] §7Entendu : « " + text + " »"), true);
                }
            });
        });
    }

    /**
     * Returns an empty string for malformed JSON, a non-object or a missing field, which
     * handleResult and the partial check treat as nothing recognized.
     */
    private static String extractField(String json, String field) {
        try {
            return JsonParser.parseString(json).getAsJsonObject().get(field).getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Gains within 1% of 1 are skipped. Samples are scaled and clamped: 20,000 at gain 2 becomes
     * 40,000 and is stored as 32,767. A trailing odd byte is left untouched.
     */
    private static void amplifyPcm16(byte[] audio, float gain) {
        if (gain > 0.99F && gain < 1.01F) {
            return;
        }
        for (int i = 0; i + 1 < audio.length; i += 2) {
            short source = (short) ((audio[i] & 0xFF) | (audio[i + 1] << 8));
            int amplified = Math.round(source * gain);
            amplified = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, amplified));
            audio[i] = (byte) amplified;
            audio[i + 1] = (byte) (amplified >>> 8);
        }
    }

    /**
     * Marks the service stopped and reports the error in captureDescription and, on the client
     * thread, in chat.
     */
    private void fail(String message) {
        running.set(false);
        captureDescription = "Erreur : " + message;
        client.execute(() -> {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§c[Voix] " + message), false);
            }
        });
    }

    void playRecentAudio() {
        byte[] sample = recentAudioSnapshot();
        // Needs at least 3,200 bytes (1,600 samples, or 0.1 s at 16 kHz) before playing; playback
        // runs on its own daemon thread.
        if (sample.length < 3_200) {
            audioTestStatus = "Pas encore assez de son enregistré";
            return;
        }
        audioTestStatus = "Lecture des dernières secondes…";
        Thread playback = new Thread(() -> {
            AudioFormat format = pcmFormat(RECOGNITION_RATE, 16, 1);
            try (SourceDataLine speakers = AudioDeviceManager.openOutput(format,
                    MicrophonePreferences.outputDevice())) {
                speakers.start();
                speakers.write(sample, 0, sample.length);
                speakers.drain();
                audioTestStatus = "Lecture micro terminée";
            } catch (Exception exception) {
                audioTestStatus = "Lecture impossible : " + exception.getMessage();
            }
        }, "Voix-Disparition-Test-Micro");
        playback.setDaemon(true);
        playback.start();
    }

    void playTestTone() {
        audioTestStatus = "Test des haut-parleurs…";
        Thread tone = new Thread(() -> {
            AudioFormat format = pcmFormat(16_000F, 16, 1);
            // 16,000 bytes is 8,000 samples, half a second of a 440 Hz tone at 16 kHz with peak
            // 9,000. The envelope ramps over 800 samples (50 ms) at each end so the tone fades in
            // and out.
            byte[] audio = new byte[16_000];
            for (int sample = 0; sample < audio.length / 2; sample++) {
                double envelope = Math.min(1D, Math.min(sample / 800D,
                        (audio.length / 2 - sample) / 800D));
                short value = (short) (Math.sin(2D * Math.PI * 440D * sample / 16_000D)
                        * 9000D * envelope);
                audio[sample * 2] = (byte) value;
                audio[sample * 2 + 1] = (byte) (value >>> 8);
            }
            try (SourceDataLine speakers = AudioDeviceManager.openOutput(format,
                    MicrophonePreferences.outputDevice())) {
                speakers.start();
                speakers.write(audio, 0, audio.length);
                speakers.drain();
                audioTestStatus = "Haut-parleurs opérationnels";
            } catch (Exception exception) {
                audioTestStatus = "Test impossible : " + exception.getMessage();
            }
        }, "Voix-Disparition-Test-Haut-Parleurs");
        tone.setDaemon(true);
        tone.start();
    }

    private synchronized void monitorAudio(byte[] audio) {
        if (audio.length < 2) {
            return;
        }
        double squares = 0D;
        int samples = audio.length / 2;
        for (int i = 0; i < samples; i++) {
            short value = (short) ((audio[i * 2] & 0xFF) | (audio[i * 2 + 1] << 8));
            double normalized = value / 32768D;
            squares += normalized * normalized;
        }
        // RMS of samples scaled to -1..1, multiplied by 4 and capped at 1, so an RMS of 0.1 reads
        // as 0.4. inputLevel then moves 32% of the way toward that value each chunk.
        float rms = (float) Math.min(1D, Math.sqrt(squares / samples) * 4D);
        inputLevel = inputLevel * 0.68F + rms * 0.32F;
        // Shifts the history left one slot so the newest level is always the last entry.
        System.arraycopy(levelHistory, 1, levelHistory, 0, levelHistory.length - 1);
        levelHistory[levelHistory.length - 1] = inputLevel;

        int sourceOffset = 0;
        // Copies into the ring in at most two pieces per wrap. The write position wraps to 0 and
        // the ring is marked full once the end is reached.
        while (sourceOffset < audio.length) {
            int count = Math.min(audio.length - sourceOffset, recentAudio.length - recentWritePosition);
            System.arraycopy(audio, sourceOffset, recentAudio, recentWritePosition, count);
            recentWritePosition += count;
            sourceOffset += count;
            if (recentWritePosition == recentAudio.length) {
                recentWritePosition = 0;
                recentAudioFull = true;
            }
        }
    }

    /**
     * Before the first wrap, only the bytes written so far are returned. After it, the bytes from
     * the write position to the end come first, giving oldest-to-newest order.
     */
    private synchronized byte[] recentAudioSnapshot() {
        if (!recentAudioFull) {
            return Arrays.copyOf(recentAudio, recentWritePosition);
        }
        byte[] result = new byte[recentAudio.length];
        int tail = recentAudio.length - recentWritePosition;
        System.arraycopy(recentAudio, recentWritePosition, result, 0, tail);
        System.arraycopy(recentAudio, 0, result, tail, recentWritePosition);
        return result;
    }

    /** Converts captured PCM to 16-bit mono at 16 kHz for the speech model. */
    @Environment(EnvType.CLIENT)
    private static final class PcmDownsampler {
        private final int channels;
        private final int bytesPerSample;
        private final int frameSize;
        private final int framesPerOutput;

        /**
         * framesPerOutput is the whole-number ratio to 16 kHz: 6 at 96 kHz, 3 at 48 kHz and 1 at
         * 16 kHz. Big-endian data, depths other than 16 or 24 bits, and rates that are not a whole
         * multiple (44.1 kHz gives 2.756) are rejected.
         */
        private PcmDownsampler(AudioFormat format) {
            this.channels = format.getChannels();
            this.bytesPerSample = format.getSampleSizeInBits() / 8;
            this.frameSize = format.getFrameSize();
            this.framesPerOutput = Math.max(1, Math.round(format.getSampleRate() / RECOGNITION_RATE));
            if (format.isBigEndian() || bytesPerSample != 2 && bytesPerSample != 3
                    || Math.abs(format.getSampleRate() / RECOGNITION_RATE - framesPerOutput) > 0.001F) {
                throw new IllegalArgumentException("format PCM non convertible : " + format);
            }
        }

        private byte[] convert(byte[] source, int length) {
            // A partial frame at the end of the read, and frames left over after the last full
            // group, are dropped.
            int sourceFrames = length / frameSize;
            int outputSamples = sourceFrames / framesPerOutput;
            byte[] output = new byte[outputSamples * 2];

            for (int sample = 0; sample < outputSamples; sample++) {
                long sum = 0L;
                int firstFrame = sample * framesPerOutput;
                for (int frame = 0; frame < framesPerOutput; frame++) {
                    int frameOffset = (firstFrame + frame) * frameSize;
                    for (int channel = 0; channel < channels; channel++) {
                        int offset = frameOffset + channel * bytesPerSample;
                        sum += readAs16Bit(source, offset);
                    }
                }
                // Each output sample is the mean of framesPerOutput frames across all channels,
                // for example 6 frames × 2 channels = 12 values at 96 kHz stereo.
                int mixed = (int) (sum / (framesPerOutput * channels));
                mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                output[sample * 2] = (byte) mixed;
                output[sample * 2 + 1] = (byte) (mixed >>> 8);
            }
            return output;
        }

        private int readAs16Bit(byte[] source, int offset) {
            if (bytesPerSample == 2) {
                return (short) ((source[offset] & 0xFF) | (source[offset + 1] << 8));
            }

            // 24-bit samples are assembled little-endian, sign-extended from bit 23 and shifted
            // right by 8 to keep the top 16 bits. Bytes 00 00 80 give 0x800000, then -8,388,608,
            // then -32,768.
            int value = (source[offset] & 0xFF)
                    | ((source[offset + 1] & 0xFF) << 8)
                    | ((source[offset + 2] & 0xFF) << 16);
            if ((value & 0x800000) != 0) {
                value |= 0xFF000000;
            }
            return value >> 8;
        }
    }
}
