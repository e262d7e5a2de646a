package unnamed;

// RSA key parameters
public final class RsaKey
{
  final boolean isPrivate;
  final ByteSource modulus;
  final ByteSource exponent;

  public RsaKey(boolean isPrivate, ByteSource modulus, ByteSource exponent)
  {
    this.isPrivate = isPrivate;
    this.modulus = modulus;
    this.exponent = exponent;
  }
}
