// Stand-in for AndroJNCryptor (t0mm13b.AndroJNCryptor.JNCryptorSettings): the settings of one
// encryption or decryption, here the number of PBKDF2 iterations used to derive the keys.
package t0mm13b.AndroJNCryptor;

public class JNCryptorSettings {
    private final int pbkdf2Iterations;

    public JNCryptorSettings(int pbkdf2Iterations) {
        this.pbkdf2Iterations = pbkdf2Iterations;
    }

    int getPbkdf2Iterations() {
        return pbkdf2Iterations;
    }
}
