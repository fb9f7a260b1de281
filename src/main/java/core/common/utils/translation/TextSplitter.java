/*
 * Cuts long text into pieces no longer than max, so each piece can be sent on its own and the
 * pieces rejoined in order.
 */
package core.common.utils.translation;

import java.util.ArrayList;
import java.util.List;

public class TextSplitter {
    /**
     * Splits text into pieces of at most max characters that, joined with nothing added, give
     * back the whole text. A piece ends after the last sentence's end (".", "!", "?" or a line
     * break, with the spaces after it) within the limit, else after the last space, else at the
     * limit.
     */
    public static List<String> split(String text, int max) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (text.length() - start > max) {
            int end = start + max;
            int cut = -1;
            for (int i = end; i > start && cut < 0; --i) {
                if (".!?\n".indexOf(text.charAt(i - 1)) >= 0)
                    cut = i;
            }
            // Spaces after the sentence end stay with this piece, up to the limit. E.g. "One. Two
            // three" with max 10: the period gives cut 4, and the space moves it to 5, giving
            // "One. " and "Two three".
            while (cut >= 0 && cut < end && text.charAt(cut) == ' ')
                ++cut;
            if (cut < 0)
                cut = text.lastIndexOf(' ', end - 1) + 1;
            // When no space lies after start, this makes a hard cut at the limit. Each round then
            // moves start forward and the loop ends, which needs max of at least 1.
            if (cut <= start)
                cut = end;
            pieces.add(text.substring(start, cut));
            start = cut;
        }
        if (start < text.length())
            pieces.add(text.substring(start));
        return pieces;
    }
}
