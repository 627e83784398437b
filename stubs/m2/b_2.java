// Stand-in for the Google ads SDK's ad size (obfuscated m2.b_2).
package m2;

public class b_2 {

    public static final b_2 BANNER = new b_2(320, 50);

    public final int width;
    public final int height;

    public b_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
