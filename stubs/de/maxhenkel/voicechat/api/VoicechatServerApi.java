// Stand-in for the Simple Voice Chat API, not the real thing.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    VoicechatConnection getConnectionOf(UUID playerUuid);

    Group.Builder groupBuilder();

    boolean removeGroup(UUID groupId);
}
