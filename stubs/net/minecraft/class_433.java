// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** GameMenuScreen: the pause screen, with its one button back to the game. */
public class class_433 extends class_437 {
    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Menu du jeu"));
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Retour au jeu"), button -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 32, 204, 20).method_46431());
    }
}
