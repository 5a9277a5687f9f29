package app.names;

/**
 * Suggests a name for a new character.
 */
public class NameFormatter {

    /**
     * Any name of the list, at random.
     */
    public static String randomName(NameList nameList) {
        return nameList.getNames().random();
    }

}
