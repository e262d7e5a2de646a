/*
 * Checks two client crypto steps against the JDK. A 32-byte key encrypted by RsaCipher with a
 * public key must come back through a plain modPow with the private exponent.
 * HttpSession.writeFrame must produce a frame whose body the JCE AES/ECB/PKCS5Padding cipher
 * decrypts to the type byte, the service byte and the data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The session's key exchange and AES frames, as the gateway reads them. */
public class CryptoTest {
    @Test
    public void rsaKeyExchangeIsRecoveredWithThePrivateExponent() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        RSAPrivateKey priv = (RSAPrivateKey) gen.generateKeyPair().getPrivate();
        BigInteger n = priv.getModulus();
        // as PollThread does on frame 0x20, with the modulus as the gateway sends it
        RsaCipher rsa = new RsaCipher();
        rsa.init(true, new RsaKey(false, n, BigInteger.valueOf(65537L)));
        // A leading 0x00 makes toByteArray drop that byte, and a leading 0x80 makes it prepend a
        // sign byte, so both cases of the conversion are tried.
        for (int first : new int[] {0x00, 0x80}) {
            byte[] key = new byte[32];
            for (int i = 0; i < 32; i++) key[i] = (byte) (i * 37 + 11);
            key[0] = (byte) first;
            byte[] c = rsa.process(key, 0, key.length);
            // A 1024-bit modulus gives 1024 / 8 = 128-byte ciphertext blocks.
            assertEquals(128, c.length);
            byte[] m = new BigInteger(1, c).modPow(priv.getPrivateExponent(), n).toByteArray();
            byte[] got = new byte[32];
            int k = Math.min(32, m.length);
            // The last k bytes are copied right-aligned, which restores a dropped zero: 31 bytes
            // land in got[1..31] and got[0] stays 0.
            System.arraycopy(m, m.length - k, got, 32 - k, k);
            assertArrayEquals(key, got);
        }
    }

    @Test
    public void writeFrameIsAesEcbWithPkcs5Padding() throws Exception {
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) key[i] = (byte) (255 - i);
        HttpSession s = new HttpSession();
        s.sessionKey = new CipherKey(key);
        Cipher jce = Cipher.getInstance("AES/ECB/PKCS5Padding");
        jce.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        for (int len : new int[] {0, 5, 14, 30}) { // 14 and 30: the packet fills whole blocks
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) data[i] = (byte) (i + 1);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            s.writeFrame(buf, 0x03, 0x21, data);
            byte[] frame = buf.toByteArray();
            // The two header bytes plus the data are padded up to the next whole 16-byte block,
            // always adding at least one byte: len 5 gives 7, so 16; len 14 gives 16, so 32.
            int bodySize = (len + 2) / 16 * 16 + 16;
            assertEquals(1, frame[0]);
            // After the type byte 1, bytes 1 to 4 hold the body length as a big-endian int.
            assertEquals(bodySize, new DataInputStream(new ByteArrayInputStream(frame, 1, 4)).readInt());
            assertEquals(5 + bodySize, frame.length);
            byte[] plain = jce.doFinal(frame, 5, bodySize);
            assertEquals(len + 2, plain.length);
            assertEquals(0x03, plain[0]);
            assertEquals(0x21, plain[1]);
            assertArrayEquals(data, Arrays.copyOfRange(plain, 2, plain.length));
        }
    }
}
