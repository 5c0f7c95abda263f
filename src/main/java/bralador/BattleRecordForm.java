/*
 * Shows win, loss, draw and streak counts from MIDlet1.instance.gameData as one text item and
 * clears them only when the reset command is chosen twice in a row. An alert reports each step and
 * returns to this form once it is dismissed, and going back to the menu cancels a pending
 * confirmation.
 */
package bralador;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form showing the counts read from gameData, with a reset that needs two presses of "复位".
 */
public class BattleRecordForm extends Form implements CommandListener{

    public BattleRecordForm() {
        super("人机对弈.战绩");
        try {
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Leaving clears confirmReset, so a single reset press made before going back never counts
        // toward a later confirmation.
        if (c.getCommandType() == Command.BACK ) {
            confirmReset=false;
            MIDlet1.instance.showMenu();
        } else if (c.getCommandType() == Command.ITEM ) {
            // The second consecutive reset press finds confirmReset true, clears the stats and
            // disarms the flag; the first press only arms it and asks again.
            if(confirmReset){
                MIDlet1.instance.gameData.resetStats();  // 清除战绩
                confirmReset=false;
                alert.setString("\n战绩纪录已清除。");
                MIDlet1.instance.display.setCurrent(alert, d);
            }else{
                confirmReset=true;
                alert.setString("\n请再次选择\"复位\"确认清除战绩记录。");
                MIDlet1.instance.display.setCurrent(alert, d);
            }
        }
    }

    private void buildLayout() throws Exception {
        setCommandListener(this);
        addCommand(new Command("返回", Command.BACK, 1));
        addCommand(new Command("复位", Command.ITEM, 2));
        // The text is set here at construction; GameData.showStats sets it again whenever the
        // counts change or are reset.
        statsItem.setText("胜" + MIDlet1.instance.gameData.getWins()
                          + "局;负" + MIDlet1.instance.gameData.getLosses()
                          + "局;\n和" + MIDlet1.instance.gameData.getDraws()
                          + "局;连胜" + MIDlet1.instance.gameData.getStreak()
                          + "局;\n最高连胜" + MIDlet1.instance.gameData.getBestStreak()
                          + "局.");
        append(statsItem);
        append("选择\"复位\"可清除战绩记录.");
        // FOREVER keeps each prompt up until the user dismisses it, after which the display
        // returns to the form passed to setCurrent.
        alert.setTimeout(Alert.FOREVER);
    }



    public StringItem statsItem = new StringItem("", "");

    Alert             alert   = new Alert("提示");

    /**
     * True between the first and second reset press; any BACK command sets it false again.
     */
    boolean confirmReset=false;
}
