/*
 * One link rule. ActionParser treats a null result from parse as no match and moves on to the next
 * rule.
 */
package com.cydalin.business.message.parser.rule;

import com.cydalin.business.message.parser.model.RuleAction;

public interface RuleParser {

    RuleAction parse(String target);

}
