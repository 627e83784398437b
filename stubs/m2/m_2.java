// Stand-in for the Google ads SDK's request configuration (obfuscated m2.m_2).
package m2;

public class m_2 {

    public static final m_2 b = new m_2();
}
