package app.chat.model;

/**
 * One row of the WhatsApp chat list: the sender's name and how many of its messages are unread.
 */
public class ChatItem {
    public String name;
    public int unreadCount;

    public ChatItem(String name, int unreadCount) {
        this.name = name;
        this.unreadCount = unreadCount;
    }
}
