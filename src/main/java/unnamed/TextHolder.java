/*
 * Immutable wrapper around one string, set once and read through getText.
 */
package unnamed;

public class TextHolder {
    private String text;
    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
