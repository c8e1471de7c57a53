package mobi.melvanex.mafarm;

public interface RemoteCallConfig {
    String BASE_URL = "http://game-server.example";
    String DOMAIN = "game-server.example";

    /**
     * Built from BASE_URL, so changing it moves all three endpoints.
     */
    String GUILDS_RATING_URL = BASE_URL + "/guildsRating";
    String GOSZAKAZ_RATING_URL = BASE_URL + "/goszakazRating";
    String GUILD_URL = BASE_URL + "/guild";

    int NETWORK_TIMEOUT = 15000;
}
