// Stand-in for AndroJNCryptor (t0mm13b.AndroJNCryptor.CryptorException): a failure to encrypt or
// decrypt, carrying the failure of the served org.cryptonode.jncryptor implementation.
package t0mm13b.AndroJNCryptor;

public class CryptorException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
