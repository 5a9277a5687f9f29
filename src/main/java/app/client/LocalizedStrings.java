/*
 * Holds fixed client messages as LocalizedText values in English, Portuguese, Spanish and Polish,
 * each built once through the Texts builder when the class loads. The fields are public, static
 * and not final, so any code can read or replace them.
 */
package app.client;

import app.data.GameDataProto.LocalizedText;
import app.model.Texts;

public class LocalizedStrings {

    /**
     * Starts with a space and sits in parentheses, so it can be appended straight after a name.
     */
    public static LocalizedText youSuffixText = Texts
        .builder()
        .english(" (you)")
        .portuguese(" (você)")
        .spanish(" (usted)")
        .polish(" (wy)")
        .build();

    public static LocalizedText blockedText = Texts
        .builder()
        .english("Blocked!")
        .portuguese("Bloqueou!")
        .spanish("Bloqueó!")
        .polish("Zablokowałeś!")
        .build();

    /**
     * Its Polish text matches taskTitle's, and the Polish completion texts for quest and task are
     * also identical, so those Polish strings do not tell the two kinds apart.
     */
    public static LocalizedText questTitle = Texts
        .builder()
        .english("Quest!")
        .portuguese("Missão!")
        .spanish("Misión!")
        .polish("Zadanie!")
        .build();

    public static LocalizedText questCompletedText = Texts
        .builder()
        .english("Quest completed!")
        .portuguese("Missão concluída!")
        .spanish("Misión completada!")
        .polish("Zadanie zakończone!")
        .build();

    public static LocalizedText taskTitle = Texts
        .builder()
        .english("Task!")
        .portuguese("Serviço!")
        .spanish("Tarea!")
        .polish("Zadanie!")
        .build();

    public static LocalizedText taskCompletedText = Texts
        .builder()
        .english("Task completed!")
        .portuguese("Serviço concluído!")
        .spanish("Tarea completada!")
        .polish("Zadanie zakończone!")
        .build();

    /**
     * The Portuguese and Spanish entries are the same word.
     */
    public static LocalizedText tradedText = Texts
        .builder()
        .english("Traded")
        .portuguese("Comprado")
        .spanish("Comprado")
        .polish("Zakupione")
        .build();

    public static LocalizedText templeRecallText = Texts
        .builder()
        .english(
            "Unfortunately due to great injuries, you had to be taken back to the temple to heal yourself.")
        .portuguese(
            "Infelizmente, devido a grandes ferimentos, você teve que ser levado de volta ao templo para se curar.")
        .spanish(
            "Desafortunadamente, debido a las lesiones graves, tuvieron que llevarlo de regreso al templo para sanar.")
        .polish(
            "Niestety z powodu poważnych obrażeń musiałeś zostać zabrany z powrotem do świątyni, aby się wyleczyć.")
        .build();

    /**
     * Ends with a full stop, like the temple message, while the short notices end with an
     * exclamation mark.
     */
    public static LocalizedText idleKickText = Texts
        .builder()
        .english("You were idle for too long and got kicked out.")
        .portuguese("Você ficou ocioso por muito tempo e foi expulso.")
        .spanish("Estabas inactivo durante demasiado tiempo y te echaron.")
        .polish("Byłeś bezczynny przez zbyt długi czas i zostałeś wyrzucony.")
        .build();

    /**
     * Unlike the other texts, this one is lower case with no punctuation.
     */
    public static LocalizedText floorsText = Texts
        .builder()
        .english("floors")
        .portuguese("andares")
        .spanish("pisos")
        .polish("podłogi")
        .build();
}
