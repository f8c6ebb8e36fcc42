/*
 * Builds a full-screen, tabbed manager for the voice feature and turns mouse and key input into
 * payloads sent to the server. Each frame, method_25394 computes a Layout from the screen size,
 * draws the chrome and the active tab, then draws that tab's text fields on top. Clicks go through
 * method_25402 to a handler for each tab, and each handler works out the same geometry again, so
 * drawing code and click code must be changed together. Server-side values come from
 * ManagerClientState and audio state from LorreDorClient. Edits stay in instance fields such as
 * localFlags and the dictionary editor strings until a button sends a payload through
 * ClientPlayNetworking.
 */
package fr.lorredor.client;

import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.network.TeamChatPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * All state here lives on one screen instance: tab, scroll offsets, the editor draft and the local
 * copy of the flags. Only the text fields are rebuilt by method_25426, and it builds just the ones
 * the current tab needs.
 */
@Environment(EnvType.CLIENT)
public final class VoiceManagerScreen extends class_437 {
    /**
     * Shared palette that the panel, button and badge helpers pick from, so each hover, selected
     * and disabled state gets the same fill and border pairing in every tab.
     */
    private static final int BG = 0xFF070A12;
    private static final int SURFACE = 0xFF101726;
    private static final int SURFACE_2 = 0xFF151F32;
    private static final int BORDER = 0xFF2A3852;
    private static final int PURPLE = 0xFFA285FF;
    private static final int CYAN = 0xFF49DDD3;
    private static final int GREEN = 0xFF5CE69A;
    private static final int RED = 0xFFFF687F;
    private static final int WHITE = 0xFFEEF3FF;
    private static final int MUTED = 0xFF8996AF;

    /**
     * Each row holds only {label, description}. Rows with fewer than four elements count as
     * built-in, so they cannot be edited. A description starting with "Famille" gets the PURPLE
     * marker in drawDictionary.
     */
    private static final String[][] FAMILY_ENTRIES = {
        {"Bûche · bois · planche", "Famille · toutes les essences"},
        {"Feuille · feuillage", "Famille · toutes les feuilles"},
        {"Algue · varech", "Famille · toutes les plantes aquatiques"},
        {"Laine · tapis · lit", "Famille · toutes les couleurs"},
        {"Béton · terre cuite · verre", "Famille · toutes les couleurs"},
        {"Porte · trappe · barrière", "Famille · toutes les essences"},
        {"Dalle · escalier · panneau", "Famille · toutes les variantes"},
        {"Cuivre", "Famille · tous les états d'oxydation"},
        {"Minerai", "Famille · roche et ardoise des abîmes"},
        {"Sable", "Famille · normal et rouge"},
        {"Viande · barbaque", "Famille · crue, cuite, poisson et chair putréfiée"},
        {"Arbre", "Famille · tous les troncs, bois naturels et feuillages"},
        {"Glace", "Famille · normale, compactée et bleue"},
        {"Pierre", "Famille · roche, pierres et briques"},
        {"Eau · lave", "Fluides · sources et écoulements"},
        {"Potion · élixir", "Objets · tous les effets et toutes les formes"},
        {"Craft · spawner · gapple", "Alias · vocabulaire courant des joueurs"},
        {"Animaux", "Entités · suppression dans le rayon"},
        {"Monstres", "Entités · multiplication à 6 blocs maximum"}
    };

    /**
     * Built once per screen instance by scanning the registries: family rows first, then registry
     * rows sorted by label. Custom aliases are not stored here; dictionaryRows appends them fresh
     * on every call.
     */
    private final List<String[]> dictionaryEntries = buildDictionaryEntries();
    /**
     * Kept as an instance field, so it survives every rebuild in method_25426. The widgets that
     * get created depend on it.
     */
    private Tab tab = Tab.DASHBOARD;
    /**
     * A snapshot of the server flags, taken when the screen is constructed. Toggles on the rules
     * tab flip bits only in this copy, and applySettings sends the whole value. Changes the server
     * makes while the screen is open do not update it.
     */
    private int localFlags = ManagerClientState.settings().flags();
    /**
     * Each field is created only while its tab or mode is active, so any of them may be null, or
     * may still point to an old widget from an earlier tab. Every user checks the tab or checks
     * for null first.
     */
    private class_342 radiusField, spawnField, chunkField, searchField, aliasField, targetField, teamField, teamChatField;
    /**
     * Index into ManagerClientState.onlinePlayers(). The list can shrink between frames, so
     * readers wrap the index with floorMod or clamp it before use.
     */
    private int selectedOnlinePlayer;
    /**
     * Index of the first visible row in the filtered dictionary list. It is reset to 0 when the
     * search text changes, clamped in drawDictionary and moved one row at a time by method_25401.
     */
    private int dictionaryScroll;
    private int teamScroll;
    /**
     * Short status message shown in the bottom-right corner until noticeUntil, a time in
     * milliseconds from System.currentTimeMillis.
     */
    private String notice = "";
    private long noticeUntil;
    /**
     * When set, the accessibility overlay covers the audio tab, and handleAudioClick consumes
     * every click until the overlay closes.
     */
    private boolean showAccessibility;
    /**
     * Switches the dictionary tab from the list to the editor. The three strings below seed
     * aliasField and targetField whenever method_25426 rebuilds them.
     */
    private boolean showDictionaryEditor;
    /**
     * A blank value means the editor is creating a new alias. In that case the delete button is
     * hidden and the editor shows two buttons instead of three.
     */
    private String dictionaryOriginalAlias = "";
    private String dictionaryEditAlias = "";
    private String dictionaryEditTarget = "minecraft:stone";
    private String dictionaryEditType = "block";
    /**
     * Holds the GUI scale option value from before enableSharpManagerScale lowered it. It stays
     * null when nothing was changed, and method_25432 restores it.
     */
    private Integer previousGuiScale;
    /**
     * Limits the scale check to one run per screen instance, so later rebuilds do not lower the
     * scale again.
     */
    private boolean sharpScaleChecked;

