package app.ui;

/**
 * Sound files are numbered within their group, e.g. group "weather" and 2 give
 * sound/weather/2.wav.
 */
public class WeatherSoundPath {

    public static String pathFor(String group, int id) {
        return "sound/" + group + "/" + id + ".wav";
    }

}
