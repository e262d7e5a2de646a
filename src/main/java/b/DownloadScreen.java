package b;

/**
 * Registered with Static as id 6; it holds no static state yet.
 */
final class DownloadScreen{
   static{
      Static.regClass(6);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
