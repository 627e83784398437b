// Stand-in for the Google ads SDK's start-up listener wrapper (obfuscated t2.s2_2).
package t2;

public final class s2_2 {

    public final t2_2 manager;

    public s2_2(t2_2 manager) {
        this.manager = manager;
    }
}
