package unnamed;

import java.math.BigInteger;

// Raw RSA, no padding
final class RsaCore
{
  private RsaKey key;

  final void init(boolean encrypt, RsaKey key)
  {
    this.key = key;
  }

  // Reads the bytes as an unsigned number
  final BigInteger fromBytes(byte[] data, int offset, int len)
  {
    // A leading zero byte keeps the number non-negative: {0xFF} reads as 255, not -1.
    byte[] value = new byte[len + 1];
    System.arraycopy(data, offset, value, 1, len);
    return new BigInteger(value);
  }

  final BigInteger process(BigInteger input)
  {
    // The same operation serves both directions; the key's exponent decides which.
    return input.modPow(key.exponent, key.modulus);
  }

  // Unsigned, left-padded to the modulus length
  final byte[] toBytes(BigInteger value)
  {
    byte[] bytes = value.toByteArray();
    // toByteArray may add a sign byte or come out shorter. Copying the low bytes right-aligned
    // drops the sign byte and zero-pads the rest: a 1024-bit modulus always gives 128 bytes.
    byte[] out = new byte[(key.modulus.bitLength() + 7) / 8];
    int n = Math.min(bytes.length, out.length);
    System.arraycopy(bytes, bytes.length - n, out, out.length - n, n);
    return out;
  }
}
