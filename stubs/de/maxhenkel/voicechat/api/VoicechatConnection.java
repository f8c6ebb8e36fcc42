// Stand-in for the Simple Voice Chat API, not the real thing.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    Group getGroup();

    void setGroup(Group group);
}
