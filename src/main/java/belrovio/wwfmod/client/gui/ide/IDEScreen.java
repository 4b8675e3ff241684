package belrovio.wwfmod.client.gui.ide;

import belrovio.wwfmod.block.TypewriterBlockEntity;
import belrovio.wwfmod.filesystem.WerewolfDirectory;
import belrovio.wwfmod.filesystem.WerewolfFile;
import belrovio.wwfmod.network.WerewolfNetwork;
import belrovio.wwfmod.runtime.WerewolfLinter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * The main IDE Screen for Werewolf Lang.
 * Layout:
 *   Top: Tab bar
 *   Left: File browser sidebar
 *   Center: Code editor
 *   Bottom: Console output + toolbar
 */
@OnlyIn(Dist.CLIENT)
public class IDEScreen extends Screen {

    private static final int SIDEBAR_W = 140;
    private static final int TAB_H = 18;
    private static final int CONSOLE_H = 80;
    private static final int TOOLBAR_H = 20;
    private static final int BTN_H = 16;
    private static final int BADGE_H = 20;

    private final BlockPos typewriterPos;
    private TabBarWidget tabBar;
    private FileBrowserWidget fileBrowser;
    private CodeEditorWidget codeEditor;
    private ConsoleWidget console;
    private LibraryBadgeWidget libraryBadges;
    private Button btnRun, btnStop, btnSave, btnNew, btnDir, btnRename, btnCheck;
    private boolean nameDialogOpen = false;
    private String dialogMode = "folder"; // "folder", "newfile" or "rename"
    private int renameTabIndex = -1;
    private EditBox nameBox;
    private Button btnNameConfirm, btnNameCancel;

    // Per-tab file data (name, content, folder)
    private final List<TabData> tabs = new ArrayList<>();
    private int activeTab = -1;

    /** The live directory from the Typewriter block entity. */
    private WerewolfDirectory directory;

    public IDEScreen(BlockPos typewriterPos) {
        super(Component.translatable("container.wwfmod.ide"));
        this.typewriterPos = typewriterPos;
    }

