/*
 * The home screen canvas: a blue title strip with WebClient's home label, the key shortcut labels
 * in rows below it, and an exit command. start records settingKey through NetworkHelper unless
 * told it is already set, then a background thread shows this screen after a second and marks the
 * client started. The exit command destroys and ends the midlet, and shutdown closes
 * NetworkHelper's store.
 */
package b;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lib.Canvas;

/**
 * The browser's home screen: the home title and the key shortcuts WebClient keeps, with an exit
 * command.
 */
public class MainScreen extends Canvas implements CommandListener, Runnable{
   // Recorded through NetworkHelper once the home screen has been shown.
   public static String settingKey;
   private WebClient client;
   private Command exitCommand;
   
   static{
      Static.regClass(4);
      cinitclone();
      }
   
   public MainScreen(WebClient client){
      this.client = client;
      this.exitCommand = new Command(WebClient.menuItems[4],Command.EXIT,1);
      addCommand(this.exitCommand);
      setCommandListener(this);
      }
   
   /**
    * When ifSet is false the key is added to NetworkHelper's list and store; either way the
    * delayed switch to this screen starts.
    */
   public void start(boolean ifSet){
      if(!ifSet){
         NetworkHelper.set(settingKey);
         }
      new Thread(this).start();
      }
   
   // Leaves the loading step on screen for a second, then replaces it.
   public void run(){
      try{
         Thread.sleep(1000);
      }catch(InterruptedException e){
         }
      WebClient.display.setCurrent(this);
      // started is set only after this screen has been made current.
      client.started = true;
      }
   
   /**
    * Closes the record store only; NetworkHelper's in-memory list is left as it is.
    */
   public void shutdown(){
      NetworkHelper.close();
      }
   
   /**
    * Exit destroys the app unconditionally, then tells the platform it has ended.
    */
   public void commandAction(Command c,Displayable d){
      if(c==this.exitCommand){
         client.destroyApp(true);
         client.notifyDestroyed();
         }
      }
   
   public void PAINT(Graphics g){
      Font font = g.getFont();
      // Row height is the font height plus 2, and the strip is one row plus 2 pixels; a 14-pixel
      // font gives 16-pixel rows and an 18-pixel strip.
      int line = font.getHeight()+2;
      g.setColor(0xFFFFFF);
      g.fillRect(0,0,getWidth(),getHeight());
      g.setColor(0x1F4F8F);
      g.fillRect(0,0,getWidth(),line+2);
      g.setColor(0xFFFFFF);
      g.drawString(WebClient.menuItems[5],getWidth()/2,2,Graphics.HCENTER|Graphics.TOP);
      g.setColor(0x000000);
      for(int i=0;i<WebClient.keyLabels.length;i++){
         // Label i goes in row i+1, 4 pixels down, so the first label sits below the strip.
         g.drawString(WebClient.keyLabels[i],2,line*(i+1)+4,Graphics.LEFT|Graphics.TOP);
         }
      }
   
   /**
    * Runs from the static block and resets settingKey to "home".
    */
   public static void cinitclone(){
      settingKey = "home";
      }
   
   public static void clears(){
      settingKey = null;
      }
   }
