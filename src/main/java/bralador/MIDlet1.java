package bralador;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * gameForm and boardCanvas exist from construction; the other screens are built on first show and
 * then reused.
 */
public class MIDlet1 extends MIDlet {

    Display display;
    BoardCanvas boardCanvas;
    MainMenu gameForm;
    HelpForm aboutScreen;
    OptionsForm resultScreen;
    ColorSettingsForm helpScreen;
    BattleRecordForm settingsScreen;
    HistoryForm levelScreen;
    
    /**
     * Set in the constructor. quit and the show methods go through it, so none may run after quit
     * clears it.
     */
    static MIDlet1 instance;
    GameData startMenu;

    public MIDlet1() {
        this.display = Display.getDisplay(this);
        instance = this;  
        startMenu = new GameData();
        this.boardCanvas = new BoardCanvas();
        this.gameForm = new MainMenu();
    }

    public void startApp() {
        display.setCurrent(gameForm);
    }
    
    public void pauseApp() {
    }
    
    /**
     * Records are saved before any reference is dropped, and boardCanvas.model is stopped before
     * it is cleared.
     */
    public void destroyApp(boolean be_quiet) {
        startMenu.saveRecords();
        
        gameForm = null;
        aboutScreen = null;
        resultScreen = null;
        helpScreen = null;
        settingsScreen = null;
        levelScreen = null;
        boardCanvas.model.stop();
        boardCanvas.model.board = null;
        boardCanvas.model = null;
        boardCanvas = null;
    }

    public static void quit() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    public void showBoard() {
        instance.display.setCurrent(boardCanvas);
    }

    public void showHelp() {
        if(helpScreen == null)
            helpScreen = new ColorSettingsForm();
        instance.display.setCurrent(helpScreen);
    }
    
    public void showAbout() {
        if(aboutScreen == null)
            aboutScreen = new HelpForm();
        instance.display.setCurrent(aboutScreen);
    }
    
    public void showSettings() {
        if(settingsScreen == null)
            settingsScreen = new BattleRecordForm();
        instance.display.setCurrent(settingsScreen);
    }
    
    public void showLevels() {
        if(levelScreen == null)
            levelScreen = new HistoryForm();
        instance.display.setCurrent(levelScreen);
    }
    
    public void showGame() {
        // Menu items are refreshed every time the menu is shown.
        instance.gameForm.updateMenuItems();
        instance.display.setCurrent(gameForm);
    }
    
    public void showResult() {
        if(resultScreen == null)
            resultScreen = new OptionsForm();
        instance.display.setCurrent(resultScreen);
    }
}