    @Override
    protected void init() {
        super.init();
        // A resize runs init again with the tabs kept: the old editor's text goes into its tab first
        // (switchToTab stores it), and the new, empty editor is not stored over it further down.
        if (codeEditor != null && activeTab >= 0) switchToTab(activeTab);
        activeTab = -1;
        int sw = this.width;
        int sh = this.height;
        int editorY = TAB_H;
        // Editor height is what remains after the tab bar, console, toolbar and badge row, less 2
        // px. For a 240 px high screen: 240 - 18 - 80 - 20 - 20 - 2 = 100, so the console starts
        // at y 118 and the toolbar at y 198.
        int editorH = sh - TAB_H - CONSOLE_H - TOOLBAR_H - BADGE_H - 2;
        int consoleY = editorY + editorH;
        int toolbarY = consoleY + CONSOLE_H;

        // Tab bar
        tabBar = addRenderableWidget(new TabBarWidget(0, 0, sw));
        tabBar.setOnTabSelect(this::switchToTab);
        tabBar.setOnTabClose(this::closeTab);
        tabBar.setOnTabRename(this::openRenameDialog);
        tabBar.setOnNewTab(this::openNewFileDialog);
        for (TabData td : tabs) { tabBar.addTab(td.name); tabBar.setTabDirty(tabBar.getTabCount() - 1, td.dirty); }

        // File browser sidebar
        fileBrowser = addRenderableWidget(new FileBrowserWidget(0, editorY, SIDEBAR_W, editorH));
        fileBrowser.setOnFileSelect(this::openFileFromBrowser);
        fileBrowser.setOnDelete((name, isDir) -> {
            WerewolfNetwork.sendDeleteFile(typewriterPos, pathFromRoot(name), isDir);
            var cur = fileBrowser.getCurrentDirectory();
            if (cur != null) {
                if (isDir) cur.removeSubDirectory(name);
                else { cur.removeFile(name); closeTabByName(name); }
            }
            fileBrowser.refresh();
            console.appendLine("[INFO] Deleted '" + name + "'.", false);
        });
        fileBrowser.setOnExport(name -> {
            var cur = fileBrowser.getCurrentDirectory();
            if (cur != null && cur.hasSubDirectory(name)) {
                WerewolfNetwork.sendExportFolder(typewriterPos, pathFromRoot(name));
            } else {
                WerewolfNetwork.sendExportFile(typewriterPos, pathFromRoot(name));
            }
            console.appendLine("[INFO] Exporting '" + name + "'...", false);
        });

        // Code editor (center)
        codeEditor = addRenderableWidget(new CodeEditorWidget(SIDEBAR_W, editorY, sw - SIDEBAR_W, editorH));
        this.setFocused(codeEditor);

        // Console (bottom)
        console = addRenderableWidget(new ConsoleWidget(0, consoleY, sw, CONSOLE_H));

        // Library badges (left side of the toolbar row)
        libraryBadges = addRenderableWidget(new LibraryBadgeWidget(4, toolbarY + 2, 220, BADGE_H));

        // Toolbar buttons — anchored from the right edge
        int btnY = toolbarY + 2;
        // Buttons are placed right to left. Each step subtracts a 3 px gap and then the button
        // width. For sw = 400 the x positions are: +Dir 356, Ren 309, +New 266, Save 219, Check
        // 166, Stop 119, Run 72. The whole row spans 328 px from the right edge.
        int x = sw - 4;

        // Right side: folder tools first (rightmost), then files
        x -= 40;
        btnDir = Button.builder(Component.literal("+Dir"), b -> openFolderDialog())
                .bounds(x, btnY, 40, BTN_H).build();
        addRenderableWidget(btnDir);

        x -= 3; // gap
        x -= 44;
        btnRename = Button.builder(Component.literal("Ren"), b -> { if (activeTab >= 0 && activeTab < tabs.size()) openRenameDialog(activeTab); })
                .bounds(x, btnY, 44, BTN_H).build();
        addRenderableWidget(btnRename);

        x -= 3;
        x -= 40;
        btnNew = Button.builder(Component.literal("+New"), b -> openNewFileDialog())
                .bounds(x, btnY, 40, BTN_H).build();
        addRenderableWidget(btnNew);

        x -= 3;
        x -= 44;
        btnSave = Button.builder(Component.literal("Save"), b -> saveCurrentFile())
                .bounds(x, btnY, 44, BTN_H).build();
        addRenderableWidget(btnSave);

        x -= 3;
        x -= 50;
        btnCheck = Button.builder(Component.literal("Check"), b -> runCheck())
                .bounds(x, btnY, 50, BTN_H).build();
        addRenderableWidget(btnCheck);

        x -= 3;
        x -= 44;
        btnStop = Button.builder(Component.literal("Stop"), b -> stopScript())
                .bounds(x, btnY, 44, BTN_H).build();
        addRenderableWidget(btnStop);

        x -= 3;
        x -= 44;
        btnRun = Button.builder(Component.literal("Run"), b -> runScript())
                .bounds(x, btnY, 44, BTN_H).build();
        addRenderableWidget(btnRun);

        // Name dialog (centered overlay)
        int dlgX = sw / 2 - 100;
        int dlgY = sh / 2 - 10;
        nameBox = new EditBox(font, dlgX, dlgY, 130, 14, Component.literal("name"));
        nameBox.setMaxLength(32);
        nameBox.setVisible(false);
        btnNameConfirm = Button.builder(Component.literal("OK"), b -> confirmDialog())
                .bounds(dlgX + 134, dlgY, 36, 14).build();
        btnNameConfirm.visible = false;
        btnNameCancel = Button.builder(Component.literal("X"), b -> closeNameDialog())
                .bounds(dlgX + 172, dlgY, 24, 14).build();
        btnNameCancel.visible = false;
        addRenderableWidget(nameBox);
        addRenderableWidget(btnNameConfirm);
        addRenderableWidget(btnNameCancel);

        // Load files from block entity
        loadFromBlockEntity();

        // If no files, create a default one
        if (tabs.isEmpty()) {
            newFile();
        } else {
            switchToTab(0);
        }
    }

