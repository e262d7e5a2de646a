/*
 * Keeps a list of string keys in memory and mirrors it into the record store b.keys, one UTF-8
 * record per key. initialize opens or creates the store and loads the existing records into the
 * list. set appends to both, isSet and count read only the list, and close closes the store. The
 * static block runs cinitclone, so keys is non-null before any call.
 */
package b;

import java.util.Vector;

import lib.RecordStore;

/**
 * Keeps the browser's set keys in a record store, one key per record, so they persist across
 * starts.
 */
public final class NetworkHelper{
   private static final String storeName = "b.keys";
   private static Vector keys;
   private static RecordStore store;
   
   static{
      Static.regClass(1);
      cinitclone();
      }
   
   public static void initialize(){
      try{
         store = RecordStore.openRecordStore(storeName,true);
         // Reads ids 1 through getNumRecords in order, so the list follows the order in which keys
         // were stored.
         for(int id=1;id<=store.getNumRecords();id++){
            keys.addElement(new String(store.getRecord(id),"UTF-8"));
            }
      }catch(Exception e){
         e.printStackTrace();
         }
      }
   
   public static boolean isSet(String key){
      return keys.contains(key);
      }
   
   public static int count(){
      return keys.size();
      }
   
   // Records the key, in memory and in the store.
   public static void set(String key){
      // The key stays in memory even if the store write fails, and duplicates are added again.
      keys.addElement(key);
      try{
         byte[] data = key.getBytes("UTF-8");
         store.addRecord(data,0,data.length);
      }catch(Exception e){
         e.printStackTrace();
         }
      }
   
   public static void close(){
      try{
         store.closeRecordStore();
      }catch(Exception e){
         e.printStackTrace();
         }
      }
   
   public static void cinitclone(){
      keys = new Vector();
      store = null;
      }
   
   public static void clears(){
      keys = null;
      store = null;
      }
   }
