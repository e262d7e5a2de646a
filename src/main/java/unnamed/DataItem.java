/*
 * A Command labelled with a Contact's name that also carries that Contact and a second Command.
 */
package unnamed;

public final class DataItem extends Command {
  Contact source;
  Command extra;

  public DataItem(Widget target, Contact source, Command extra) {
    super(target, source.name);
    this.source = source;
    this.extra = extra;
  }
}
