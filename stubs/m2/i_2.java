// Stand-in for the Google ads SDK's load error (obfuscated m2.i_2); b is its message.
package m2;

public class i_2 {

    public final String b;

    public i_2(String message) {
        this.b = message;
    }
}
