/*
 * Turns a link containing "go=message" into a RuleAction of type 3 whose url holds the link's
 * "content" query parameter; empty or non-matching text yields null.
 */
package com.cydalin.business.message.link;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.RuleAction;

public class MessageLinkParser implements RuleParser {
	@Override
	public RuleAction parse(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		if(text.contains("go=message")){
			RuleAction action = new RuleAction(3);
			Uri uri = Uri.parse(text);
			action.setUrl(uri.getQueryParameter("content"));
			return action;
		}
		return null;
	}
}
