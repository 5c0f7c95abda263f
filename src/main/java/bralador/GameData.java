/*
 * Keeps the game's statistics and option settings in two byte arrays and mirrors them to the
 * record store "RS": record 1 holds the six statistics bytes and record 2 the settings. The
 * constructor loads both records and creates them on first run. recordWin, recordLoss and
 * recordDraw each reread record 1, update it and write it back at once. Setters only change memory
 * and set dirty, and saveRecords writes later. Each store access opens the store, swallows any
 * exception and closes it in finally.
 */
package bralador;

import javax.microedition.rms.RecordStore;

public class GameData
{

  //战绩字节数组：
  // 胜、和、负、连胜、
  // 最高连胜局数、连胜标志
  private byte[] stats =
      { 0, 0, 0, 0, 0, 0};

  //设置字节数组：
  // 难度、先手、记录战绩、箭头样式、
  // 棋盘颜色、信息颜色、开局、人机对弈
  private byte[] settings =
      { 0, 0, 0, 0, 0, 0, 0, 0, 0};
   
  /**
   * Opened afresh by each method that touches the store and closed again in its finally block.
   */
  private RecordStore store;

  /**
   * Set by every setter; saveRecords writes only while it is true, and the stats-updating methods
   * never change it.
   */
  private boolean dirty;

  public GameData()
  {
    dirty = false;
    this.loadRecords();
  }

