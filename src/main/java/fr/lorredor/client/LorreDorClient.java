/*
 * Wires the client side of the voice feature into the game's lifecycle. At startup it loads
 * microphone preferences and registers two key bindings, a button on one screen type, a HUD
 * renderer and receivers for seven server payloads that feed ManagerClientState. On joining a
 * server it rebuilds the item matcher, makes sure the speech model is installed and creates the
 * recognition service, which it starts only if the model is ready and no-microphone mode is off.
 * On disconnect it stops the service and clears the admin, dictionary and team state. The static
 * service is read by the static accessors used by the manager screen, and toggling or changing the
 * no-microphone switch ends by reporting the microphone status to the server.
 */
package fr.lorredor.client;

import fr.lorredor.network.AdminStatePayload;
import fr.lorredor.network.DictionarySyncPayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.TeamChatPayload;
import fr.lorredor.network.TeamPingPayload;
import fr.lorredor.network.TeamStatePayload;
import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class LorreDorClient implements ClientModInitializer
{
    /**
     * Shared by the join handler, which rebuilds it, and the dictionary receiver, which replaces
     * its custom aliases.
     */
    private final FrenchItemMatcher matcher = new FrenchItemMatcher();
    /**
     * Static so the static accessors can reach it. It is null until the first join and is not
     * cleared on disconnect, so after leaving, the accessors still read the stopped service
     * instead of their fallbacks.
     */
    private static VoiceRecognitionService voice;
    /**
     * Ticks since the last periodic status send. It is reset on disconnect so the count restarts
     * with the next session.
     */
    private int statusTicks;

    @Override
    public void onInitializeClient()
    {
        MicrophonePreferences.load();

        // Defaults to B. Presses are drained in the end-of-tick handler.
        class_304 toggle = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lorredor.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.lorredor"));
        // Registered with no default key. It opens the manager screen when bound.
        class_304 manager = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lorredor.manager", class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN,
                "category.lorredor"));

        // Runs after every screen initialises. Only class_433 instances get the button.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) ->
        {
            if (!(screen instanceof class_433))
            {
                return;
            }
            // The button is placed at x = max(4, width - 74). Width 320 gives 246. Width 70 gives
            // max(4, -4) = 4, which keeps it on screen.
            int buttonWidth = 68;
            Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("VOIX"),
                            button -> client.method_1507(new VoiceManagerScreen()))
                    .method_46434(Math.max(4, width - buttonWidth - 6), 6, buttonWidth, 20).method_46431());
        });
        HudRenderCallback.EVENT.register((context, tickCounter) -> TeamBaseHud.render(context));

        // Each receiver hands its work to client.execute, so shared manager state is only changed
        // from the client's task queue.
        ClientPlayNetworking.registerGlobalReceiver(ManagerSettingsPayload.ID,
                (payload, context) -> context.client().execute(() -> ManagerClientState.updateSettings(payload)));
        // A status request is answered from current local state. The payload's own fields are
        // ignored.
        ClientPlayNetworking.registerGlobalReceiver(MicrophoneStatusPayload.ID,
                (payload, context) -> context.client().execute(LorreDorClient::sendMicrophoneStatus));
        ClientPlayNetworking.registerGlobalReceiver(AdminStatePayload.ID,
                (payload, context) -> context.client().execute(() -> ManagerClientState.updateAdmin(payload.canManage())));
        // The order matters: the dictionary is stored first because the matcher then reads
        // dictionaryEntries() from that state. Swapping the two lines would feed it the previous
        // dictionary.
        ClientPlayNetworking.registerGlobalReceiver(DictionarySyncPayload.ID, (payload, context) -> context.client().execute(() ->
        {
            ManagerClientState.updateDictionary(payload.json());
            matcher.setCustomAliases(ManagerClientState.dictionaryEntries(), context.client());
        }));
        ClientPlayNetworking.registerGlobalReceiver(TeamStatePayload.ID,
                (payload, context) -> context.client().execute(() -> ManagerClientState.updateTeams(payload.json())));
        ClientPlayNetworking.registerGlobalReceiver(TeamChatPayload.ID,
                (payload, context) -> context.client().execute(() ->
                        ManagerClientState.addTeamMessage(payload.sender(), payload.message())));
        ClientPlayNetworking.registerGlobalReceiver(TeamPingPayload.ID,
                (payload, context) -> context.client().execute(() -> ManagerClientState.addPing(payload.json())));

        // Rebuilding the matcher before creating the service means the new service gets the
        // current matcher.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
        {
            matcher.rebuild(client);
            Path model = FabricLoader.getInstance().getConfigDir().resolve("lorredor")
                    .resolve("vosk-model-small-fr-0.22");
            // Its result only decides whether listening starts and which chat message is shown.
            // The service is created either way.
            boolean modelReady = BundledModelInstaller.ensureInstalled(model);
            voice = new VoiceRecognitionService(client, matcher, model);
            if (modelReady && !MicrophonePreferences.noMicrophone())
            {
                voice.start();
            }
            // Sent even when listening did not start, so the server learns the stopped or
            // no-microphone state on join.
            sendMicrophoneStatus();
            if (client.field_1724 != null)
            {
                // No-microphone mode takes precedence in the message. Model readiness is checked
                // after it.
                client.field_1724.method_7353(class_2561.method_43470(MicrophonePreferences.noMicrophone()
                        ? "§7[Voix] Mode sans microphone actif. Modifiez-le dans Échap > VOIX > Audio."
                        : modelReady
                        ? "§d[Voix] §fSimple Voice Chat raccordé. Échap > VOIX ouvre le manager."
                        : "§c[Voix] Le modèle français n'a pas pu être installé. Vérifiez les logs."), false);
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
        {
            if (voice != null)
            {
                voice.stop();
            }
            // Restarts the periodic status count for the next session.
            statusTicks = 0;
            // Drops admin rights and empties the synced JSON lists so nothing carries over to
            // another server.
            ManagerClientState.updateAdmin(false);
            ManagerClientState.updateDictionary("[]");
            ManagerClientState.updateTeams("[]");
        });

        ClientTickEvents.END_CLIENT_TICK.register(client ->
        {
            // One-time migration: unbind the manager key and save the options
            if (!MicrophonePreferences.managerKeyMigrated())
            {
                // Runs once, gated by the stored flag, so a key the player binds later is kept.
                // The options are saved before the flag is set.
                manager.method_1422(class_3675.field_16237);
                class_304.method_1426();
                client.field_1690.method_1640();
                MicrophonePreferences.markManagerKeyMigrated();
            }
            // The while loop drains every press queued this tick, so two presses toggle twice.
            while (toggle.method_1436())
            {
                toggleVoice(client, true);
            }
            while (manager.method_1436())
            {
                client.method_1507(new VoiceManagerScreen());
            }
            // Resend the microphone status every 100 ticks
            if (++statusTicks >= 100)
            {
                // The counter is pre-incremented, so a send happens on every 100th tick and the
                // count starts again from zero.
                statusTicks = 0;
                sendMicrophoneStatus();
            }
        });
    }

    /**
     * True only if recognition runs and, when Simple Voice Chat is available, its client
     * microphone is ready. Without it, recognition alone counts. This is the value reported to the
     * server.
     */
    public static boolean isVoiceRunning()
    {
        return voice != null && voice.isRunning()
                && (!VoixVoiceChatPlugin.isClientAvailable() || VoixVoiceChatPlugin.isClientMicrophoneReady());
    }

    /**
     * Unlike isVoiceRunning, ignores the Simple Voice Chat microphone state.
     */
    public static boolean isRecognitionRunning()
    {
        return voice != null && voice.isRunning();
    }

    public static String captureDescription()
    {
        // The accessors below return fixed fallbacks until a service exists after the first join.
        return voice == null ? "En attente de connexion" : voice.captureDescription();
    }

    public static float inputLevel()
    {
        return voice == null ? 0.0F : voice.inputLevel();
    }

    public static float[] levelHistory()
    {
        // Returns a fresh 64-entry zero array on each call.
        return voice == null ? new float[64] : voice.levelHistory();
    }

    public static String lastTranscript()
    {
        return voice == null ? "Aucune phrase reconnue" : voice.lastTranscript();
    }

    public static String audioTestStatus()
    {
        return voice == null ? "Microphone indisponible" : voice.audioTestStatus();
    }

    public static boolean hasNoMicrophoneExemption()
    {
        return MicrophonePreferences.noMicrophone();
    }

    public static float inputGain()
    {
        return MicrophonePreferences.inputGain();
    }

    public static void adjustInputGain(float difference)
    {
        // A relative change applied to the stored gain.
        MicrophonePreferences.setInputGain(MicrophonePreferences.inputGain() + difference);
    }

    public static List<String> inputDevices()
    {
        return AudioDeviceManager.inputDevices();
    }

    public static List<String> outputDevices()
    {
        return AudioDeviceManager.outputDevices();
    }

    public static String inputDevice()
    {
        return MicrophonePreferences.inputDevice();
    }

    public static String outputDevice()
    {
        return MicrophonePreferences.outputDevice();
    }

    /**
     * The chosen device is saved before it is returned.
     */
    public static String cycleInputDevice(int direction)
    {
        String selected = cycle(AudioDeviceManager.inputDevices(), MicrophonePreferences.inputDevice(), direction);
        MicrophonePreferences.setInputDevice(selected);
        return selected;
    }

    public static String cycleOutputDevice(int direction)
    {
        String selected = cycle(AudioDeviceManager.outputDevices(), MicrophonePreferences.outputDevice(), direction);
        MicrophonePreferences.setOutputDevice(selected);
        return selected;
    }

    public static boolean usesSimpleVoiceChat()
    {
        return VoixVoiceChatPlugin.isClientAvailable();
    }

    /**
     * An empty list yields a fixed default label. An unknown current device counts as index 0.
     * floorMod wraps both ways: with [A, B, C] and current C, +1 gives (2+1) mod 3 = 0 → A. With
     * an unknown current device, -1 gives floorMod(-1, 3) = 2 → C.
     */
    private static String cycle(List<String> devices, String current, int direction)
    {
        if (devices.isEmpty())
        {
            return "Système par défaut";
        }
        int index = devices.indexOf(current);
        if (index < 0)
        {
            index = 0;
        }
        return devices.get(Math.floorMod(index + direction, devices.size()));
    }

    /**
     * The preference is stored first, and then the service is stopped or started to match it. This
     * works whether or not a service exists yet.
     */
    public static void setNoMicrophoneExemption(boolean value)
    {
        MicrophonePreferences.setNoMicrophone(value);
        if (voice != null)
        {
            if (value)
            {
                voice.stop();
            }
            else
            {
                voice.start();
            }
        }
        sendMicrophoneStatus();
    }
    public static void playRecentAudio()
    {
        if (voice != null)
        {
            voice.playRecentAudio();
        }
    }
    public static void playTestTone()
    {
        if (voice != null)
        {
            voice.playTestTone();
        }
    }

    /**
     * Uses the running client instance and shows no chat message, unlike the key binding path.
     */
    public static void toggleVoiceFromManager()
    {
        toggleVoice(class_310.method_1551(), false);
    }

    /**
     * Does nothing before the first join, not even a status send.
     */
    private static void toggleVoice(class_310 client, boolean showChatMessage)
    {
        if (voice == null)
        {
            return;
        }
        if (voice.isRunning())
        {
            voice.stop();
            if (showChatMessage && client.field_1724 != null)
            {
                client.field_1724.method_7353(class_2561.method_43470("§7[Voix] Analyse des mots coupée."), false);
            }
        }
        else
        {
            // Starting by hand clears no-microphone mode, so the stored preference agrees with the
            // running service.
            MicrophonePreferences.setNoMicrophone(false);
            voice.start();
            if (showChatMessage && client.field_1724 != null)
            {
                client.field_1724.method_7353(class_2561.method_43470("§d[Voix] Analyse des mots activée."), false);
            }
        }
        sendMicrophoneStatus();
    }

    private static void sendMicrophoneStatus()
    {
        // Skips sending when the server cannot receive this payload.
        if (ClientPlayNetworking.canSend(MicrophoneStatusPayload.ID))
        {
            ClientPlayNetworking.send(new MicrophoneStatusPayload(isVoiceRunning(),
                    MicrophonePreferences.noMicrophone()));
        }
    }
}
