// Stand-in for an obfuscated AndroidX helper (not served here as a jar): joins two strings.
package androidx.activity;

public final class d_2 {

    public static String a(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
