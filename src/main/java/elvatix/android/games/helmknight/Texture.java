/*
 * Holds a GL texture id, initially UNASSIGNED, and its pixel size.
 */
package elvatix.android.games.helmknight;

public class Texture {

    public static final int UNASSIGNED = -1;
    public int id;
    public int width, height;

    public Texture() {
        id = UNASSIGNED;
        width = height = 0;
    }
}
