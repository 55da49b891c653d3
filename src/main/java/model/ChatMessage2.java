/*
 * Mutable pair of a stored message text and its time string, both kept as given.
 */
package model;

/**
 * A stored message as ChatDatabase reads it: the text and its "dd/MM/yyyy HH:mm:ss" time.
 */
public class ChatMessage2 {
    public String message;
    public String time;

    public ChatMessage2(String message, String time) {
        this.message = message;
        this.time = time;
    }
}
