package unnamed;

/**
 * Constants shared by the messenger's classes: protocol names indexed by account id >> 4, and the
 * codes of the language packs.
 */
public interface UiListener {
    /**
     * Index by account id >> 4; for example, id 0x23 gives 2, "Yahoo".
     */
    String[] protocolNames = { "ICQ", "MSN", "Yahoo", "AIM", "Jabber", "GTalk" };

    String[] languageCodes = { "EN", "DE", "FR", "ES", "IT", "RU" };
}
