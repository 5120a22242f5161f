package config;

/**
 * Supplies the base address that server requests are built on: the setting eartraining.server.url
 * (a system property, set to this machine by the course server stand-in), else the fixed one.
 */
public class ServerUrlProvider implements UrlProvider {
    @Override
    public String getBaseUrl() {
        return System.getProperty("eartraining.server.url", "https://portal.app-server.example/");
    }
}
