package b;

/**
 * Registered with Static as id 3; it holds no static state yet.
 */
final class HistoryStore{
   static{
      Static.regClass(3);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
