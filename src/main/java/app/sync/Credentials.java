package app.sync;

/**
 * The signed-in user's name and password hash, as the server requests send them.
 */
public class Credentials {
    /**
     * Both fields are public and can be changed after construction.
     */
    public String username;
    public String pwdHash;

    public Credentials(String username, String pwdHash) {
        this.username = username;
        this.pwdHash = pwdHash;
    }
}
