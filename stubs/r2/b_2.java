// Stand-in for the Google ads SDK's start-up listener (obfuscated r2.b_2).
package r2;

public interface b_2 {
    void a();
}
