// The same shrunk compressor class (see a.java) under the second name the first commit uses.
package a.a.a;

public class a_2 extends a {
    private a_2() {
        super(null);
    }
}
