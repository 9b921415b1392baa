package standin;

/** Signs a seeded account in on the cloud stand-in, as the login screen would have. */
public class CloudLogin {
    public static String login(CloudServer cloud, String user) {
        synchronized (cloud) {
            cloud.tokens.put("token-" + user, user);
            cloud.lastUser = user;
        }
        return "token-" + user;
    }
}
