/*
 * Tests VoixVoiceChatPlugin against a voice chat driven by the host's "voicechat" lines. The tests
 * cover audio frames reaching a registered sink, the availability and microphone readiness flags,
 * and how team voice modes turn into voice chat groups. The host is shared, so a test that stops
 * the voice chat turns it back on before it ends.
 */
package fr.lorredor;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.voicechat.StandInVoicechat;
import examplehost.ExampleHost;
import fr.lorredor.client.LorreDorClient;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.voice.VoixVoiceChatPlugin;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.Test;

class VoiceChatTest {
    /**
     * "voicechat on" comes last, so the voice chat is ready before any test reads the plugin's
     * status.
     */
    static final ExampleHost H = TestHost.run("connect Op op", "join Bob", "join Cat", "join Dee", "voicechat on");

    static void op(String action, String team, String player) {
        ClientPlayNetworking.send(new TeamActionPayload(action, team, player));
    }

    @Test
    void soundFramesReachTheSinkUntilCleared() {
        List<short[]> frames = new ArrayList<>();
        Consumer<short[]> sink = frames::add;
        VoixVoiceChatPlugin.setClientAudioSink(sink);
        TestHost.run("voicechat speak");
        // One "speak" delivers one frame of 960 samples to the registered sink.
        assertEquals(1, frames.size());
        assertEquals(960, frames.get(0).length);
        // Clearing with a consumer other than the registered sink leaves the sink in place, so the
        // next frame still arrives and the count reaches 2. Clearing with the registered sink
        // itself stops delivery, and the count stays at 2.
        VoixVoiceChatPlugin.clearClientAudioSink(f -> {});
        TestHost.run("voicechat speak");
        assertEquals(2, frames.size());
        VoixVoiceChatPlugin.clearClientAudioSink(sink);
        TestHost.run("voicechat speak");
        assertEquals(2, frames.size());
    }

    @Test
    void statusFollowsVoiceChatReadiness() {
        assertTrue(VoixVoiceChatPlugin.isClientAvailable());
        assertTrue(VoixVoiceChatPlugin.isClientMicrophoneReady());
        TestHost.run("voicechat mute");
        assertTrue(VoixVoiceChatPlugin.isClientAvailable());
        assertFalse(VoixVoiceChatPlugin.isClientMicrophoneReady());
        TestHost.run("voicechat unmute");
        assertTrue(VoixVoiceChatPlugin.isClientMicrophoneReady());
        // No model, so recognition does not run: a ready voice chat alone does not report the
        // microphone on. The status resent after 100 ticks says "off", and the traps act on it.
        assertFalse(LorreDorClient.isVoiceRunning());
        var log = H.player("Op").log;
        // The first 100 ticks reach the status resend. Clearing the log afterwards means only the
        // next 20 ticks can supply the effect line.
        TestHost.run("tick 100");
        log.clear();
        TestHost.run("tick 20");
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[Op effect]")), log.toString());
        StandInVoicechat.stop();
        assertFalse(VoixVoiceChatPlugin.isClientAvailable());
        assertFalse(VoixVoiceChatPlugin.isClientMicrophoneReady());
        // Restores the voice chat for the other tests, which share this host.
        TestHost.run("voicechat on");
    }

    @Test
    void teamVoiceModesBecomeGroups() {
        op("create", "Red", "Bob");
        op("join", "Red", "Cat");
        op("create", "Blue", "Dee");
        // The mode is matched without regard to case. A team with no mode set still gets an OPEN
        // group, while PROXIMITY removes the team's group. Cat joining Blue moves Cat into Blue's
        // group, and deleting Blue leaves no groups at all.
        op("voice_mode", "Blue", "isolated");
        assertEquals("voice groups: Red OPEN [Bob, Cat], Blue ISOLATED [Dee]", StandInVoicechat.describe());
        op("voice_mode", "Red", "PROXIMITY");
        assertEquals("voice groups: Blue ISOLATED [Dee]", StandInVoicechat.describe());
        op("join", "Blue", "Cat");
        assertEquals("voice groups: Blue ISOLATED [Cat, Dee]", StandInVoicechat.describe());
        op("delete", "Blue", "");
        assertEquals("voice groups: none", StandInVoicechat.describe());
    }
}
