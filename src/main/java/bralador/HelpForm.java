/*
 * Shows a fixed text page explaining the game rules, key controls and other features, with one
 * back command. After showing the menu, commandAction clears MIDlet1.instance.helpForm, so that
 * reference stops holding this form.
 */
package bralador;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener
{

  public HelpForm()
  {
    super("帮助");
    try
    {
      // A failure while building is only printed, and the form keeps whatever was added before it.
      buildHelp();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Every command, including back, returns to the game. The helpForm reference is then cleared
   * as well.
   */
  public void commandAction(Command c, Displayable d)
  {
    MIDlet1.instance.showMenu();
    MIDlet1.instance.helpForm = null;
  }

  private void buildHelp() throws Exception
  {
    // The form is its own listener, so the back command reaches commandAction.
    this.setCommandListener(this);

    this.addCommand(new Command("返回", Command.BACK, 1));

    // The whole text is appended as one string item. It restates controls and limits, such as
    // three undos per game, that this form does not itself enforce.
    this.append("黑白棋(Reversi)\nV1.0.6\n\n" +
      "黑白棋，也叫奥赛罗(Othello)、苹果棋、翻转棋，" +
      "是一个经典的策略性游戏。\n\n" +
      "一、黑白棋的规则\n" +
      "1.下子的方法:\n" +
      "把自己颜色的棋子放在棋盘的空格上，" +
      "而当自己放下的棋子在横、竖、斜八个方向內有一个" +
      "自己的棋子，则被夹在中间的全部翻转成为自己的棋子。" +
      "并且，只有在可以翻转棋子的地方才可以下子。\n" +
      "2.胜负判定条件:\n" +
      "(1)如果玩家在棋盘上没有地方可以下子，" +
      "则该玩家停步(PASS)，对手可以连下。" +
      "双方都没有棋子可以下时棋局结束，" +
      "以棋子数目来计算胜负，" +
      "棋子多的一方获胜。\n" +
      "(2)在棋盘还没有下满时，如果一方的棋子已经被对方吃光，" +
      "则棋局也结束。将对手棋子吃光的一方获胜。\n" +
      "本程序默认玩家执黑子。\n" +
      "黑子胜 (BLACK_WIN)\n" +
      "白子胜 (WHITE_WIN)\n" +
      "和棋 (DRAW)\n\n" +
      "二、游戏操作\n" +
      "菜单:按*键;\n" +
      "移动箭头(方框)指示:导向键;或者数字键2向上,8向下,4向左,6向右;\n" +
      "1左上,3右上,7左下,9右下;\n" +
      "下子:按5键或者导向键下按.\n" +
      "悔棋:按0键.\n" +
      "旋转棋盘:按#键.\n\n" +
      "三、其他\n" +
      "\"选项\"可设置黑子或白子先下,可选择两种不同的开局,可以选择二人对弈或人机对弈,而人机对弈也有不同的难度;\n" +
      "彩屏机还可选择棋盘、箭头指示、信息背景的颜色;\n" +
      "\"战绩\"统计人机对弈胜负和的局数及连胜情况;\n" +
      "\"棋局回顾\"记录下子情况,并可实现自动演示下子纪录,演示时按5暂停或继续;\n" +
      "另外,悔棋每一局最多只能三次,如果有悔棋,在屏幕下方显示已悔棋次数,黑方在左白方在右。\n" +
      "当屏幕尺寸不小于101*80(像素)时可以显示整个棋盘；如果屏幕可用尺寸的宽度不小于128并且高度不小于160，则游戏自动选择大尺寸棋盘。\n\n" +
      "警示:由于手机的运算能力很有限，如果选择\"难度.高手\"后，手机思考需要较长时间，那么建议不选择这个难度，因为大量的运算可能会对手机的硬件造成损害。\n\n" +
      "感谢你对本程序的支持,如有疑问或建议,欢迎发Email给作者\n" +
      "Li Ming\nlm@mail.example");
  }
}