    // ---- File loading / saving ----

    private void loadFromBlockEntity() {
        assert minecraft != null;
        // Without a Typewriter block entity at the position, the IDE works on a fresh local
        // "Scripts" tree that the block entity does not hold.
        if (minecraft.level != null && minecraft.level.getBlockEntity(typewriterPos) instanceof TypewriterBlockEntity be) {
            directory = be.getFileSystem();
        } else {
            directory = new WerewolfDirectory("Scripts");
        }
        // The browser must have its directory before any tab opens, because switchToTab calls
        // fileBrowser.selectFile.
        fileBrowser.setDirectory(directory);
        // Open all files from root as tabs
        for (var file : directory.getFiles()) {
            openFileAsTab(file.getName(), file.getContent(), false);
        }
    }

    private void saveCurrentFile() {
        if (activeTab < 0 || activeTab >= tabs.size()) return;
        TabData td = tabs.get(activeTab);
        td.content = codeEditor.getContent();
        td.dirty = false;
        tabBar.setTabDirty(activeTab, false);

        // Update directory in the tab's own folder
        var cur = folderOf(td);
        if (cur != null) {
            cur.addFile(new WerewolfFile(td.name, td.content));
        }
        fileBrowser.refresh();

        // Send to server
        WerewolfNetwork.sendSaveFile(
                this.typewriterPos, td.path, td.name, td.content);
    }

    /** The folder a tab's file lives in, walked from the root by the tab's path; null if it is gone. */
    private WerewolfDirectory folderOf(TabData td) {
        WerewolfDirectory dir = directory;
        for (String seg : td.path.split("/")) if (dir != null && !seg.isEmpty()) dir = dir.getSubDirectory(seg);
        return dir;
    }

    // ---- Tab management ----

