// Stand-in for the Simple Voice Chat API, not the real thing.
package de.maxhenkel.voicechat.api;

public interface VoicechatClientApi extends VoicechatApi {
    boolean isMuted();

    boolean isDisabled();
}
