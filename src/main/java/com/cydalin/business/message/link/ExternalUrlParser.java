/*
 * Turns a link containing "go=ext_url" into a RuleAction of type 0 whose url is the link's "url"
 * query parameter; empty or non-matching text yields null.
 */
package com.cydalin.business.message.link;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.message.parser.rule.RuleParser;
import com.cydalin.business.message.parser.model.RuleAction;

public class ExternalUrlParser implements RuleParser {
	@Override
	public RuleAction parse(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		if(text.contains("go=ext_url")){
			RuleAction action = new RuleAction(0);
			Uri uri = Uri.parse(text);
			action.setUrl(uri.getQueryParameter("url"));
			return action;
		}
		return null;
	}
}
