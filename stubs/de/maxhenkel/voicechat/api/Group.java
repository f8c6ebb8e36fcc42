// Stand-in for the Simple Voice Chat API, not the real thing.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    String getName();

    UUID getId();

    Type getType();

    interface Type {
        Type NORMAL = new Type() {};
        Type OPEN = new Type() {};
        Type ISOLATED = new Type() {};
    }

    interface Builder {
        Builder setName(String name);

        Builder setPersistent(boolean persistent);

        Builder setType(Type type);

        Group build();
    }
}
