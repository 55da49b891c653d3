package app.text;

public final class TextTemplate {

    /**
     * The three parts joined in order.
     */
    public static String format(String first, String second, String third) {
        return first + second + third;
    }
}
