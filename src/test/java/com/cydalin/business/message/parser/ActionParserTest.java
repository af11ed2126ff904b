/*
 * Checks how ActionParser.parseEntries replaces each spotmau link in a text with a display text
 * and records where that text sits in the final string. A link with a name parameter shows that
 * name, while the link without one here shows 查看. Empty input gives null rather than an empty
 * result.
 */
package com.cydalin.business.message.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.business.message.parser.model.MatchEntry;
import com.cydalin.business.message.parser.model.MatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionParserTest {

    @Test
    public void linksAreShortenedToTheirNames() {
        String text = "请看spotmau://1719.com?name=帮助&act=faq&end=spotmau或spotmau://1719.com?act=home&end=spotmau";

        MatchResult result = new ActionParser().parseEntries(text);

        // The first link becomes its name 帮助 and the second, which has no name, becomes 查看, giving
        // 请看帮助或查看.
        assertEquals("请看帮助或查看", result.getFinalString());
        assertEquals(2, result.getEntries().size());
        MatchEntry named = result.getEntries().get(0);
        // Indices point into the final string, with the end exclusive: 帮助 occupies 2 and 3, after
        // the two characters of 请看.
        assertEquals(2, named.getStartIndex());
        assertEquals(4, named.getEndIndex());
        MatchEntry plain = result.getEntries().get(1);
        // The second entry starts at 5, after 请看帮助或, and covers the two characters of 查看, ending
        // at 7.
        assertEquals(5, plain.getStartIndex());
        assertEquals(7, plain.getEndIndex());
    }

    @Test
    public void aNameAfterAnotherParameterIsShown() {
        // The name parameter need not come first in the query.
        String text = "请看spotmau://1719.com?act=faq&name=帮助&end=spotmau";

        MatchResult result = new ActionParser().parseEntries(text);

        assertEquals("请看帮助", result.getFinalString());
        assertEquals(2, result.getEntries().get(0).getStartIndex());
        assertEquals(4, result.getEntries().get(0).getEndIndex());
    }

    @Test
    public void theSameLinkTwiceGivesTwoEntriesInPlace() {
        String link = "spotmau://1719.com?name=帮助&act=faq&end=spotmau";

        MatchResult result = new ActionParser().parseEntries("看" + link + "或" + link);

        // Both copies are replaced, not just the first: 看 takes index 0, so the entries start at 1
        // and 4, and the second ends at 6.
        assertEquals("看帮助或帮助", result.getFinalString());
        assertEquals(2, result.getEntries().size());
        assertEquals(1, result.getEntries().get(0).getStartIndex());
        assertEquals(4, result.getEntries().get(1).getStartIndex());
        assertEquals(6, result.getEntries().get(1).getEndIndex());
    }

    @Test
    public void emptyTextHasNoEntries() {
        assertNull(new ActionParser().parseEntries(""));
    }
}
