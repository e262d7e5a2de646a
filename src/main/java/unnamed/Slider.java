/*
 * A ProgressBar whose value the user can change by keys or pointer. Each key change and each
 * pointer release reports the new value to valueListener, while drags update the value without
 * notifying it.
 */
package unnamed;

public final class Slider extends ProgressBar {
  public ValueListener valueListener;
  private int dragStartX;
  private long savedValue = 0;

  public Slider(Messenger owner, String title) {
    super(owner, title);
  }

  protected final boolean keyPressed(int k) {
    if (keyHandler != null && keyHandler.handleKey(k)) {
      return true;
    }
    else if (k == -3 && value > 0) {
      setValue(value - 1);
      if (valueListener != null) {
        valueListener.onValueChanged(value);
      }
      return true;
    }
    else if (k == -4 && value < maximum) {
      setValue(value + 1);
      if (valueListener != null) {
        valueListener.onValueChanged(value);
      }
      return true;
    }
    else if (k == -5) {
      if (value > 0) {
        savedValue = value;
        setValue(0);
      }
      else {
        setValue(savedValue);
      }
      if (valueListener != null) {
        valueListener.onValueChanged(value);
      }
      return true;
    }
    else {
      return false;
    }
  }

  protected final boolean pointerPressed(int x, int y) {
    dragStartX = x;
    return true;
  }

  protected final boolean pointerReleased(int x, int y) {
    // Maps the pointer's x into the range 0 to maximum. For example, with width 104 and maximum
    // 10, a tap 40 pixels in gives 50 * 10 / 100 = 5.
    setValue((x - this.x + 10) * maximum / (width - 4));
    if (valueListener != null) {
      valueListener.onValueChanged(value);
    }
    return true;
  }

  protected final boolean pointerDragged(int x, int y) {
    if (AppDisplay.activeWidget == this) {
      setValue((x - this.x + 10) * maximum / (width - 4));
    }
    else if ((x - dragStartX) * maximum / (width - 4) != 0) {
      AppDisplay.activeWidget = this;
    }
    if (AppDisplay.activeWidget == this) {
      return true;
    }
    return false;
  }
}
