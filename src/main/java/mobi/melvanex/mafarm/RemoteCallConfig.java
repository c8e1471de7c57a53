package mobi.melvanex.mafarm;

public interface RemoteCallConfig {
    /**
     * The system property "mafarm.baseUrl" points the game at another server, such as one on this
     * machine.
     */
    String BASE_URL = System.getProperty("mafarm.baseUrl", "http://game-server.example");
    String DOMAIN = java.net.URI.create(BASE_URL).getHost();

    /**
     * Built from BASE_URL, so changing it moves all three endpoints.
     */
    String GUILDS_RATING_URL = BASE_URL + "/guildsRating";
    String GOSZAKAZ_RATING_URL = BASE_URL + "/goszakazRating";
    String GUILD_URL = BASE_URL + "/guild";

    int NETWORK_TIMEOUT = 15000;
}
