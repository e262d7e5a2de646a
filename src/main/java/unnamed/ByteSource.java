package unnamed;

import java.math.BigInteger;

// Big number of the RSA key exchange
public final class ByteSource extends BigInteger
{
  public ByteSource(byte[] value)
  {
    super(value);
  }

  public static ByteSource valueOf(long value)
  {
    return new ByteSource(BigInteger.valueOf(value).toByteArray());
  }
}
