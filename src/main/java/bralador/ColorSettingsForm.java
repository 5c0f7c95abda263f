/*
 * Lets the user pick arrow, board and info-background colours from three exclusive lists of four,
 * each preselected from the value stored in MIDlet1.instance.gameData. On OK, each list whose
 * index differs from the stored one is applied to boardCanvas and saved. Every command then
 * returns to the menu, so BACK discards the choices.
 */
package bralador;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Three exclusive groups of four entries each. The selected index, 0 to 3, is stored in gameData
 * and applied to boardCanvas.
 */
public class ColorSettingsForm extends Form implements CommandListener{

  public ColorSettingsForm() {
    super("颜色设置");
    try {
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Only changed settings are touched, so an unchanged board colour skips the tile image rebuild.
   */
  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      // 检查箭头颜色
      int arrowStyle=arrowColorGroup.getSelectedIndex();
      int boardColor=boardColorGroup.getSelectedIndex();
      int infoColor=backgroundColorGroup.getSelectedIndex();

      if(arrowStyle!=MIDlet1.instance.gameData.getArrowStyle()){
        MIDlet1.instance.boardCanvas.setLineColor(arrowStyle);
        MIDlet1.instance.gameData.setArrowStyle(arrowStyle);
      }
      if(boardColor!=MIDlet1.instance.gameData.getBoardColor()){
        MIDlet1.instance.boardCanvas.setBackColor(boardColor);
        MIDlet1.instance.gameData.setBoardColor(boardColor);
        // Runs only when the board colour changed, and only after the new index has been passed to
        // setBackColor and stored.
        MIDlet1.instance.boardCanvas.buildTileImages();
      }
      if(infoColor!=MIDlet1.instance.gameData.getInfoColor()){
        MIDlet1.instance.boardCanvas.setAccentColor(infoColor);
        MIDlet1.instance.gameData.setInfoColor(infoColor);
      }
    }
    MIDlet1.instance.showMenu();
  }

  private void buildUi() throws Exception {
    setCommandListener(this);
    addCommand(new Command("返回", Command.BACK, 1));
    addCommand(new Command("确定", Command.OK, 2));
    // 分配箭头颜色菜单
    arrowColorGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    arrowColorGroup.append("箭头指示.红色", null);
    arrowColorGroup.append("箭头指示.绿色", null);
    arrowColorGroup.append("箭头指示.紫色", null);
    arrowColorGroup.append("箭头指示.蓝色", null);
    // Stored values outside 0 to 3 are not applied, which leaves the group on its default
    // selection; the same check guards the other two groups.
    if((MIDlet1.instance.gameData.getArrowStyle()>=0)&&
       (MIDlet1.instance.gameData.getArrowStyle()<=3) ){
      arrowColorGroup.setSelectedIndex(MIDlet1.instance.gameData.getArrowStyle(), true);
    }

    boardColorGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    boardColorGroup.append("棋盘.绿色", null);
    boardColorGroup.append("棋盘.蓝色", null);
    boardColorGroup.append("棋盘.橙色", null);
    boardColorGroup.append("棋盘.黄色", null);
    if((MIDlet1.instance.gameData.getBoardColor()>=0)&&
       (MIDlet1.instance.gameData.getBoardColor()<=3) ){
      boardColorGroup.setSelectedIndex(MIDlet1.instance.gameData.getBoardColor(), true);
    }

    backgroundColorGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    backgroundColorGroup.append("信息背景.黄色", null);
    backgroundColorGroup.append("信息背景.青色", null);
    backgroundColorGroup.append("信息背景.粉色", null);
    backgroundColorGroup.append("信息背景.蓝色", null);
    if((MIDlet1.instance.gameData.getInfoColor()>=0)&&
       (MIDlet1.instance.gameData.getInfoColor()<=3) ){
      backgroundColorGroup.setSelectedIndex(MIDlet1.instance.gameData.getInfoColor(), true);
    }

    append(arrowColorGroup);
    append(boardColorGroup);
    append(backgroundColorGroup);
    append("");
  }
  private ChoiceGroup backgroundColorGroup;
  private ChoiceGroup arrowColorGroup;
  private ChoiceGroup boardColorGroup;
}
