/*
 * Rewrites text containing $TID#Text#$ tokens into a SpannableStringBuilder: each token is
 * replaced by its Text, and if the creator for its one-character label returns a span, that span
 * covers the replacement. The constructor builds both creators and registers them in a map under
 * their default labels. renderMarkup then scans left to right, looking each label up in that map.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.HashMap;

import oms.mmc.util.FileUtils;

/**
 * 解析特殊字体 markup。
 * format markup: $TID#Text#$，T为Label，ID是传给 SpanCreator 的参数，Text为显示的文字。
 */
public class MarkupSpanParser {
	MarketUrlManager marketManager;
	IntentSpanFactory secondaryProvider;

	HashMap<String, SpanCreator> spanProviders;

	public MarkupSpanParser(Context context) {
		super();

		marketManager = new MarketUrlManager(context);
		secondaryProvider = new IntentSpanFactory(context);

		spanProviders = new HashMap<String, SpanCreator>();
		spanProviders.put(marketManager.getDefaultLabel(), marketManager);
		spanProviders.put(secondaryProvider.getDefaultLabel(), secondaryProvider);
	}

	public SpannableStringBuilder renderMarkup(String content) {
		SpannableStringBuilder sb;
		if (!FileUtils.isEmpty(content)) {
			sb = new SpannableStringBuilder(content);
		} else {
			return new SpannableStringBuilder("");
		}

		int indexTokenStart = 0;
		while (true) {
			indexTokenStart = content.indexOf("$", indexTokenStart);
			// A "$" in the last position has no label character, so scanning ends there.
			if (indexTokenStart == -1 || content.length() <= indexTokenStart + 1) {
				break;
			}

			String label = String.valueOf(content.charAt(indexTokenStart + 1));

			SpanCreator provider = spanProviders.get(label);
			if (provider == null) {
				// 不认识的 Label，跳过这个 $
				indexTokenStart++;
				continue;
			}

			int indexTextStart = content.indexOf("#", indexTokenStart + 1);
			if (indexTextStart == -1) {
				// A missing "#" or closing "$" stops all parsing, so the rest of the text,
				// including later tokens, stays literal.
				break;
			}

			int indexTextEnd = content.indexOf("#", indexTextStart + 1);
			if (indexTextEnd == -1) {
				break;
			}

			int indexTokenEnd = content.indexOf("$", indexTextEnd + 1);
			if (indexTokenEnd == -1) {
				break;
			}

			indexTokenEnd++;

			String text = content.substring(indexTextStart + 1, indexTextEnd);
			// For "a$T3#Shop#$b": token start 1, first "#" at 4 and second at 9, closing "$" at
			// 10. The param is substring(3,4) = "3" and the text is "Shop", so [1,11) becomes
			// "aShopb" with the span on [1,5).
			String param = content.substring(indexTokenStart + label.length() + 1, indexTextStart);
			sb.replace(indexTokenStart, indexTokenEnd, text);

			Object span = provider.createSpan(param, text);
			if (span != null) {
				sb.setSpan(span, indexTokenStart, indexTokenStart + text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Re-syncing content with the shortened builder keeps later indexOf positions valid,
			// and scanning resumes just after the inserted text.
			content = sb.toString();
			indexTokenStart = indexTokenStart + text.length();
		}

		return sb;
	}
}
