// Stands in for the Hijri date picker's date-set listener, kept under its shrunk name
// c.a.a.c_2.a_2: gets the chosen Hijri date, the month counted from 0.
package c.a.a.c_2;

public interface a_2 {
    void a(int year, int month, int day);
}
