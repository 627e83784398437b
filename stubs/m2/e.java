// Stand-in for the Google ads SDK's ad request (obfuscated m2.e) and its builder e.a_2.
package m2;

public class e {

    public final a_2 a;

    public e(a_2 builder) {
        this.a = builder;
    }

    public static class a_2 {
    }
}