    public VoiceManagerScreen() {
        super(class_2561.method_43470("Gestionnaire Voix Disparition"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Creates the text fields for the active tab. The coordinates here must match the draw and
     * click code for that tab, because those methods compute their own rectangles from the same
     * Layout.
     */
    @Override
    protected void method_25426() {
        // When the GUI scale was lowered just now, no fields are built on this pass.
        if (enableSharpManagerScale()) {
            return;
        }
        Layout l = layout();
        if (tab == Tab.RULES) {
            int panelX = l.contentX() + 6;
            int panelW = l.contentW() - 12;
            // Three equal columns, with each field centred in its column. Example: contentW 600
            // gives panelW 588, columnW 196 and fieldW min(58, 184) = 58, so the first field
            // starts 69 px into the panel.
            int columnW = panelW / 3;
            int fieldW = Math.min(compact() ? 44 : 58, columnW - 12);
            int fieldY = l.contentY() + (compact() ? 28 : 32);
            // The maximum lengths of 3, 2 and 1 digits line up with the ranges applySettings
            // clamps to: 4–128, 1–20 and 0–6.
            radiusField = numberField(panelX + (columnW - fieldW) / 2, fieldY, fieldW, Integer.toString(ManagerClientState.settings().entityRadius()), 3, "32");
            spawnField = numberField(panelX + columnW + (columnW - fieldW) / 2, fieldY, fieldW, Integer.toString(ManagerClientState.settings().hostileSpawnCount()), 2, "5");
            chunkField = numberField(panelX + columnW * 2 + (columnW - fieldW) / 2, fieldY, fieldW, Integer.toString(ManagerClientState.settings().chunkRadius()), 1, "2");
            // Players who cannot manage still see the numbers, but the fields are not editable.
            radiusField.method_1888(ManagerClientState.canManage());
            spawnField.method_1888(ManagerClientState.canManage());
            chunkField.method_1888(ManagerClientState.canManage());
        } else if (tab == Tab.DICTIONARY) {
            // Width is capped at 360 and leaves room at the right for the add (or read-only)
            // button, which drawDictionary places at the far right of the same row.
            int searchW = Math.min(360, l.contentW() - 112);
            searchField = new class_342(this.field_22793, l.contentX() + 6, l.contentY() + 5, searchW, compact() ? 18 : 22,
                    class_2561.method_43470("Rechercher"));
            searchField.method_47404(class_2561.method_43470("Rechercher un bloc, objet, ID…"));
            // Any edit to the search text resets the scroll to the top, because the filtered list
            // may now be shorter than the old offset.
            searchField.method_1863(value -> dictionaryScroll = 0);
            method_37063(searchField);
            // Alias and target fields exist only for managers. The click handler also refuses to
            // open the editor for anyone else.
            if (showDictionaryEditor && ManagerClientState.canManage()) {
                DictionaryEditorLayout editor = dictionaryEditorLayout(l);
                aliasField = new class_342(this.field_22793, editor.x() + 12, editor.y() + 31, editor.w() - 24, 20,
                        class_2561.method_43470("Mot ou expression"));
                aliasField.method_47404(class_2561.method_43470("Ex. roche brillante"));
                // Caps of 64 characters for the alias and 80 for the target ID. Values longer than
                // these cannot be typed.
                aliasField.method_1880(64);
                aliasField.method_1852(dictionaryEditAlias);
                method_37063(aliasField);
                targetField = new class_342(this.field_22793, editor.x() + 12, editor.y() + 68, editor.w() - 24, 20,
                        class_2561.method_43470("ID Minecraft"));
                targetField.method_47404(class_2561.method_43470("minecraft:stone"));
                targetField.method_1880(80);
                targetField.method_1852(dictionaryEditTarget);
                method_37063(targetField);
            }
        } else if (tab == Tab.TEAMS) {
            TeamLayout teams = teamLayout(l);
            // While an invite is pending, the accept and decline buttons take this slot. The team
            // name field is created only for managers when there is no invite.
            if (ManagerClientState.canManage() && ManagerClientState.invite() == null) {
                teamField = new class_342(this.field_22793, teams.x(), teams.fieldY(), teams.fieldW(), 20, class_2561.method_43470("Équipe"));
                teamField.method_47404(class_2561.method_43470("Nom de l'équipe"));
                teamField.method_1880(16);
                // Starts the field with the viewer's own team, so team actions use that team
                // unless the user types or picks another one.
                if (!ManagerClientState.viewerTeam().isBlank()) {
                    teamField.method_1852(ManagerClientState.viewerTeam());
                }
                method_37063(teamField);
            }
            // Clamps the selected player after a rebuild. For example, with three players online,
            // index 5 becomes 2. With nobody online it becomes 0.
            selectedOnlinePlayer = Math.min(selectedOnlinePlayer, Math.max(0, ManagerClientState.onlinePlayers().size() - 1));
        } else if (tab == Tab.TEAM_CHAT) {
            int x = l.contentX() + 6;
            // The input sits 27 px above the bottom of the content area, which is the inputY that
            // drawTeamChat and handleTeamChatClick use for the 92 px send button.
            int y = l.contentY() + l.contentH() - 27;
            // Leaves room at the right for the send button, which starts at x + w - 92 in the full
            // content width. The field is never narrower than 80 px.
            int w = Math.max(80, l.contentW() - 104);
            teamChatField = new class_342(this.field_22793, x, y, w, 22, class_2561.method_43470("Message d'équipe"));
            teamChatField.method_47404(class_2561.method_43470("Écrire uniquement à votre équipe…"));
            teamChatField.method_1880(240);
            method_37063(teamChatField);
        }
    }

    /**
     * Runs only once per instance, and only once the client reference is set. When the value from
     * method_22683().method_4495() is above 2.01, it saves the current option value, writes 2,
     * calls method_15993 and returns true.
     */
    private boolean enableSharpManagerScale() {
        if (sharpScaleChecked || this.field_22787 == null) {
            return false;
        }
        sharpScaleChecked = true;
        // The 2.01 threshold leaves a small margin above 2, so a floating-point value close to 2
        // does not trigger the change.
        if (this.field_22787.method_22683().method_4495() <= 2.01) {
            return false;
        }

        previousGuiScale = this.field_22787.field_1690.method_42474().method_41753();
        this.field_22787.field_1690.method_42474().method_41748(2);
        this.field_22787.method_15993();
        return true;
    }

    /**
     * Restores the saved scale when the screen goes away. previousGuiScale is cleared before
     * writing, so a second call cannot restore again. The follow-up method_15993 is queued through
     * execute instead of running inline.
     */
    @Override
    public void method_25432() {
        super.method_25432();
        if (previousGuiScale != null && this.field_22787 != null) {
            int restore = previousGuiScale;
            previousGuiScale = null;
            this.field_22787.field_1690.method_42474().method_41748(restore);
            this.field_22787.execute(this.field_22787::method_15993);
        }
    }

    /**
     * Creates a digits-only field. The filter also accepts an empty string so the user can clear
     * the field while typing. An empty value later makes Integer.parseInt fail in applySettings,
     * which shows the invalid-values notice.
     */
    private class_342 numberField(int x, int y, int w, String value, int max, String placeholder) {
        class_342 field = new class_342(this.field_22793, x, y, w, compact() ? 18 : 21, class_2561.method_43470(placeholder));
        field.method_1852(value);
        field.method_1880(max);
        field.method_1890(text -> text.isEmpty() || text.matches("\\d+"));
        field.method_47404(class_2561.method_43470(placeholder));
        method_37063(field);
        return field;
    }

    /**
     * Drawing order matters: background, outer panel, chrome, tab content, notice, then text
     * fields last. The fields must come after the content panels and the editor overlay's opaque
     * fill, or they would be painted over.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        Layout l = layout();
        context.method_25294(0, 0, this.field_22789, this.field_22790, BG);
        // Gradient across the top third of the screen, at least 1 px tall, drawn over the flat BG
        // fill.
        context.method_25296(0, 0, this.field_22789, Math.max(1, this.field_22790 / 3), 0xFF12142B, BG);
        panel(context, l.x(), l.y(), l.w(), l.h(), 0xFF0A0E19, BORDER);
        if (compact()) {
            drawCompactChrome(context, l, mouseX, mouseY);
        } else {
            drawWideChrome(context, l, mouseX, mouseY);
        }
        switch (tab) {
            case DASHBOARD -> drawDashboard(context, l, mouseX, mouseY);
            case AUDIO -> drawAudioLab(context, l, mouseX, mouseY);
            case RULES -> drawRules(context, l, mouseX, mouseY);
            case DICTIONARY -> drawDictionary(context, l, mouseX, mouseY);
            case TEAMS -> drawTeams(context, l, mouseX, mouseY);
            case TEAM_CHAT -> drawTeamChat(context, l, mouseX, mouseY);
            case HISTORY -> drawHistory(context, l);
        }
        // The notice width fits the text plus 20 px but never the content width minus 12. trim
        // shortens longer messages with an ellipsis.
        if (!notice.isEmpty() && System.currentTimeMillis() < noticeUntil) {
            int nw = Math.min(l.contentW() - 12, this.field_22793.method_1727(notice) + 20);
            int nx = l.right() - nw - 8;
            int ny = l.bottom() - (compact() ? 24 : 34);
            panel(context, nx, ny, nw, 20, 0xFF222D43, PURPLE);
            context.method_25300(this.field_22793, trim(notice, nw - 10), nx + nw / 2, ny + 6, WHITE);
        }
        renderInteractiveFields(context, mouseX, mouseY, delta);
    }

    @Override
    protected void method_57734(float delta) {
        // No background blur behind the manager.
    }

    /**
     * Draws only the fields that belong to the current tab and mode. The search field is skipped
     * while the editor is open, and the team field is skipped while an invite is pending, matching
     * where the draw code puts other controls.
     */
    private void renderInteractiveFields(class_332 context, int mouseX, int mouseY, float delta) {
        if (tab == Tab.RULES) {
            if (radiusField != null) radiusField.method_25394(context, mouseX, mouseY, delta);
            if (spawnField != null) spawnField.method_25394(context, mouseX, mouseY, delta);
            if (chunkField != null) chunkField.method_25394(context, mouseX, mouseY, delta);
        } else if (tab == Tab.DICTIONARY && searchField != null) {
            if (!showDictionaryEditor) searchField.method_25394(context, mouseX, mouseY, delta);
            if (showDictionaryEditor) {
                if (aliasField != null) aliasField.method_25394(context, mouseX, mouseY, delta);
                if (targetField != null) targetField.method_25394(context, mouseX, mouseY, delta);
            }
        } else if (tab == Tab.TEAMS) {
            if (teamField != null && ManagerClientState.invite() == null) {
                teamField.method_25394(context, mouseX, mouseY, delta);
            }
        } else if (tab == Tab.TEAM_CHAT && teamChatField != null) {
            teamChatField.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Side navigation for wide layouts. Rows start 76 px below the top and are 38 px apart with a
     * 29 px hit area. handleTabClick uses the same numbers, so both must change together.
     */
    private void drawWideChrome(class_332 context, Layout l, int mouseX, int mouseY) {
        context.method_25294(l.x() + 1, l.y() + 1, l.x() + l.sideW(), l.bottom() - 1, 0xFF0D1321);
        context.method_25296(l.x() + l.sideW(), l.y() + 1, l.x() + l.sideW() + 3, l.bottom() - 1, PURPLE, CYAN);
        panel(context, l.x() + 16, l.y() + 17, 38, 38, 0xFF241F42, PURPLE);
        context.method_25300(this.field_22793, "VD", l.x() + 35, l.y() + 31, 0xFFDED3FF);
        context.method_25303(this.field_22793, "VOIX", l.x() + 64, l.y() + 22, WHITE);
        context.method_25303(this.field_22793, "DISPARITION", l.x() + 64, l.y() + 38, PURPLE);

        int navY = l.y() + 76;
        // The enum's declaration order sets the navigation order, and the same index is used when
        // a click maps back to a Tab.
        for (int i = 0; i < Tab.values().length; i++) {
            Tab value = Tab.values()[i];
            int y = navY + i * 38;
            boolean selected = tab == value;
            boolean hover = inside(mouseX, mouseY, l.x() + 12, y, l.sideW() - 25, 29);
            if (selected || hover) {
                panel(context, l.x() + 12, y, l.sideW() - 25, 29, selected ? 0xFF211D3C : SURFACE, selected ? PURPLE : BORDER);
            }
            context.method_25303(this.field_22793, value.shortLabel, l.x() + 23, y + 10, selected ? PURPLE : MUTED);
            context.method_25303(this.field_22793, value.label, l.x() + 44, y + 10, selected ? WHITE : MUTED);
        }
        context.method_25303(this.field_22793, tab.title, l.contentX() + 9, l.y() + 20, WHITE);
        context.method_25303(this.field_22793, tab.subtitle, l.contentX() + 9, l.y() + 38, MUTED);
        drawMicBadge(context, l.right() - 98, l.y() + 21, 88);
        context.method_25303(this.field_22793, "Échap > VOIX · V : voice chat · B : analyse", l.x() + 16, l.bottom() - 24, 0xFF59657D);
    }

    /**
     * Compact layout: a short header with the title trimmed to fit, and a strip of equal-width
     * tabs under it. Example: a 636 px panel gives (636 - 2) / 7 = 90 px per tab. The leftover
     * pixels stay empty at the right.
     */
    private void drawCompactChrome(class_332 context, Layout l, int mouseX, int mouseY) {
        context.method_25294(l.x() + 1, l.y() + 1, l.right() - 1, l.y() + l.headerH(), 0xFF0D1321);
        panel(context, l.x() + 6, l.y() + 6, 27, 24, 0xFF241F42, PURPLE);
        context.method_25300(this.field_22793, "VD", l.x() + 19, l.y() + 13, 0xFFDED3FF);
        context.method_25303(this.field_22793, trim(tab.title, Math.max(60, l.w() - 150)), l.x() + 40, l.y() + 12, WHITE);
        drawMicBadge(context, l.right() - 82, l.y() + 7, 74);

        int navY = l.y() + l.headerH();
        int tabW = Math.max(1, (l.w() - 2) / Tab.values().length);
        for (int i = 0; i < Tab.values().length; i++) {
            int x = l.x() + 1 + i * tabW;
            boolean selected = tab == Tab.values()[i];
            boolean hover = inside(mouseX, mouseY, x, navY, tabW, l.navH());
            context.method_25294(x, navY, x + tabW, navY + l.navH(), selected ? 0xFF211D3C : hover ? SURFACE_2 : SURFACE);
            if (selected) context.method_25294(x, navY + l.navH() - 2, x + tabW, navY + l.navH(), PURPLE);
            // Centres the label vertically in the strip, but never less than 5 px from the strip's
            // top edge.
            context.method_25300(this.field_22793, Tab.values()[i].compactLabel, x + tabW / 2, navY + Math.max(5, (l.navH() - 8) / 2), selected ? WHITE : MUTED);
        }
    }

    /**
     * The exemption takes priority over the running state: exempt shows muted, otherwise cyan when
     * voice is running and red when it is not.
     */
    private void drawMicBadge(class_332 context, int x, int y, int w) {
        boolean exempt = LorreDorClient.hasNoMicrophoneExemption();
        boolean active = LorreDorClient.isVoiceRunning();
        int color = exempt ? MUTED : active ? CYAN : RED;
        panel(context, x, y, w, 21, exempt ? 0xFF202534 : active ? 0xFF102D2A : 0xFF351924, color);
        context.method_25294(x + 7, y + 7, x + 13, y + 13, color);
        context.method_25303(this.field_22793, exempt ? "SANS MIC" : active ? "MIC ACTIF" : "MIC OFF", x + 18, y + 7, color);
    }

    /**
     * Two cards at the top (microphone, server summary) and an effects panel below. The microphone
     * card's rectangle is also a click target in method_25402.
     */
    private void drawDashboard(class_332 context, Layout l, int mouseX, int mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int gap = compact() ? 5 : 10;
        int cardW = (w - gap) / 2;
        // Example, wide mode with contentH 400: (400 - 10) / 2 = 195, capped to 108, then floored
        // at 50, so topH is 108. In compact mode the cap is 68.
        int topH = Math.max(50, Math.min(compact() ? 68 : 108, (l.contentH() - gap) / 2));

        boolean micHover = inside(mouseX, mouseY, x, y, cardW, topH);
        panel(context, x, y, cardW, topH, micHover ? SURFACE_2 : SURFACE, micHover ? PURPLE : BORDER);
        label(context, "MICROPHONE", x + 10, y + 9, PURPLE);
        boolean exempt = LorreDorClient.hasNoMicrophoneExemption();
        context.method_25303(this.field_22793, exempt ? "Mode sans microphone" : LorreDorClient.isVoiceRunning() ? "Écoute active" : "Écoute coupée",
                x + 10, y + 25, exempt ? MUTED : LorreDorClient.isVoiceRunning() ? GREEN : RED);
        // The capture description appears only when the card is at least 75 px tall; shorter cards
        // have no room for it between the status line and the meter.
        if (topH >= 75) context.method_25303(this.field_22793, trim(LorreDorClient.captureDescription(), cardW - 20), x + 10, y + 43, MUTED);
        drawMiniMeter(context, x + 10, y + topH - 12, cardW - 20, LorreDorClient.inputLevel());

        int x2 = x + cardW + gap;
        panel(context, x2, y, w - cardW - gap, topH, SURFACE, BORDER);
        label(context, "SERVEUR", x2 + 10, y + 9, CYAN);
        ManagerSettingsPayload settings = ManagerClientState.settings();
        // The "6 hostiles" figure is fixed text. The passive radius, the extra hostile count and
        // the chunk radius come from the synced settings.
        context.method_25303(this.field_22793, trim(settings.entityRadius() + " blocs passifs · 6 hostiles · +" + settings.hostileSpawnCount()
                + " · rayon chunks " + settings.chunkRadius(), w - cardW - gap - 20), x2 + 10, y + 27, WHITE);
        if (topH >= 75) context.method_25303(this.field_22793, "Réglages synchronisés", x2 + 10, y + 45, MUTED);

        int by = y + topH + gap;
        int bh = l.contentY() + l.contentH() - by - 5;
        // With 15 px or less left under the cards, the effects panel is skipped.
        if (bh <= 15) return;
        panel(context, x, by, w, bh, SURFACE, BORDER);
        label(context, "EFFETS ACTIFS", x + 10, by + 8, WHITE);
        String[] names = {"Blocs", "Invent.", "Au sol", "Passifs", "Hostiles", "Pièges"};
        // Bit values paired by index with the names above. drawRules and handleRulesClick use the
        // same six bits in the same order.
        int[] flags = {1, 2, 4, 8, 16, 32};
        int cellW = Math.max(1, (w - 20) / names.length);
        for (int i = 0; i < names.length; i++) {
            boolean on = settings.enabled(flags[i]);
            int cx = x + 10 + i * cellW;
            // Each indicator and label is clamped to bh, so a short panel pulls them up instead of
            // drawing below it.
            context.method_25294(cx, by + Math.min(bh - 10, 28), cx + 6, by + Math.min(bh - 4, 34), on ? GREEN : RED);
            context.method_25303(this.field_22793, trim(names[i], Math.max(1, cellW - 11)), cx + 10, by + Math.min(bh - 12, 27), on ? WHITE : MUTED);
        }
    }

    /**
     * Waveform panel, a row of three buttons, then an info panel whose rows appear step by step as
     * infoH crosses 18, 38, 54, 68, 72 and 142. handleAudioClick applies the same thresholds to
     * the same rectangles.
     */
    private void drawAudioLab(class_332 context, Layout l, int mouseX, int mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int h = l.contentH() - 10;
        // Half the content height, capped at 58 (compact) or 100 (wide), but never below 38.
        int waveH = Math.max(38, Math.min(compact() ? 58 : 100, h / 2));
        panel(context, x, y, w, waveH, SURFACE, BORDER);
        label(context, "SIGNAL MICRO EN DIRECT", x + 10, y + 8, PURPLE);
        drawWaveform(context, x + 9, y + 21, w - 18, waveH - 30);
        int percent = Math.round(LorreDorClient.inputLevel() * 100);
        // The level readout turns red above 80 percent, the same cutoff the waveform and mini
        // meter use.
        context.method_25303(this.field_22793, percent + "%", x + w - 35, y + 8, percent > 80 ? RED : CYAN);

        int by = y + waveH + 5;
        int bh = compact() ? 22 : 28;
        int gap = 5;
        // Three buttons with 5 px gaps. The third one takes the remaining width. Example: w 588
        // gives bw (588 - 10) / 3 = 192, and the third button is 588 - 394 = 194 px wide.
        int bw = (w - gap * 2) / 3;
        actionButton(context, x, by, bw, bh, "ÉCOUTER LE MICRO", mouseX, mouseY, PURPLE);
        actionButton(context, x + bw + gap, by, bw, bh, "TEST HAUT-PARLEUR", mouseX, mouseY, CYAN);
        actionButton(context, x + (bw + gap) * 2, by, w - (bw + gap) * 2, bh,
                LorreDorClient.isRecognitionRunning() ? "COUPER L'ANALYSE" : "ACTIVER L'ANALYSE", mouseX, mouseY, GREEN);

        int infoY = by + bh + 5;
        int infoH = y + h - infoY;
        if (infoH <= 18) return;
        panel(context, x, infoY, w, infoH, SURFACE, BORDER);
        context.method_25303(this.field_22793, "Format", x + 10, infoY + 8, MUTED);
        context.method_25303(this.field_22793, trim(LorreDorClient.captureDescription(), w / 2 - 30), x + 55, infoY + 8, WHITE);
        if (infoH >= 38) {
            context.method_25303(this.field_22793, "Dernier", x + 10, infoY + 24, MUTED);
            context.method_25303(this.field_22793, trim("« " + LorreDorClient.lastTranscript() + " »", w - 70), x + 55, infoY + 24, WHITE);
        }
        if (infoH >= 54) {
            context.method_25303(this.field_22793, "État", x + 10, infoY + 40, MUTED);
            context.method_25303(this.field_22793, trim(LorreDorClient.audioTestStatus(), w - 70), x + 55, infoY + 40, CYAN);
        }
        // The two device selectors need at least 142 px of info panel. Below that they are neither
        // drawn nor clickable.
        if (infoH >= 142) {
            drawDeviceSelector(context, "ENTRÉE", LorreDorClient.inputDevice(), x + 9, infoY + 59, w - 18, mouseX, mouseY, PURPLE);
            drawDeviceSelector(context, "SORTIE", LorreDorClient.outputDevice(), x + 9, infoY + 82, w - 18, mouseX, mouseY, CYAN);
            String engine = LorreDorClient.usesSimpleVoiceChat()
                    ? "Flux partagé avec Simple Voice Chat · choix appliqué au prochain redémarrage"
                    : "Capture Java Sound autonome";
            context.method_25303(this.field_22793, trim(engine, w - 20), x + 10, infoY + 108, MUTED);
        }
        // The accessibility link is drawn right-aligned on the Format row. Its hit box in
        // handleAudioClick is built from the same text width.
        if (infoH >= 68) {
            String access = "Accessibilité…";
            context.method_25303(this.field_22793, access, x + w - this.field_22793.method_1727(access) - 9, infoY + 8, 0xFF68738A);
        }
        // The gain control sits 21 px above the bottom of the info panel, so it needs a panel tall
        // enough to keep it clear of the rows above.
        if (infoH >= 72) drawGainControl(context, x + 9, infoY + infoH - 21, w - 18, mouseX, mouseY);
        // Drawn last in this tab so it covers the whole tab. Only the text fields can draw above
        // it, and this tab has none.
        if (showAccessibility) drawAccessibilityPanel(context, l, mouseX, mouseY);
    }

    /**
     * The selector is one rectangle with arrows at each end. handleAudioClick cycles backwards for
     * clicks on the left half and forwards for the right half. The box is never narrower than 80
     * px, even if it then overflows w.
     */
    private void drawDeviceSelector(class_332 context, String label, String device, int x, int y, int w, int mouseX, int mouseY, int accent) {
        int labelW = compact() ? 48 : 62;
        context.method_25303(this.field_22793, label, x, y + 6, MUTED);
        int bx = x + labelW;
        int bw = Math.max(80, w - labelW);
        boolean hover = inside(mouseX, mouseY, bx, y, bw, 20);
        panel(context, bx, y, bw, 20, hover ? SURFACE_2 : 0xFF0D1422, hover ? accent : BORDER);
        context.method_25300(this.field_22793, "‹", bx + 10, y + 6, accent);
        context.method_25300(this.field_22793, trim(device, bw - 46), bx + bw / 2, y + 6, WHITE);
        context.method_25300(this.field_22793, "›", bx + bw - 10, y + 6, accent);
    }

    /**
     * Minus and plus buttons with a bar between them. The fill is (gain - 0.5) / 3.5 of the bar,
     * so 0.5 shows empty and 4.0 shows full. Example: gain 1.0 on a 140 px bar fills round(140 ×
     * 0.143) = 20 px. At least 1 px is always drawn.
     */
    private void drawGainControl(class_332 context, int x, int y, int w, int mouseX, int mouseY) {
        float gain = LorreDorClient.inputGain();
        context.method_25303(this.field_22793, "GAIN MICRO", x, y + 5, MUTED);
        context.method_25303(this.field_22793, String.format(Locale.FRENCH, "%.2f×", gain), x + 66, y + 5, CYAN);
        // The minus button sits at least 110 px from the left so it stays clear of the "GAIN
        // MICRO" label and the value text.
        int minusX = x + Math.max(110, w - 174);
        int plusX = x + w - 18;
        boolean minusHover = inside(mouseX, mouseY, minusX, y, 18, 18);
        boolean plusHover = inside(mouseX, mouseY, plusX, y, 18, 18);
        panel(context, minusX, y, 18, 18, minusHover ? SURFACE_2 : SURFACE, minusHover ? PURPLE : BORDER);
        panel(context, plusX, y, 18, 18, plusHover ? SURFACE_2 : SURFACE, plusHover ? CYAN : BORDER);
        context.method_25300(this.field_22793, "−", minusX + 9, y + 5, WHITE);
        context.method_25300(this.field_22793, "+", plusX + 9, y + 5, WHITE);
        int barX = minusX + 23;
        int barW = Math.max(1, plusX - barX - 5);
        context.method_25294(barX, y + 7, barX + barW, y + 11, 0xFF263149);
        int filled = Math.round(barW * ((gain - 0.5F) / 3.5F));
        context.method_25296(barX, y + 7, barX + Math.max(1, filled), y + 11, PURPLE, CYAN);
    }

    /**
     * Dims the content area with a translucent fill, then draws a centred box. The button
     * rectangle comes from accessLayout, which handleAudioClick also uses for its hit test.
     */
    private void drawAccessibilityPanel(class_332 context, Layout l, int mouseX, int mouseY) {
        AccessLayout a = accessLayout(l);
        context.method_25294(l.contentX(), l.contentY(), l.contentX() + l.contentW(), l.contentY() + l.contentH(), 0x99070A12);
        panel(context, a.x(), a.y(), a.w(), a.h(), 0xFF111827, PURPLE);
        context.method_25303(this.field_22793, "ACCESSIBILITÉ", a.x() + 11, a.y() + 10, PURPLE);
        context.method_25303(this.field_22793, "Aucun microphone disponible ?", a.x() + 11, a.y() + 27, WHITE);
        // The explanatory second line needs a box at least 88 px tall. accessLayout produces
        // heights from 76 to 98.
        if (a.h() >= 88) {
            context.method_25303(this.field_22793, "Cette exemption désarme totalement les pièges.", a.x() + 11, a.y() + 42, MUTED);
        }

        boolean enabled = LorreDorClient.hasNoMicrophoneExemption();
        boolean hover = inside(mouseX, mouseY, a.buttonX(), a.buttonY(), a.buttonW(), a.buttonH());
        panel(context, a.buttonX(), a.buttonY(), a.buttonW(), a.buttonH(), hover ? 0xFF28213F : SURFACE_2,
                enabled ? GREEN : (hover ? PURPLE : BORDER));
        context.method_25300(this.field_22793, enabled ? "MODE SANS MICRO : ACTIVÉ" : "JE N'AI PAS DE MICROPHONE",
                a.buttonX() + a.buttonW() / 2, a.buttonY() + Math.max(6, (a.buttonH() - 8) / 2), enabled ? GREEN : WHITE);
    }

    /**
     * Draws one vertical bar per history sample, mirrored around a centre line. Each bar's x is i
     * × w / length, so the bars spread over the whole width even when w is not a multiple of the
     * sample count. Example: w 100 with 50 samples gives bars 2 px wide at x, x + 2, and so on.
     */
    private void drawWaveform(class_332 context, int x, int y, int w, int h) {
        if (h <= 2 || w <= 2) return;
        context.method_25294(x, y + h / 2, x + w, y + h / 2 + 1, 0xFF2B3850);
        float[] history = LorreDorClient.levelHistory();
        int barW = Math.max(1, w / history.length);
        for (int i = 0; i < history.length; i++) {
            // Even silent samples get a 1 px amplitude, so the trace stays visible.
            int amplitude = Math.max(1, Math.round(history[i] * (h / 2f)));
            int bx = x + (i * w / history.length);
            int color = history[i] > 0.80f ? RED : history[i] > 0.45f ? PURPLE : CYAN;
            context.method_25294(bx, y + h / 2 - amplitude, bx + barW, y + h / 2 + amplitude, color);
        }
    }

    /**
     * Three numeric columns at the top, the toggle grid in the middle and the apply button at the
     * bottom. handleRulesClick repeats this geometry, so any change must be made in both places.
     */
    private void drawRules(class_332 context, Layout l, int mouseX, int mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int h = l.contentH() - 10;
        int numericH = compact() ? 52 : 58;
        panel(context, x, y, w, numericH, SURFACE, BORDER);
        int numericColumnW = w / 3;
        String[] numericLabels = compact()
                ? new String[] {"Passifs", "Hostiles +", "Chunks"}
                : new String[] {"Passifs · 4–128", "Hostiles + · 1–20", "Rayon chunks · 0–6"};
        for (int i = 0; i < numericLabels.length; i++) {
            int centerX = x + i * numericColumnW + numericColumnW / 2;
            // The third column (chunk radius) gets the CYAN label. A 1 px divider is drawn before
            // the second and third columns.
            context.method_25300(this.field_22793, trim(numericLabels[i], numericColumnW - 8), centerX, y + 9,
                    i == 2 ? CYAN : WHITE);
            if (i > 0) context.method_25294(x + i * numericColumnW, y + 7, x + i * numericColumnW + 1, y + numericH - 7, BORDER);
        }

        int applyH = compact() ? 21 : 27;
        int applyY = y + h - applyH;
        int togglesY = y + numericH + 4;
        // Vertical space left for toggles between the numeric panel and the apply row, never below
        // 1 so the row division below cannot reach zero.
        int available = Math.max(1, applyY - togglesY - 4);
        String[] labels = compact() ? new String[] {"Blocs", "Inventaires", "Objets au sol", "Passifs", "Hostiles", "Pièges micro"}
                : new String[] {"Purge des blocs", "Inventaires", "Objets au sol", "Entités non hostiles", "Entités hostiles", "Pièges si micro coupé"};
        String[] details = {
            "Rayon réglable · plafond 256",
            "Tous les joueurs",
            "Toutes dimensions",
            "Mort dans le rayon",
            "Type prononcé à 6 blocs",
            "Temporaires et non mortels"
        };
        int[] flags = {1, 2, 4, 8, 16, 32};
        // Compact mode uses two columns of three rows and wide mode one column of six. Row height
        // is available / rows, clamped to 18–34. Example: 180 px available in wide mode gives 30
        // px rows.
        int columns = compact() ? 2 : 1;
        int rows = (flags.length + columns - 1) / columns;
        int rowH = Math.max(18, Math.min(34, available / rows));
        int cellW = w / columns;
        for (int i = 0; i < flags.length; i++) {
            int column = i % columns;
            int row = i / columns;
            // Columns other than the last are drawn 2 px narrower, which leaves a gap between the
            // two compact columns.
            drawToggle(context, x + column * cellW, togglesY + row * rowH,
                    cellW - (column + 1 < columns ? 2 : 0), rowH - 2, labels[i], details[i], flags[i], mouseX, mouseY);
        }

        // Apply button width is half the content width, clamped to 110–174 px. Example: w 588
        // gives 174, and w 200 gives 110.
        int applyW = Math.min(174, Math.max(110, w / 2));
        boolean canManage = ManagerClientState.canManage();
        boolean hover = canManage && inside(mouseX, mouseY, x + w - applyW, applyY, applyW, applyH);
        panel(context, x + w - applyW, applyY, applyW, applyH, canManage ? (hover ? 0xFF765DE0 : 0xFF5945AD) : 0xFF242A37, canManage ? PURPLE : 0xFF3B4352);
        context.method_25300(this.field_22793, canManage ? (compact() ? "APPLIQUER" : "APPLIQUER AU SERVEUR") : "VERROUILLÉ · OP REQUIS",
                x + w - applyW / 2, applyY + Math.max(6, (applyH - 8) / 2), canManage ? WHITE : MUTED);
        if (!compact()) {
            context.method_25303(this.field_22793, canManage ? "Autorisation opérateur confirmée" : "Lecture seule · opérateur niveau 2 requis",
                    x, applyY + 9, canManage ? GREEN : MUTED);
        }
    }

    /**
     * Shows the bit's state from localFlags, the unsent local copy, not from the server settings.
     * The knob sits right when on and left when off.
     */
    private void drawToggle(class_332 context, int x, int y, int w, int h, String label, String detail, int flag, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        if (hover) context.method_25294(x, y, x + w, y + h, SURFACE_2);
        boolean on = (localFlags & flag) != 0;
        int tw = compact() ? 30 : 38;
        int tx = x + w - tw - 8;
        int ty = y + Math.max(3, (h - 16) / 2);
        String visibleLabel = trim(label, Math.max(1, tx - x - 15));
        context.method_25303(this.field_22793, visibleLabel, x + 9, y + Math.max(5, (h - 8) / 2), on ? WHITE : MUTED);
        // The detail text is drawn at a fixed 225 px offset, so it appears only on wide rows over
        // 480 px where it cannot overlap the label or the switch.
        if (!compact() && w > 480) {
            context.method_25303(this.field_22793, detail, x + 225, y + Math.max(5, (h - 8) / 2), MUTED);
        }
        context.method_25294(tx, ty, tx + tw, ty + 16, on ? 0xFF28574E : 0xFF3B252F);
        context.method_25294(on ? tx + tw - 13 : tx + 3, ty + 3, on ? tx + tw - 3 : tx + 13, ty + 13, on ? CYAN : RED);
    }

    /**
     * When the editor is open, it replaces the list entirely. Otherwise this draws the add button
     * and a page of rows starting at dictionaryScroll.
     */
    private void drawDictionary(class_332 context, Layout l, int mouseX, int mouseY) {
        if (showDictionaryEditor) {
            drawDictionaryEditor(context, l, mouseX, mouseY);
            return;
        }
        int x = l.contentX() + 6;
        int topY = l.contentY() + 5;
        int topH = compact() ? 18 : 22;
        int y = l.contentY() + (compact() ? 28 : 34);
        int w = l.contentW() - 12;
        // One fifth of the width, clamped to 82–108 px. The search field width in method_25426
        // leaves 112 px for it.
        int addW = Math.min(108, Math.max(82, w / 5));
        int addX = x + w - addW;
        boolean canManage = ManagerClientState.canManage();
        boolean addHover = inside(mouseX, mouseY, addX, topY, addW, topH);
        panel(context, addX, topY, addW, topH, addHover && canManage ? SURFACE_2 : SURFACE,
                canManage ? (addHover ? GREEN : BORDER) : 0xFF303746);
        context.method_25300(this.field_22793, canManage ? "+ AJOUTER" : "LECTURE SEULE", addX + addW / 2,
                topY + Math.max(5, (topH - 8) / 2), canManage ? GREEN : MUTED);

        int bottom = l.contentY() + l.contentH() - 5;
        int rowH = compact() ? 22 : 31;
        // Rebuilds the filtered list every frame, then clamps the scroll. Example: 50 matches with
        // 10 visible rows allow offsets 0–40, so an offset left at 45 by an earlier, longer list
        // is pulled back to 40.
        List<String[]> filtered = filteredDictionary();
        int visible = Math.max(1, (bottom - y) / rowH);
        dictionaryScroll = Math.min(dictionaryScroll, Math.max(0, filtered.size() - visible));
        for (int i = 0; i < visible && i + dictionaryScroll < filtered.size(); i++) {
            String[] entry = filtered.get(i + dictionaryScroll);
            int ry = y + i * rowH;
            boolean hover = inside(mouseX, mouseY, x, ry, w, rowH - 2);
            panel(context, x, ry, w, rowH - 2, hover ? SURFACE_2 : SURFACE, hover ? CYAN : BORDER);
            // Custom rows from dictionaryRows have five elements and built-in rows have two.
            // Length is the only thing that tells them apart.
            boolean custom = entry.length >= 4;
            context.method_25294(x + 7, ry + rowH / 2 - 2, x + 12, ry + rowH / 2 + 3,
                    custom ? GREEN : (entry[1].startsWith("Famille") ? PURPLE : CYAN));
            context.method_25303(this.field_22793, trim(entry[0], compact() ? w / 2 - 20 : 210), x + 18, ry + Math.max(5, (rowH - 10) / 2), WHITE);
            context.method_25303(this.field_22793, trim(entry[1], compact() ? w / 2 - 10 : w - 245), x + (compact() ? w / 2 : 235), ry + Math.max(5, (rowH - 10) / 2), MUTED);
            // The edit hint appears only for custom rows, for managers, in wide mode. The click
            // handler opens the editor for custom rows in either mode.
            if (custom && canManage && !compact()) {
                context.method_25303(this.field_22793, "ÉDITER", x + w - 48, ry + Math.max(5, (rowH - 10) / 2), GREEN);
            }
        }
        // The empty-result message is drawn below where the first row would start.
        if (filtered.isEmpty()) {
            context.method_25300(this.field_22793, "Aucun résultat", x + w / 2, y + 30, MUTED);
        }
    }

    /**
     * Fills the whole content area with BG to hide the list, then draws the editor box. Text
     * fields are not drawn here; renderInteractiveFields draws them at the end of the frame.
     */
    private void drawDictionaryEditor(class_332 context, Layout l, int mouseX, int mouseY) {
        DictionaryEditorLayout e = dictionaryEditorLayout(l);
        context.method_25294(l.contentX(), l.contentY(), l.contentX() + l.contentW(), l.contentY() + l.contentH(), BG);
        panel(context, e.x(), e.y(), e.w(), e.h(), 0xFF111827, PURPLE);
        context.method_25303(this.field_22793, dictionaryOriginalAlias.isBlank() ? "NOUVEL ALIAS" : "MODIFIER L'ALIAS", e.x() + 12, e.y() + 10, PURPLE);
        context.method_25303(this.field_22793, "Expression reconnue", e.x() + 12, e.y() + 22, MUTED);
        context.method_25303(this.field_22793, "Cible Minecraft", e.x() + 12, e.y() + 59, MUTED);
        context.method_25303(this.field_22793, "TYPE", e.x() + 12, e.typeY() + 6, MUTED);

        boolean typeHover = inside(mouseX, mouseY, e.x() + 64, e.typeY(), e.w() - 76, 20);
        panel(context, e.x() + 64, e.typeY(), e.w() - 76, 20, typeHover ? SURFACE_2 : SURFACE, typeHover ? CYAN : BORDER);
        context.method_25300(this.field_22793, "‹  " + dictionaryTypeLabel() + "  ›", e.x() + 64 + (e.w() - 76) / 2, e.typeY() + 6, CYAN);

        int gap = 5;
        // Delete appears only when an existing alias is being edited, so the row has two buttons
        // for a new alias and three otherwise. handleDictionaryEditorClick computes the same
        // count.
        int buttons = dictionaryOriginalAlias.isBlank() ? 2 : 3;
        // Example: an editor 430 px wide with three buttons gives (430 - 24 - 10) / 3 = 132 px
        // each.
        int buttonW = (e.w() - 24 - gap * (buttons - 1)) / buttons;
        int bx = e.x() + 12;
        editorButton(context, bx, e.buttonY(), buttonW, 22, "ENREGISTRER", mouseX, mouseY, GREEN);
        bx += buttonW + gap;
        if (!dictionaryOriginalAlias.isBlank()) {
            editorButton(context, bx, e.buttonY(), buttonW, 22, "SUPPRIMER", mouseX, mouseY, RED);
            bx += buttonW + gap;
        }
        editorButton(context, bx, e.buttonY(), buttonW, 22, "ANNULER", mouseX, mouseY, MUTED);
    }

    private void editorButton(class_332 context, int x, int y, int w, int h, String text, int mouseX, int mouseY, int accent) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        panel(context, x, y, w, h, hover ? SURFACE_2 : SURFACE, hover ? accent : BORDER);
        context.method_25300(this.field_22793, text, x + w / 2, y + 7, hover ? accent : WHITE);
    }

    /**
     * Shows the entries from the first one onward, as many as fit. There is no scrolling, so
     * entries past the last visible row are not shown.
     */
    private void drawHistory(class_332 context, Layout l) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int rowH = compact() ? 24 : 33;
        int visible = Math.max(1, (l.contentH() - 10) / rowH);
        List<ManagerClientState.HistoryEntry> entries = ManagerClientState.history();
        if (entries.isEmpty()) {
            panel(context, x, y, w, Math.min(70, l.contentH() - 10), SURFACE, BORDER);
            context.method_25300(this.field_22793, "Aucune phrase reconnue pendant cette session", x + w / 2, y + 25, MUTED);
            return;
        }
        for (int i = 0; i < visible && i < entries.size(); i++) {
            ManagerClientState.HistoryEntry entry = entries.get(i);
            int ry = y + i * rowH;
            panel(context, x, ry, w, rowH - 3, SURFACE, BORDER);
            context.method_25303(this.field_22793, entry.time(), x + 8, ry + Math.max(5, (rowH - 11) / 2), CYAN);
            context.method_25303(this.field_22793, trim("« " + entry.heard() + " »", compact() ? w / 2 : 180), x + 65, ry + Math.max(5, (rowH - 11) / 2), WHITE);
            // The target column appears only when the content is wider than 320 px. In compact
            // mode it starts halfway across the row.
            if (w > 320) {
                context.method_25303(this.field_22793, trim(entry.target(), w - (compact() ? w / 2 + 78 : 265)),
                        x + (compact() ? w / 2 + 65 : 255), ry + Math.max(5, (rowH - 11) / 2), MUTED);
            }
        }
    }

    /**
     * The message area always shows the newest messages. first = size - visible, so with 30
     * messages and 8 rows, messages 22–29 are drawn.
     */
    private void drawTeamChat(class_332 context, Layout l, int mouseX, int mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int inputY = l.contentY() + l.contentH() - 27;
        panel(context, x, y, w, Math.max(30, inputY - y - 5), SURFACE, BORDER);
        String teamName = ManagerClientState.viewerTeam();
        context.method_25303(this.field_22793, teamName.isBlank() ? "CHAT D'ÉQUIPE · AUCUNE ÉQUIPE" : "CHAT PRIVÉ · " + teamName,
                x + 9, y + 8, teamName.isBlank() ? MUTED : CYAN);
        context.method_25303(this.field_22793, "Visible uniquement par les membres connectés", x + 9, y + 21, MUTED);

        String[] labels = {"DANGER", "ENNEMI", "RESSOURCE", "RALLIEMENT"};
        int gap = 4;
        int pingY = y + 36;
        int pingW = Math.max(1, (w - gap * 3) / 4);
        for (int i = 0; i < labels.length; i++) {
            int bx = x + i * (pingW + gap);
            // The last ping button takes the rest of the width, so rounding from dividing by 4
            // leaves no gap at the right edge. The index-based colours are red for the first two,
            // green for the third and purple for the last.
            int bw = i == labels.length - 1 ? w - i * (pingW + gap) : pingW;
            actionButton(context, bx, pingY, bw, 20, "PING " + labels[i], mouseX, mouseY, i < 2 ? RED : i == 2 ? GREEN : PURPLE);
        }

        int messagesTop = pingY + 26;
        int messagesBottom = inputY - 5;
        int rowH = compact() ? 14 : 18;
        List<ManagerClientState.TeamMessageEntry> messages = ManagerClientState.teamMessages();
        int visible = Math.max(1, (messagesBottom - messagesTop) / rowH);
        int first = Math.max(0, messages.size() - visible);
        int row = 0;
        for (int i = first; i < messages.size(); i++) {
            ManagerClientState.TeamMessageEntry message = messages.get(i);
            int ry = messagesTop + row++ * rowH;
            context.method_25303(this.field_22793, message.time(), x + 9, ry + 3, MUTED);
            context.method_25303(this.field_22793, trim("<" + message.sender() + "> " + message.message(), w - 64),
                    x + 58, ry + 3, message.sender().equalsIgnoreCase(ManagerClientState.viewerName()) ? CYAN : WHITE);
        }
        // The empty message depends on team membership: with no team it asks the user to join one,
        // otherwise it says no messages have arrived this session.
        if (messages.isEmpty()) {
            context.method_25300(this.field_22793,
                    teamName.isBlank() ? "Rejoignez une équipe pour discuter" : "Aucun message pendant cette session",
                    x + w / 2, messagesTop + 18, MUTED);
        }

        int sendX = x + w - 92;
        actionButton(context, sendX, inputY, 92, 22, "ENVOYER", mouseX, mouseY, CYAN);
    }

    /**
     * The header holds the status line, the invite or team slot, the player selector and one or
     * two action rows. The team list sits below it. handleTeamsClick checks the same regions in a
     * fixed order.
     */
    private void drawTeams(class_332 context, Layout l, int mouseX, int mouseY) {
        TeamLayout t = teamLayout(l);
        boolean canManage = ManagerClientState.canManage();
        panel(context, t.x(), t.y(), t.w(), t.headerH(), SURFACE, BORDER);
        context.method_25303(this.field_22793, "ÉQUIPES · RÔLES · VOIX · BASES", t.x() + 9, t.y() + 8, canManage ? PURPLE : CYAN);
        String status = "Votre équipe : " + (ManagerClientState.viewerTeam().isBlank() ? "aucune" : ManagerClientState.viewerTeam())
                + " · rôle " + ManagerClientState.viewerRole() + (canManage ? " · administration OP" : "");
        context.method_25303(this.field_22793, trim(status, t.w() - 18), t.x() + 9, t.y() + 22, MUTED);

        ManagerClientState.InviteEntry invite = ManagerClientState.invite();
        // A pending invite turns the left slot into accept and decline buttons, split at (fieldW -
        // 3) / 2. renderInteractiveFields hides teamField while the invite exists.
        if (invite != null) {
            int half = (t.fieldW() - 3) / 2;
            actionButton(context, t.x(), t.fieldY(), half, 20, "ACCEPTER · " + invite.team(), mouseX, mouseY, GREEN);
            actionButton(context, t.x() + half + 3, t.fieldY(), t.fieldW() - half - 3, 20, "REFUSER", mouseX, mouseY, RED);
        } else if (!canManage) {
            panel(context, t.x(), t.fieldY(), t.fieldW(), 20, 0xFF0B101C, BORDER);
            context.method_25300(this.field_22793, ManagerClientState.viewerTeam().isBlank()
                    ? "AUCUNE ÉQUIPE"
                    : ManagerClientState.viewerTeam() + " · " + ManagerClientState.viewerRole(),
                    t.x() + t.fieldW() / 2, t.fieldY() + 6, WHITE);
        }

        List<String> online = ManagerClientState.onlinePlayers();
        String selected = selectedPlayerName();
        boolean selectorHover = inside(mouseX, mouseY, t.playerX(), t.fieldY(), t.fieldW(), 20);
        panel(context, t.playerX(), t.fieldY(), t.fieldW(), 20, selectorHover ? SURFACE_2 : 0xFF0B101C, selectorHover ? CYAN : BORDER);
        context.method_25303(this.field_22793, "‹", t.playerX() + 7, t.fieldY() + 6, online.isEmpty() ? MUTED : CYAN);
        context.method_25300(this.field_22793, online.isEmpty() ? "AUCUN JOUEUR CONNECTÉ" : selected + " · CONNECTÉ",
                t.playerX() + t.fieldW() / 2, t.fieldY() + 6, online.isEmpty() ? MUTED : WHITE);
        context.method_25303(this.field_22793, "›", t.playerX() + t.fieldW() - 13, t.fieldY() + 6, online.isEmpty() ? MUTED : CYAN);

        // Managers get an extra admin row, which pushes the shared team row down 27 px.
        // handleTeamsClick applies the same 27 px offset.
        int teamActionY = t.buttonY();
        if (canManage) {
            String[] labels = {"CRÉER + CHEF", "SUPPRIMER", "AJOUTER", "RETIRER", "NOMMER CHEF"};
            drawActionRow(context, t.x(), t.buttonY(), t.w(), labels, mouseX, mouseY);
            teamActionY += 27;
        }
        // The last label changes for non-managers, but the button is still clickable and the
        // action is still sent.
        String[] teamLabels = {"INVITER", "OFFICIER", "AMÉLIORER", "DÉTECTEUR", "RADIO",
            canManage ? "MODE VOCAL" : "VOCAL · OP"};
        drawActionRow(context, t.x(), teamActionY, t.w(), teamLabels, mouseX, mouseY);
        if (!compact()) {
            context.method_25303(this.field_22793, "Claims ennemis inviolables · la voix ne détruit que les claims de sa propre équipe",
                    t.x() + 9, teamActionY + 28, MUTED);
        }

        // The list starts 5 px below the header, whose height (133 or 106) depends on manage
        // rights. The scroll is clamped so the last page is full.
        List<ManagerClientState.TeamEntry> teams = ManagerClientState.teams();
        int listY = t.y() + t.headerH() + 5;
        int bottom = l.contentY() + l.contentH() - 5;
        int rowH = compact() ? 38 : 52;
        int visible = Math.max(1, (bottom - listY) / rowH);
        teamScroll = Math.min(teamScroll, Math.max(0, teams.size() - visible));
        if (teams.isEmpty()) {
            panel(context, t.x(), listY, t.w(), Math.min(64, bottom - listY), SURFACE, BORDER);
            context.method_25300(this.field_22793, "Aucune équipe · créez-en une avec un compte opérateur",
                    t.x() + t.w() / 2, listY + 23, MUTED);
            return;
        }
        for (int i = 0; i < visible && i + teamScroll < teams.size(); i++) {
            ManagerClientState.TeamEntry team = teams.get(i + teamScroll);
            int ry = listY + i * rowH;
            boolean hover = inside(mouseX, mouseY, t.x(), ry, t.w(), rowH - 3);
            panel(context, t.x(), ry, t.w(), rowH - 3, hover ? SURFACE_2 : SURFACE, hover ? PURPLE : BORDER);
            context.method_25294(t.x() + 8, ry + 8, t.x() + 13, ry + rowH - 11, PURPLE);
            context.method_25303(this.field_22793, team.name(), t.x() + 20, ry + 7, WHITE);
            String members = team.members().isEmpty() ? "Aucun joueur" : String.join(", ", team.members());
            context.method_25303(this.field_22793, trim("Membres : " + members, t.w() - 145), t.x() + 20, ry + 20, MUTED);
            String leader = team.leader().isBlank() ? "Chef non défini" : "Chef : " + team.leader();
            // Without a base, the row says one still has to be placed. Otherwise it shows the
            // coordinates and chunk count from team.base().
            String base = team.base() == null ? " · base à placer"
                    : " · base " + team.base().x() + ", " + team.base().z() + " · " + team.base().chunks() + " chunks";
            if (!compact()) {
                context.method_25303(this.field_22793, trim(leader + base, t.w() - 145), t.x() + 20, ry + 32,
                        team.base() == null ? MUTED : GREEN);
            }
            // Right-aligned badge with the voice mode and either the base radius or a no-base
            // marker. Its width is measured so it ends 8 px from the row edge.
            String badge = team.voiceMode() + " · " + (team.base() == null ? "SANS BASE" : "NIV. " + team.base().radius());
            context.method_25303(this.field_22793, badge, t.x() + t.w() - this.field_22793.method_1727(badge) - 8, ry + 7,
                    team.base() == null ? MUTED : GREEN);
            if (!compact() && !team.officers().isEmpty()) {
                context.method_25303(this.field_22793, trim("Officiers : " + String.join(", ", team.officers()), t.w() / 3),
                        t.x() + t.w() * 2 / 3, ry + 32, PURPLE);
            }
        }
    }

    /**
     * Splits the width evenly with 4 px gaps, and the last button takes the remainder.
     * actionRowIndex uses exactly this split for hit testing. Accent colours are chosen by
     * substrings in the label text.
     */
    private void drawActionRow(class_332 context, int x, int y, int w, String[] labels, int mouseX, int mouseY) {
        int gap = 4;
        int bw = Math.max(1, (w - gap * (labels.length - 1)) / labels.length);
        for (int i = 0; i < labels.length; i++) {
            int bx = x + i * (bw + gap);
            int accent = labels[i].contains("SUPPRIMER") ? RED
                    : labels[i].contains("AMÉLIORER") ? GREEN
                    : labels[i].contains("VOCAL") ? PURPLE : CYAN;
            actionButton(context, bx, y, i == labels.length - 1 ? w - i * (bw + gap) : bw, 22, labels[i], mouseX, mouseY, accent);
        }
    }

    /**
     * Generic button: the border and the text take the accent colour on hover, and the label is
     * trimmed to w - 8.
     */
    private void actionButton(class_332 context, int x, int y, int w, int h, String text, int mouseX, int mouseY, int accent) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        panel(context, x, y, w, h, hover ? SURFACE_2 : SURFACE, hover ? accent : BORDER);
        context.method_25300(this.field_22793, trim(text, w - 8), x + w / 2, y + Math.max(6, (h - 8) / 2), hover ? accent : WHITE);
    }

    /**
     * The fill is capped at the full width when level goes above 1. The gradient ends red above
     * 0.8 and purple otherwise.
     */
    private void drawMiniMeter(class_332 context, int x, int y, int w, float level) {
        context.method_25294(x, y, x + w, y + 4, 0xFF263149);
        int filled = Math.round(w * Math.min(1, level));
        context.method_25296(x, y, x + filled, y + 4, CYAN, level > .8f ? RED : PURPLE);
    }

    private void label(class_332 context, String text, int x, int y, int color) {
        context.method_25303(this.field_22793, text, x, y, color);
    }

    /**
     * Only the left button is handled here. Tab switching is checked first, then the handler for
     * the active tab. Unhandled clicks fall through to super so text fields can take focus.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            Layout l = layout();
            if (handleTabClick(l, mouseX, mouseY)) return true;
            if (tab == Tab.DASHBOARD) {
                // Works out the microphone card rectangle again so a click on it toggles voice,
                // the same effect as the third button in the audio tab.
                int w = l.contentW() - 12;
                int cardW = (w - (compact() ? 5 : 10)) / 2;
                int topH = Math.max(50, Math.min(compact() ? 68 : 108, (l.contentH() - 5) / 2));
                if (inside(mouseX, mouseY, l.contentX() + 6, l.contentY() + 5, cardW, topH)) {
                    LorreDorClient.toggleVoiceFromManager();
                    return true;
                }
            } else if (tab == Tab.AUDIO) {
                if (handleAudioClick(l, mouseX, mouseY)) return true;
            } else if (tab == Tab.RULES) {
                if (handleRulesClick(l, mouseX, mouseY)) return true;
            } else if (tab == Tab.DICTIONARY) {
                if (handleDictionaryClick(l, mouseX, mouseY)) return true;
            } else if (tab == Tab.TEAMS) {
                if (handleTeamsClick(l, mouseX, mouseY)) return true;
            } else if (tab == Tab.TEAM_CHAT) {
                if (handleTeamChatClick(l, mouseX, mouseY)) return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Mirrors the two navigation layouts: equal strip cells in compact mode, and 38 px-spaced side
     * rows in wide mode.
     */
    private boolean handleTabClick(Layout l, double mouseX, double mouseY) {
        if (compact()) {
            int tabW = Math.max(1, (l.w() - 2) / Tab.values().length);
            for (int i = 0; i < Tab.values().length; i++) {
                if (inside(mouseX, mouseY, l.x() + 1 + i * tabW, l.y() + l.headerH(), tabW, l.navH())) {
                    switchTab(Tab.values()[i]);
                    return true;
                }
            }
        } else {
            for (int i = 0; i < Tab.values().length; i++) {
                if (inside(mouseX, mouseY, l.x() + 12, l.y() + 76 + i * 38, l.sideW() - 25, 29)) {
                    switchTab(Tab.values()[i]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * tab is set before method_41843 so that the field setup in method_25426, which branches on
     * tab, sees the new value.
     */
    private void switchTab(Tab value) {
        tab = value;
        method_41843();
    }

    /**
     * Rebuilds the audio tab geometry. While the accessibility overlay is open, every click is
     * consumed: the overlay button toggles the exemption, and any other click just closes it.
     */
    private boolean handleAudioClick(Layout l, double mouseX, double mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int h = l.contentH() - 10;
        int waveH = Math.max(38, Math.min(compact() ? 58 : 100, h / 2));
        int by = y + waveH + 5;
        int bh = compact() ? 22 : 28;
        int gap = 5;
        int bw = (w - gap * 2) / 3;

        if (showAccessibility) {
            AccessLayout a = accessLayout(l);
            if (inside(mouseX, mouseY, a.buttonX(), a.buttonY(), a.buttonW(), a.buttonH())) {
                // Flips the current exemption state and reports the new one. The overlay closes in
                // both branches.
                boolean enabled = !LorreDorClient.hasNoMicrophoneExemption();
                LorreDorClient.setNoMicrophoneExemption(enabled);
                notice(enabled ? "Exemption sans microphone activée" : "Exemption retirée · micro activé");
                showAccessibility = false;
                return true;
            }
            showAccessibility = false;
            return true;
        }

        // The selector hit boxes exist only at the same 142 px threshold used for drawing. The
        // click's side of the midpoint picks the direction, -1 on the left half and +1 on the
        // right.
        int infoY = by + bh + 5;
        int infoH = y + h - infoY;
        if (infoH >= 142) {
            int labelW = compact() ? 48 : 62;
            int selectorX = x + 9 + labelW;
            int selectorW = Math.max(80, w - 18 - labelW);
            if (inside(mouseX, mouseY, selectorX, infoY + 59, selectorW, 20)) {
                int direction = mouseX < selectorX + selectorW / 2.0 ? -1 : 1;
                String selected = LorreDorClient.cycleInputDevice(direction);
                // When the shared voice backend is in use, the notice says a restart is needed.
                notice("Entrée : " + selected + (LorreDorClient.usesSimpleVoiceChat() ? " · redémarrage requis" : ""));
                return true;
            }
            if (inside(mouseX, mouseY, selectorX, infoY + 82, selectorW, 20)) {
                int direction = mouseX < selectorX + selectorW / 2.0 ? -1 : 1;
                String selected = LorreDorClient.cycleOutputDevice(direction);
                notice("Sortie : " + selected + (LorreDorClient.usesSimpleVoiceChat() ? " · redémarrage requis" : ""));
                return true;
            }
        }

        // The accessibility hit box extends a little around the text itself, which is 5 px wider
        // and starts 2 px further left than where the text is drawn.
        String access = "Accessibilité…";
        int accessW = this.field_22793.method_1727(access);
        if (infoH >= 68 && inside(mouseX, mouseY, x + w - accessW - 11, infoY + 5, accessW + 5, 15)) {
            showAccessibility = true;
            return true;
        }
        // Each gain button moves the value by 0.25 and reports the result to two decimals. Any
        // limit on the value is applied by adjustInputGain.
        if (infoH >= 72) {
            int gainX = x + 9;
            int gainW = w - 18;
            int gainY = infoY + infoH - 21;
            int minusX = gainX + Math.max(110, gainW - 174);
            int plusX = gainX + gainW - 18;
            if (inside(mouseX, mouseY, minusX, gainY, 18, 18)) {
                LorreDorClient.adjustInputGain(-0.25F);
                notice(String.format(Locale.FRENCH, "Gain micro : %.2f×", LorreDorClient.inputGain()));
                return true;
            }
            if (inside(mouseX, mouseY, plusX, gainY, 18, 18)) {
                LorreDorClient.adjustInputGain(0.25F);
                notice(String.format(Locale.FRENCH, "Gain micro : %.2f×", LorreDorClient.inputGain()));
                return true;
            }
        }

        // The three main buttons are checked last, using the same bw and gap as drawAudioLab.
        if (inside(mouseX, mouseY, x, by, bw, bh)) {
            LorreDorClient.playRecentAudio();
            notice("Lecture des 3 dernières secondes");
            return true;
        }
        if (inside(mouseX, mouseY, x + bw + gap, by, bw, bh)) {
            LorreDorClient.playTestTone();
            notice("Test des haut-parleurs");
            return true;
        }
        if (inside(mouseX, mouseY, x + (bw + gap) * 2, by, w - (bw + gap) * 2, bh)) {
            LorreDorClient.toggleVoiceFromManager();
            return true;
        }
        return false;
    }

    /**
     * For players who cannot manage, any click in the rules tab shows the rights notice and is
     * consumed, so toggles cannot change localFlags.
     */
    private boolean handleRulesClick(Layout l, double mouseX, double mouseY) {
        if (!ManagerClientState.canManage()) {
            notice("Droits opérateur requis");
            return true;
        }
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int h = l.contentH() - 10;
        int numericH = compact() ? 52 : 58;
        int applyH = compact() ? 21 : 27;
        int applyY = y + h - applyH;
        int togglesY = y + numericH + 4;
        int available = Math.max(1, applyY - togglesY - 4);
        int[] flags = {1, 2, 4, 8, 16, 32};
        int columns = compact() ? 2 : 1;
        int rows = (flags.length + columns - 1) / columns;
        int rowH = Math.max(18, Math.min(34, available / rows));
        int cellW = w / columns;
        for (int i = 0; i < flags.length; i++) {
            int column = i % columns;
            int row = i / columns;
            int cellX = x + column * cellW;
            int clickW = cellW - (column + 1 < columns ? 2 : 0);
            if (inside(mouseX, mouseY, cellX, togglesY + row * rowH, clickW, rowH - 2)) {
                // XOR flips just this bit in the local copy. Example: localFlags 5 (bits 1 and 4)
                // ^ 4 gives 1. Nothing is sent until apply.
                localFlags ^= flags[i];
                return true;
            }
        }

        // Apply sends the numeric fields together with localFlags. Its rectangle matches
        // drawRules.
        int applyW = Math.min(174, Math.max(110, w / 2));
        if (inside(mouseX, mouseY, x + w - applyW, applyY, applyW, applyH)) {
            applySettings();
            return true;
        }
        return false;
    }

    /**
     * Handles the add button, then rows. Non-managers get a notice on add and nothing on rows.
     * Only custom rows open the editor, seeded from that row's type, alias and ID.
     */
    private boolean handleDictionaryClick(Layout l, double mouseX, double mouseY) {
        if (showDictionaryEditor) return handleDictionaryEditorClick(l, mouseX, mouseY);

        int x = l.contentX() + 6;
        int w = l.contentW() - 12;
        int topY = l.contentY() + 5;
        int topH = compact() ? 18 : 22;
        int addW = Math.min(108, Math.max(82, w / 5));
        if (inside(mouseX, mouseY, x + w - addW, topY, addW, topH)) {
            if (!ManagerClientState.canManage()) {
                notice("Seul un opérateur peut modifier le dictionnaire");
                return true;
            }
            // Resets the draft to defaults for a new alias, then sets the editor flag before
            // method_41843 so that method_25426 creates the alias and target fields.
            dictionaryOriginalAlias = "";
            dictionaryEditAlias = "";
            dictionaryEditTarget = "minecraft:stone";
            dictionaryEditType = "block";
            showDictionaryEditor = true;
            method_41843();
            return true;
        }

        // Row clicks are ignored for non-managers, because the editor cannot be opened for them.
        if (!ManagerClientState.canManage()) return false;
        int y = l.contentY() + (compact() ? 28 : 34);
        int bottom = l.contentY() + l.contentH() - 5;
        int rowH = compact() ? 22 : 31;
        int visible = Math.max(1, (bottom - y) / rowH);
        List<String[]> filtered = filteredDictionary();
        for (int i = 0; i < visible && i + dictionaryScroll < filtered.size(); i++) {
            if (!inside(mouseX, mouseY, x, y + i * rowH, w, rowH - 2)) continue;
            String[] entry = filtered.get(i + dictionaryScroll);
            // Built-in rows have only two elements, so clicking one does nothing. Custom rows
            // store type at index 2, alias at 3 and ID at 4.
            if (entry.length < 4) return false;
            dictionaryOriginalAlias = entry[3];
            dictionaryEditAlias = entry[3];
            dictionaryEditType = entry[2];
            dictionaryEditTarget = entry[4];
            showDictionaryEditor = true;
            method_41843();
            return true;
        }
        return false;
    }

    /**
     * The editor's click regions: type selector, save, delete (when editing), cancel. A click
     * anywhere outside the editor box also cancels.
     */
    private boolean handleDictionaryEditorClick(Layout l, double mouseX, double mouseY) {
        DictionaryEditorLayout e = dictionaryEditorLayout(l);
        if (inside(mouseX, mouseY, e.x() + 64, e.typeY(), e.w() - 76, 20)) {
            String[] types = {"block", "item", "entity", "potion"};
            // Cycles the type forward. An unknown current value gives indexOf -1, so (-1 + 1) % 4
            // = 0 and the type resets to block.
            int index = Arrays.asList(types).indexOf(dictionaryEditType);
            dictionaryEditType = types[(index + 1) % types.length];
            return true;
        }
        int gap = 5;
        int buttons = dictionaryOriginalAlias.isBlank() ? 2 : 3;
        int buttonW = (e.w() - 24 - gap * (buttons - 1)) / buttons;
        int bx = e.x() + 12;
        if (inside(mouseX, mouseY, bx, e.buttonY(), buttonW, 22)) {
            saveDictionaryEntry();
            return true;
        }
        bx += buttonW + gap;
        if (!dictionaryOriginalAlias.isBlank()) {
            if (inside(mouseX, mouseY, bx, e.buttonY(), buttonW, 22)) {
                // Deleting sends the dictionary JSON without the original alias, then closes the
                // editor. The editor closes whether or not the payload could be sent.
                sendDictionaryJson(ManagerClientState.dictionaryJsonWithout(dictionaryOriginalAlias), "Suppression envoyée");
                closeDictionaryEditor();
                return true;
            }
            bx += buttonW + gap;
        }
        // Cancel and a click outside the box both close the editor. Clicks inside the box but on
        // no control are not handled.
        if (inside(mouseX, mouseY, bx, e.buttonY(), buttonW, 22) || !inside(mouseX, mouseY, e.x(), e.y(), e.w(), e.h())) {
            closeDictionaryEditor();
            return true;
        }
        return false;
    }

    /**
     * Reads the fields directly, rejects aliases shorter than 3 characters after trimming, and
     * rejects targets that class_2960.method_12829 cannot parse. The upsert receives the original
     * alias along with the new alias, so an edit can refer to the entry it came from.
     */
    private void saveDictionaryEntry() {
        String alias = aliasField == null ? "" : aliasField.method_1882().trim();
        String target = targetField == null ? "" : targetField.method_1882().trim();
        if (alias.length() < 3) {
            notice("Le mot doit contenir au moins 3 caractères");
            return;
        }
        if (class_2960.method_12829(target) == null) {
            notice("ID Minecraft invalide");
            return;
        }
        String json = ManagerClientState.dictionaryJsonWithUpsert(dictionaryOriginalAlias, alias, dictionaryEditType, target);
        sendDictionaryJson(json, "Alias envoyé au serveur");
        closeDictionaryEditor();
    }

    /**
     * canSend is checked before sending, so a server without this channel gets a notice instead of
     * a payload. The success notice is shown only after a send.
     */
    private void sendDictionaryJson(String json, String successNotice) {
        if (ClientPlayNetworking.canSend(DictionaryUpdatePayload.ID)) {
            ClientPlayNetworking.send(new DictionaryUpdatePayload(json));
            notice(successNotice);
        } else {
            notice("Serveur incompatible avec l'éditeur");
        }
    }

    /**
     * Clearing the flag before method_41843 means the rebuild goes back to creating the search
     * field for the list view.
     */
    private void closeDictionaryEditor() {
        showDictionaryEditor = false;
        method_41843();
    }

    /**
     * The send button is checked first, then the four ping buttons, which use the same width split
     * as drawTeamChat.
     */
    private boolean handleTeamChatClick(Layout l, double mouseX, double mouseY) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int inputY = l.contentY() + l.contentH() - 27;
        if (inside(mouseX, mouseY, x + w - 92, inputY, 92, 22)) {
            sendTeamChat();
            return true;
        }
        int pingY = y + 36;
        int gap = 4;
        int pingW = Math.max(1, (w - gap * 3) / 4);
        String[] types = {"DANGER", "ENNEMI", "RESSOURCE", "RASSEMBLEMENT"};
        for (int i = 0; i < types.length; i++) {
            int bx = x + i * (pingW + gap);
            int bw = i == types.length - 1 ? w - i * (pingW + gap) : pingW;
            if (inside(mouseX, mouseY, bx, pingY, bw, 20)) {
                // Pings go out as a team action with an empty team and the ping type as the value.
                sendTeamAction("ping", "", types[i]);
                notice("Ping " + types[i].toLowerCase(Locale.FRENCH) + " envoyé");
                return true;
            }
        }
        return false;
    }

    /**
     * Blank messages are dropped with no notice. The input is cleared only after a send, so text
     * typed while the server lacks the channel is kept.
     */
    private void sendTeamChat() {
        String message = teamChatField == null ? "" : teamChatField.method_1882().trim();
        if (message.isEmpty()) return;
        if (ManagerClientState.viewerTeam().isBlank()) {
            notice("Vous n'appartenez à aucune équipe");
            return;
        }
        if (ClientPlayNetworking.canSend(TeamChatPayload.ID)) {
            ClientPlayNetworking.send(new TeamChatPayload("", message));
            teamChatField.method_1852("");
        } else {
            notice("Serveur incompatible avec le chat d'équipe");
        }
    }

    /**
     * Enter or keypad Enter sends the message only while the chat field has focus. All other keys
     * go to super.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (tab == Tab.TEAM_CHAT && teamChatField != null && teamChatField.method_25370()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            sendTeamChat();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Checks regions in order: invite buttons, player selector, admin row (managers only), team
     * row, then list rows. The first match handles the click.
     */
    private boolean handleTeamsClick(Layout l, double mouseX, double mouseY) {
        TeamLayout t = teamLayout(l);
        ManagerClientState.InviteEntry invite = ManagerClientState.invite();
        if (invite != null && inside(mouseX, mouseY, t.x(), t.fieldY(), t.fieldW(), 20)) {
            int half = (t.fieldW() - 3) / 2;
            // The split point is the same half width used to draw the accept button. Clicks left
            // of it accept and clicks right of it decline.
            sendTeamAction(mouseX < t.x() + half ? "accept" : "decline", "", "");
            notice(mouseX < t.x() + half ? "Invitation acceptée" : "Invitation refusée");
            return true;
        }
        if (inside(mouseX, mouseY, t.playerX(), t.fieldY(), t.fieldW(), 20)) {
            List<String> online = ManagerClientState.onlinePlayers();
            if (online.isEmpty()) {
                notice("Aucun joueur connecté");
            } else {
                int direction = mouseX < t.playerX() + t.fieldW() / 2.0 ? -1 : 1;
                // floorMod wraps in both directions. Example: with 3 players, index 0 and
                // direction -1 gives 2.
                selectedOnlinePlayer = Math.floorMod(selectedOnlinePlayer + direction, online.size());
                notice("Joueur sélectionné : " + selectedPlayerName());
            }
            return true;
        }

        boolean op = ManagerClientState.canManage();
        int teamActionY = t.buttonY();
        // Admin actions map by position to the labels drawn in drawTeams: create, delete, join,
        // leave, leader. Each sends the selected team and the selected player.
        if (op && handleActionRowClick(t, mouseX, mouseY, t.buttonY(), new String[] {"create", "delete", "join", "leave", "leader"})) return true;
        if (op) teamActionY += 27;
        String[] teamActions = {"invite", "officer", "upgrade", "scanner", "radio", "voice_mode"};
        int actionIndex = actionRowIndex(t, mouseX, mouseY, teamActionY, teamActions.length);
        if (actionIndex >= 0) {
            String team = selectedTeamName();
            // invite and officer send the selected player, voice_mode sends the next mode for the
            // team, and the other actions send an empty value.
            String value = switch (teamActions[actionIndex]) {
                case "invite", "officer" -> selectedPlayerName();
                case "voice_mode" -> nextVoiceMode(team);
                default -> "";
            };
            sendTeamAction(teamActions[actionIndex], team, value);
            // Non-managers who click the voice-mode button get a reserved notice, but the action
            // has already been sent.
            notice(teamActions[actionIndex].equals("voice_mode") && !op
                    ? "Le mode vocal est réservé aux opérateurs" : "Action d'équipe envoyée");
            return true;
        }

        int listY = t.y() + t.headerH() + 5;
        int rowH = compact() ? 38 : 52;
        int visible = Math.max(1, (l.contentY() + l.contentH() - 5 - listY) / rowH);
        List<ManagerClientState.TeamEntry> teams = ManagerClientState.teams();
        // Clicking a team copies its name into teamField, if that field exists, and tries to
        // select its leader, or else its first online member, in the player selector. When the
        // leader is offline, indexOf returns -1 and the current selection stays.
        for (int i = 0; i < visible && i + teamScroll < teams.size(); i++) {
            if (inside(mouseX, mouseY, t.x(), listY + i * rowH, t.w(), rowH - 3)) {
                ManagerClientState.TeamEntry selectedTeam = teams.get(i + teamScroll);
                if (teamField != null) teamField.method_1852(selectedTeam.name());
                List<String> online = ManagerClientState.onlinePlayers();
                String preferred = !selectedTeam.leader().isBlank()
                        ? selectedTeam.leader()
                        : selectedTeam.members().stream().filter(online::contains).findFirst().orElse("");
                int index = online.indexOf(preferred);
                if (index >= 0) selectedOnlinePlayer = index;
                return true;
            }
        }
        return false;
    }

    private boolean handleActionRowClick(TeamLayout t, double mouseX, double mouseY, int y, String[] actions) {
        int index = actionRowIndex(t, mouseX, mouseY, y, actions.length);
        if (index < 0) return false;
        sendTeamAction(actions[index], selectedTeamName(), selectedPlayerName());
        notice("Action d'équipe envoyée");
        return true;
    }

    /**
     * Returns the button index under the cursor, or -1. Example: a 400 px row with 5 buttons gives
     * bw (400 - 16) / 5 = 76, so x 80 falls in the gap between buttons 0 and 1 and returns -1.
     */
    private int actionRowIndex(TeamLayout t, double mouseX, double mouseY, int y, int count) {
        if (!inside(mouseX, mouseY, t.x(), y, t.w(), 22)) return -1;
        int gap = 4;
        int bw = Math.max(1, (t.w() - gap * (count - 1)) / count);
        for (int i = 0; i < count; i++) {
            int bx = t.x() + i * (bw + gap);
            int clickW = i == count - 1 ? t.w() - i * (bw + gap) : bw;
            if (inside(mouseX, mouseY, bx, y, clickW, 22)) return i;
        }
        return -1;
    }

    /**
     * Uses the typed team name when the field exists and is not blank, otherwise the viewer's
     * team. The result can therefore be an empty string.
     */
    private String selectedTeamName() {
        if (teamField != null && !teamField.method_1882().isBlank()) return teamField.method_1882().trim();
        return ManagerClientState.viewerTeam();
    }

    /**
     * Cycles OPEN to ISOLATED to PROXIMITY and back to OPEN. A team name not in the list counts as
     * OPEN, so the next mode is ISOLATED.
     */
    private String nextVoiceMode(String teamName) {
        String current = ManagerClientState.teams().stream()
                .filter(team -> team.name().equals(teamName))
                .map(ManagerClientState.TeamEntry::voiceMode)
                .findFirst()
                .orElse("OPEN");
        return switch (current) {
            case "OPEN" -> "ISOLATED";
            case "ISOLATED" -> "PROXIMITY";
            default -> "OPEN";
        };
    }

    private void sendTeamAction(String action, String team, String value) {
        if (ClientPlayNetworking.canSend(TeamActionPayload.ID)) {
            ClientPlayNetworking.send(new TeamActionPayload(action, team, value));
        } else {
            notice("Serveur incompatible avec les équipes");
        }
    }

    /**
     * Every wheel event moves exactly one row, whatever its magnitude, because only the sign is
     * used. A positive amount scrolls towards the top. Both lists clamp to 0 and max = size -
     * visible.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (tab == Tab.DICTIONARY) {
            // The editor has no scrolling, but the event is still consumed so it does not move the
            // list behind it.
            if (showDictionaryEditor) return true;
            Layout l = layout();
            int y = l.contentY() + (compact() ? 28 : 34);
            int rowH = compact() ? 22 : 31;
            int visible = Math.max(1, (l.contentY() + l.contentH() - 5 - y) / rowH);
            int max = Math.max(0, filteredDictionary().size() - visible);
            dictionaryScroll = Math.max(0, Math.min(max, dictionaryScroll - (int) Math.signum(verticalAmount)));
            return true;
        }
        if (tab == Tab.TEAMS) {
            TeamLayout t = teamLayout(layout());
            int listY = t.y() + t.headerH() + 5;
            int rowH = compact() ? 38 : 52;
            int visible = Math.max(1, (layout().contentY() + layout().contentH() - 5 - listY) / rowH);
            int max = Math.max(0, ManagerClientState.teams().size() - visible);
            teamScroll = Math.max(0, Math.min(max, teamScroll - (int) Math.signum(verticalAmount)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Parses the three fields and clamps each to its range. Example: "200" becomes radius 128 and
     * "0" becomes 1 extra hostile. Empty text throws and shows the invalid-values notice instead
     * of sending.
     */
    private void applySettings() {
        if (!ManagerClientState.canManage()) {
            notice("Droits opérateur requis");
            return;
        }
        try {
            int radius = Math.max(4, Math.min(128, Integer.parseInt(radiusField.method_1882())));
            int spawns = Math.max(1, Math.min(20, Integer.parseInt(spawnField.method_1882())));
            int chunks = Math.max(0, Math.min(6, Integer.parseInt(chunkField.method_1882())));
            if (ClientPlayNetworking.canSend(ManagerSettingsPayload.ID)) {
                ClientPlayNetworking.send(new ManagerSettingsPayload(radius, spawns, chunks, localFlags));
                notice("Réglages envoyés au serveur");
            } else {
                notice("Serveur incompatible avec le gestionnaire");
            }
        } catch (NumberFormatException exception) {
            notice("Valeurs numériques invalides");
        }
    }

    /**
     * A case-insensitive substring match, using French-locale lowercasing, against the label and
     * description joined with a space. An empty query returns every row unfiltered.
     */
    private List<String[]> filteredDictionary() {
        String query = searchField == null ? "" : searchField.method_1882().toLowerCase(Locale.FRENCH).trim();
        List<String[]> rows = dictionaryRows();
        if (query.isEmpty()) return rows;
        List<String[]> result = new ArrayList<>();
        for (String[] entry : rows) {
            if ((entry[0] + " " + entry[1]).toLowerCase(Locale.FRENCH).contains(query)) result.add(entry);
        }
        return result;
    }

    /**
     * Copies the prebuilt list and appends the current custom aliases on every call, so server
     * updates show up without rebuilding the screen. Custom rows always come after the sorted
     * built-in rows.
     */
    private List<String[]> dictionaryRows() {
        List<String[]> rows = new ArrayList<>(dictionaryEntries);
        for (ManagerClientState.DictionaryEntry entry : ManagerClientState.dictionaryEntries()) {
            rows.add(new String[] {entry.alias(), "Personnalisé · " + entry.type() + ":" + entry.id(),
                    entry.type(), entry.alias(), entry.id()});
        }
        return rows;
    }

    /**
     * Family rows come first, in declaration order. Block and item names are collected with "b:"
     * and "i:" keys, so a block and an item sharing an ID both appear, but a repeated ID of the
     * same kind does not.
     */
    private static List<String[]> buildDictionaryEntries() {
        List<String[]> result = new ArrayList<>();
        Collections.addAll(result, FAMILY_ENTRIES);
        List<String[]> registry = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        class_7923.field_41175.forEach(block -> {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (seen.add("b:" + id)) {
                registry.add(new String[] {block.method_9518().getString(), "Bloc · " + id});
            }
        });
        class_7923.field_41178.forEach(item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (seen.add("i:" + id)) {
                registry.add(new String[] {item.method_7848().getString(), "Objet · " + id});
            }
        });
        registry.addAll(FrenchItemMatcher.potionDictionaryEntries(class_310.method_1551()));
        registry.addAll(FrenchItemMatcher.communityDictionaryEntries());
        for (String path : FrenchItemMatcher.supportedEntities()) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            // Entity names are included only for listed paths that exist in the registry. Unknown
            // paths are skipped instead of failing.
            if (class_7923.field_41177.method_10250(id)) {
                registry.add(new String[] {class_7923.field_41177.method_10223(id).method_5897().getString(), "Entité · " + id});
            }
        }
        // Only the registry part is sorted, by lowercased label, so the family rows stay at the
        // top.
        registry.sort(Comparator.comparing(entry -> entry[0].toLowerCase(Locale.FRENCH)));
        result.addAll(registry);
        return result;
    }

    /**
     * Example, wide mode at 1280×720: w = 1040, h = 580, x = 120, y = 70, side = 173 (1040 / 6,
     * within 150–174), contentX = 296, contentY = 134, contentW = 864, contentH = 516. In compact
     * mode at 640×360: w = 636, h = 356, no side bar, and content starts 62 px below the top.
     */
    private Layout layout() {
        boolean compact = compact();
        int margin = compact ? 2 : 10;
        int w = Math.max(1, Math.min(compact ? this.field_22789 - margin * 2 : 1040, this.field_22789 - margin * 2));
        int h = Math.max(1, Math.min(compact ? this.field_22790 - margin * 2 : 580, this.field_22790 - margin * 2));
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - h) / 2;
        int side = compact ? 0 : Math.min(174, Math.max(150, w / 6));
        int header = compact ? 36 : 64;
        int nav = compact ? 26 : 0;
        int contentX = x + side + (compact ? 0 : 3);
        int contentY = y + header + nav;
        int contentW = w - side - (compact ? 0 : 3);
        int contentH = h - header - nav;
        return new Layout(x, y, w, h, side, header, nav, contentX, contentY, contentW, contentH);
    }

    /**
     * The box width is clamped to 180–330 and its height to 76–98, centred in the content area.
     * The button sits 9 px above the box bottom.
     */
    private AccessLayout accessLayout(Layout l) {
        int w = Math.min(330, Math.max(180, l.contentW() - 24));
        int h = Math.min(98, Math.max(76, l.contentH() - 18));
        int x = l.contentX() + (l.contentW() - w) / 2;
        int y = l.contentY() + (l.contentH() - h) / 2;
        int buttonH = 23;
        return new AccessLayout(x, y, w, h, x + 10, y + h - buttonH - 9, w - 20, buttonH);
    }

    /**
     * Fixed 164 px height with the type row at +96 and the buttons at +134. On very short content
     * areas the top is kept 4 px below the content top, so the box may extend past the bottom.
     */
    private DictionaryEditorLayout dictionaryEditorLayout(Layout l) {
        int w = Math.min(430, Math.max(230, l.contentW() - 24));
        int h = 164;
        int x = l.contentX() + (l.contentW() - w) / 2;
        int y = l.contentY() + Math.max(4, (l.contentH() - h) / 2);
        return new DictionaryEditorLayout(x, y, w, h, y + 96, y + h - 30);
    }

    /**
     * Two columns, the team slot on the left and the player selector on the right, split at (w -
     * 5) / 2. The header grows to 133 px when the admin row is shown, compared with 106 px
     * otherwise.
     */
    private TeamLayout teamLayout(Layout l) {
        int x = l.contentX() + 6;
        int y = l.contentY() + 5;
        int w = l.contentW() - 12;
        int gap = 5;
        int fieldW = (w - gap) / 2;
        int headerH = ManagerClientState.canManage() ? 133 : 106;
        return new TeamLayout(x, y, w, headerH, fieldW, x + fieldW + gap, y + 38, y + 64);
    }

    /**
     * Also writes the wrapped index back, so a selection past the end of a shrunken list is
     * corrected the first time it is read.
     */
    private String selectedPlayerName() {
        List<String> online = ManagerClientState.onlinePlayers();
        if (online.isEmpty()) return "";
        selectedOnlinePlayer = Math.floorMod(selectedOnlinePlayer, online.size());
        return online.get(selectedOnlinePlayer);
    }

    /**
     * Unknown types fall back to the block label, just as the type cycling falls back to block.
     */
    private String dictionaryTypeLabel() {
        return switch (dictionaryEditType) {
            case "item" -> "OBJET / INVENTAIRE";
            case "entity" -> "ENTITÉ";
            case "potion" -> "POTION";
            default -> "BLOC";
        };
    }

    /**
     * Compact mode applies when either dimension is under its limit, for example 800×400.
     */
    private boolean compact() {
        return this.field_22789 < 720 || this.field_22790 < 420;
    }

    /**
     * Each notice replaces the previous one and resets the timer to 2.8 seconds.
     */
    private void notice(String message) {
        notice = message;
        noticeUntil = System.currentTimeMillis() + 2800;
    }

    /**
     * Returns an empty string when 8 px or less is available. Otherwise it cuts the text to 8 px
     * less than the limit so the ellipsis still fits.
     */
    private String trim(String text, int maxWidth) {
        if (maxWidth <= 8) return "";
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        return this.field_22793.method_27523(text, Math.max(1, maxWidth - 8)) + "…";
    }

    /**
     * The rectangle includes its left and top edges but not its right and bottom ones, so adjacent
     * buttons never both claim a boundary pixel.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Fills the border colour first and then the fill inset by 1 px, leaving a 1 px frame.
     * Rectangles 1 px or smaller in either dimension are skipped.
     */
    private static void panel(class_332 context, int x, int y, int w, int h, int fill, int border) {
        if (w <= 1 || h <= 1) return;
        context.method_25294(x, y, x + w, y + h, border);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Each constant carries its side-bar initial, its side-bar label, its compact strip label, the
     * page title and the subtitle. Declaration order is the navigation order in both layouts.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        DASHBOARD("D", "Accueil", "ACCUEIL", "TABLEAU DE BORD", "Vue d'ensemble du système vocal"),
        AUDIO("S", "Audio", "SON", "LABORATOIRE AUDIO", "Teste le micro, le signal et les haut-parleurs"),
        RULES("R", "Règles", "RÈGLES", "RÈGLES DU SERVEUR", "Configure tous les effets de la voix"),
        DICTIONARY("A", "Dico", "DICO", "DICTIONNAIRE", "Tous les blocs, objets, familles et entités"),
        TEAMS("E", "Équipes", "TEAM", "ÉQUIPES & VOIX", "Équipes Minecraft reliées au chat vocal de proximité"),
        TEAM_CHAT("C", "Chat équipe", "CHAT", "CHAT D'ÉQUIPE", "Messages privés, pings et appels de ralliement"),
        HISTORY("H", "Historique", "HIST.", "HISTORIQUE", "Dernières phrases reconnues");

        final String shortLabel, label, compactLabel, title, subtitle;
        Tab(String shortLabel, String label, String compactLabel, String title, String subtitle) {
            this.shortLabel = shortLabel;
            this.label = label;
            this.compactLabel = compactLabel;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Outer panel bounds plus the side bar, header and nav sizes, and the content rectangle that
     * every tab draws into.
     */
    @Environment(EnvType.CLIENT)
    private record Layout(int x, int y, int w, int h, int sideW, int headerH, int navH,
                          int contentX, int contentY, int contentW, int contentH) {
        int right() { return x + w; }
        int bottom() { return y + h; }
    }

    /**
     * Accessibility overlay box and its single button, shared by the draw and click code.
     */
    @Environment(EnvType.CLIENT)
    private record AccessLayout(int x, int y, int w, int h, int buttonX, int buttonY, int buttonW, int buttonH) {}

    /**
     * Editor box, plus the y positions of the type row and the button row.
     */
    @Environment(EnvType.CLIENT)
    private record DictionaryEditorLayout(int x, int y, int w, int h, int typeY, int buttonY) {}

    /**
     * Team header geometry: fieldY for the team slot and player selector, buttonY for the first
     * action row, and playerX for the right column.
     */
    @Environment(EnvType.CLIENT)
    private record TeamLayout(int x, int y, int w, int headerH, int fieldW, int playerX, int fieldY, int buttonY) {}
}
