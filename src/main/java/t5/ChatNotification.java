/*
 * Plain result holder; hasSubName starts as "N", and the other two fields start null.
 */
package t5;

/**
 * A notification title parsed by PhoneContacts.parseContact: the contact name and, when the
 * title named one, a sub name (hasSubName "Y").
 */
public class ChatNotification {
    public String contactName;
    public String hasSubName = "N";
    public String subName;
}
