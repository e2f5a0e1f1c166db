// Stand-in for the Hijri date picker's calendar-mode enum (shrunk name c.a.a.b_2.c_2).
package c.a.a.b_2;

public enum c_2 {
    Hijri
}
