/*
 * Wraps an RsaCore engine that init creates on first use and then configures; process converts a
 * byte range to the engine's form, transforms it and converts the result back, and it throws if
 * init was never called.
 */
package unnamed;

public final class RsaCipher {
    public final void init(boolean encrypt, RsaKey key) {
        if (engine == null)
            engine = new RsaCore();
        engine.init(encrypt, key);
    }
    
    public final byte[] process(byte[] data, int offset, int len) {
        if (engine == null)
            throw new IllegalStateException("RSA engine not initialised");
        return engine.toBytes(engine.process(engine.fromBytes(data, offset, len)));
    }
    
    private RsaCore engine;
}
