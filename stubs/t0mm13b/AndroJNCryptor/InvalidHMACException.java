// Stand-in for AndroJNCryptor (t0mm13b.AndroJNCryptor.InvalidHMACException): the ciphertext's
// HMAC does not match, so the data was altered or the password is wrong.
package t0mm13b.AndroJNCryptor;

public class InvalidHMACException extends CryptorException {
    private static final long serialVersionUID = 1L;

    public InvalidHMACException(String message, Throwable cause) {
        super(message, cause);
    }
}
