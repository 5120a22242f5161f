package config;

/**
 * Supplies the base address that server requests are built on.
 */
public interface UrlProvider {
    /**
     * Base that request paths are built on. Each implementation picks the server.
     */
    String getBaseUrl();
}
