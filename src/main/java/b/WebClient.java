/*
 * MIDlet entry point that, on its first start, gets the display, builds a loading screen,
 * initializes NetworkHelper, then creates and starts the main screen, choosing the loading step
 * from whether MainScreen.settingKey is set and from NetworkHelper.count(). Later starts after a
 * pause redisplay the current screen, the main screen or the loading screen, depending on started
 * and on what is currently shown. Static fields hold the display, the main screen, the instance
 * and the UI text tables; cinitclone fills the tables and clears nulls all of them. Loading the
 * class registers it with Static as id 10.
 */
package b;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.MIDlet;

public class WebClient extends MIDlet{
   /**
    * Null until the first startApp runs and again after clears.
    */
   public static Display display;
   /**
    * Reset to null by cinitclone and assigned only once the MainScreen constructor returns;
    * destroyApp and the startup error path both test it for null.
    */
   public static MainScreen mainScreen;
   /**
    * Points to the most recently constructed WebClient, so static code can reach the running
    * MIDlet.
    */
   public static WebClient instance;
   /**
    * True until the first startApp, so the one-time setup runs once even though the platform calls
    * startApp again after each pause.
    */
   private boolean firstRun;
   /**
    * Set by pauseApp and cleared at the end of startApp; it selects the screen-restoring branch on
    * resume.
    */
   private boolean paused;
   /**
    * The text tables are indexed by position, and empty entries still occupy an index, so removing
    * one shifts every later index.
    */
   public static String[] menuItems;
   public static String[] keyHints;
   public static String[] commandLabels;
   public static String[] statusMessages;
   public static String[] settingOptions;
   public static String[] keyLabels;
   public static String[] messages;
   public static String[] indexLabels;
   public static String[] loadSteps;
   /**
    * Created before the network setup, so it exists even if a later startup step throws; it is
    * shown on resume while started is false.
    */
   public LoadingScreen loadingScreen;
   /**
    * Chooses, on resume, between redisplaying the app's screens and showing the loading screen
    * again.
    */
   public boolean started;
   
   static{
      // Adds id 10, the id that Static's switches map to this class, to the shared registry, then
      // fills the static tables.
      Static.regClass(10);
      cinitclone();
      }
   
   public WebClient(){
      this.firstRun = true;
      this.started = false;
      // Each new WebClient overwrites the static reference.
      instance = this;
      }
   
   protected void startApp(){
      if(this.firstRun){
         this.firstRun=false;
         try{
            // The catch block below uses display, so it is fetched before anything else can fail.
            display = Display.getDisplay(this);
            this.loadingScreen = new LoadingScreen();
            // NetworkHelper must be initialized before isSet and count are queried.
            NetworkHelper.initialize();
            
            // The same flag is passed on to mainScreen.start below.
            boolean ifSet = NetworkHelper.isSet(MainScreen.settingKey);
            
            // Step 2 is chosen only when the setting is absent and count() is above zero; for
            // example, not set with count 3 gives step 2, while a set value, or a count of 0,
            // gives step 1.
            if(!ifSet && NetworkHelper.count()>0){
               loadingScreen.setStep(2);
            }
            else{
               loadingScreen.setStep(1);
            }
            // mainScreen stays null if this constructor throws, which the catch block checks.
            mainScreen = new MainScreen(this);
            mainScreen.start(ifSet);
         }catch(Throwable err){
            // Any failure during startup, including an Error, ends here and is reported; without a
            // main screen the error is shown instead.
            err.printStackTrace();
            if(mainScreen!=null) display.setCurrent(mainScreen);
            else display.setCurrent(new Alert("Init error", err.toString(), null, AlertType.ERROR));
            }
         }
      // Not taken on the first call, since paused starts false; it runs when the platform resumes
      // the app after pauseApp.
      if(this.paused){
         if(this.started){
            // A current screen that is not the loading screen is set again so it is redisplayed;
            // with no current screen, or the loading screen showing, the main screen is shown
            // instead.
            if(display.getCurrent()!=null && !(display.getCurrent() instanceof LoadingScreen)){
               display.setCurrent(display.getCurrent());
            }
            else{
               display.setCurrent(mainScreen);
            }
         }
         else if(this.loadingScreen!=null){
            // While started is false, the loading screen is shown again, unless it was never
            // created.
            display.setCurrent(this.loadingScreen);
         }
      }
      // Cleared on every call, so the restore branch runs once per pause.
      this.paused = false;
   }
   
   protected void pauseApp(){
      // Only records the pause and releases nothing; startApp reads the flag on resume.
      this.paused=true;
      }
   
