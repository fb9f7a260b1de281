/*
 * Checks each of TextSplitter's three cut rules with one case, and that empty text gives no
 * pieces. E.g. "abcdefghij" with max 4 has no sentence end or space, so it is cut at every fourth
 * character.
 */
package core.common.utils.translation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class TextSplitterTest {
    @Test
    public void piecesEndAfterASentenceElseASpaceElseAtTheLimit() {
        assertEquals(Arrays.asList("One. ", "Two three"), TextSplitter.split("One. Two three", 10));
        assertEquals(Arrays.asList("one two ", "three"), TextSplitter.split("one two three", 10));
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), TextSplitter.split("abcdefghij", 4));
        assertEquals(Arrays.asList(), TextSplitter.split("", 4));
    }
}
