/*
 * Turns a link containing "go=phone" into a RuleAction of type 2 whose url holds the link's
 * "phone" query parameter; empty or non-matching text yields null.
 */
package com.cydalin.business.message.link;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.RuleAction;

public class PhoneLinkParser implements RuleParser {
	@Override
	public RuleAction parse(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		if(text.contains("go=phone")){
			RuleAction action = new RuleAction(2);
			Uri uri = Uri.parse(text);
			action.setUrl(uri.getQueryParameter("phone"));
			return action;
		}
		return null;
	}
}
