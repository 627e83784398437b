// Stand-in for the Google ads SDK's ad event callback (obfuscated, placed as androidx.fragment.app.m_2):
// l() shown, j() failed to show, e() dismissed.
package androidx.fragment.app;

public class m_2 {

    public m_2(int unused) {
    }

    public void l() {
    }

    public void j() {
    }

    public void e() {
    }
}
