/*
 * Parses a binary theme stream into static images, colours and a style flag that other widgets
 * read when drawing. Every number in the stream is three bytes, high byte first: version, style
 * flag, colour count and colours, then an image count and images in a fixed order. A theme can
 * come from the bundled default resource, a named theme loaded by ThemeLoader, or a connection
 * URL. cinitclone fills the localized messages, and clears resets every static field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import lib.Connector;

public final class Theme {
  public static Image logoImage;
  public static Image backgroundImage;
  public static Image iconImage;
  public static Image buttonImage;
  public static Image frameImage;
  public static Image cursorImage;
  public static Image headerImage;
  public static Image checkImage;
  public static Image arrowImage;
  public static Image scrollImage;
  public static Image listImage;
  public static Image focusImage;
  public static Image menuImage;
  public static Image tickedImage;
  public static Image untickedImage;
  public static Image listBgImage;
  public static Image dropListImage;
  public static Image tabImage;
  public static Image tabFocusImage;
  public static Image fileIconImage;
  public static Image folderIconImage;
  public static Image upIconImage;
  public static Image rootIconImage;
  public static Image progressBgImage;
  public static Image scrollBarImage;
  public static Image scrollBarBgImage;
  public static Image titleImage;
  private static Image spriteSheetImage;
  public static Image bannerImage;
  public static Image fontImage;
  public static Image boxImage;
  public static Image boxFocusImage;
  public static Image toolImage;
  public static Image toolFocusImage;
  public static Image toolPressedImage;
  public static Image noteImage;
  public static Image noteBgImage;
  public static Sprite cursorSprite;
  private static String changingMsg;
  private static String errorMsg;
  public static int colorBackground;
  public static int colorText;
  public static int colorBorder;
  public static int colorFocus;
  public static int colorSelected;
  public static int colorHighlight;
  public static int colorDisabled;
  public static int colorShadow;
  public static int colorTitle;
  public static int colorHeader;
  public static int colorButton;
  public static int colorButtonFocus;
  public static int colorSlider;
  public static int colorProgress;
  public static int colorScroll;
  public static int colorLink;
  public static int colorError;
  public static int colorNote;
  public static int colorWarning;
  public static int colorInfo;
  public static int colorMenu;
  public static int colorTab;
  public static int colorListText;
  public static int colorLabel;
  public static int colorListSelect;
  public static int colorDropText;
  public static int colorDropBg;
  public static int colorDropSelect;
  public static int colorFieldBg;
  public static int colorFieldText;
  public static int colorFieldBorder;
  public static int colorHint;
  public static int colorMark;
  public static int colorChecked;
  public static int colorUnchecked;
  public static int colorSeparator;
  private static String themeName;

  /**
   * Images are read in the stream's fixed order and each goes to the field at its position, so
   * reordering these lines swaps images.
   */
  private static void loadImages(InputStream theme) throws IOException {
    // For example, the bytes 0x00 0x00 0x2A give 42 images: the 37 named ones are kept and 5 are
    // read and thrown away.
    int imageCount = (theme.read() << 16) + (theme.read() << 8) + theme.read();
    ImageLoader imageLoader = new ImageLoader(theme, true);

    logoImage = imageLoader.readImage();
    backgroundImage = imageLoader.readImage();
    frameImage = imageLoader.readImage();
    headerImage = imageLoader.readImage();
    arrowImage = imageLoader.readImage();
    listImage = imageLoader.readImage();
    scrollImage = imageLoader.readImage();
    checkImage = imageLoader.readImage();
    focusImage = imageLoader.readImage();
    menuImage = imageLoader.readImage();
    tickedImage = imageLoader.readImage();
    untickedImage = imageLoader.readImage();
    dropListImage = imageLoader.readImage();
    listBgImage = imageLoader.readImage();
    tabImage = imageLoader.readImage();
    tabFocusImage = imageLoader.readImage();
    rootIconImage = imageLoader.readImage();
    scrollBarImage = imageLoader.readImage();
    fileIconImage = imageLoader.readImage();
    folderIconImage = imageLoader.readImage();
    upIconImage = imageLoader.readImage();
    scrollBarBgImage = imageLoader.readImage();
    progressBgImage = imageLoader.readImage();
    boxImage = imageLoader.readImage();
    boxFocusImage = imageLoader.readImage();
    titleImage = imageLoader.readImage();
    spriteSheetImage = imageLoader.readImage();
    bannerImage = imageLoader.readImage();
    toolImage = imageLoader.readImage();
    toolFocusImage = imageLoader.readImage();
    toolPressedImage = imageLoader.readImage();
    fontImage = imageLoader.readImage();
    noteImage = imageLoader.readImage();
    noteBgImage = imageLoader.readImage();
    iconImage = imageLoader.readImage();
    buttonImage = imageLoader.readImage();
    cursorImage = imageLoader.readImage();
    // Unknown images after the 37 named ones are read and discarded so that the stream stays
    // aligned.
    for (int i = 0; i < imageCount - 37; i++) {
      imageLoader.readImage();
    }
  }

  private static void loadTheme(InputStream theme) {
    try {
      int version;
      int colorCount;

      // Each colour is a three-byte value packed as 0xRRGGBB, the form that Graphics.setColor(int)
      // takes.
      if ((version = (theme.read() << 16) + (theme.read() << 8) + theme.read()) < 4) {
        // Themes older than version 4 are rejected before any field is changed.
        throw new RuntimeException("Incorrect theme version");
      }
      // A zero in the second header field sets AppDisplay.flatStyle; any other value clears it.
      if (((theme.read() << 16) + (theme.read() << 8) + theme.read()) == 0) {
        AppDisplay.flatStyle = true;
      }
      else {
        AppDisplay.flatStyle = false;
      }
      colorCount = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorBackground = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorText = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      // Slots that no field uses are still read so that the following colours line up.
      theme.read();
      theme.read();
      theme.read();
      colorBorder = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorFocus = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorHighlight = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorSelected = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorDisabled = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorShadow = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorButton = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorButtonFocus = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorSlider = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorProgress = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorScroll = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorLink = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorError = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorNote = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorWarning = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorInfo = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorMenu = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      theme.read();
      theme.read();
      theme.read();
      theme.read();
      theme.read();
      theme.read();
      colorTab = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorListText = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorLabel =  (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorListSelect = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorHint = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorMark = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorDropText = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorDropBg = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorDropSelect = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorFieldBorder = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorFieldBg = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorFieldText = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorChecked = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorUnchecked = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorSeparator = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorTitle = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      colorHeader = (theme.read() << 16) + (theme.read() << 8) + theme.read();
      // Counting the 36 named colours and 3 skipped slots, 39 slots are read. Any extra slots from
      // a larger colour count are skipped, which keeps the image block aligned.
      for (int i = 0; i < colorCount - 39; i++) {
        theme.read();
        theme.read();
        theme.read();
      }
      loadImages(theme);
      // The cursor sprite splits the sprite sheet into 16 by 16 frames, so it can only be built
      // after loadImages has run.
      cursorSprite = new Sprite(spriteSheetImage, 16, 16);
    }
    catch (IOException e) {
      // rethrow always throws; the throw keyword tells the compiler that this branch ends here.
      throw rethrow(e);
    }
  }

  /**
   * Loads the theme bundled at an absolute resource path and sets themeName back to null. The
   * stream is closed in finally, and close errors are ignored.
   */
  private static void loadDefaultTheme() {
    InputStream is = null;
    try {
      is = new Object().getClass().getResourceAsStream("/shm/mobile/shgui/themes/default.shtheme");
      loadTheme(is);
      themeName = null;
    }
    finally {
      try {
        is.close();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Parses a caller-supplied stream and marks a theme as loaded; it neither sets the name nor
   * repaints.
   */
  public static void applyTheme(InputStream theme) {
    loadTheme(theme);
    AppDisplay.themeLoaded = true;
  }

  public static void loadThemeByName(String name) {
    if (AppDisplay.themeLoaded) {
      // When a theme is already active, the "changing" message is shown before switching.
      AppDisplay.showInfo(changingMsg);
    }
    if (name.length() > 0) {
      // A non-empty name is handed to a ThemeLoader thread, and this call returns at once.
      new ThemeLoader(name).start();
    }
    else {
      // An empty name loads the bundled theme on this thread, then repaints if a screen is
      // showing, runs the garbage collector and marks a theme as loaded.
      loadDefaultTheme();
      if (AppDisplay.getCurrent() != null) {
        AppDisplay.repaintAll();
      }
      System.gc();
      AppDisplay.themeLoaded = true;
    }
  }

  public static String getThemeName() {
    return themeName;
  }

  /**
   * Opens the URL for reading through lib.Connector and parses it. The stream and then the
   * connection are closed in finally with close errors ignored, and an IOException from opening or
   * parsing is rethrown unchecked.
   */
  static void readThemeFromConnection(String url) {
    try {
      StreamConnection conn = (StreamConnection)Connector.open(url, javax.microedition.io.Connector.READ);
      DataInputStream tis = null;

      try {
        loadTheme(tis = conn.openDataInputStream());
      }
      finally {
        try {
          tis.close();
        }
        catch (Exception e) {
        }
        try {
          conn.close();
        }
        catch (Exception e) {
        }
      }
    }
    catch (IOException e) {
      throw rethrow(e);
    }
  }

  static void setThemeName(String name) {
    themeName = name;
  }

  static void reloadDefaultTheme() {
    loadDefaultTheme();
  }

  /**
   * Returns the localized text that cinitclone loads under the key shGUIMsgThemeErr.
   */
  static String getErrorMessage() {
    return errorMsg;
  }

  static {
    // Registers the class with Static, then loads the messages and clears the theme name.
    Static.regClass(25);
    cinitclone();
  }

  public static void cinitclone() {
    changingMsg = Strings.get("shGUIMsgChangingTheme");
    errorMsg = Strings.get("shGUIMsgThemeErr");
    themeName = null;
  }

  /**
   * Nulls every image, the sprite and the messages, zeroes every colour and clears the name.
   * AppDisplay.themeLoaded is not changed here.
   */
  public static void clears() {
    logoImage = null;
    backgroundImage = null;
    iconImage = null;
    buttonImage = null;
    frameImage = null;
    cursorImage = null;
    headerImage = null;
    checkImage = null;
    arrowImage = null;
    scrollImage = null;
    listImage = null;
    focusImage = null;
    menuImage = null;
    tickedImage = null;
    untickedImage = null;
    listBgImage = null;
    dropListImage = null;
    tabImage = null;
    tabFocusImage = null;
    fileIconImage = null;
    folderIconImage = null;
    upIconImage = null;
    rootIconImage = null;
    progressBgImage = null;
    scrollBarImage = null;
    scrollBarBgImage = null;
    titleImage = null;
    spriteSheetImage = null;
    bannerImage = null;
    fontImage = null;
    boxImage = null;
    boxFocusImage = null;
    toolImage = null;
    toolFocusImage = null;
    toolPressedImage = null;
    noteImage = null;
    noteBgImage = null;
    cursorSprite = null;
    changingMsg = null;
    errorMsg = null;
    colorBackground = 0;
    colorText = 0;
    colorBorder = 0;
    colorFocus = 0;
    colorSelected = 0;
    colorHighlight = 0;
    colorDisabled = 0;
    colorShadow = 0;
    colorTitle = 0;
    colorHeader = 0;
    colorButton = 0;
    colorButtonFocus = 0;
    colorSlider = 0;
    colorProgress = 0;
    colorScroll = 0;
    colorLink = 0;
    colorError = 0;
    colorNote = 0;
    colorWarning = 0;
    colorInfo = 0;
    colorMenu = 0;
    colorTab = 0;
    colorListText = 0;
    colorLabel = 0;
    colorListSelect = 0;
    colorDropText = 0;
    colorDropBg = 0;
    colorDropSelect = 0;
    colorFieldBg = 0;
    colorFieldText = 0;
    colorFieldBorder = 0;
    colorHint = 0;
    colorMark = 0;
    colorChecked = 0;
    colorUnchecked = 0;
    colorSeparator = 0;
    themeName = null;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
