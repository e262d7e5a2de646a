/*
 * Callback that lets a widget's owner handle a key before the widget's own handling.
 */
package unnamed;

public interface KeyHandler {
  public boolean handleKey(int keyCode);
}
