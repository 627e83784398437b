// Stand-in for the Google ads SDK's flag store (obfuscated t2.r): every flag reads false.
package t2;

public final class r {

    public static final r d = new r();

    public final Flags c = new Flags();

    public static final class Flags {
        public Object a(Object key) {
            return Boolean.FALSE;
        }
    }
}
