/*
 * Turns a link containing "go=activity" into a RuleAction of type 4 whose url is the link's
 * "activity_android" query parameter; empty or non-matching text yields null.
 */
package com.cydalin.business.message.link;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.RuleAction;

public class ActivityLinkParser implements RuleParser {
	@Override
	public RuleAction parse(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		if(text.contains("go=activity")){
			RuleAction action = new RuleAction(4);
			Uri uri = Uri.parse(text);
			action.setUrl(uri.getQueryParameter("activity_android"));
			return action;
		}
		return null;
	}
}
