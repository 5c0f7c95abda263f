/*
 * Runs an 8x8 disc-flipping board game with a worker thread. Black and white positions are two
 * 64-bit masks held by board, and bit s is the square at row s / 8, column s % 8. The public
 * methods and the loop in run share this state; run gives priority to replay, then the flip
 * animation, then a pending computer move for white. Each move saves a before-snapshot, records
 * its side and square, and stores the resulting position in boardHistory, which undo and replay
 * read back. updateStatus recounts discs, sets statusCode and statusText and records results in
 * gameData, and updateSquareStates turns the masks into per-square display codes for canvas.
 */
package bralador;

import javax.microedition.lcdui.Canvas;

public class ChessGame implements Runnable {

  public final int  blackSide = 0;
  public final int  whiteSide = 1;

  private final int boardSize = 8;
  private final int squareCount = boardSize * boardSize;  // 棋盘格子数
  private volatile boolean running = true;  // 控制线程运行
  public ChessBoard board;
  private BoardCanvas canvas;
  /**
   * Row k holds both masks after k moves. Row 0 is the start position saved by saveInitialState,
   * and recordLastMove writes row moveCount after each move.
   */
  private long[][] boardHistory = new long[squareCount][2];  // 记录每次走子的棋盘
  private int[] sideHistory = new int[squareCount];  // 记录每次下子的颜色(黑或白),-2表示对弈结束
  private int[] squareHistory = new int[squareCount];  // 记录每次下子的方格号
  private int moveCount = 0;  // 记录下子次数
  /**
   * Masks from just before the latest move; isSquareFlipped compares the current board against
   * them.
   */
  private long[] snapshot = new long[2];  // 走子前的棋盘
  private int cursorCol = 3;  // 可下子光标所在列号
  private int cursorRow = 3;  // 可下子光标所在行号
  private int prevCursorCol = 3;  // 上次移动的光标列号
  private int prevCursorRow = 3;  // 上次移动的光标行号
  private boolean animating = false;  // 棋子反转动画进行中
  private boolean animationEnabled = false;  // 与animating同时为真时执行翻转动画
  private boolean aiTurnPending = false;  // 轮到电脑落子
  private boolean replaying = false;  // 演示当前对弈进展
  private boolean paused = true;   // 演示暂停标志
  /**
   * Starts at 0; setDelay accepts only positive values.
   */
  private long    delay;           // 演示步间时延(以毫秒为单位)
  private int     replayIndex;     // 演示位子指针
  private boolean gameOver;        // 游戏结束
  private boolean showHints;   // 显示可供选择的空格
  private int[]   squareState = new int[squareCount];  // 每格显示状态:0空,1黑子,2白子,3候选,4~6翻转过程
  private Thread  worker;
  private boolean refreshPending;  // 刷新标志
  private int[] countByColor = new int[2];  // 计数器
  private String statusText;  // 文字输出
  private int blackUndos; // 黑方悔棋次数
  private int whiteUndos; // 白方悔棋次数
  private int statusCode;  // 游戏状态代码
  private int lastMoveSquare;  // 上次走棋的格号，用于动画
  private int lastMoveSide;  // 上次走棋的颜色，用于动画
  private boolean recording;  // 对决结束，记录战绩

