// Stand-in for AndroJNCryptor (t0mm13b.AndroJNCryptor.JNCryptorFactory): hands out the cryptor.
package t0mm13b.AndroJNCryptor;

public final class JNCryptorFactory {

    private JNCryptorFactory() {
    }

    public static JNCryptor getCryptor() {
        return new JNCryptor();
    }
}
