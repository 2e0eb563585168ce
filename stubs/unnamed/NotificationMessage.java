// Stand-in for the WeCloud push SDK's notification bean, handed to ClientService's
// a(NotificationMessage) hook when the server pushes a ready-made notification.
package unnamed;

public class NotificationMessage {
    public long id;
    public String title;
    public String content;
}
