// Stand-in for AndroJNCryptor (t0mm13b.AndroJNCryptor.JNCryptor): password-based encryption in the
// RNCryptor data format, handed on to the served org.cryptonode.jncryptor implementation with the
// PBKDF2 iterations of the given settings.
package t0mm13b.AndroJNCryptor;

import org.cryptonode.jncryptor.AES256JNCryptor;

public class JNCryptor {

    JNCryptor() {
    }

    public byte[] encryptData(byte[] plaintext, char[] password, JNCryptorSettings settings)
            throws CryptorException {
        try {
            return new AES256JNCryptor(settings.getPbkdf2Iterations()).encryptData(plaintext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e.getMessage(), e);
        }
    }

    public byte[] decryptData(byte[] ciphertext, char[] password, JNCryptorSettings settings)
            throws CryptorException {
        try {
            return new AES256JNCryptor(settings.getPbkdf2Iterations()).decryptData(ciphertext, password);
        } catch (org.cryptonode.jncryptor.InvalidHMACException e) {
            throw new InvalidHMACException(e.getMessage(), e);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw new CryptorException(e.getMessage(), e);
        }
    }
}