  public ChessGame(BoardCanvas canvas) {
    board = new ChessBoard(canvas);
    this.canvas = canvas;
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Advances the replay by one move. replayIndex counts the moves already shown, so the position
   * after the next one is boardHistory[replayIndex + 1]. Example: at replayIndex 0 it loads
   * boardHistory[1], moves the cursor to squareHistory[0] (square 19 gives column 3, row 2) and
   * hands the turn to sideHistory[1]. Once past the last move it ends the replay and rewinds the
   * index.
   */
  private void replayStep() throws InterruptedException {
    if (replayIndex < moveCount) {
      if (replayIndex == 0) {  // 第一步，等待
        updateStatus(); // 刷新棋盘
        Thread.sleep(delay);
      }
      // The snapshot is taken before loading, so isSquareFlipped can see which discs changed
      // colour.
      saveSnapshot();
      // Read before the setSide below, so after the first step it holds sideHistory[replayIndex],
      // the side making this move, which drives the flip direction.
      lastMoveSide=board.getSide();
      board.setBitboard(whiteSide, boardHistory[replayIndex + 1][whiteSide]);
      board.setBitboard(blackSide, boardHistory[replayIndex + 1][blackSide]);
      setCursor(squareHistory[replayIndex] % boardSize, squareHistory[replayIndex] / boardSize);
      board.setSide(sideHistory[replayIndex+1]);
      lastMoveSquare=squareHistory[replayIndex];
      replayIndex++;
      // With animation enabled, updateStatus skips the square refresh and leaves the redraw to
      // playAnimation here. run never reaches its own animation branch while replaying.
      animating=true;
      updateStatus();  // 刷新棋盘并执行动画
      if(isAnimating() ){
        playAnimation();
      }
    } else {
      replaying = false;  // 结束演示
      replayIndex=0;      // 演示序列号复位
    }
  }

  /**
   * Rolls back to just before the current side's most recent move and discards any later replies
   * as well. Example: black and then white have moved (moveCount 2) and black is to move, so the
   * search stops at i = 0. Both masks come from boardHistory[0], the empty count grows by 2 and
   * moveCount becomes 0. The turn is left as it is because sideHistory[i] is the side to move in
   * that position. Each side may undo at most three times; newGame resets both counts.
   */
  public void undo() {  // 悔棋
    int i;

    if ( (board.getSide() == blackSide && blackUndos < 3) ||
         (board.getSide() == whiteSide && whiteUndos < 3)) {
      for (i = moveCount - 1; i >= 0; i--) {  // 查找上次走棋的所在历史记录的位置
        if (sideHistory[i] == board.getSide()) {  // 是己方
          break;
        }
      }
      if (i >= 0) {  // 本方总会走至少一子,-1为未走子,至少0为第一步
        board.setBitboard(whiteSide, boardHistory[i][whiteSide]);
        board.setBitboard(blackSide, boardHistory[i][blackSide]);
        board.adjustEmptyCount(moveCount - i);
        moveCount = i;
        if (board.getSide() == blackSide) {
          blackUndos++;
        }
        if (board.getSide() == whiteSide) {
          whiteUndos++;
        }
      }
    }
    updateStatus();
  }

  /**
   * replaying is set before saveInitialState, so board.reset restores the start position without
   * overwriting boardHistory[0]. The worker thread then steps through the moves at the current
   * delay.
   */
  public void startReplay() {  // 开始自动重放对弈过程
    statusCode = 70;
    refreshPending = true;
    setCursor(3, 3);
    replaying = true;
    paused = false;
    saveInitialState();
    canvas.repaint();
  }

  private void setCursor(int col, int row) {  // 指定光标移动到某个位置
    prevCursorCol = cursorCol;
    prevCursorRow = cursorRow;
    cursorCol = col;
    cursorRow = row;
  }

  /**
   * Outside animation each square gets 1, 2, 3 or 0 from the masks and the legal moves. During
   * animation a flipped square advances one frame per call: toward white it goes to 4, 5, 6 and
   * then 2, toward black to 6, 5, 4 and then 1. A black disc flipped by white therefore reads 1,
   * 4, 5, 6, 2 over the four calls in playAnimation. Unflipped squares other than lastMoveSquare
   * keep their previous code.
   */
  public void updateSquareStates(){  // 计算每格显示状态然后交给Canvas显示
    int s;
    for (s = 0; s < squareCount; s++) {
        if (isAnimating() ) {  // 动画进行中且棋子在上一步中被翻转
          if (isSquareFlipped(s)) {
            if (lastMoveSide == whiteSide) {
              if (squareState[s] == 4) {
                squareState[s] = 5;
              } else if (squareState[s] == 5) {
                squareState[s] = 6;
              } else if (squareState[s] == 6) {
                squareState[s] = 2;
              } else {
                squareState[s] = 4;
              }
            } else if (lastMoveSide == blackSide) {
              if (squareState[s] == 6) {
                squareState[s] = 5;
              } else if (squareState[s] == 5) {
                squareState[s] = 4;
              } else if (squareState[s] == 4) {
                squareState[s] = 1;
              } else {
                squareState[s] = 6;
              }
            }
            continue;
          } else {  // 动画中只有落子方格按普通方法确定显示
            if (lastMoveSquare != s) {
              continue;
            }
          }
        }
        if ( (board.getBitboard(blackSide) & (1L << s)) != 0) {
          squareState[s] = 1;
        } else if ( (board.getBitboard(whiteSide) & (1L << s)) != 0) {
          squareState[s] = 2;
        } else if (board.isLegalMove(s)) {
          squareState[s] = 3;
        } else {
          squareState[s] = 0;
        }
      }
  }

  public void placeAtCursor(){  // 人工按确定键落子
    int row = cursorRow;
    int col = cursorCol;
    // Example: cursor row 2, column 3 gives square 19, the bit tested in the masks.
    int square = row * boardSize + col;
    if (board.isLegalMove(square)) {
      // The snapshot must come before makeMove so that isSquareFlipped can find the discs this
      // move turns.
      saveSnapshot();
      board.makeMove(square);
      board.adjustEmptyCount( -1);
      // recordMove increments moveCount first, so recordLastMove stores the new position in
      // boardHistory[moveCount], one row past this move's own index.
      recordMove(square);
      recordLastMove(square);
      System.out.println( (board.getSide() == blackSide ? "黑(" : "白(") + (row + 1) +
                         "," + (col + 1) + ") ");
      // The turn passes only after a legal move; an illegal square just refreshes the display.
      board.setSide(1-board.getSide() );
    }
    refreshPending = true;
    updateStatus();
  }

  /**
   * Unlike placeAtCursor it calls no makeMove, and the value returned by findBestMove is recorded
   * as the square played. aiTurnPending is cleared and the turn goes back to black even when white
   * has no legal move.
   */
  private void applyAiMove(){  // 电脑落子
    int result;
    if(board.hasLegalMove()){
      saveSnapshot();
      result=board.findBestMove();
      System.out.println("白(" + (result / boardSize + 1) + "," + (result % boardSize + 1) + ") ");
      recordMove(result);
      recordLastMove(result);
      setCursor(result%boardSize, result/boardSize);
    }
    aiTurnPending = false;
    board.setSide(blackSide);
  }

  // 以下供HistoryForm菜单显示下子记录
  public int getMoveColor(int index){
    // Indexes at or past moveCount read as -2, the same value updateStatus stores as the game-over
    // marker, so HistoryForm stops there.
    return index < moveCount ? sideHistory[index] : -2;
  }

  public int getMoveSquare(int index) {
    return squareHistory[index];
  }
  public int getMoveCount(){
    return moveCount;
  }

  public int getCursorCol() {
    return cursorCol;
  }
  public int getCursorRow() {
    return cursorRow;
  }
  public int getPrevCursorCol() {
    return prevCursorCol;
  }
  public int getPrevCursorRow() {
    return prevCursorRow;
  }
  public int getCountByColor(int blackOrWhite){
    return countByColor[blackOrWhite];
  }
  public String getStatusText() {
    return statusText;
  }
  public int getBlackUndos(){
    return blackUndos;
  }
  public int getWhiteUndos(){
    return whiteUndos;
  }
  public int getSquareState(int square) {  // 返回某一格的显示状态图标显示类型
    return squareState[square];
  }
  public int getStatusCode(){  // 显示状态信息
    return statusCode;
  }

  /**
   * When called from newGame (replaying false), the reset position becomes boardHistory[0]; when
   * called from startReplay, the recorded start is kept.
   */
  private void saveInitialState() {   // 复位棋盘并准备历史数据
    gameOver = false;
    replayIndex = 0;
    board.reset();
    if (!replaying){  // 假如是从初始化开始了新游戏，则保存初始化棋局
      boardHistory[0][whiteSide] = board.getBitboard(whiteSide);
      boardHistory[0][blackSide] = board.getBitboard(blackSide);
    }
  }

  public boolean isReplaying(){
    return replaying;
  }
  public boolean isPaused(){
    return paused;
  }
  public boolean isLastMoveSquare(int square) {
    return lastMoveSquare==square;
  }
  public boolean isAiTurnPending(){
    return aiTurnPending;
  }
  /**
   * True when the square held one colour in snapshot and holds the other now; a square that was
   * empty, including the one just played, never counts.
   */
  public boolean isSquareFlipped(int square) {  // 棋子在上一步中被翻转
    long mask=1L << square;

    return (((snapshot[blackSide] & mask) != 0) &&
            ((board.getBitboard(whiteSide) & mask) != 0)
            ) ||
           (((snapshot[whiteSide] & mask) != 0) &&
            ((board.getBitboard(blackSide) & mask) != 0)
            ) ;
  }
  public boolean isGameOver() {
    return gameOver;
  }
  public boolean isShowHints() {
    return showHints;
  }
  public boolean isRefreshPending() {
    return refreshPending;
  }
  /**
   * Both flags are needed: animating marks a pending flip and animationEnabled gates whether it is
   * shown.
   */
  public boolean isAnimating() {  // 翻转动画进行中
    return animationEnabled && animating;
  }

  public void moveCursor( int keyCode) {

    // These are saved before any change, so an unrecognised key leaves the previous and current
    // cursor equal.
    prevCursorCol = cursorCol;
    prevCursorRow = cursorRow;

    switch (keyCode) {
      case Canvas.KEY_NUM1:
        // Adding boardSize before subtracting keeps the operand non-negative, so moving left from
        // column 0 wraps to (0 + 8 - 1) % 8 = 7. The far edge wraps to 0 in the same way.
        cursorCol = (cursorCol + boardSize - 1) % boardSize;
        cursorRow = (cursorRow + boardSize - 1) % boardSize;
        break;
      case Canvas.KEY_NUM3:
        cursorCol = (cursorCol + 1) % boardSize;
        cursorRow = (cursorRow + boardSize - 1) % boardSize;
        break;
      case Canvas.KEY_NUM7:
        cursorCol = (cursorCol + boardSize - 1) % boardSize;
        cursorRow = (cursorRow + 1) % boardSize;
        break;
      case Canvas.KEY_NUM9:
        cursorCol = (cursorCol + 1) % boardSize;
        cursorRow = (cursorRow + 1) % boardSize;
        break;
      case Canvas.KEY_NUM2:  // 向上
        cursorRow = (cursorRow + boardSize - 1) % boardSize;
        break;
      case Canvas.KEY_NUM4:
        cursorCol = (cursorCol + boardSize - 1) % boardSize;
        break;
      case Canvas.KEY_NUM6:  // 向右
        cursorCol = (cursorCol + 1) % boardSize;
        break;
      case Canvas.KEY_NUM8:  // 向下
        cursorRow = (cursorRow + 1) % boardSize;
        break;
    }
    refreshPending = false;  // 移动光标后再不用显示等待按确定键符
    canvas.repaint();
  }

  /**
   * replaying is cleared before saveInitialState so that the fresh position is stored as
   * boardHistory[0]; the undo counts and the move list restart from zero.
   */
  public void newGame() {   // 开始或重新开始游戏
    statusCode = 40;
    refreshPending = true;
    setCursor(3, 3);
    whiteUndos = 0;
    blackUndos = 0;
    replaying = false;
    moveCount = 0;
    showHints = true;  // 显示候选落子框
    saveInitialState();
    updateStatus();
    if(MIDlet1.instance.historyForm!=null){
      MIDlet1.instance.historyForm.showHelp();
    }
  }

  /**
   * Loops until stop clears running and handles one branch per pass in priority order, so a
   * computer move waits until any flip animation ends. Setting aiTurnPending and sleeping 100 ms
   * lets the next pass play the move. Any exception, including an interrupt during a sleep, ends
   * the loop and the thread.
   */
  public void run() {
    try {
      // 主线程控制策略: 演示>动画>电脑落子>手动人机
      while (running) {
        if(replaying){   // 演示模式
          if (!paused) {
            replayStep();  // 进入演示
          }
          // It sleeps even while paused, so a paused replay is polled at the replay delay.
          Thread.sleep(delay);
        }else if(isAnimating()){  // 翻子动画
          playAnimation();
        }else if(aiTurnPending){  // 电脑落子
          applyAiMove();  // 电脑落子
          updateStatus();
        }else if(!gameOver && board.isVsComputer() && board.getSide() == whiteSide){
          // 电脑有落子权力
          aiTurnPending=true;
          Thread.sleep(100);
        }else{  // 玩家手动操作
          Thread.sleep(500);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Must run before recordLastMove: it advances moveCount, which recordLastMove uses as the
   * boardHistory row.
   */
  private void recordMove(int square) {  // 记录下子信息
    sideHistory[moveCount] = board.getSide();
    squareHistory[moveCount] = square;
    moveCount++;
  }

  private void recordLastMove(int square) { // 记录上次的变化
    lastMoveSide=board.getSide();
    // During replay boardHistory is the source being read, so it is left unchanged.
    if (!replaying) {
      boardHistory[moveCount][whiteSide] = board.getBitboard(whiteSide);
      boardHistory[moveCount][blackSide] = board.getBitboard(blackSide);
    }
    lastMoveSquare=square;
    animating=true;
  }

  private void saveSnapshot() {  // 走子前的棋盘
    snapshot[whiteSide] = board.getBitboard(whiteSide);
    snapshot[blackSide] = board.getBitboard(blackSide);
  }

  public void stop() {  // 提示线程结束,但是线程不一定会即可结束
    running = false;
  }

  /**
   * 70 and 80 are the running and paused replay codes; startReplay also sets 70.
   */
  public void setPaused(boolean b) {
    paused = b;
    if(paused){
      statusCode = 80;
    }else{
      statusCode = 70;
    }
  }

  public void setDelay(long l) {
    if (l > 0) {
      delay = l;
    }
  }

  public void setShowHints(boolean b) {
    showHints = b;
  }

  public void setRefreshPending(boolean b) {
    refreshPending = b;
  }

  public void setRecording(boolean b){  // 准备记录战绩
    recording=b;
  }

  public void setAnimationEnabled(boolean b) {
    animationEnabled = b;
  }

  public void setStatusCode(int code) {
    if (code >= 0) {
      statusCode = code;
    }
  }

  /**
   * Four frames 80 ms apart match the four steps of each flip cycle in updateSquareStates. The
   * last call, made after animating is cleared, draws the settled board.
   */
  public void playAnimation() throws InterruptedException {  // 执行棋子翻转动画
    for (int i = 0; i < 4; i++) {
      updateSquareStates();  // 不要使用updateStatus以免成为递归过程
      canvas.repaint();
      Thread.sleep(80);
    }
    // 翻转动画结束
    animating = false;
    updateSquareStates();  // 不要使用updateStatus以免成为递归过程
    canvas.repaint();
  }

  /**
   * Recounts discs, then branches on board.turnStatus: 2 ends the game and picks the result by
   * comparing counts, 1 reports a pass with statusCode 4, and 0 leaves statusText as the count
   * line. Results go to gameData only against the computer, only when recording is set and never
   * during a replay.
   */
  public void updateStatus() {  // 每当走子、悔棋后刷新游戏状态
    countByColor[blackSide] = countByColor[whiteSide] = 0;  // 棋子计数器
    for (int i = 0; i < squareCount; i++) {
      if ( (board.getBitboard(blackSide) & (1L << i)) != 0) {
        countByColor[blackSide]++;
      } else if ( (board.getBitboard(whiteSide) & (1L << i)) != 0) {
        countByColor[whiteSide]++;
      }
    }
    statusText = "黑子" + countByColor[blackSide] + ":白子" + countByColor[whiteSide];
    int status = board.turnStatus();
    if(status!=0){ // 本方是否拥有子力、候选步
      if (status == 2) { // 游戏结束
        gameOver = true;
        if (countByColor[blackSide] > countByColor[whiteSide]) { // 黑棋获胜
          if (board.isVsComputer()) {
            statusText="You Win\n" + statusText;
            statusCode = 15;
            if (recording && !replaying) {   // 记录战绩
              MIDlet1.instance.gameData.recordWin();
            }
          } else {
            statusText="黑子胜\n" + statusText;
            statusCode = 10;
          }
        } else if (countByColor[blackSide] < countByColor[whiteSide]) { // 白棋获胜
          if (board.isVsComputer()) {
            statusText="You Lost\n" + statusText;
            statusCode = 25;
            if (recording && !replaying) {   // 记录战绩
              MIDlet1.instance.gameData.recordLoss();
            }
          } else {
            statusText="白子胜\n" + statusText;
            statusCode = 20;
          }
        } else {
          statusText="和棋\n" + statusText;
          if (board.isVsComputer()&& recording && !replaying) {  // 记录战绩
            MIDlet1.instance.gameData.recordDraw();
          }
          statusCode = 30;
        }
      } else if (status == 1) { // 轮到本方走子，但无候选步,属于“停步”
        statusCode = 4;
        if (board.getSide() == whiteSide) {  // 黑方不能走子
          statusText="黑子停步";
        } else {  // 白方不能走子
          statusText="白子停步";
        }
      }
      if (!replaying) {
        System.out.println(statusText + " ");
        // Codes 10 to 30 are exactly the end-of-game results set above, so passes and other states
        // do not write the marker.
        if ( (statusCode >= 10) && (statusCode <= 30)) {
          sideHistory[moveCount] = -2;  // 游戏结束，记录到历史记录
        }
      }
    }
    // While animating, playAnimation refreshes the squares instead; refreshing here would
    // overwrite the flip frames.
    if (!isAnimating() ) {
      updateSquareStates();  // 使用用的显示状态, 用于刷新棋盘
      canvas.repaint();
    }
  }

  /**
   * New square (row i, column j) takes the old bit at row j, column 7 - i, a quarter turn
   * anticlockwise. Example: i = 0, j = 0 reads old square 7, the top-right corner, into square 0.
   * The rotated masks also replace boardHistory[moveCount], the row holding the current position.
   */
  public void rotateBoard() {  // 将棋盘旋转90度
    long rotatedWhite = 0;
    long rotatedBlack = 0;
    int square;
    int i, j;
    long mask;
    for (i = 0; i < boardSize; i++) {
      for (j = 0; j < boardSize; j++) {
        square = i * boardSize + j;
        mask = 1L << (7 - i) << (j * boardSize);
        rotatedWhite |= ( (board.getBitboard(whiteSide) & mask) != 0) ? 1L << square : 0;
        rotatedBlack |= ( (board.getBitboard(blackSide) & mask) != 0) ? 1L << square : 0;
      }
    }
    board.setBitboard(whiteSide, rotatedWhite);
    board.setBitboard(blackSide, rotatedBlack);
    boardHistory[moveCount][whiteSide] = rotatedWhite;
    boardHistory[moveCount][blackSide] = rotatedBlack;
    updateStatus();
  }


}
