package app.chat.model;

/**
 * One row of a chat screen: the message text and its "dd/MM/yyyy HH:mm:ss" time.
 */
public class ChatMessage {
    public boolean flag;
    public String text;
    public String timestamp;

    public ChatMessage(boolean flag, String text, String timestamp) {
        this.flag = flag;
        this.text = text;
        this.timestamp = timestamp;
    }
}
