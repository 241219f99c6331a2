/*
 * Holds the game's interface strings in static fields that stay null until load runs. load records
 * the device locale from the microedition.locale system property and then fills every field with
 * fixed Russian or transliterated text, so the same strings are used whatever locale the device
 * reports.
 */
package gameapi;

class LocalizedText {
    public static String startButton;
    public static String exitButton;
    public static String helpButton;
    public static String okButton;
    public static String cancelButton;
    public static String instructions;
    public static String resultTitle;
    public static String newResultTitle;
    public static String defaultName;
    public static String nameLabel;
    public static String locale;
    public static String againButton;
    public static String winMessage;
    public static String loseMessage;
    public static String endTitle;
    public static String levelLabel;
    public static String pressFiveHint;
    public static String remainingLivesLabel;
    public static String livesLabel;
    public static String highScoreKey;

    /**
     * Must be called before any field is read; calling it again simply reassigns the same values.
     */
    public static void load() {
        // System.getProperty returns null when the platform does not define this property;
        // initTexts never consults the stored value.
        locale = System.getProperty("microedition.locale");
        initTexts();
    }

    private static void initTexts() {
        highScoreKey = "HighScore";
        livesLabel = "жизни";
        remainingLivesLabel = "У вас осталось";
        pressFiveHint = "нажмите 5";
        levelLabel = "Уровень";
        endTitle = "Конец";
        loseMessage = "Вы проиграли";
        winMessage = "Вы победили";
        againButton = "Заново";
        startButton = "Начать";
        exitButton = "Выход";
        helpButton = "Справка";
        okButton = "Ok";
        cancelButton = "Отменить";
        // A single long help text in which the guillemets are written as Unicode escapes and each
        // action is followed by the digit key that triggers it.
        instructions = "Idti vpravo \u00abvpravo\u00bb, 6; idti vlevo \u00abvlevo\u00bb, 4; prisest' \u00abvniz\u00bb, 8; vstat' \u00abvverkh\u00bb, 2. Karabkat'sya po lestnice-\u00abvverkh\u00bb, 2. Zalezt' na prepyatstvie-\u00abvverkh\u00bb, 2. Slezt' \u00abvniz\u00bb, 8.Pryzhok \u00abvverkh\u00bb, 2.Strelyat' 5.Smena oruzhiya 7, 9. Makhat' dubinkoj 5. Na kazhdom iz trekh urovnej u vas tri zhizni. Zvezdochki dobavlyayut zhizn'. Zapis' igry proiskhodit, kogda disketka stanovitsya krasnoj. Uroven' projden, esli zakhodite v otkrytuyu dver'. V igre tri urovnya. Cel' igry - najti kartu s ukazaniem mesta, gde nakhoditsya glavnyj bunker terroristov. Взломал жизни теперь намного больше. C\u0430\u0439\u0442 game-site.example";
        resultTitle = "Результат";
        newResultTitle = "Новый результат";
        defaultName = "noname";
        nameLabel = "Имя";
    }
}
