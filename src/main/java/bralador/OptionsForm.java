/*
 * Lets the user pick play mode, difficulty, first player, opening and whether statistics are
 * recorded, presetting each group from gameData when the stored value is in range. On OK, if any
 * choice differs from gameData, the values go to the board model and to gameData. gameData's
 * setters only mark it dirty for a later save. Every command then returns to the menu.
 */
package bralador;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class OptionsForm extends Form implements CommandListener
{
  /**
   * Created in initForm and read in commandAction, so all of them must exist before any command
   * arrives.
   */
  ChoiceGroup vsModeGroup, firstPlayerGroup, difficultyGroup, openingGroup, recordGroup;


  public OptionsForm()
  {
    super("选项");
    try
    {
      initForm();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    // Back, or any command other than OK, returns to the menu with nothing changed.
    if (c.getCommandType() == Command.OK)
    {
      // Each MULTIPLE group holds a single checkbox, so isSelected(0) is the boolean option.
      boolean vsCompVal = vsModeGroup.isSelected(0),
              recordingVal = recordGroup.isSelected(0);
      // These indices equal the byte values gameData stores, so they compare directly with its
      // getters.
      int difficVal = difficultyGroup.getSelectedIndex(),
          firstVal = firstPlayerGroup.getSelectedIndex(),
          openVal = openingGroup.getSelectedIndex();

      // Nothing is written unless at least one value differs from what gameData reports.
      if ((vsCompVal != MIDlet1.instance.gameData.isVsComputer()) ||
          (difficVal != MIDlet1.instance.gameData.getDifficulty()) ||
          (firstVal != MIDlet1.instance.gameData.getFirstPlayer()) ||
          (openVal != MIDlet1.instance.gameData.getOpening()) ||
          (recordingVal != MIDlet1.instance.gameData.isRecording()))
      {
        // The live model is updated first, then gameData receives the same values for storage.
        MIDlet1.instance.boardCanvas.model.board.setVsComputer(vsCompVal);
        MIDlet1.instance.boardCanvas.model.board.setDifficulty(difficVal);
        MIDlet1.instance.boardCanvas.model.board.setStartSide(firstVal);
        MIDlet1.instance.boardCanvas.model.board.setVariant(openVal);
        MIDlet1.instance.boardCanvas.model.setRecording(recordingVal);


        MIDlet1.instance.gameData.setVsComputer(vsCompVal);
        MIDlet1.instance.gameData.setDifficulty(difficVal);
        MIDlet1.instance.gameData.setFirstPlayer(firstVal);
        MIDlet1.instance.gameData.setOpening(openVal);
        MIDlet1.instance.gameData.setRecording(recordingVal);
        // With hints on, MainMenu.updateMenuItems removes a leading continue or final-board entry.
        MIDlet1.instance.boardCanvas.model.setShowHints(true);
      }
    }
    MIDlet1.instance.showMenu();
  }

  private void initForm() throws Exception
  {
    this.setCommandListener(this);

    this.addCommand(new Command("返回", Command.BACK, 1));
    this.addCommand(new Command("确定", Command.OK, 2));

    // numDiffic is the highest valid difficulty index: 1 with two entries, or 2 once the
    // colour-only third entry is added.
    int numDiffic = 1;
    difficultyGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    difficultyGroup.append("难度.入门", null);
    difficultyGroup.append("难度.进阶", null);
    if (MIDlet1.instance.boardCanvas.isColor())
    {
      difficultyGroup.append("难度.高手", null);
      numDiffic = 2;
    }
    // An out-of-range stored value leaves the group's default selection; for example, a stored 2
    // fails this check when numDiffic is 1.
    if ((MIDlet1.instance.gameData.getDifficulty()>=0) &&
        (MIDlet1.instance.gameData.getDifficulty()<=numDiffic))
    {
      difficultyGroup.setSelectedIndex(MIDlet1.instance.gameData.getDifficulty(), true);
    }
    firstPlayerGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    firstPlayerGroup.append("先下.黑子", null);
    firstPlayerGroup.append("先下.白子", null);
    if ((MIDlet1.instance.gameData.getFirstPlayer()>=0) &&
        (MIDlet1.instance.gameData.getFirstPlayer()<=1))
    {
      firstPlayerGroup.setSelectedIndex(MIDlet1.instance.gameData.getFirstPlayer(), true);
    }

    recordGroup = new ChoiceGroup("", Choice.MULTIPLE);
    recordGroup.append("记录战绩", null);
    // Checked state follows gameData.isRecording(). isSelected(0) reads it back on OK.
    recordGroup.setSelectedIndex(0, MIDlet1.instance.gameData.isRecording());

    vsModeGroup = new ChoiceGroup("", Choice.MULTIPLE);
    vsModeGroup.append("人机对弈", null);
    vsModeGroup.setSelectedIndex(0, MIDlet1.instance.gameData.isVsComputer());

    openingGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
    openingGroup.append("开局.交叉", null);
    openingGroup.append("开局.平行", null);
    if ((MIDlet1.instance.gameData.getOpening()>=0) &&
        (MIDlet1.instance.gameData.getOpening()<=1))
    {
      openingGroup.setSelectedIndex(MIDlet1.instance.gameData.getOpening(), true);
    }
    // The display order differs from the creation order; commandAction reads the groups by field,
    // not by position.
    this.append(vsModeGroup);
    this.append(difficultyGroup);
    this.append(firstPlayerGroup);
    this.append(openingGroup);
    this.append(recordGroup);
  }
}
