/*
 * Presents the main menu as an implicit list whose first entry changes with game state.
 * updateMenuItems inserts, swaps or removes a leading "继续" or "最后画面" entry, so "新一局" moves between
 * index 0 and 1. commandAction undoes that shift and the missing colour entry on monochrome
 * screens to get a fixed position, then calls the matching MIDlet1 method.
 */
package bralador;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{

  public MainMenu()
  {
    super("黑白棋.菜单", List.IMPLICIT);
    try
    {
      buildMenu();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void updateMenuItems()
  {
    // A game in progress, with no hints and not finished, gets a leading continue entry, added
    // only when no leading entry exists yet.
    if ((!MIDlet1.instance.boardCanvas.model.isShowHints())&&
        (!MIDlet1.instance.boardCanvas.model.isGameOver())&&
        (this.getString(0)=="新一局"))
    {
      insert(0, "继续", null);
    }
    else if (MIDlet1.instance.boardCanvas.model.isReplaying())
    {
      // During replay the leading entry becomes continue, either inserted fresh or replacing the
      // final-board entry.
      if (this.getString(0)=="新一局")
      {
        insert(0, "继续", null);
      }
      else if (this.getString(0)=="最后画面")
      {
        set(0, "继续", null);
      }
    } else if (MIDlet1.instance.boardCanvas.model.isGameOver())
    {
      // A finished game offers the final board instead of continue.
      if (this.getString(0)=="继续")
      {
        set(0, "最后画面", null);
      }
      else if (this.getString(0)=="新一局")
      {
        insert(0, "最后画面", null);
      }
    }
    else if (MIDlet1.instance.boardCanvas.model.isShowHints() &&
             (this.getString(0)=="继续" || this.getString(0)=="最后画面"))
    {
      // With a fresh game (hints shown), no replay and no finished board, the extra entry is
      // removed and "新一局" becomes first again.
      delete(0);
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    // Choosing an item in an IMPLICIT list delivers List.SELECT_COMMAND, whose type is SCREEN.
    if (c.getCommandType() == Command.SCREEN)
    {
      int selected = this.getSelectedIndex();
      //首项为"新一局"时没有"继续"项，下标后移一位
      if (this.getString(0)=="新一局")
      {
        selected++;
      }
      if (selected == 0)
      {
        MIDlet1.instance.showBoard();
      } else if (selected == 1)
      {
        // A new game is started before the board is shown.
        MIDlet1.instance.boardCanvas.model.newGame();
        MIDlet1.instance.showBoard();
      }
      else if (selected == 2)
      {
        MIDlet1.instance.showOptions();
      } else
      {
        //非彩屏没有"颜色设置"项
        if (!MIDlet1.instance.boardCanvas.isColor())
        {
          selected++;
        }
        if (selected == 3)
        {
          MIDlet1.instance.showColorSettings();
        } else if (selected == 4)
        {
          MIDlet1.instance.showHistory();
        }
        else if (selected == 5)
        {
          MIDlet1.instance.showBattleRecord();
        }
        else if (selected == 6)
        {
          MIDlet1.instance.showHelp();
        }
        else if (selected == 7)
        {
          MIDlet1.quit();
        }
      }
    }
    else if (c.getCommandType() == Command.EXIT)
    {
      MIDlet1.quit();
    }
  }

  private void buildMenu() throws Exception
  {
    this.setCommandListener(this);

    this.append("新一局", null);
    this.append("选项", null);
    // boardCanvas must already exist; otherwise building fails and the constructor only prints the
    // error.
    if (MIDlet1.instance.boardCanvas.isColor()) //彩屏
    {
      this.append("颜色设置", null);
    }
    this.append("棋局回顾", null);
    this.append("战绩", null);
    this.append("帮助", null);
    this.append("退出", null);

    addCommand(new Command("退出", Command.EXIT, 99));
  }
}
