/*
 * Supplies the display strings for server event messages and for the property labels of points,
 * alarms, commands, users and subscribers, with Russian defaults filled in by static initialisers.
 * Each table is a fixed-size array read by a positive integer key. message and prop route a key to
 * the right table through getString, which turns a bad or unfilled key into the placeholder "???"
 * rather than returning null. yesNo, order and locale hand back the remaining shared static
 * values.
 */
package certa.vics;

import java.util.Locale;

public class I18n
{
    /**
     * Selects which property table prop reads from.
     */
    public enum ItemKind
    {
        POINT,
        ALARM,
        COMMAND,
        USER,
        SUBSCRIBER
    }

    static String language;
    private static Locale locale = null;

    private static String yes      = "да";
    private static String no       = "нет";
    private static String order    = "#";

    /**
     * Slot 0 of every table is never filled or read, so each array is one longer than its highest
     * key; messages, for example, has length 22 for keys 1 to 21.
     */
    private static final String[] messages = new String[22];
    /**
     * Keys 4 to 9 get no default below, so prop(POINT, 5) yields "???" unless a loaded value fills
     * that slot.
     */
    static final String[] pointProps = new String[29];
    static final String[] alarmProps = new String[13];
    static final String[] commandProps = new String[4];
    static final String[] userProps = new String[15];
    static final String[] subscriberProps = new String[9];

    /** Сообщения сервера. **/
    static {
        messages[1] = "Сервер запущен";
        messages[2] = "Сервер остановлен";
        messages[3] = "Запись точки";
        messages[4] = "Команда";
        messages[5] = "Возникла авария";
        messages[6] = "Подтверждена авария";
        messages[7] = "Устранена авария";
        messages[8] = "Вход пользователя";
        messages[9] = "Выход пользователя";
        messages[10] = "Время возникновения:";
        messages[11] = "Изменил свой пароль";
        messages[12] = "Настройка точки";
        messages[13] = "Настройка аварии";
        messages[14] = "Настройка команды";
        messages[15] = "Настройка пользователя";
        messages[16] = "Настройка абонента";
        messages[17] = "Server restart";
        messages[18] = "Датчик не поверен";
        messages[19] = "Необходима поверка";
        messages[20] = "OS reboot";
        messages[21] = "New License Code";
    }

    /** Свойства точек. **/
    static {
        pointProps[1] = "Комментарий";
        pointProps[2] = "Уровень доступа записи";
        pointProps[3] = "Разрешение архива";
        pointProps[10] = "Нижний предел датчика";
        pointProps[11] = "Верхний предел датчика";
        pointProps[12] = "Смещение поправки";
        pointProps[13] = "Нижняя аварийная граница";
        pointProps[14] = "Верхняя аварийная граница";
        pointProps[15] = "Нижняя предупредительная граница";
        pointProps[16] = "Верхняя предупредительная граница";
        pointProps[17] = "Нижняя рекомендуемая граница";
        pointProps[18] = "Верхняя рекомендуемая граница";
        pointProps[19] = "Зона возврата";
        pointProps[20] = "Мин. записываемое значение";
        pointProps[21] = "Макс. записываемое значение";
        pointProps[22] = "Минимум диапазона отображения";
        pointProps[23] = "Максимум диапазона отображения";
        pointProps[24] = "Единицы измерения";
        pointProps[25] = "Точность";
        pointProps[26] = "Коэффициент поправки";
        pointProps[27] = "Следующая поверка";
        pointProps[28] = "Сообщение о поверке (дни)";
    }

    /** Свойства аварии. **/
    static {
        alarmProps[1] = "Задержка появления";
        alarmProps[2] = "Задержка ухода";
        alarmProps[3] = "Приоритет";
        alarmProps[5] = "Комментарий";
        alarmProps[6] = "Запрет";
        alarmProps[7] = "SMS при появлении";
        alarmProps[8] = "E-mail при появлении";
        alarmProps[10] = "SMS при пропадании";
        alarmProps[11] = "E-mail при пропадании";
        alarmProps[12] = "SMS текст";
    }

    /** Свойства команды. **/
    static {
        commandProps[1] = "Уровень доступа";
        commandProps[2] = "Подтверждение";
        commandProps[3] = "Разрешение";
    }

    /** Свойства пользователя. **/
    static {
        userProps[1]  = "Имя";
        userProps[2]  = "Пароль";
        userProps[3]  = "Уровень";
        userProps[4]  = "Каталог";
        userProps[5]  = "Подтверждение аварий";
        userProps[6]  = "Настройка точек";
        userProps[7]  = "Настройка аварий";
        userProps[8]  = "Настройка команд";
        userProps[9]  = "Настройка трендов";
        userProps[10] = "Смена пароля";
        userProps[11] = "Настройка пользователей";
        userProps[12] = "Настройка абонентов";
        userProps[13] = "";
        userProps[14] = "Комментирование аварий";
    }

    /** Свойства абонента. **/
    static {
        subscriberProps[1] = "Комментарий";
        subscriberProps[2] = "Ограничение";
        subscriberProps[3] = "Телефон";
        subscriberProps[4] = "e-mail";
        subscriberProps[5] = "Высокий приоритет";
        subscriberProps[6] = "Средний приоритет";
        subscriberProps[7] = "Низкий приоритет";
        subscriberProps[8] = "Неполадки системы";
    }

    private static void loadLangFile(String fileName) {
    }

    /**
     * Reads keys 1 to array.length - 1 as key.index; with key "point", slot 10 is looked up as
     * "point.10". The current entry is passed as the fallback, so keys absent from the properties
     * keep their built-in defaults. Keys at or beyond the array length are never read, so the file
     * cannot grow a table.
     */
    private static void loadArray(PropertiesFile props, String[] array, String key) {
        for(int i = 1; i < array.length; i++)
            array[i] = props.getString(key+"."+i, array[i]);
    }

    /**
     * Valid keys run from 1 to array.length - 1. An out-of-range key trips the assertion only when
     * assertions are enabled, and otherwise falls through to "???". For example, message(22)
     * against the 22-slot messages array is out of range. An in-range slot that was never filled
     * is null and also becomes "???", but without any assertion.
     */
    private static String getString(String[] array, int key, String keyType) {
        String res = null;
        if(key > 0 && key < array.length)
            res = array[key];
        else
            assert(false) : "Invalid i18n key ("+key+") for "+keyType;
        return res != null ? res : "???";
    }

    public static String message(int key) {
        return getString(messages, key, "message");
    }

    /**
     * Every current ItemKind has a case, so the code after the switch runs only for a kind with no
     * case. A null kind makes the switch itself throw NullPointerException before reaching that
     * code.
     */
    public static String prop(ItemKind kind, int key) {
        switch(kind) {
            case POINT:
                return getString(pointProps, key, "pointProp");
            case COMMAND:
                return getString(commandProps, key, "commandProp");
            case USER:
                return getString(userProps, key, "userProp");
            case SUBSCRIBER:
                return getString(subscriberProps, key, "subscriberProp");
            case ALARM:
                return getString(alarmProps, key, "alarmProp");
        }
        assert(false) : "I18n bad property: " + kind;
        return "???";
    }

    /**
     * Returns the shared yes or no word, whose defaults are Russian.
     */
    public static String yesNo(boolean isYes) {
        return isYes ? yes : no;
    }

    public static String order() {
        return order;
    }

    /**
     * The shared locale starts as null and is not assigned anywhere in this class, so callers can
     * receive null.
     */
    public static Locale locale() {
        return locale;
    }
}