    private void openFileAsTab(String name, String content, boolean select) {
        // Check if tab already open (the same name in the same folder)
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).name.equals(name) && tabs.get(i).path.equals(fileBrowser.getCurrentPath())) {
                if (select) switchToTab(i);
                return;
            }
        }
        // The tab keeps the folder it is opened in (the browser's), where its saves go.
        tabs.add(new TabData(name, content, fileBrowser.getCurrentPath()));
        tabBar.addTab(name);
        // The first tab ever added is shown even when select is false, so the editor never stays
        // blank while a tab exists.
        if (select || tabs.size() == 1) {
            switchToTab(tabs.size() - 1);
        }
    }

    private void switchToTab(int index) {
        // Save current editor state
        if (activeTab >= 0 && activeTab < tabs.size()) {
            TabData cur = tabs.get(activeTab);
            String nc = codeEditor.getContent();
            if (!nc.equals(cur.content)) {
                cur.content = nc;
                cur.dirty = true;
                tabBar.setTabDirty(activeTab, true);
            }
        }

        // The index is clamped into the tab range. With no tabs, the result is 0 rather than -1,
        // so the block below must check isEmpty.
        activeTab = Math.max(0, Math.min(index, tabs.size() - 1));
        tabBar.setActiveIndex(activeTab);

        if (!tabs.isEmpty()) {
            codeEditor.setContent(tabs.get(activeTab).content);
            fileBrowser.selectFile(tabs.get(activeTab).name);
        }
    }

    private void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        // The active tab takes the editor's text first (switchToTab stores it), so its edits are kept.
        if (index == activeTab) switchToTab(index);
        TabData td = tabs.get(index);
        // Only switchToTab and runCheck set dirty, and saveCurrentFile clears it. A dirty tab is
        // therefore one left with unsaved edits.
        if (td.dirty) {
            // Save before closing, into the local tree too as saveCurrentFile does, so the IDE
            // opened again shows it
            var dir = folderOf(td);
            if (dir != null) dir.addFile(new WerewolfFile(td.name, td.content));
            WerewolfNetwork.sendSaveFile(
                    this.typewriterPos, td.path, td.name, td.content);
        }
        tabs.remove(index);
        tabBar.removeTab(index);
        // Keep activeTab on the same tab (none if it was closed), so the editor's text is not
        // stored into the tab that moved into its place.
        if (index == activeTab) activeTab = -1; else if (index < activeTab) activeTab--;

        // After the last tab closes, activeTab goes back to -1, which makes save, run and Ctrl+W
        // skip their work.
        if (tabs.isEmpty()) {
            codeEditor.setContent("");
            activeTab = -1;
        } else {
            // The active tab stays active; if it was the one closed, the tab now at its place is shown.
            switchToTab(activeTab >= 0 ? activeTab : Math.min(index, tabs.size() - 1));
        }
    }

    private void closeTabByName(String name) {
        for (int i = 0; i < tabs.size(); i++) {
            TabData td = tabs.get(i);
            if (td.name.equals(name) && td.path.equals(fileBrowser.getCurrentPath())) {
                // The file is deleted: its tab closes without a save or the editor's text bringing it back.
                td.dirty = false;
                if (i == activeTab) activeTab = -1;
                closeTab(i); return;
            }
        }
    }

    private void newFile() {
        // The name is derived from the tab count. With two tabs open this gives "untitled_3.wwf".
        String name = "untitled_" + (tabs.size() + 1) + ".wwf";
        openFileAsTab(name, "", true);
        // Persist immediately
        var cur = fileBrowser.getCurrentDirectory();
        if (cur != null) {
            cur.addFile(new WerewolfFile(name, ""));
        }
        fileBrowser.refresh();
        WerewolfNetwork.sendSaveFile(
                this.typewriterPos, fileBrowser.getCurrentPath(), name, "");
    }

    private void openFileFromBrowser(String fileName) {
        var cur = fileBrowser.getCurrentDirectory();
        var file = cur != null ? cur.getFile(fileName) : null;
        if (file != null) {
            openFileAsTab(file.getName(), file.getContent(), true);
        }
    }

    // ---- Name dialog (folder / new file / rename) ----

    private void openFolderDialog() {
        dialogMode = "folder";
        renameTabIndex = -1;
        nameDialogOpen = true;
        // While the dialog is open, the editor and browser ignore input. closeNameDialog undoes
        // each of these steps.
        codeEditor.setBlocked(true);
        fileBrowser.active = false;
        nameBox.setValue("");
        nameBox.setVisible(true);
        btnNameConfirm.visible = true;
        btnNameCancel.visible = true;
        this.setFocused(nameBox);
        nameBox.setFocused(true);
    }

    private void openNewFileDialog() {
        dialogMode = "newfile";
        renameTabIndex = -1;
        nameDialogOpen = true;
        codeEditor.setBlocked(true);
        fileBrowser.active = false;
        nameBox.setValue("untitled_" + (tabs.size() + 1) + ".wwf");
        nameBox.setVisible(true);
        btnNameConfirm.visible = true;
        btnNameCancel.visible = true;
        this.setFocused(nameBox);
        nameBox.setFocused(true);
    }

    private void closeNameDialog() {
        nameDialogOpen = false;
        dialogMode = "folder";
        renameTabIndex = -1;
        codeEditor.setBlocked(false);
        fileBrowser.active = true;
        nameBox.setVisible(false);
        btnNameConfirm.visible = false;
        btnNameCancel.visible = false;
        this.setFocused(codeEditor);
    }

    private void openRenameDialog(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= tabs.size()) return;
        dialogMode = "rename";
        renameTabIndex = tabIndex;
        nameDialogOpen = true;
        codeEditor.setBlocked(true);
        fileBrowser.active = false;
        nameBox.setValue(tabs.get(tabIndex).name);
        nameBox.setVisible(true);
        btnNameConfirm.visible = true;
        btnNameCancel.visible = true;
        this.setFocused(nameBox);
        nameBox.setFocused(true);
    }

    private void confirmDialog() {
        if ("rename".equals(dialogMode)) confirmRename();
        else if ("newfile".equals(dialogMode)) confirmNewFile();
        else confirmCreateFolder();
    }

    private void confirmNewFile() {
        String name = nameBox.getValue().trim();
        if (name.isBlank()) {
            console.appendLine("[ERROR] File name cannot be empty.", true);
            return;
        }
        // A name without a known extension gets ".wwf" appended, so "foo" becomes "foo.wwf" while
        // "notes.txt" is left as is.
        if (!name.endsWith(".wwf") && !name.endsWith(".ww") && !name.endsWith(".txt")) {
            name = name + ".wwf";
        }
        // Check duplicate in open tabs
        for (var t : tabs) {
            if (t.name.equals(name)) {
                console.appendLine("[ERROR] A file named '" + name + "' already exists.", true);
                return;
            }
        }
        // Check duplicate in file system
        var cur = fileBrowser.getCurrentDirectory();
        if (cur != null && cur.getFile(name) != null) {
            console.appendLine("[ERROR] A file named '" + name + "' already exists in this folder.", true);
            return;
        }
        openFileAsTab(name, "", true);
        if (cur != null) {
            cur.addFile(new WerewolfFile(name, ""));
        }
        fileBrowser.refresh();
        WerewolfNetwork.sendSaveFile(
                this.typewriterPos, fileBrowser.getCurrentPath(), name, "");
        console.appendLine("[INFO] File '" + name + "' created.", false);
        closeNameDialog();
    }

    private void confirmRename() {
        // If the tab index no longer points at a tab, the dialog simply closes.
        if (renameTabIndex < 0 || renameTabIndex >= tabs.size()) { closeNameDialog(); return; }
        String newName = nameBox.getValue().trim();
        if (newName.isBlank()) {
            console.appendLine("[ERROR] Name cannot be empty.", true);
            return;
        }
        if (!newName.endsWith(".wwf") && !newName.endsWith(".ww") && !newName.endsWith(".txt")) {
            newName = newName + ".wwf";
        }
        TabData tab = tabs.get(renameTabIndex);
        String oldName = tab.name;
        // An unchanged name closes the dialog without sending anything to the server.
        if (newName.equals(oldName)) { closeNameDialog(); return; }
        // Check duplicate in open tabs
        for (int i = 0; i < tabs.size(); i++) {
            if (i != renameTabIndex && tabs.get(i).name.equals(newName)) {
                console.appendLine("[ERROR] A file named '" + newName + "' already exists.", true);
                return;
            }
        }
        // Check duplicate in the tab's folder, as the new-file dialog does
        var cur = folderOf(tab);
        if (cur != null && cur.getFile(newName) != null) {
            console.appendLine("[ERROR] A file named '" + newName + "' already exists in this folder.", true);
            return;
        }
        // Delete old name on server, save under new name, both in the tab's folder
        WerewolfNetwork.sendDeleteFile(this.typewriterPos, tab.path.isEmpty() ? oldName : tab.path + "/" + oldName, false);
        WerewolfNetwork.sendSaveFile(this.typewriterPos, tab.path, newName, tab.content);
        // Update local filesystem
        if (cur != null) {
            cur.removeFile(oldName);
            cur.addFile(new WerewolfFile(newName, tab.content));
            fileBrowser.refresh();
        }
        // Update tab
        tab.name = newName;
        tabBar.setTabName(renameTabIndex, newName);
        console.appendLine("[INFO] Renamed '" + oldName + "' to '" + newName + "'.", false);
        closeNameDialog();
    }

    /** The name's path from the root, through the browser's current folder, as the delete, export and create-folder packets take it. */
    private String pathFromRoot(String name) {
        String dir = fileBrowser.getCurrentPath();
        return dir.isEmpty() ? name : dir + "/" + name;
    }

    private void confirmCreateFolder() {
        String name = nameBox.getValue().trim();
        if (name.isBlank()) {
            console.appendLine("[ERROR] Folder name cannot be empty.", true);
            return;
        }
        // Send to server
        WerewolfNetwork.sendCreateFolder(this.typewriterPos, pathFromRoot(name));
        // Also update local directory tree immediately
        var cur = fileBrowser.getCurrentDirectory();
        // The server is asked to create the folder even if it exists. Locally, a subdirectory is
        // added only when absent.
        if (cur != null && !cur.hasSubDirectory(name)) {
            cur.addSubDirectory(new WerewolfDirectory(name));
            fileBrowser.refresh();
        }
        console.appendLine("[INFO] Folder '" + name + "' created.", false);
        closeNameDialog();
    }

    private void runScript() {
        if (activeTab < 0 || activeTab >= tabs.size()) return;
        // Saving first ensures the server stores the text that is about to run. td.content is
        // refreshed by this call.
        saveCurrentFile();
        TabData td = tabs.get(activeTab);
        console.appendLine("[RUN] Running '" + td.name + "'...", false);
        WerewolfNetwork.sendRunScript(td.content, td.name, this.typewriterPos);
    }

    private void runCheck() {
        // Save current tab to tabs list first
        if (activeTab >= 0 && activeTab < tabs.size()) {
            // Check copies the editor text into the tab and marks it dirty when it changed, as
            // switchToTab does, so closing still sends it; Check itself sends nothing to the server.
            TabData td = tabs.get(activeTab);
            String nc = codeEditor.getContent();
            if (!nc.equals(td.content)) { td.content = nc; td.dirty = true; tabBar.setTabDirty(activeTab, true); }
        }

        // Sync all tabs to the in-memory directory
        var cur = fileBrowser.getCurrentDirectory();
        // Every open tab is written into its own folder; a tab whose folder is gone is skipped.
        if (cur == null) cur = directory;
        if (cur != null) {
            for (TabData td : tabs) {
                var dir = folderOf(td);
                if (dir != null) dir.addFile(new WerewolfFile(td.name, td.content));
            }
        }

        // The linter runs over the whole tree from the root, not just the current folder.
        var root = directory != null ? directory : cur;
        if (root == null) {
            console.appendLine("[CHECK] No files to analyze.", false);
            return;
        }

        var linter = new WerewolfLinter();
        var issues = linter.lintDirectory(root);

        int errors = 0, warns = 0, infos = 0;
        for (var iss : issues) {
            switch (iss.severity()) { case ERROR -> errors++; case WARN -> warns++; case INFO -> infos++; }
        }

        // The summary line is shown as an error only when at least one ERROR was found.
        console.appendLine("[CHECK] " + errors + " error(s), " + warns + " warning(s), " + infos + " info — scanned all .wwf/.ww files.", errors > 0);

        for (var iss : issues) {
            boolean isErr = iss.severity() == WerewolfLinter.Severity.ERROR;
            String tag = switch (iss.severity()) {
                case ERROR -> "  ERROR ";
                case WARN  -> "  WARN  ";
                case INFO  -> "  INFO  ";
            };
            console.appendLine(tag + iss.file() + ":" + iss.line() + "  " + iss.message(), isErr);
        }

        if (issues.isEmpty()) {
            console.appendLine("  No problems found.", false);
        }
    }

    private void stopScript() {
        console.appendLine("[STOP] Stopping all scripts...", false);
        // "all" asks the server to stop every running script, not just the one from this tab.
        WerewolfNetwork.sendStopScript("all");
    }

    /** Called by network handler when output is received. */
    public void appendConsoleOutput(String message, boolean isError) {
        // This can be called before init has created the console, so output arriving then is
        // dropped.
        if (console != null) console.appendLine(message, isError);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The full-screen background is drawn before super.render so that every widget appears on
        // top of it.
        g.fill(0, 0, this.width, this.height, 0xFF1A1A2E);
        // super.render renders all widgets in order: tabBar, fileBrowser, codeEditor, console, libraryBadges, buttons, dialog widgets
        super.render(g, mouseX, mouseY, partialTick);
        // Title bar
        g.drawCenteredString(font, "Werewolf IDE  [" + typewriterPos.toShortString() + "]", this.width / 2, 2, 0xFF888888);
        // Dialog background
        if (nameDialogOpen) {
            int sw = this.width, sh = this.height;
            // This 218x30 rectangle must match the hit test in mouseClicked. The name box and both
            // buttons laid out in init fit inside it.
            g.fill(sw / 2 - 110, sh / 2 - 22, sw / 2 + 108, sh / 2 + 8, 0xFF2D2D2D);
            g.renderOutline(sw / 2 - 110, sh / 2 - 22, 218, 30, 0xFF7C3AED);
            g.drawString(font, "Folder name:", sw / 2 - 106, sh / 2 - 18, 0xFFCCCCCC, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the dialog is open, block clicks outside the dialog
        if (nameDialogOpen) {
            int sw = this.width, sh = this.height;
            boolean inDialog = mouseX >= sw / 2 - 110 && mouseX <= sw / 2 + 108
                    && mouseY >= sh / 2 - 22 && mouseY <= sh / 2 + 8;
            // Returning true marks the click as handled, so no widget behind the overlay receives
            // it.
            if (!inDialog) return true; // consume stray clicks
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // The active tab takes the editor's text first (switchToTab stores it and marks it dirty).
        if (activeTab >= 0) switchToTab(activeTab);
        // Save all dirty tabs
        for (TabData td : tabs) {
            // Only dirty tabs are sent. Tabs already saved through saveCurrentFile are clean.
            if (td.dirty) {
                // Into the local tree too, as saveCurrentFile does, so the IDE opened again shows it
                var dir = folderOf(td);
                if (dir != null) dir.addFile(new WerewolfFile(td.name, td.content));
                WerewolfNetwork.sendSaveFile(
                        this.typewriterPos, td.path, td.name, td.content);
            }
        }
        super.onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While dialog is open, only intercept Enter / Escape
        if (nameDialogOpen) {
            // While the dialog is open, Enter confirms and Escape closes only the dialog, not the
            // screen.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmDialog();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeNameDialog();
                return true;
            }
            // Other keys go to the focused name box.
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // Ctrl shortcuts: S save, R run, W close tab, N new file
        if (Screen.hasControlDown()) {
            if (keyCode == GLFW.GLFW_KEY_S) { saveCurrentFile(); return true; }
            if (keyCode == GLFW.GLFW_KEY_R) { runScript(); return true; }
            // When no tab is open, activeTab is -1 and closeTab returns without doing anything.
            if (keyCode == GLFW.GLFW_KEY_W) { closeTab(activeTab); return true; }
            if (keyCode == GLFW.GLFW_KEY_N) { openNewFileDialog(); return true; }
        }
        // onClose runs first so that dirty tabs are sent before the screen is cleared.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); Minecraft.getInstance().setScreen(null); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ---- Internal data ----

    private static class TabData {
        String name;
        String content;
        boolean dirty;
        /** The folder's path from the root ("" for the root), as SaveFilePacket takes it. */
        final String path;
        TabData(String n, String c, String p) { name = n; content = c; dirty = false; path = p; }
    }
}
