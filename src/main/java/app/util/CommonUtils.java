package app.util;

public class CommonUtils {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concatPair(String first, String second) {
        return first + second;
    }
}
