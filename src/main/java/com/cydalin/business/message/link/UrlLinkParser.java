/*
 * Turns a link containing "go=url" into a RuleAction of type 1 whose url is the link's "url" query
 * parameter; empty or non-matching text yields null.
 */
package com.cydalin.business.message.link;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.RuleAction;

public class UrlLinkParser implements RuleParser {
	@Override
	public RuleAction parse(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		if(text.contains("go=url")){
			RuleAction action = new RuleAction(1);
			Uri uri = Uri.parse(text);
			action.setUrl(uri.getQueryParameter("url"));
			return action;
		}
		return null;
	}
}
