package config;

/**
 * Supplies the fixed base address that server requests are built on.
 */
public class ServerUrlProvider implements UrlProvider {
    @Override
    public String getBaseUrl() {
        return "https://portal.app-server.example/";
    }
}
