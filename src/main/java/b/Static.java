/*
 * Keeps a shared list of registered class ids and maps each id from 0 to 10 to one class, calling
 * that class's static cinitclone or clears method. Classes add their id through regClass from
 * their own static initializers, as WebClient does with 10. The same Vector is handed to the Stack
 * superclass whenever a Static is built.
 */
package b;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack{
   
   /**
    * Shared by every Static instance; each regClass call appends one id, so an id registered twice
    * appears twice.
    */
   private static Vector classIds;
   static{
      // Created in the static block so the Vector exists before any other class's static
      // initializer calls regClass.
      classIds = new Vector();
      }
   
   public Static(){
      // Every instance hands the superclass the one static Vector rather than a list of its own.
      super(classIds);
      }
   
   public static void regClass(int classId){
      // Boxed as Integer because Vector holds objects; there is no duplicate check and no check
      // against the ids 0 to 10 handled below.
      classIds.addElement(new Integer(classId));
      }
   
   // Re-runs the static initialization of the class registered under this id.
   public final void cinitclones(int classId){
      // Ids outside 0 to 10 match no case, so the call does nothing.
      switch(classId){
         case 0:ConfigStore.cinitclone();
                break;
         case 1:NetworkHelper.cinitclone();
                break;
         case 2:BookmarkStore.cinitclone();
                break;
         case 3:HistoryStore.cinitclone();
                break;
         case 4:MainScreen.cinitclone();
                break;
         case 5:SettingsScreen.cinitclone();
                break;
         case 6:DownloadScreen.cinitclone();
                break;
         case 7:WindowManager.cinitclone();
                break;
         case 8:ShortcutMap.cinitclone();
                break;
         case 9:PreferenceStore.cinitclone();
                break;
         case 10:WebClient.cinitclone();
                break;
         }
      }
   // Releases the static state of the class registered under this id.
   public final void clears(int classId){
      // Uses the same id-to-class mapping as cinitclones; when a class is added or renumbered,
      // both switches must change together.
      switch(classId){
         case 0:ConfigStore.clears();
                break;
         case 1:NetworkHelper.clears();
                break;
         case 2:BookmarkStore.clears();
                break;
         case 3:HistoryStore.clears();
                break;
         case 4:MainScreen.clears();
                break;
         case 5:SettingsScreen.clears();
                break;
         case 6:DownloadScreen.clears();
                break;
         case 7:WindowManager.clears();
                break;
         case 8:ShortcutMap.clears();
                break;
         case 9:PreferenceStore.clears();
                break;
         case 10:WebClient.clears();
                break;
         }
       }
   }
