/*
 * Shows either a help text or a move list built from MIDlet1.instance.boardCanvas.model, and
 * starts an automatic replay at one of two speeds. The list reads moves until the -2 game-over
 * marker, prints each square as a row letter plus a column number, and ends with the game's status
 * text. showHelp puts the help text back, and ChessGame.newGame calls it when a new game starts.
 */
package bralador;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HistoryForm extends Form implements CommandListener{

  public HistoryForm() {
    super("棋局回顾");
    try {
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void showHelp() {
    textItem.setText(helpText);
  }

  public void commandAction(Command c, Displayable d) {
    // 以下显示下子记录。行用字母A~H,列用数字1~8表示
    if(c==historyCommand){
      char rowLetters[]={'A','B','C','D','E','F','G','H'};
      if(MIDlet1.instance.boardCanvas.model.isReplaying()){
        return;  // 防止已经在播放之中
      }
      StringBuffer buf=new StringBuffer("下子记录\n"+
                                     "由上至下行数以A到H表示,由左至右列数以1到8表示,如C5表示行C列5.\n");
      int n=MIDlet1.instance.boardCanvas.model.getMoveCount();
      for(int i=0;i<=n;i++){
        int color=MIDlet1.instance.boardCanvas.model.getMoveColor(i);
        // Example: square 19 gives row 2 and column 3, printed as C4.
        int row=MIDlet1.instance.boardCanvas.model.getMoveSquare(i)/8;
        int col=MIDlet1.instance.boardCanvas.model.getMoveSquare(i)%8;

        if(color==0){
          buf.append(i+1).append(".黑-").append(rowLetters[row])
                  .append(1+col).append(" ");
          if(MIDlet1.instance.boardCanvas.model.getMoveColor(i+1)==color){  // 连续为黑，因此白子停步
            buf.append("白停步 ");
          }
        }else if(color==1){
          buf.append(i+1).append(".白-").append(rowLetters[row])
                  .append(1+col).append(" ");
          if(MIDlet1.instance.boardCanvas.model.getMoveColor(i+1)==color){  // 连续为白，因此黑子停步
            buf.append("黑停步 ");
          }
        }else{  // 写出对弈的结果
          buf.append("\n").append(MIDlet1.instance.boardCanvas.model.getStatusText());
          break;
        }
      }
      textItem.setText(buf.toString());
      return;
    }
    if(c.getCommandType()==Command.BACK){
      MIDlet1.instance.showMenu();
    }else{
      // setDelay runs before startReplay so the worker thread uses the new step time from its
      // first wait: 1000 ms per step for fast, 2000 ms for slow.
      if(c==fastCommand){
        MIDlet1.instance.boardCanvas.model.setDelay(1000);
        MIDlet1.instance.boardCanvas.model.startReplay();
      }
      if(c==slowCommand){
        MIDlet1.instance.boardCanvas.model.setDelay(2000);
        MIDlet1.instance.boardCanvas.model.startReplay();
      }
      // Every command that reaches this point other than BACK, including both replay commands,
      // switches to the board.
      MIDlet1.instance.showBoard(); // 切换到棋盘界面
    }
  }

  private void buildUi() throws Exception {
      setCommandListener(this);
      addCommand(new Command("返回", Command.BACK, 1));
      fastCommand=new Command("演示.快", Command.ITEM, 6);
      slowCommand=new Command("演示.慢", Command.ITEM, 7);
      historyCommand=new Command("显示更新记录", Command.ITEM, 10);
      addCommand(fastCommand);
      addCommand(slowCommand);
      addCommand(historyCommand);
      textItem=new StringItem("", helpText);
      append(textItem);
  }


  private String helpText="选择菜单\"显示更新记录\",按上下方向键可以查看下子记录。\n"+
          "还可以选择让手机自动演示下子纪录。自动演示时,按5暂停或继续。";

  StringItem textItem;

  Command fastCommand;
  Command slowCommand;
  Command historyCommand;

}