  public void loadRecords()
  {
    try
    {
      //读取或创建存档
      byte b[] = new byte[9];
      // The true argument creates the store if it is absent; record IDs start at 1, so the two
      // first-run addRecord calls yield the IDs 1 and 2 used everywhere else.
      store = RecordStore.openRecordStore("RS", true);
      int numRecords = store.getNumRecords();
      //如果没有存档，则创建存档 (第一次运行)
      if (numRecords <= 0)
      {
        //第一个存档记录:胜、和、负、连胜(当前)、最高连胜局数、连胜标志
        store.addRecord(stats, 0, 6);
        //第二个存档记录:设置
        store.addRecord(b, 0, 9);
      }
      // numRecords was read once before any addRecord, so after the first-run branch this test and
      // the next one fail and b stays all zeros.
      if (numRecords == 1)
      {
        stats = store.getRecord(1);
        // With only the stats record present, a zeroed settings record is added so that record 2
        // exists for later setRecord calls.
        store.addRecord(b, 0, 9);
      }
      if (numRecords >= 2)
      {
        stats = store.getRecord(1);
        b = store.getRecord(2);
      }
      // Bytes are copied into the existing settings array rather than replacing it.
      for (int i = 0; i < b.length; i++)
      {
        settings[i] = b[i];
      }
      this.showStats();
    }
    catch(Exception e)
    {
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
  }

  private void showStats()
  {
    if (MIDlet1.instance.battleRecordForm != null)
    {
      MIDlet1.instance.battleRecordForm.statsItem.setText(
          "胜" + stats[0] + "局;负" + stats[2] + "局;\n和" + stats[1] + "局;连胜" +
          stats[3] + "局;\n最高连胜" + stats[4] + "局.");
    }
  }

  public void resetStats()
  {
    try
    {
      store = RecordStore.openRecordStore("RS", true);
      // Only the statistics are zeroed; settings and the dirty flag stay as they are.
      for (int i = 0; i < stats.length; i++)
      {
        stats[i] = 0;
      }
      store.setRecord(1, stats, 0, stats.length);
      this.showStats();
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
  }


  public byte getBoardColor()
  {
    return settings[4];
  }

  public byte getDraws()
  {
    return stats[1];
  }



  public byte getFirstPlayer()
  {
    return settings[1];
  }

  public byte getDifficulty()
  {
    return settings[0];
  }

  public byte getLosses()
  {
    return stats[2];
  }

  public byte getBestStreak()
  {
    return stats[4];
  }

  public byte getOpening()
  {
    return settings[6];
  }
  
  public byte getArrowStyle()
  {
    return settings[3];
  }
  
  public byte getInfoColor()
  {
    return settings[5];
  }

  public byte getWins()
  {
    return stats[0];
  }

  public byte getStreak()
  {
    return stats[3];
  }

  public boolean isDirty()
  {
    return dirty;
  }

  /**
   * Zero means on, matching setRecording, so the all-zero defaults start with recording enabled
   * and, through isVsComputer, with play against the computer.
   */
  public boolean isRecording()
  {
    return settings[2] == 0;
  }

  public boolean isVsComputer()
  {
    return settings[7] == 0;
  }

  public void saveRecords()
  {
    // The in-memory stats are written along with the settings, overwriting record 1 with whatever
    // this object last loaded or updated.
    if (dirty)
    {
      try {
        store = RecordStore.openRecordStore("RS", true);
        store.setRecord(1, stats, 0, stats.length);
        store.setRecord(2, settings, 0, settings.length);
      }
      catch (Exception e)
      {
      }
      finally
      {
        try
        {
          store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
      }
    }
  }
  public void recordDraw()
  {
    try
    {
      store = RecordStore.openRecordStore("RS", true);
      // Record 1 is reread, so the stored copy rather than the in-memory array is the base of the
      // update.
      stats = store.getRecord(1);
      stats[1]++;
      // Counts stop at 100, which stays inside a signed byte's maximum of 127.
      if (stats[1] >= 100)
      {
        stats[1] = 100;
      }
      // A draw ends any winning streak by clearing the current streak and the streak flag; the
      // best streak is kept.
      stats[3] = 0;
      stats[5] = 0;
      store.setRecord(1, stats, 0, stats.length);
      this.showStats();
    }
    catch (Exception e)
    {
      //abort
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
  }

  public void recordLoss()
  {
    try
    {
      store = RecordStore.openRecordStore("RS", true);
      stats = store.getRecord(1);
      stats[2]++;
      if (stats[2] >= 100)
      {
        stats[2] = 100;
      }
      // A loss ends the streak the same way a draw does.
      stats[3] = 0;
      stats[5] = 0;
      store.setRecord(1, stats, 0, stats.length);
      this.showStats();
    }
    catch (Exception e)
    {
      //abort
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
  }

  public void recordWin()
  {
    try
    {
      store = RecordStore.openRecordStore("RS", true);
      stats = store.getRecord(1);
      stats[0]++;
      if (stats[0] >= 100)
      {
        stats[0] = 100;
      }
      // The flag is 1 only after a win, so a win following another win extends the streak.
      if (stats[5] == 1)
      {
        stats[3]++;
        if (stats[3] >= 100)
        {
          stats[3] = 100;
        }
      }
      // After a loss, draw or reset both bytes are 0, so a new streak starts; trace: streak 0,
      // flag 0 becomes streak 1, flag 1, and the next win gives 2.
      if (stats[3] == 0)
      {
        stats[3] = 1;
        stats[5] = 1;
      }
      // The best streak tracks the largest current streak ever reached.
      if (stats[3] > stats[4])
      {
        stats[4] = stats[3];
      }
      store.setRecord(1, stats, 0, stats.length);
      this.showStats();
    }
    catch (Exception e)
    {
      //abort
    }
    finally
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
  }

  public void setBoardColor(int color)
  {
      settings[4] = (byte)color;
      dirty = true;
  }

  public void setFirstPlayer(int value)
  {
      settings[1] = (byte)value;
      dirty = true;
  }
  
  public void setDifficulty(int i)
  {
      settings[0] = (byte)i;
      dirty = true;
  }

  public void setOpening(int i)
  {
      settings[6] = (byte)i;
      dirty = true;
  }
  
  public void setArrowStyle(int i)
  {
      settings[3] = (byte)i;
      dirty = true;
  }

  public void setInfoColor(int i)
  {
      settings[5] = (byte)i;
      dirty = true;
  }
  
  public void setRecording(boolean record)
  {
      // true stores 0 and false stores 0xff, which is -1 as a byte; the getters test only for
      // zero.
      settings[2] = (byte)(record ? 0 : 0xff);
      dirty = true;
  }

  public void setVsComputer(boolean value)
  {
      settings[7] = (byte)(value ? 0 : 0xff);
      dirty = true;
  }
}
