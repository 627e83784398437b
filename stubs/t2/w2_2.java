// Stand-in for the Google ads SDK's ad settings holder (obfuscated t2.w2_2).
package t2;

public final class w2_2 {
}
