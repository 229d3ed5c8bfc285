package config;

/**
 * The Pixabay account the search screens use: the API key goes with every request.
 */
public class PixabayConfig {

    private static final PixabayConfig instance = new PixabayConfig();

    private String username;
    private String apiKey;

    public static PixabayConfig getInstance() {
        return instance;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
