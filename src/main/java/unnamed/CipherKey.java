package unnamed;

// Raw session key bytes
public final class CipherKey
{
  /**
   * The caller's array is kept, not copied, so later changes show here.
   */
  final byte[] key;

  public CipherKey(byte[] key)
  {
    this.key = key;
  }
}
