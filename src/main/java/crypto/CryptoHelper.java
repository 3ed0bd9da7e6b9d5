package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) of the saved documents' text, as Base64 text, under the app's own
 * key.
 */
public class CryptoHelper {
    private static final byte[] KEY = "jaitsign-doc-key".getBytes(StandardCharsets.UTF_8);

    public final Cipher cipher;
    public final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");
    public final IvParameterSpec ivSpec = new IvParameterSpec(KEY);

    /**
     * The argument is not used.
     */
    public CryptoHelper(int i) throws NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encrypt(String text) throws GeneralSecurityException {
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Throws on text that is not Base64 or was not encrypted with this key.
     */
    public String decrypt(String text) throws GeneralSecurityException {
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }
}
