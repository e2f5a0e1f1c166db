// Stand-in for the Hijri date picker's date-set listener (shrunk name c.a.a.c_2.a_2); the month counts from 0.
package c.a.a.c_2;

public interface a_2 {
    void a(int year, int month, int day);
}
