/*
 * Turns message text into link actions and display text. matchAction offers the target to each
 * RuleParser in the order set in the constructor and returns the first non-null RuleAction, or
 * null if none applies. parseEntries finds embedded links matching getPattern and replaces each
 * with a display label. It records where each label lands in the rewritten text.
 */
package com.cydalin.business.message.parser;

import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.MatchEntry;
import com.cydalin.business.message.parser.model.MatchResult;
import com.cydalin.business.message.parser.model.RuleAction;
import com.cydalin.business.message.link.ActivityLinkParser;
import com.cydalin.business.message.link.ExternalUrlParser;
import com.cydalin.business.message.link.MessageLinkParser;
import com.cydalin.business.message.link.PhoneLinkParser;
import com.cydalin.business.message.link.UrlLinkParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionParser {


    private List<RuleParser> rules = new ArrayList<>();

    public ActionParser() {
        // 优先级
        rules.add(new MessageLinkParser());
        rules.add(new ExternalUrlParser());
        rules.add(new UrlLinkParser());
        rules.add(new PhoneLinkParser());
        rules.add(new ActivityLinkParser());
    }

    public RuleAction matchAction(String target){

        for (RuleParser parser :rules){
            RuleAction action = parser.parse(target);
            if (action != null){
                return action;
            }
        }

        return null;
    }

    public MatchResult parseEntries(String target){
        if (!TextUtils.isEmpty(target)){
            MatchResult  result = new MatchResult();
            String finalString = target;
            List<MatchEntry> entries = new ArrayList<>();
            Matcher m = Pattern.compile(getPattern()).matcher(target);
            int start = 0;
            // Matching runs on the original target while replacements edit finalString, so start
            // is an offset in target, not in finalString.
            while (m.find(start)) {
                start = m.end();
                String g = m.group();
                // Earlier matches have already been replaced, so this finds the current link's
                // position in finalString.
                int startIndex = finalString.indexOf(g);

                int nameIndex = g.indexOf("name=");
                // When name= is present, the closing &end marker in every match guarantees an &
                // after it.
                int endIndex = g.indexOf("&", nameIndex);
                if (nameIndex < 0){
                    finalString = finalString.substring(0, startIndex) + "查看" + finalString.substring(startIndex + g.length());
                } else {
                    finalString = finalString.substring(0, startIndex) + g.substring(nameIndex + 5,endIndex) + finalString.substring(startIndex + g.length());
                }
                // eIndex is the exclusive end of the inserted label, whose length is endIndex -
                // nameIndex - 5. Example: a link at 3 containing "name=Tom&" gives 3 + 3 = 6.
                // Without a name, the two-character 查看 ends at startIndex + 2.
                int eIndex = startIndex + endIndex - nameIndex - 5;
                if (nameIndex < 0){
                    eIndex = startIndex + 2;
                }

                entries.add(new MatchEntry(startIndex,eIndex,g));
                if (start >= target.length()){
                    break;
                }
            }
            result.setFinalString(finalString);
            result.setEntries(entries);
            return result;
        }
        // A null or empty target yields null rather than an empty result.
        return null;
    }

    private String getPattern(){
        return "(spotmau:\\/\\/1719\\.com\\?).*?(&end=spotmau)";
    }

}
