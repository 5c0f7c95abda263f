/*
 * MIDP entry point that owns the shared Display, the game data and every screen, and switches the
 * display between them. The constructor stores the running instance in a static field, which quit
 * and the show methods reach through. destroyApp saves records before it stops the board model and
 * drops the screen references.
 */
package bralador;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * mainMenu and boardCanvas exist from construction; the other screens are built on first show and
 * then reused.
 */
public class MIDlet1 extends MIDlet {

    Display display;
    BoardCanvas boardCanvas;
    MainMenu mainMenu;
    HelpForm helpForm;
    OptionsForm optionsForm;
    ColorSettingsForm colorSettingsForm;
    BattleRecordForm battleRecordForm;
    HistoryForm historyForm;
    
    /**
     * Set by the constructor and cleared by quit.
     */
    static MIDlet1 instance;
    GameData gameData;

    public MIDlet1() {
        this.display = Display.getDisplay(this);
        instance = this;  
        gameData = new GameData();
        this.boardCanvas = new BoardCanvas();
        this.mainMenu = new MainMenu();
    }

    public void startApp() {
        display.setCurrent(mainMenu);
    }
    
    /**
     * Nothing is released or stopped on pause.
     */
    public void pauseApp() {
    }
    
    /**
     * Records are saved before anything is released. The board model is stopped before its
     * references are cleared.
     */
    public void destroyApp(boolean unconditional) {
        gameData.saveRecords();
        
        mainMenu = null;
        helpForm = null;
        optionsForm = null;
        colorSettingsForm = null;
        battleRecordForm = null;
        historyForm = null;
        boardCanvas.model.stop();
        boardCanvas.model.board = null;
        boardCanvas.model = null;
        boardCanvas = null;
    }

    /**
     * instance is cleared only after destroyApp and notifyDestroyed have used it.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
    public void showBoard() {
        instance.display.setCurrent(boardCanvas);
    }

    public void showColorSettings() {
        if(colorSettingsForm == null)
            colorSettingsForm = new ColorSettingsForm();
        instance.display.setCurrent(colorSettingsForm);
    }
    
    public void showHelp() {
        if(helpForm == null)
            helpForm = new HelpForm();
        instance.display.setCurrent(helpForm);
    }
    
    public void showBattleRecord() {
        if(battleRecordForm == null)
            battleRecordForm = new BattleRecordForm();
        instance.display.setCurrent(battleRecordForm);
    }
    
    public void showHistory() {
        if(historyForm == null)
            historyForm = new HistoryForm();
        instance.display.setCurrent(historyForm);
    }
    
    /**
     * Menu items are refreshed before each showing of the menu.
     */
    public void showMenu() {
        instance.mainMenu.updateMenuItems();
        instance.display.setCurrent(mainMenu);
    }
    
    public void showOptions() {
        if(optionsForm == null)
            optionsForm = new OptionsForm();
        instance.display.setCurrent(optionsForm);
    }
}
