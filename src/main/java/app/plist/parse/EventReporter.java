/*
 * Builds a report URL from a rule tree and queues it as an XML request whose level records how far
 * the URL was built. For a non-group node with a positive id, parameters are appended in a fixed
 * chain, and each is appended only if the one before it was. For a group, the modules of its rules
 * are joined into a slides list. The request goes to the shared RequestQueue, with the listener
 * wrapped in a ResponseHandler.
 */
package app.plist.parse;

import android.content.Context;

import app.config2.Rule;
import app.config2.RuleList;
import app.config2.RuleNode;
import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import app.download.Request;
import app.download.RequestQueue;
import app.download.ResponseHandler;
import app.download.ResultListener;

import java.util.Locale;

public class EventReporter {

	public static EventReporter instance = new EventReporter();

	public static synchronized EventReporter getInstance() {
		return EventReporter.instance;
	}

	public void report(Context context, WebAppConfig config, RuleNode rules,
			String comptype, ResultListener listener) {

		if (rules == null) {
			return;
		}

		// attempt counts how many parameters were appended: 0 to 6, or 7 for a group. It is passed
		// on as the request's level.
		int attempt = 0;
		String url = config.mobileUrl;

		// The chain stops at the first missing value. For example, id 12, event 3 and a getValue()
		// of 0 give "?group=12&event=3" with attempt 2.
		if (rules.id > 0) {
			attempt = 1;
			url = String.format(Locale.ENGLISH, "%s?group=%d", url, rules.id);
			if (!rules.isGroup()) {
				Rule rule = rules.getRule(0);
				if (rule.event > 0) {
					attempt = 2;
					url = String.format(Locale.ENGLISH, "%s&event=%d", url,
							rule.event);
					if (rules.getValue() > 0) {
						attempt = 3;
						// The ctype parameter carries rule.value, conf carries rule.ctype and
						// module carries rule.conf. Each value is tested before it is appended,
						// except ctype, which depends on rules.getValue().
						url = String.format(Locale.ENGLISH, "%s&ctype=%d", url,
								rule.value);
						if (rule.ctype > 0) {
							attempt = 4;
							url = String.format(Locale.ENGLISH, "%s&conf=%d",
									url, rule.ctype);
							if (rule.conf > 0) {
								attempt = 5;
								url = String.format(Locale.ENGLISH,
										"%s&module=%d", url, rule.conf);
								if (comptype != null) {
									attempt = 6;
									url = String.format(Locale.ENGLISH,
											"%s&comptype=%s", url, comptype);
								}
							}
						}
					}

				}
			}
		}

		// Each rule in a group with a positive module adds that module to a comma-separated list;
		// for example, modules 4, 0 and 9 give "slides=4,9", and the list can be empty. The level
		// becomes 7 however far the chain got.
		if (rules.isGroup()) {
			RuleList list = (RuleList) rules;
			int length = list.rules.size();
			String slides = "";
			int module;

			for (int index = 0; index < length; index++) {
				Rule rule = list.rules.get(index);
				module = rule.module;

				if (module > 0) {
					slides = slides + (slides.isEmpty() ? "" : ",")
							+ String.valueOf(module);
				}
			}
			url = String.format(Locale.ENGLISH, "%s&slides=%s", url, slides);
			attempt = 7;
			if (comptype != null) {
				url = String
						.format(Locale.ENGLISH, "%s&comptype=%s", url, comptype);
			}
		}

		// Nothing is sent here; the request only waits in the queue.
		Request request = new Request(context, config, UrlBuilder.create(url,
				context), new ResponseHandler(listener));
		request.type = Request.TYPE_XML;
		request.level = attempt;
		RequestQueue.getInstance().enqueue(request);
	}

}
