/*
 * Exposes two functions to the gscript interpreter: getMethodNames publishes the names, and call
 * dispatches on the index into that array. sendMsg packs a pipe-separated command string into a
 * binary message and sends it through MainCanvas.ni. openAuction resets MainCanvas's shared NPC
 * menu and game state, then picks an auction screen by mode. Both catch every exception, print it
 * and return null.
 */
import java.util.Vector;

import xmlui.Base64;
import xmlui.ResManager;
import xmlui.gscript.DataType;
import xmlui.gscript.Int;
import xmlui.gscript.Interpreter;
import xmlui.gscript.Lib;
import xmlui.gscript.Str;

public class MyScriptLib
  extends Lib
{
  /**
   * The array position of each name is the methodID that call switches on, so reordering it
   * changes which method a script reaches.
   */
  public static final String[] methodNames = { "sendMsg", "openAuction" };
  
  public String[] getMethodNames()
  {
    return methodNames;
  }
  
  public DataType call(Interpreter inp, Vector para, int methodID)
  {
    switch (methodID)
    {
    case 0: 
      return sendMsg(para);
    case 1: 
      return openAuction(para);
    }
    // Unknown method IDs fall through to a null result.
    return null;
  }
  
  private DataType sendMsg(Vector para)
  {
    try
    {
      // Takes the last parameter; for example "1A|i:5|str:hi" gives command id 0x1A = 26, then the
      // int 5, then the UTF string "hi".
      String cmdStr = ((Str)Interpreter.vPopBack(para)).getVal();
      String[] cmds = ResManager.split(cmdStr, '|');
      ByteArray out = new ByteArray();
      int cmdId = Integer.parseInt(cmds[0], 16);
      int imax = cmds.length;
      for (int i = 1; i < imax; i++)
      {
        // Each field splits at its first colon; a field without one throws, and the catch then
        // skips the send entirely.
        String type = cmds[i].substring(0, cmds[i].indexOf(':'));
        String value = cmds[i].substring(cmds[i].indexOf(':') + 1);
        if ("i".equals(type))
        {
          out.writeInt(Integer.parseInt(value));
        }
        else if ("b".equals(type))
        {
          out.writeByte(Integer.parseInt(value));
        }
        else if ("s".equals(type))
        {
          out.writeShort(Integer.parseInt(value));
        }
        else if ("l".equals(type))
        {
          out.writeLong(Long.parseLong(value));
        }
        else if ("str".equals(type))
        {
          out.writeUTF(value);
        }
        else if ("base64".equals(type))
        {
          // The decoded bytes are read as UTF-8 and written as a UTF string; unrecognised types
          // are skipped.
          byte[] b = Base64.decode(value);
          out.writeUTF(new String(b, "utf-8"));
        }
      }
      MainCanvas.ni.send(cmdId, out.toByteArray());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  private DataType openAuction(Vector para)
  {
    try
    {
      int mode = 0;
      // With no argument, mode stays 0 and takes the default branch.
      if ((para != null) && (para.size() > 0)) {
        mode = ((Int)Interpreter.vPopBack(para)).getValAsInt();
      }
      MainCanvas.auctionFromUI = true;
      MainCanvas.auctionDirectSell = false;
      
      MainCanvas mc = MainCanvas.mc;
      // The menu is created once and reused afterwards, with only its submenu cleared.
      if (MainCanvas.NPCMenu == null)
      {
        MainCanvas.NPCMenu = new UIMenu(5, 48, 164, 138, null, new String[0]);
        MainCanvas.NPCMenu.setRimStyle((byte)0);
        MainCanvas.NPCMenu.setFlushType((byte)1);
      }
      else
      {
        MainCanvas.NPCMenu.setSubMenu(null);
      }
      mc.releaseUI();
      mc.setGameState((byte)3);
      mc.setNPCSubState((byte)7);
      switch (mode)
      {
      case 1: 
        // haveFormula ensures this request goes out only on the first direct-sell opening.
        if (!MainCanvas.haveFormula)
        {
          MainCanvas.ni.send(0x0E000800);
          MainCanvas.haveFormula = true;
        }
        MainCanvas.auctionDirectSell = true;
        MainCanvas.packageSend = 7;
        MainCanvas.ni.send(0x04000100);
        
        mc.baseForm = new UIForm(0, 0, MainCanvas.screenW, MainCanvas.screenH, "");
        mc.baseForm.addAboutForm("waiting", "请稍候…", (byte)0, MainCanvas.screenW - 30, 0);
        mc.setAuctionState((byte)-11);
        break;
      case 2: 
        mc.baseForm = new UIForm(0, 0, MainCanvas.screenW, MainCanvas.screenH, "");
        mc.baseForm.addAboutForm("waiting", "请稍候…", (byte)0, MainCanvas.screenW - 30, 0);
        mc.setAuctionState((byte)-3);
        mc.typeID = 17;
        MainCanvas.ni.send(0x0E000200);
        break;
      // Any mode other than 1 or 2 shows auction state 11 without a server request.
      default: 
        mc.setAuctionState((byte)11);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
