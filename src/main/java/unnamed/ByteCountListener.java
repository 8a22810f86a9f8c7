/*
 * Receives position, length and buffered byte counts, plus reset requests.
 */
package unnamed;

public interface ByteCountListener {
    void setPosition(long position);

    void setLength(long length);

    void setBuffered(long buffered);

    void reset();
}
