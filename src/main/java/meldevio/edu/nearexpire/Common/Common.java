package meldevio.edu.nearexpire.Common;

/**
 * Values shared between screens. after_new_post is "True" after a form posts or edits, and the
 * lists and details screens that read it set it back to null.
 */
public class Common {
    public static String after_new_post;
}
