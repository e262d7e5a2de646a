/*
 * Wraps a JCA AES cipher in ECB mode without padding; it is created on the first init and
 * re-initialised on each later init with the CipherKey's raw bytes. process handles exactly the 16
 * bytes at inOff and returns the number written, and any failure becomes a RuntimeException.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES block engine, one 16-byte block per process call
public final class AesCipher
{
  private Cipher engine;

  public final void init(boolean forEncryption, CipherKey key)
  {
    try
    {
      if (engine == null)
        engine = Cipher.getInstance("AES/ECB/NoPadding");
      engine.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.key, "AES"));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  public final int process(byte[] in, int inOff, byte[] out, int outOff)
  {
    try
    {
      return engine.update(in, inOff, 16, out, outOff);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.toString());
    }
  }
}