   /**
    * The unconditional flag is not consulted; shutdown runs either way.
    */
   protected void destroyApp(boolean unconditional){
      // Nothing to shut down if startup failed before the main screen was created.
      if(mainScreen!=null) mainScreen.shutdown();}
   
   /**
    * Resets mainScreen and rebuilds every text table as new arrays, but leaves display and
    * instance as they are, unlike clears.
    */
   public static void cinitclone(){
      mainScreen=null;
      menuItems = new String[]{"M\u1edf","Navigation","C\u00f4ng c\u1ee5","C\u00e0i \u0111\u1eb7t","Tho\u00e1t","Trang ch\u1ee7",
         "\u0110\u1ecba ch\u1ec9 web","Ch\u1ec9 m\u1ee5c","Gi\u00fap \u0111\u1ee1","C\u1eadp nh\u1eadt","Tr\u1edf v\u1ec1","Chuy\u1ec3n ti\u1ebfp","C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng",
         "Copy","C\u1eeda s\u1ed5","","","C\u1eeda s\u1ed5 m\u1edbi","\u0110\u00f3ng c\u1eeda s\u1ed5","M\u1edf background","Th\u00eam v\u00e0o ch\u1ec9 m\u1ee5c","","Copy",
         "V\u0103n t\u1ef1 \u0111\u00e3 ch\u1ecdn","Li\u00ean k\u1ebft \u0111\u00e3 ch\u1ecdn","M\u00e0n h\u00ecnh hi\u1ec7n t\u1ea1i","","Ph\u1ee5c h\u1ed3i m\u1eb7c \u0111\u1ecbnh",
         "Xo\u00e1 c\u00e1c ghi nh\u1eadn","","Ph\u00f3ng to h\u00ecnh \u1ea3nh","N\u1ed9i dung trang",
         "\u0110\u00f3ng c\u00e1c c\u1eeda s\u1ed5 kh\u00e1c","\u0110\u00f3ng c\u1eeda s\u1ed5","L\u1ecbch s\u1eed","Menu t\u1eaft","Thu\u1ed9c t\u00ednh trang","Download h\u00ecnh \u1ea3nh",
         "Ho\u00e1n chuy\u1ec3n","Clipboard","L\u01b0u v\u00e0o Netdisk","H\u00ecnh th\u1ee9c ban ng\u00e0y","H\u00ecnh th\u1ee9c \u0111\u00eam","C\u1eadp nh\u1eadt \u0111\u1ecbnh gi\u1edd"};
            keyHints = new String[]{"0.Nh\u1eadp trang web","1.C\u1eeda s\u1ed5 -background m\u1edbi",
            "2.Ch\u1ec9 m\u1ee5c","3.C\u1eeda s\u1ed5 -tr\u01b0\u1edbc","4.Th\u00eam v\u00e0o ch\u1ec9 m\u1ee5c",
            "5.C\u1eeda s\u1ed5 -\u0110\u00f3ng c\u00e1c c\u1eeda s\u1ed5 c\u00f2n l\u1ea1i",
            "6.C\u1eeda s\u1ed5 -\u0110\u00f3ng c\u1eeda s\u1ed5 \u0111ang s\u1eed d\u1ee5ng","7.M\u1edf li\u00ean k\u1ebft pre-load",
            "8.Copy","9.\u0110\u1ea7u trang /Cu\u1ed1i trang",
            "*.Kh\u00f4ng h\u00ecnh \u1ea3nh /Ti\u00eau chu\u1ea9n",
            "#.Ho\u00e1n chuy\u1ec3n to\u00e0n m\u00e0n h\u00ecnh"};
         commandLabels = new String[]{"Menu","Hu\u1ef7","L\u01b0u","Chuy\u1ec3n ti\u1ebfp","Tr\u1edf v\u1ec1",
            "X\u00e1c nh\u1eadn","Tr\u1edf v\u1ec1","Ch\u1ecdn","Xo\u00e1 to\u00e0n b\u1ed9","D\u00e1n","Nh\u1eadp l\u1ecbch s\u1eed",
            "Xo\u00e1 to\u00e0n b\u1ed9","Bi\u00ean t\u1eadp","Copy"};
         statusMessages = new String[]{"K\u1ebft n\u1ed1i m\u1ea1ng","Ti\u1ebfp nh\u1eadn s\u1ed1 li\u1ec7u","Download h\u00ecnh \u1ea3nh",
            "M\u1edf trang web","C\u1eadp nh\u1eadt trang web","T\u1ea3i trang cache"};
         settingOptions = new String[]{"K\u00edch c\u1ee1 ch\u1eef","Nh\u1ecf","V\u1eeba","L\u1edbn","Kh\u00f4ng h\u00ecnh \u1ea3nh",
            "Thu ph\u00f3ng","\u0110\u1ed9 ph\u00e2n gi\u1ea3i th\u1ea5p","Ti\u00eau chu\u1ea9n",
            "\u0110\u1ed9 ph\u00e2n gi\u1ea3i cao","\u79fb\u52a8\u68a6\u7f51","\u76f4\u8054\u4e92\u8054\u7f51",
            "\u0110\u00f3ng","M\u1edf","Ch\u1ea5t l\u01b0\u1ee3ng h\u00ecnh \u1ea3nh","Ki\u1ec3u m\u1ea1ng",
            "Ph\u00e2n \u0111o\u1ea1n v\u0103n t\u1ef1","Lo\u1ea1i h\u00ecnh pre-load","Duy\u1ec7t d\u1ea1ng to\u00e0n m\u00e0n h\u00ecnh",
            "","","User-Agent","Truy c\u1eadp th\u00f4ng qua WAP server","",
            "Kh\u00f4ng s\u1eed d\u1ee5ng ph\u00e2n \u0111o\u1ea1n","Kh\u00f4ng s\u1eed d\u1ee5ng","",
            "C\u00e0i \u0111\u1eb7t \u0111\u1ed9 s\u00e1ng n\u1ec1n","Kh\u00f4ng c\u00e0i \u0111\u1eb7t"};
         keyLabels = new String[]{"0:Trang ch\u1ee7","1:Menu t\u1eaft","2:L\u00ean tr\u00ean","3:Ho\u00e1n chuy\u1ec3n c\u1eeda s\u1ed5","4:Di chuy\u1ec3n l\u00ean tr\u00ean",
         "5:OK","6:Di chuy\u1ec3n xu\u1ed1ng d\u01b0\u1edbi","7:Tr\u1edf v\u1ec1","8:Xu\u1ed1ng d\u01b0\u1edbi.","9:Chuy\u1ec3n ti\u1ebfp","*:C\u1eadp nh\u1eadt","",
         "D\u1ecbch v\u1ee5 h\u1ed7 tr\u1ee3 kh\u00e1ch h\u00e0ng:","00-00-00000000","Th\u00f4ng tin phi\u00ean b\u1ea3n: Nova Browser V"};
         messages = new String[]{"Ho\u00e1n chuy\u1ec3n \u0111i\u1ec3m k\u1ebft n\u1ed1i",
            "C\u00e0i \u0111\u1eb7t l\u1ea1i","Nh\u1eadp \u0111\u1ecba ch\u1ec9 web","T\u00ecm ki\u1ebfm",
            "Xin l\u1ef1a ch\u1ecdn","","L\u1ecbch s\u1eed","G\u1eedi","","Th\u1ed1ng k\u00ea l\u01b0u l\u01b0\u1ee3ng:",
            "H\u00ecnh \u1ea3nh","","Copy kh\u00f4ng th\u00e0nh c\u00f4ng","Clipboard tr\u1ed1ng!",
            "K\u00edch c\u1ee1 h\u00ecnh \u1ea3nh:","X\u00e1c nh\u1eadn","Nh\u1eafc nh\u1edf","1","2","","",
            "Thu\u1ed9c t\u00ednh trang","Thao t\u00e1c th\u00e0nh c\u00f4ng!","Thao t\u00e1c kh\u00f4ng th\u00e0nh c\u00f4ng!",
            "Kh\u00f4ng c\u00f3 ghi nh\u1eadn nh\u1eadp!","Trang URL:","H\u00ecnh \u1ea3nh t\u1eadp trung URL:",
            "Li\u00ean k\u1ebft t\u1eadp trung URL:","Ti\u00eau \u0111\u1ec1 trang:","","B\u1ed9 nh\u1edb trong:",
            "Dung l\u01b0\u1ee3ng b\u1ed9 nh\u1edb c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng:","Download","Cache trang",
            "Nh\u1eadp l\u1ecbch s\u1eed","L\u1ecbch s\u1eed truy c\u1eadp","L\u01b0u l\u01b0\u1ee3ng truy c\u1eadp",
            "COOKIES","Xo\u00e1 th\u00e0nh c\u00f4ng!","","L\u1ed7i","H\u00ecnh g\u1ed1c","Th\u00edch \u1ee9ng v\u1edbi m\u00e0n h\u00ecnh",
            "T\u00ean file","","","","Hu\u1ef7","S\u1eed d\u1ee5ng tr\u00ecnh duy\u1ec7t c\u00f3 s\u1eb5n \u0111\u1ec3 download",
            " G\u1ee3i \u00fd"," Tho\u00e1t tr\u00ecnh duy\u1ec7t Nova v\u00e0 s\u1eed d\u1ee5ng tr\u00ecnh duy\u1ec7t c\u00f3 s\u1eb5n \u0111\u1ec3 download"," C\u00f3 th\u1ec3 xem tr\u1ef1c ti\u1ebfp n\u1ed9i dung file"
            ,"Trang web sau khi n\u00e9n th\u00f4ng qua wap server s\u1ebd kh\u00f4ng h\u1ed7 tr\u1ee3 c\u1eadp nh\u1eadt \u0111\u1ecbnh gi\u1edd","Nh\u1eadp kho\u1ea3ng c\u00e1ch th\u1eddi gian c\u1eadp nh\u1eadt \u0111\u1ecbnh gi\u1edd (gi\u00e2y)","Kho\u1ea3ng c\u00e1ch th\u1eddi gian c\u1eadp nh\u1eadt \u0111\u1ecbnh gi\u1edd ph\u1ea3i trong kho\u1ea3ng 30~999 gi\u00e2y",
            "L\u01b0u th\u00e0nh c\u00f4ng","G\u1ee3i \u00fd: N\u1ebfu k\u1ebft n\u1ed1i m\u1ea1ng kh\u00f4ng th\u00e0nh c\u00f4ng, h\u00e3y th\u1eed ho\u00e1n chuy\u1ec3n \u0111i\u1ec3m k\u1ebft n\u1ed1i ho\u1eb7c kh\u1edfi \u0111\u1ed9ng l\u1ea1i",
            "G\u1ee3i \u00fd: K\u1ebft n\u1ed1i m\u1ea1ng qu\u00e1 gi\u1edd, xin \u0111\u00f3ng b\u1edbt c\u00e1c c\u1eeda s\u1ed5 kh\u00f4ng s\u1eed d\u1ee5ng ho\u1eb7c kh\u1edfi \u0111\u1ed9ng l\u1ea1i tr\u00ecnh duy\u1ec7t Nova"};
         String[] nextPageLabels = new String[]{"Trang ti\u1ebfp theo","[Trang ti\u1ebfp theo]","Trang ti\u1ebfp theo","[Trang ti\u1ebfp theo]","Trang ti\u1ebfp theo |",">>Trang ti\u1ebfp theo",">>Trang ti\u1ebfp theo|","Trang ti\u1ebfp theo","[Trang ti\u1ebfp theo]","[->>]",">>","[>>]",">","[>]","Ch\u01b0\u01a1ng sau","[Ch\u01b0\u01a1ng sau]","Ch\u01b0\u01a1ng sau","[Ch\u01b0\u01a1ng sau]","\u0110o\u1ea1n ti\u1ebfp theo","[\u0110o\u1ea1n ti\u1ebfp theo]"};
         indexLabels = new String[]{"Ch\u1ec9 m\u1ee5c","Menu","Tr\u1edf v\u1ec1","","","Ch\u1ec9 m\u1ee5c m\u1edbi","M\u1ee5c l\u1ee5c m\u1edbi","Qu\u1ea3n l\u00fd","Bi\u00ean t\u1eadp","Xo\u00e1","Xo\u00e1 t\u1ea5t c\u1ea3","","","Ti\u00eau \u0111\u1ec1","C\u00e1ch","L\u01b0u","Thay \u0111\u1ed5i ch\u1ec9 m\u1ee5c","Thay \u0111\u1ed5i m\u1ee5c l\u1ee5c","X\u00e1c nh\u1eadn","M\u1ee5c l\u1ee5c","","Ch\u1ec9 m\u1ee5c \u0111\u1ed3ng b\u1ed9","Di chuy\u1ec3n l\u00ean \u0111\u1ea7u trang","Tr\u1edf v\u1ec1"};
         loadSteps = new String[]{"","Ki\u1ec3m tra m\u1ea1ng","T\u1ea3i d\u1eef li\u1ec7u trang ch\u1ee7","Hu\u1ef7 thao t\u00e1c","T\u1ea3i ho\u00e0n t\u1ea5t"};
         }
      
      /**
       * Nulls every shared reference, including instance; cinitclone refills the tables, but
       * display is assigned only inside the first-run block of startApp, which runs only while
       * firstRun is true.
       */
      public static void clears(){
         display = null;
         mainScreen = null;
         instance = null;
         menuItems = null;
         keyHints = null;
         commandLabels = null;
         statusMessages = null;
         settingOptions = null;
         keyLabels = null;
         messages = null;
         indexLabels = null;
         loadSteps = null;
         }
      }
