// Stand-in for the Hijri date picker's language enum (shrunk name c.a.a.b_2.b_3).
package c.a.a.b_2;

public enum b_3 {
    English
}
